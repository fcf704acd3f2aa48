/*
 * Exercises ActivityDetailPage, and the full-track map screen it opens, against travels already in
 * the stub server's Db (t2003 and others) or added by travel(). Static helpers log in a fresh
 * user, insert a private travel under the Db lock, and open a page and wait until its list holds
 * more than one item. Others tap views past the click guard and scroll rows into view. Events
 * collects like and collect notifications from EventBus. Two tests hold the Db lock while the page
 * starts, so the server cannot answer and the page's loading state can be checked first.
 */
package com.zenrabex.qkk.detailpage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Instrumentation;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.amap.api.maps2d.MapView;
import com.amap.api.maps2d.model.CameraPosition;
import com.umeng.socialize.ShareAction;
import com.wzx.videolib.mediacore.MyVideoView;
import com.zenrabex.qkk.R;
import com.zenrabex.qkk.TestHost;
import com.zenrabex.qkk.account.LoginActivity;
import com.zenrabex.qkk.account.ScreenTest;
import com.zenrabex.qkk.biz.event.EventCollectionChange;
import com.zenrabex.qkk.biz.event.EventZanChange;
import com.zenrabex.qkk.home.ActivityMain;
import com.zenrabex.qkk.ui.activity.person.PersonHomePageActivity;
import com.zenrabex.qkk.util.CommonUtil;
import com.zenrabex.qkk.video.ActivityFullScreenVideo;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import stubserver.Db;

/** Travel detail: the page, like, collect, report, share, video, author and the full track map. */
@RunWith(RobolectricTestRunner.class)
public class DetailPageTest {

    /** A user of the test's own, logged in as a login would leave the account. */
    public static Db.User login(String name) {
        // Reuses ScreenTest's static helpers, since this class has no base.
        Db.User u = ScreenTest.newUser(name);
        ScreenTest.loginAs(RuntimeEnvironment.getApplication(), u);
        return u;
    }

    /** A private travel of u (seen by u alone); items is the travelContent JSON. */
    static Db.Travel travel(Db.User u, String peoples, String perCost, String items) {
        Db db = TestHost.server().db();
        Db.Travel t = new Db.Travel();
        synchronized (db) {
            // The id and the Db's seq counter are taken under the lock so they cannot race the
            // server's own inserts.
            t.travelID = Db.newId();
            t.UID = u.UID;
            t.title = "测试游记";
            t.peoples = peoples;
            t.perCost = perCost;
            t.travelContent = items;
            t.isPrivate = 1;
            t.seq = ++db.seq;
            db.travels.add(t);
        }
        return t;
    }

    /** Taps a view as a user would, past the quick-click window of the last tap (also one of an earlier test, whose clock ran on). */
    public static void tap(View v) {
        // 600 ms of looper time moves past the 500 ms guard window of the last recorded click.
        // assertTrue requires the view to have a click listener, since performClick returns false
        // without one.
        ShadowLooper.idleMainLooper(600, TimeUnit.MILLISECONDS);
        CommonUtil.isQuickClick((View) null);
        assertTrue(v.performClick());
    }

    /** Lays the list out and returns the row at pos (scrolled into view). */
    public static View row(RecyclerView rv, int pos) {
        // scrollToPosition only requests a layout. Idling 20 ms lets it run, so the holder exists;
        // otherwise the lookup returns null and .itemView throws.
        rv.scrollToPosition(pos);
        ShadowLooper.idleMainLooper(20, TimeUnit.MILLISECONDS);
        return rv.findViewHolderForAdapterPosition(pos).itemView;
    }

