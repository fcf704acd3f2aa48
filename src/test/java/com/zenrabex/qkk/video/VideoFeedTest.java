/*
 * Tests the video tab's feed list and the screens its items start. A ReleaseTravelTest instance is
 * borrowed as host, and its static open and tap helpers are used too. openFeed builds a fresh
 * ActivityMain, switches to the tab, finds the VideoTravelListFragment and waits for its first
 * page. item, text and started then read one bound row, or tap one of its views and return the
 * intent that tap started. Paging is driven by smooth scrolls and swipeUp, and load-more by
 * swiping on the last row. Both wait on the footer, whose row is always the last adapter item.
 */
package com.zenrabex.qkk.video;

import static com.zenrabex.qkk.releasetravel.ReleaseTravelTest.open;
import static com.zenrabex.qkk.releasetravel.ReleaseTravelTest.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.wzx.videolib.mediacore.MyVideoView;
import com.zenrabex.qkk.R;
import com.zenrabex.qkk.TestHost;
import com.zenrabex.qkk.account.LoginActivity;
import com.zenrabex.qkk.detailpage.ActivityDetailPage;
import com.zenrabex.qkk.home.ActivityMain;
import com.zenrabex.qkk.releasetravel.ReleaseTravelTest;
import com.zenrabex.qkk.ui.activity.comment.CommentListActivity;
import com.zenrabex.qkk.ui.activity.person.PersonHomePageActivity;
import com.zenrabex.qkk.ui.dialog.ShowBigPictureActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

import stubserver.Db;

