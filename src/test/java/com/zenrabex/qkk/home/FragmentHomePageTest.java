/*
 * Exercises FragmentHomePage inside ActivityMain against the stub Db: the banner header and travel
 * cards, paging to the "no more" footer, the pull-to-refresh header, and the empty, server-error
 * and offline prompts with their tap-to-retry. open() builds the screen and waits for either rows
 * or a given prompt text. drag() sends real touch sequences and frames() draws timed frames, so
 * the list's own scrolling and the header's spring animation actually run. scrollToTheEnd()
 * combines them to page through the feed. Tests that empty or change the shared Db lists put them
 * back in finally blocks.
 */
package com.zenrabex.qkk.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.zenrabex.qkk.App;
import com.zenrabex.qkk.R;
import com.zenrabex.qkk.TestHost;
import com.zenrabex.qkk.account.ScreenTest;
import com.zenrabex.qkk.detailpage.ActivityDetailPage;
import com.zenrabex.qkk.detailpage.DetailPageTest;
import com.zenrabex.qkk.ui.activity.person.PersonHomePageActivity;
import com.zenrabex.qkk.ui.activity.search.SearchActivity;
import com.zenrabex.qkk.webview.ActivityWebview;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.stream.Collectors;

import stubserver.Db;

/** The home feed from the server, its paging, pull to refresh and prompt layouts, and what its rows open. */
@RunWith(RobolectricTestRunner.class)
public class FragmentHomePageTest {
    private final Db db = TestHost.server().db();
    /**
     * Set by open(). The controller is kept so the last test can pause, stop and destroy the
     * screen.
     */
    private ActivityController<ActivityMain> screen;
    private ActivityMain main;
    private RecyclerView feed;

    /** Opens the main screen as the splash does and waits for the first answer of the feed. */
    private void open(String prompt) {
        screen = Robolectric.buildActivity(ActivityMain.class).setup();
        main = screen.get();
        feed = main.findViewById(R.id.recyview);
        // With no prompt, waits for more than one row. Otherwise waits until the named prompt text
        // is showing.
        if (prompt == null) {
            TestHost.await("the feed", () -> feed.getAdapter().getItemCount() > 1);
        } else {
            awaitPrompt(prompt);
        }
    }

    private void awaitPrompt(String text) {
        TestHost.await(text, () -> {
            // Each prompt layout is a TextView. The wait ends only when one is visible with
            // exactly the expected text, so a visible prompt with other text does not count.
            for (int id : new int[]{R.id.layout_nocontent, R.id.layout_servererror, R.id.layout_neterror}) {
                TextView v = main.findViewById(id);
                if (v.getVisibility() == View.VISIBLE && v.getText().toString().equals(text)) {
                    return true;
                }
            }
            return false;
        });
    }

    /** A finger drag over the list by dy pixels (down > 0), slow enough to end without a fling. */
    private void drag(float dy) {
        // The drag starts 10 px inside the edge it moves away from and goes in 20 steps of dy/20,
        // 10 ms apart. For example, dy = -400 starts at height - 10 and ends 400 px higher.
        long t0 = SystemClock.uptimeMillis(), t = t0;
        float x = feed.getWidth() / 2f, y = dy > 0 ? 10 : feed.getHeight() - 10;
        feed.dispatchTouchEvent(MotionEvent.obtain(t0, t, MotionEvent.ACTION_DOWN, x, y, 0));
        for (int i = 1; i <= 20; i++) {
            feed.dispatchTouchEvent(MotionEvent.obtain(t0, t += 10, MotionEvent.ACTION_MOVE, x, y + dy * i / 20, 0));
        }
        // Holding still for 1 s before lifting leaves the velocity at zero, so the list stops
        // instead of flinging.
        feed.dispatchTouchEvent(MotionEvent.obtain(t0, t += 1000, MotionEvent.ACTION_MOVE, x, y + dy, 0));
        feed.dispatchTouchEvent(MotionEvent.obtain(t0, t, MotionEvent.ACTION_UP, x, y + dy, 0));
        ShadowLooper.idleMainLooper();
    }