    public static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    public static ActivityDetailPage open(String travelId) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ActivityDetailPage.class).putExtra("keytid", travelId);
        ActivityDetailPage page = Robolectric.buildActivity(ActivityDetailPage.class, intent).setup().get();
        RecyclerView list = page.findViewById(R.id.recyview);
        // More than one adapter item is the sign that the detail reply has filled the list.
        TestHost.await("the detail", () -> list.getAdapter().getItemCount() > 1);
        return page;
    }

    public static String started(Activity a) {
        Intent next = shadowOf(a).getNextStartedActivity();
        // null when no screen was started, so tests can check that a tap opened nothing.
        return next == null ? null : next.getComponent().getClassName();
    }

    /**
     * Records events in arrival order as "zan" or "collect", then the travel id and whether it was
     * added. Tests must register and unregister it themselves.
     */
    public static class Events {
        public final List<String> got = new ArrayList<>();

        @Subscribe
        public void on(EventZanChange e) {
            got.add("zan " + e.mTravelID + " " + e.mIsAdd);
        }

        @Subscribe
        public void on(EventCollectionChange e) {
            got.add("collect " + e.mTravelID + " " + e.mIsAdd);
        }
    }

    @After
    public void tearDown() {
        // Clears the canned share reply so the next test gets the default.
        ShareAction.setTestReply(null);
    }

    @Test
    public void detailFromTheHomeFeed() {
        ActivityMain main = Robolectric.buildActivity(ActivityMain.class).setup().get();
        RecyclerView feed = main.findViewById(R.id.recyview);
        TestHost.await("the home feed", () -> feed.getAdapter() != null && feed.getAdapter().getItemCount() > 1);
        // Scans feed rows from position 1 until the title matches. If the travel is missing, the
        // scan runs past the list and row() throws.
        int pos = 1;
        while (!"318国道自驾全记录".equals(text(row(feed, pos), R.id.tv_title))) pos++;
        row(feed, pos).performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        ActivityDetailPage page;
        synchronized (TestHost.server().db()) { // the server answers once it is let go
            page = Robolectric.buildActivity(ActivityDetailPage.class, intent).setup().get();
            // Checked while the lock is still held, before any reply can hide the loading layout.
            assertEquals(View.VISIBLE, page.findViewById(R.id.layout_loading).getVisibility());
        }
        RecyclerView list = page.findViewById(R.id.recyview);
        TestHost.await("the detail", () -> list.getAdapter().getItemCount() > 1);

        assertEquals(View.GONE, page.findViewById(R.id.layout_loading).getVisibility());
        // Position 0 is the title header and 1 the info header. The map row comes at 2, followed
        // by day labels and pictures.
        View title = row(list, 0);
        assertEquals("318国道自驾全记录", text(title, R.id.tv_title));
        assertEquals(View.VISIBLE, title.findViewById(R.id.iv_playvideo).getVisibility());
        View info = row(list, 1);
        assertEquals("自驾老王", text(info, R.id.tv_name));
        assertEquals("出行天数 : 12天", text(info, R.id.tv_days));
        assertEquals("西藏 拉萨", text(info, R.id.tv_location));
        assertEquals("3人", text(info, R.id.tv_renshu));
        assertEquals("自驾游", text(info, R.id.tv_tropmode));
        assertEquals("6000元", text(info, R.id.per_cost));
        assertTrue(text(info, R.id.tv_startdata).startsWith("出行时间 : 2024-12-"));
        assertTrue(row(list, 2).findViewById(R.id.mapview) instanceof MapView);
        assertEquals("第2天", ((TextView) row(list, 3)).getText().toString());
        View picture = row(list, 6);
        assertEquals("然乌湖", text(picture, R.id.tv_location));
        assertEquals(View.VISIBLE, picture.findViewById(R.id.iv_playvideo).getVisibility());
        assertEquals(View.GONE, row(list, 4).findViewById(R.id.iv_playvideo).getVisibility());
        View footer = row(list, 9);
        // A second of looper time passes before the footer's image is checked.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertEquals(View.VISIBLE, footer.findViewById(R.id.image).getVisibility());

        // a travel the server doesn't have: its message and the server-error layout
        Intent gone = new Intent(page, ActivityDetailPage.class).putExtra("keytid", "t-none");
        ActivityDetailPage missing = Robolectric.buildActivity(ActivityDetailPage.class, gone).setup().get();
        // The error layout is awaited because the missing travel is reported by the server's
        // reply.
        TestHost.await("the error", () -> missing.findViewById(R.id.layout_servererror).getVisibility() == View.VISIBLE);
        assertEquals("游记不存在或已删除", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void infoRowsFollowTheirOwnFields() {
        Db.User u = login("行者甲");
        // One day label and one picture with empty description and day and no coordinates, so
        // there is no map row.
        String items = "[{\"day\":\"第一天\"},{\"url\":\"a.jpg\",\"des\":\"\",\"day\":\"\",\"picPlace\":\"未知位置\"}]";
        // With an empty head count and a cost of 900, the head-count row hides and the cost row
        // shows.
        ActivityDetailPage page = open(travel(u, "", "900", items).travelID);
        RecyclerView list = page.findViewById(R.id.recyview);
        assertEquals("no map without coordinates: 2 headers, 2 items, footer", 5, list.getAdapter().getItemCount());
        View info = row(list, 1);
        assertEquals(View.GONE, info.findViewById(R.id.ll_renshu).getVisibility());
        assertEquals(View.VISIBLE, info.findViewById(R.id.ll_cost).getVisibility());
        assertEquals("900元", text(info, R.id.per_cost));
        assertEquals(View.GONE, info.findViewById(R.id.ll_days).getVisibility());
        View picture = row(list, 3);
        // With picPlace 未知位置 and an empty des, both lines are hidden.
        assertEquals(View.GONE, picture.findViewById(R.id.tv_location).getVisibility());
        assertEquals(View.GONE, picture.findViewById(R.id.tv_desc).getVisibility());

        // The reverse case: a head count of 2 and a null cost.
        info = row(open(travel(u, "2", null, items).travelID).findViewById(R.id.recyview), 1);
        assertEquals("2人", text(info, R.id.tv_renshu));
        assertEquals(View.GONE, info.findViewById(R.id.ll_cost).getVisibility());
    }

    @Test
    public void likeAndCollectNeedALoginAndToggleOnTheServer() {
        // While logged out, both buttons start LoginActivity instead of calling the server.
        ActivityDetailPage page = open("t2004");
        tap(page.findViewById(R.id.iv_zan));
        assertEquals(LoginActivity.class.getName(), started(page));
        tap(page.findViewById(R.id.iv_collect));
        assertEquals(LoginActivity.class.getName(), started(page));

        // The same page, now logged in, sends the toggle requests.
        Db.User u = login("行者乙");
        Db db = TestHost.server().db();
        Events events = new Events();
        EventBus.getDefault().register(events);
        try {
            View zan = page.findViewById(R.id.iv_zan);
            tap(zan);
            zan.performClick(); // a second tap at once is dropped
            TestHost.await("liked", zan::isSelected);
            assertTrue(db.has("like", u.UID, "t2004"));
            assertEquals("no second request failed over the page", View.GONE, page.findViewById(R.id.layout_servererror).getVisibility());
            tap(zan);
            TestHost.await("unliked", () -> !zan.isSelected());
            assertFalse(db.has("like", u.UID, "t2004"));

            View collect = page.findViewById(R.id.iv_collect);
            tap(collect);
            TestHost.await("collected", collect::isSelected);
            assertTrue(db.has("collect", u.UID, "t2004"));
            // One event per accepted toggle, in order: the dropped tap added none.
            assertEquals("[zan t2004 true, zan t2004 false, collect t2004 true]", events.got.toString());
            assertNull(started(page));

            ConnectivityManager cm = (ConnectivityManager) page.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo online = cm.getActiveNetworkInfo();
            shadowOf(cm).setActiveNetworkInfo(null); // a like fails with no network: a toast, the page stays
            synchronized (db) {
                db.travels.add(0, null); // (loopback still answers, so the server fails on it)
            }
            tap(zan);
            TestHost.await("the toast", () -> "网络连接失败".equals(ShadowToast.getTextOfLatestToast()));
            // Network and Db are restored right after the toast, so later steps and tests see them
            // as before.
            shadowOf(cm).setActiveNetworkInfo(online);
            synchronized (db) {
                db.travels.remove(0);
            }
            // Only a toast is shown: the page's network-error layout stays hidden and the like
            // stays off.
            assertEquals(View.GONE, page.findViewById(R.id.layout_neterror).getVisibility());
            assertFalse(zan.isSelected());
        } finally {
            EventBus.getDefault().unregister(events);
        }
        // A freshly opened page reads the collected state from the server.
        assertEquals("a new visit shows it collected", true, open("t2004").findViewById(R.id.iv_collect).isSelected());
    }

    @Test
    public void reportFromTheSheet() {
        Db.User u = login("行者丙");
        Db db = TestHost.server().db();
        ActivityDetailPage page = open("t2008");
        View sheet = page.findViewById(R.id.layout_report);
        // The report button shows the sheet, and cancel hides it without a request.
        tap(page.findViewById(R.id.iv_report));
        assertEquals(View.VISIBLE, sheet.getVisibility());
        tap(sheet.findViewById(R.id.tv_cancel));
        assertEquals(View.GONE, sheet.getVisibility());
        assertFalse(db.has("reportTravel", u.UID, "t2008"));

        tap(page.findViewById(R.id.iv_report));
        // Reporting hides the sheet at once. The server record is awaited, then 400 ms of looper
        // time passes before the toast is read.
        tap(sheet.findViewById(R.id.tv_report));
        assertEquals(View.GONE, sheet.getVisibility());
        TestHost.await("reported", () -> db.has("reportTravel", u.UID, "t2008"));
        ShadowLooper.idleMainLooper(400, TimeUnit.MILLISECONDS);
        assertEquals("已举报", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void shareToEachPlatform() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ActivityDetailPage.class).putExtra("keytid", "t2006");
        ActivityDetailPage page;
        View sheet;
        synchronized (TestHost.server().db()) { // the server answers once it is let go
            page = Robolectric.buildActivity(ActivityDetailPage.class, intent).setup().get();
            sheet = page.findViewById(R.id.layout_share);
            // before the page has loaded there is nothing to share
            page.findViewById(R.id.iv_share).performClick();
            sheet.findViewById(R.id.txt_share_qq).performClick();
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            // No toast after 100 ms shows that the share did nothing while the detail was missing.
            assertNull(ShadowToast.getLatestToast());
        }

        TestHost.await("the detail", () -> ((RecyclerView) page.findViewById(R.id.recyview)).getAdapter().getItemCount() > 1);
        // Each case gives the share SDK's canned reply (null for success), the platform button's
        // id name, and the toast expected.
        String[][] cases = {{null, "txt_share_qq", "已分享"}, {"error", "share_weixin", "分享失败"}, {"cancel", "share_weixin_circle", "分享取消"}};
        for (String[] c : cases) {
            ShareAction.setTestReply(c[0]);
            tap(page.findViewById(R.id.iv_share));
            assertEquals(View.VISIBLE, sheet.getVisibility());
            // Ids are resolved by name at run time because the table keeps them as strings.
            tap(sheet.findViewById(page.getResources().getIdentifier(c[1], "id", page.getPackageName())));
            assertEquals(View.GONE, sheet.getVisibility());
            ShadowLooper.idleMainLooper(10, TimeUnit.MILLISECONDS);
            assertEquals(c[2], ShadowToast.getTextOfLatestToast());
        }
        tap(page.findViewById(R.id.iv_share));
        tap(sheet);
        assertEquals("the backdrop closes the sheet", View.GONE, sheet.getVisibility());
    }

    @Test
    public void playVideosAndOpenTheAuthor() {
        ActivityDetailPage page = open("t2003");
        RecyclerView list = page.findViewById(R.id.recyview);
        // Row 0's play button opens the full-screen player with the travel's video and cover on
        // the media host.
        tap(row(list, 0).findViewById(R.id.iv_playvideo));
        Intent video = shadowOf(page).getNextStartedActivity();
        assertEquals("https://media-cdn.example/qkk/video/t2003.mp4", video.getStringExtra("url"));
        assertEquals("https://media-cdn.example/qkk/travel/t2003/cover.jpg", video.getStringExtra("preview"));
        ActivityFullScreenVideo player = Robolectric.buildActivity(ActivityFullScreenVideo.class, video).setup().get();
        // 100 ms of looper time lets the player start before isPlaying is checked.
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        assertTrue(((MyVideoView) player.findViewById(R.id.videoview)).isPlaying());

        // Tapping row 4's picture opens nothing, while row 6's opens that picture's own video.
        tap(row(list, 4).findViewById(R.id.image));
        assertNull("a picture without a video opens nothing", started(page));
        tap(row(list, 6).findViewById(R.id.image));
        assertEquals("https://media-cdn.example/qkk/travel/t2003/2.mp4", shadowOf(page).getNextStartedActivity().getStringExtra("url"));

        // The portrait in the info row opens the author's home page, passing the id and name as
        // extras.
        tap(row(list, 1).findViewById(R.id.iv_portrait));
        Intent author = shadowOf(page).getNextStartedActivity();
        assertEquals(PersonHomePageActivity.class.getName(), author.getComponent().getClassName());
        assertEquals("u1003", author.getStringExtra("userId"));
        assertEquals("自驾老王", author.getStringExtra("userName"));
    }

    @Test
    public void fullTrackMapFromThePreview() {
        Db.User u = login("行者丁");
        // There are four pictures, one of them at 0,0. Only three pins appear, so a 0,0 point
        // counts as having no coordinates. The camera centres on 30.001, which is both the middle
        // pin and the centre of 30.0 to 30.002.
        String items = "[{\"day\":\"第一天\"},{\"url\":\"a.jpg\",\"day\":\"\",\"picLatitude\":\"30.0\",\"picLongtitude\":\"100.0\"},"
                + "{\"url\":\"b.jpg\",\"day\":\"\",\"picLatitude\":\"0\",\"picLongtitude\":\"0\"},"
                + "{\"url\":\"c.jpg\",\"day\":\"\",\"picLatitude\":\"30.001\",\"picLongtitude\":\"100.001\"},"
                + "{\"url\":\"d.jpg\",\"day\":\"\",\"picLatitude\":\"30.002\",\"picLongtitude\":\"100.002\"}]";
        ActivityDetailPage page = open(travel(u, "1", "1", items).travelID);
        // Row 2 is the map preview, and tapping its click view starts the full map.
        tap(row(page.findViewById(R.id.recyview), 2).findViewById(R.id.clickview));
        Bundle state = new Bundle();
        // Saving state after the tap checks that the preview MapView writes its options into the
        // bundle.
        new Instrumentation().callActivityOnSaveInstanceState(page, state);
        assertTrue("the map keeps its camera for a recreation", state.containsKey("MapOptions"));
        Intent intent = shadowOf(page).getNextStartedActivity();
        assertEquals(ActivityDetailPageMap.class.getName(), intent.getComponent().getClassName());
        ActivityDetailPageMap map = Robolectric.buildActivity(ActivityDetailPageMap.class, intent).setup().get();
        assertEquals(View.GONE, map.findViewById(R.id.layout_error).getVisibility());
        MapView view = map.findViewById(R.id.mapview);
        assertEquals("a pin for each point with coordinates", 3, view.getMap().getMapScreenMarkers().size());
        CameraPosition camera = view.getMap().getCameraPosition();
        assertEquals(15f, camera.zoom, 0.01);
        assertEquals(30.001, camera.target.latitude, 1e-6);
        tap(map.findViewById(R.id.back));
        assertTrue(map.isFinishing());

        // An empty points list makes the map screen show its error layout instead of a map.
        Intent none = new Intent(page, ActivityDetailPageMap.class).putParcelableArrayListExtra("points", new ArrayList<>());
        ActivityDetailPageMap empty = Robolectric.buildActivity(ActivityDetailPageMap.class, none).setup().get();
        assertEquals(View.VISIBLE, empty.findViewById(R.id.layout_error).getVisibility());
    }
}