/** The video tab's feed (VideoTravelListFragment) and what its items open, against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp")
public class VideoFeedTest {
    /**
     * A new host is made for each test, since JUnit creates a new test instance per test, and
     * after() closes it.
     */
    private final ReleaseTravelTest host = new ReleaseTravelTest();

    @After
    public void after() {
        host.close();
    }

    /** The video tab of a fresh main screen, once its first page has loaded. */
    static RecyclerView openFeed() {
        ActivityMain main = open(ActivityMain.class, null);
        tap(main.findViewById(R.id.tab_travel));
        // The fragment is picked out by type, and the last match wins. If the tab shows no such
        // fragment, feed stays null and the next line throws.
        VideoTravelListFragment feed = null;
        for (Fragment f : main.getSupportFragmentManager().getFragments())
            if (f instanceof VideoTravelListFragment) feed = (VideoTravelListFragment) f;
        RecyclerView rv = feed.getView().findViewById(R.id.recyview);
        // More than one item is needed, because the footer alone already counts as one.
        TestHost.await("the video feed", () -> rv.getAdapter().getItemCount() > 1);
        // Idling runs the posted layout and playback work, so the first row is bound and playing
        // when callers look at it.
        ShadowLooper.idleMainLooper();
        return rv;
    }

    static View item(RecyclerView rv, int pos) {
        // Scrolling and idling lets the row be laid out. findViewHolderForAdapterPosition gives
        // null for a row that is not laid out, and this line then throws.
        rv.scrollToPosition(pos);
        ShadowLooper.idleMainLooper();
        return rv.findViewHolderForAdapterPosition(pos).itemView;
    }

    static String text(View item, int id) {
        return ((TextView) item.findViewById(id)).getText().toString();
    }

    static Intent started(View item, int id) {
        tap(item.findViewById(id));
        // The row's context is the hosting activity. Robolectric takes the intent off its queue,
        // so each call sees only what this tap started, or null.
        return shadowOf((Activity) item.getContext()).getNextStartedActivity();
    }

    /** A finger drawn up the list. */
    static void swipeUp(View v) {
        long t = android.os.SystemClock.uptimeMillis();
        // With a height of 640, the finger goes down at y 480 and moves up by 64 every 10 ms to
        // 160, where it lifts. That drags half the view's height.
        int x = v.getWidth() / 2, y = v.getHeight() * 3 / 4;
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        for (int i = 1; i <= 5; i++)
            v.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, x, y - i * v.getHeight() / 10, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 60, MotionEvent.ACTION_UP, x, y - v.getHeight() / 2, 0));
        // Three seconds of looper time let the fling settle and any load-more request start.
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
    }

    /** Logged out: the newest videos, the first one playing, tap to pause, paging, load more. */
    @Test
    public void feedPlaysPagesAndLoadsMore() {
        RecyclerView rv = openFeed();
        // The count is three public videos and the footer.
        assertEquals(3 + 1, rv.getAdapter().getItemCount()); // the three public videos and the footer
        View first = item(rv, 0);
        assertEquals("@ 自驾老王", text(first, R.id.tv_name));
        assertEquals("一天穿越四季。", text(first, R.id.tv_desc));
        // Logged out, the follow icon on the item is hidden.
        assertEquals(View.GONE, first.findViewById(R.id.imgAttention).getVisibility());
        MyVideoView player = first.findViewById(R.id.videoview);
        assertTrue(player.isPlaying());
        tap(first.findViewById(R.id.videolayout));
        assertFalse(player.isPlaying());
        tap(first.findViewById(R.id.videolayout));
        assertTrue(player.isPlaying());

        // the harmless mistake: comments need a login
        assertEquals(LoginActivity.class.getName(), started(first, R.id.txtComment).getComponent().getClassName());

        rv.smoothScrollToPosition(1);
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
        // The looper time lets the smooth scroll finish. The video on the row scrolled away from
        // must no longer play.
        assertFalse(player.isPlaying()); // paging stops the current video
        rv.smoothScrollToPosition(2);
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
        // Swiping on the last video asks for the next page. With nothing left, the footer reads
        // "no more" and the count stays at four.
        swipeUp(rv); // on the last video
        TestHost.await("the end of the feed", () -> {
            RecyclerView.ViewHolder f = rv.findViewHolderForAdapterPosition(3);
            return f != null && f.itemView.findViewById(R.id.footer_hint).getVisibility() == View.VISIBLE
                    && "没有更多了".equals(text(f.itemView, R.id.footer_hint));
        });
        assertEquals(3 + 1, rv.getAdapter().getItemCount());

        Db.User author = ReleaseTravelTest.login("拍视频的人"); // 13 videos more, gone with their author after the test
        Db db = TestHost.server().db();
        // The Db is changed under its own lock, as rel also reads it.
        synchronized (db) {
            for (int i = 0; i < 13; i++) {
                Db.Travel t = new Db.Travel();
                t.travelID = Db.newId();
                t.UID = author.UID;
                // Each new travel has a chained title and description and gets the next db.seq
                // value. All of them point at the same video file.
                t.title = t.videoDescribe = "短片" + i;
                t.videoUrl = "qkk/video/t2007.mp4";
                t.seq = ++db.seq;
                db.travels.add(t);
            }
        }
        // A new main screen is opened, because the feed already open holds its old page.
        RecyclerView all = openFeed();
        item(all, 9);
        swipeUp(all); // past the 10th row: the second page, asked once
        // Ten rows and the footer make 11 items, so a count above 11 means the second page has
        // arrived.
        TestHost.await("the second page", () -> all.getAdapter().getItemCount() > 11);
        // The last video sits just before the footer. Swiping there asks for a third page, which
        // is empty.
        item(all, all.getAdapter().getItemCount() - 2);
        swipeUp(all);
        TestHost.await("the end of 16", () -> "没有更多了".equals(text(item(all, all.getAdapter().getItemCount() - 1), R.id.footer_hint)));
        // The total is 16 videos (3 seeded and 13 added) plus the footer.
        assertEquals(16 + 1, all.getAdapter().getItemCount());
    }

    /** Logged in: like and unlike, follow the author, open comments, author, detail and avatar. */
    @Test
    public void actOnTheFeedItems() {
        Db.User me = ReleaseTravelTest.login("刷视频的人");
        RecyclerView rv = openFeed();
        View first = item(rv, 0);
        // The count is read before liking, so the test works whatever the seeded count is.
        int likes = Integer.parseInt(text(first, R.id.txtLikeCount));
        tap(first.findViewById(R.id.imgLike));
        TestHost.await("liked", () -> text(first, R.id.txtLikeCount).equals(String.valueOf(likes + 1)));
        assertTrue(rel("like", me, "t2007"));
        // Tapping the count text toggles the like back off, just as the heart turned it on.
        tap(first.findViewById(R.id.txtLikeCount));
        TestHost.await("unliked", () -> text(first, R.id.txtLikeCount).equals(String.valueOf(likes)));
        assertFalse(rel("like", me, "t2007"));

        assertEquals(View.VISIBLE, item(rv, 2).findViewById(R.id.imgAttention).getVisibility()); // t2003, the same author
        View one = item(rv, 0);
        tap(one.findViewById(R.id.imgAttention));
        TestHost.await("followed", () -> one.findViewById(R.id.imgAttention).getVisibility() == View.GONE);
        // Following goes through to the server's Db as a follow relation to the author.
        assertTrue(rel("follow", me, "u1003"));
        // Follow state is per author, so the other video by u1003 hides its icon too, while other
        // authors' icons stay shown.
        assertEquals(View.GONE, item(rv, 2).findViewById(R.id.imgAttention).getVisibility());
        assertEquals(View.VISIBLE, item(rv, 1).findViewById(R.id.imgAttention).getVisibility()); // another author

        View top = item(rv, 0);
        // Logged in, the comment tap opens the comment list with the travel id instead of
        // LoginActivity.
        Intent comments = started(top, R.id.txtComment);
        assertEquals(CommentListActivity.class.getName(), comments.getComponent().getClassName());
        assertEquals("t2007", comments.getStringExtra("travelId"));
        Intent detail = started(top, R.id.tv_desc);
        assertEquals(ActivityDetailPage.class.getName(), detail.getComponent().getClassName());
        assertEquals("t2007", detail.getStringExtra("keytid"));
        assertEquals("u1003", started(top, R.id.tv_name).getStringExtra("userId"));
        Intent author = started(top, R.id.imgPortrait);
        assertEquals(PersonHomePageActivity.class.getName(), author.getComponent().getClassName());
        assertEquals("自驾老王", author.getStringExtra("userName"));

        FragmentActivity page = open(PersonHomePageActivity.class, author);
        // The profile loads its follow state from the server, so it shows followed only after the
        // earlier follow is saved.
        TestHost.await("the author's profile, followed", () -> "已关注".equals(((TextView) page.findViewById(R.id.txt_attention_status)).getText().toString()));
        tap(page.findViewById(R.id.imgPhoto));
        Intent big = shadowOf(page).getNextStartedActivity();
        assertEquals(ShowBigPictureActivity.class.getName(), big.getComponent().getClassName());
        assertTrue(big.getStringExtra("image_url").endsWith("qkk/head/u1003.jpg"));
        Activity picture = open(ShowBigPictureActivity.class, big);
        // Tapping the big picture finishes its activity.
        tap(picture.findViewById(R.id.imgView));
        assertTrue(picture.isFinishing());
    }

    /**
     * Reads a relation of the given kind from the user's UID to an id, holding the Db lock like
     * the writes above.
     */
    static boolean rel(String kind, Db.User from, String to) {
        Db db = TestHost.server().db();
        synchronized (db) {
            return db.has(kind, from.UID, to);
        }
    }
}