    /** Draws frames for the given time, as the screen would while the header springs back. */
    private void frames(int ms) {
        // Each 16 ms step does three things: it lets pending work settle, advances the clock, and
        // draws the decor view, so animations driven by drawing move on. frames(96) is six frames.
        Canvas canvas = new Canvas(Bitmap.createBitmap(10, 10, Bitmap.Config.ARGB_8888));
        for (int i = 0; i < ms; i += 16) {
            TestHost.await("a frame", () -> true);
            ShadowLooper.idleMainLooper(16, TimeUnit.MILLISECONDS);
            main.getWindow().getDecorView().draw(canvas);
        }
    }

    private TextView footer() {
        // The footer is the adapter's last position. It is null while that row is not laid out.
        View row = feed.getLayoutManager().findViewByPosition(feed.getAdapter().getItemCount() - 1);
        return row == null ? null : row.findViewById(R.id.footer_hint);
    }

    /** Drags up until the footer says there is no more, waiting for each page. */
    private void scrollToTheEnd() {
        // Up to 300 drags. After each one the loop waits until the footer no longer shows the
        // loading text. A visible footer then must read "no more", and the method returns.
        for (int i = 0; i < 300; i++) {
            drag(-400);
            TestHost.await("a page", () -> footer() == null || !"正在加载...".contentEquals(footer().getText()));
            if (footer() != null && footer().getVisibility() == View.VISIBLE) {
                assertEquals("没有更多了", footer().getText().toString());
                return;
            }
        }
        throw new AssertionError("the end of the feed never showed");
    }

    private List<Db.Banner> shownBanners() {
        synchronized (db) {
            // The banners the header should show: all banners whose type is not "1", and type "1"
            // banners only when db.visible(travel, null) holds for their travel.
            return db.banners.stream().filter(b -> !"1".equals(b.type) || db.visible(db.travel(b.travelID), null))
                    .collect(Collectors.toList());
        }
    }

    @Test
    public void feedPagesToTheEndAndPullToRefreshReloads() {
        int travels;
        synchronized (db) {
            // Every travel on the server, which the feed must list once paging is done.
            travels = db.travels(t -> true, null).size();
        }
        open(null);
        assertEquals(View.GONE, main.findViewById(R.id.layout_loading).getVisibility());
        View header = feed.getLayoutManager().findViewByPosition(0);
        ViewPager pager = header.findViewById(R.id.viewpager);
        assertEquals(shownBanners().size(), pager.getAdapter().getCount());
        // The header's height at rest, used to measure the stretch and the return to rest.
        int height = header.getHeight();

        scrollToTheEnd();
        assertEquals("banner row, every travel, footer", 1 + travels + 1, feed.getAdapter().getItemCount());

        // pull down at the top past 300 px: the header stretches, shows "refreshing", reloads after 1 s, springs back
        for (int i = 0; i < 300 && feed.getLayoutManager().findViewByPosition(0) == null; i++) {
            drag(800);
        }
        for (int i = 0; i < 12; i++) {
            drag(800);
        }
        header = feed.getLayoutManager().findViewByPosition(0);
        View refreshing = header.findViewById(R.id.refresh_header);
        assertTrue(header.getHeight() > height + 300);
        assertEquals(View.VISIBLE, refreshing.getVisibility());
        // After 96 ms the header is still stretched by more than 300 px. The next 3 s of frames
        // let the reload finish and the header spring back to its resting height.
        frames(96);
        assertTrue("the header springs back over 1.5 s", header.getHeight() > height + 300);
        frames(3000);
        TestHost.await("the refresh", () -> refreshing.getVisibility() == View.GONE);
        assertEquals(height, header.getHeight());
        // The reload leaves the same rows as before the pull: banner row, every travel, footer.
        assertEquals(1 + travels + 1, feed.getAdapter().getItemCount());

        // after the refresh, reaching the bottom asks for the next page again
        scrollToTheEnd();
    }

    @Test
    public void emptyFailedAndOfflineFeedsShowTheirPromptsAndRetryOnTap() {
        List<Db.Travel> travels;
        List<Db.Banner> banners;
        // The current network info is kept so the offline step can be undone.
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo online = cm.getActiveNetworkInfo();
        synchronized (db) {
            // Copies are kept before both lists are emptied, so the finally block can restore them
            // even if an assert fails.
            travels = new ArrayList<>(db.travels);
            banners = new ArrayList<>(db.banners);
            db.travels.clear();
            db.banners.clear();
        }
        try {
            // With nothing on the server, the no-content prompt shows.
            open("暂无内容，点击刷新");
            synchronized (db) {
                db.banners.add(null); // the server fails on it (HTTP 500)
            }
            // Tapping a prompt retries the request. Here the retry hits the failing banner, so the
            // server-error prompt shows and the toast carries the status code.
            main.findViewById(R.id.layout_nocontent).performClick();
            awaitPrompt("服务器出错了，点击重试");
            assertTrue(ShadowToast.getTextOfLatestToast(), ShadowToast.getTextOfLatestToast().contains("500"));

            shadowOf(cm).setActiveNetworkInfo(null); // airplane mode: the request fails with no network
            main.findViewById(R.id.layout_servererror).performClick();
            awaitPrompt("网络连接失败，点击重试");
            assertEquals("网络连接失败", ShadowToast.getTextOfLatestToast());

            // Network and travels come back but banners stay empty. Tapping the offline prompt
            // then loads the feed and hides all four status layouts.
            shadowOf(cm).setActiveNetworkInfo(online);
            synchronized (db) {
                db.banners.clear();
                db.travels.addAll(travels);
            }
            main.findViewById(R.id.layout_neterror).performClick();
            TestHost.await("the feed", () -> feed.getAdapter().getItemCount() > 1);
            for (int id : new int[]{R.id.layout_loading, R.id.layout_nocontent, R.id.layout_servererror, R.id.layout_neterror}) {
                assertEquals(View.GONE, main.findViewById(id).getVisibility());
            }
            // no banners: the first row is a travel card, and scrolling and pulling work without the banner header
            assertTrue(feed.getLayoutManager().findViewByPosition(0).findViewById(R.id.tv_title) != null);
            drag(-300);
            drag(600);
            scrollToTheEnd();
        } finally {
            synchronized (db) {
                db.travels.clear();
                db.travels.addAll(travels);
                db.banners.clear();
                db.banners.addAll(banners);
            }
        }
    }

    private static Intent next(ActivityMain main) {
        // Consumes the next launched intent, and gives null when none was started.
        return shadowOf(main).getNextStartedActivity();
    }

    @Test
    public void cardsAvatarsBannersAndSearchOpenTheirScreens() {
        // The banner is only in the Db while open() loads the header. Other tests and
        // shownBanners() therefore never see it, and the test appends it at the end of the
        // expected list itself.
        Db.Banner broken = new Db.Banner(); // a banner without a type: its tap is ignored
        broken.picUrl = "qkk/banner/broken.jpg";
        synchronized (db) {
            db.banners.add(broken);
        }
        try {
            open(null);
        } finally {
            synchronized (db) {
                db.banners.remove(broken);
            }
        }
        // Position 1 is the first travel card, after the banner row.
        View card = feed.getLayoutManager().findViewByPosition(1);
        card.performClick();
        Intent detail = next(main);
        assertEquals(ActivityDetailPage.class.getName(), detail.getComponent().getClassName());
        // keytid carries the travel id. The card's texts and the other extras are checked against
        // that travel on the server.
        String id = detail.getStringExtra("keytid");
        int likes;
        synchronized (db) {
            Db.Travel t = db.travel(id);
            assertEquals(t.title, ((TextView) card.findViewById(R.id.tv_title)).getText().toString());
            assertEquals(t.dest, ((TextView) card.findViewById(R.id.tv_location)).getText().toString());
            assertEquals(db.user(t.UID).userName, ((TextView) card.findViewById(R.id.tv_name)).getText().toString());
            String info = ((TextView) card.findViewById(R.id.tv_info)).getText().toString();
            // Likes are counted on the server. The info line ends with days, visits and this
            // count.
            likes = db.count("like", r -> r.to.equals(id));
            assertTrue(info, info.endsWith(" · " + t.days + "天 · " + t.visitCount + "浏览 · " + likes + "赞"));
            // The detail screen gets the card's picture URL and its width and height, taken from
            // the travel.
            assertEquals("https://cdn.photos.example/" + t.picUrl, detail.getStringExtra("bgurl"));
            assertEquals(t.picWidth, detail.getIntExtra("bgw", -1));
            assertEquals(t.picHeight, detail.getIntExtra("bgh", -1));

            card.findViewById(R.id.iv_portrait).performClick();
            Intent person = next(main);
            assertEquals(PersonHomePageActivity.class.getName(), person.getComponent().getClassName());
            assertEquals(t.UID, person.getStringExtra("userId"));
            assertEquals(db.user(t.UID).userName, person.getStringExtra("userName"));
        }
        // A logged-in user can like. Liking in the detail screen raises the card's count by one,
        // and tapping again brings it back, without reloading the feed.
        ScreenTest.loginAs(main, ScreenTest.newUser("点赞者")); // a like in the detail shows on the card, and so does its undoing
        TextView info = card.findViewById(R.id.tv_info);
        View zan = DetailPageTest.open(id).findViewById(R.id.iv_zan);
        DetailPageTest.tap(zan);
        TestHost.await("the card liked", () -> info.getText().toString().endsWith(" · " + (likes + 1) + "赞"));
        DetailPageTest.tap(zan);
        TestHost.await("the card unliked", () -> info.getText().toString().endsWith(" · " + likes + "赞"));

        View header = feed.getLayoutManager().findViewByPosition(0);
        ViewPager pager = header.findViewById(R.id.viewpager);
        List<Db.Banner> banners = shownBanners();
        banners.add(broken);
        assertEquals(banners.size(), pager.getAdapter().getCount());
        for (int i = 0; i < banners.size(); i++) {
            // setCurrentItem without smooth scrolling. Clicking child 0 must open the current
            // banner, whichever page that child is.
            pager.setCurrentItem(i, false);
            pager.getChildAt(0).performClick(); // every page opens the pager's current banner
            Intent opened = next(main);
            Db.Banner b = banners.get(i);
            // The banner with no type opens nothing. Type "1" opens the travel's detail, and any
            // other type opens the web view with clickUrl.
            if (b == broken) {
                assertNull(opened);
            } else if ("1".equals(b.type)) {
                assertEquals(ActivityDetailPage.class.getName(), opened.getComponent().getClassName());
                assertEquals(b.travelID, opened.getStringExtra("keytid"));
            } else {
                assertEquals(ActivityWebview.class.getName(), opened.getComponent().getClassName());
                assertEquals(b.clickUrl, opened.getStringExtra("url"));
            }
        }
        header.findViewById(R.id.tv_search).performClick();
        assertEquals(SearchActivity.class.getName(), next(main).getComponent().getClassName());

        // The header's view holder is the Runnable that turns the banners, posted on
        // App.sMainHanlder.
        Runnable turn = (Runnable) feed.getChildViewHolder(header); // the banners turn every 3 s until the screen closes
        assertTrue(App.sMainHanlder.hasCallbacks(turn));
        // After destroy, 4 s is more than one 3 s turn. No callback left means the turn was
        // removed, not just delayed.
        screen.pause().stop().destroy();
        ShadowLooper.idleMainLooper(4, TimeUnit.SECONDS);
        assertFalse(App.sMainHanlder.hasCallbacks(turn));
    }
}
