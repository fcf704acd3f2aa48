/*
 * Static helpers shared by the search and message tests. The data helpers work on the stub
 * server's Db reached through TestHost, always holding its lock while reading or changing it.
 * saveServer keeps one JSON snapshot in a static field and restoreServer copies six lists back
 * from it, so a save must come before a restore and a later save replaces the earlier one. The UI
 * helpers work with Robolectric's paused main looper: settle, row and texts read what is on
 * screen, pull fakes a drag, and frames steps the looper while moving the clock.
 */
package com.zenrabex.qkk.ui;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.zenrabex.qkk.TestHost;
import com.zenrabex.qkk.account.ScreenTest;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedLooper;
import org.robolectric.shadows.ShadowSystemClock;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import stubserver.Db;

/** Shared steps of the search and message tests: login, server state reset, rows and texts on screen. */
public final class SearchMsgKit {
    private static final Gson GSON = new Gson();
    /**
     * Holds the snapshot JSON; restoreServer needs saveServer to have filled it.
     */
    private static String saved;

    private SearchMsgKit() {
    }

    public static Db db() {
        return TestHost.server().db();
    }

    /** Logs a seed user in, as ScreenTest.loginAs does. */
    public static void login(String uid) {
        Db.User u;
        synchronized (db()) {
            // Only the lookup holds the lock; the login runs outside it.
            u = db().user(uid);
        }
        ScreenTest.loginAs(RuntimeEnvironment.getApplication(), u);
    }

    /** Remembers the server's stored state, to be put back by restoreServer after the test. */
    public static void saveServer() {
        synchronized (db()) {
            saved = GSON.toJson(db());
        }
    }

    public static void restoreServer() {
        // The snapshot is parsed into a separate Db and its lists replace the live ones. Objects a
        // test still holds from before the restore are therefore no longer in the server's lists,
        // and Db fields other than these six keep their current values.
        Db copy = GSON.fromJson(saved, Db.class), db = db();
        synchronized (db) {
            db.users = copy.users;
            db.travels = copy.travels;
            db.comments = copy.comments;
            db.replies = copy.replies;
            db.msgs = copy.msgs;
            db.rels = copy.rels;
        }
    }

    /** Adds public travels by a seed user (put back by restoreServer). */
    public static void addTravels(int n) {
        Db db = db();
        synchronized (db) {
            for (int i = 0; i < n; i++) {
                Db.Travel t = new Db.Travel();
                // Every travel gets a fresh id and the next shared seq; n = 3 adds titles ending
                // in 0, 1 and 2, all with the same fixed timestamp.
                t.travelID = Db.newId();
                t.UID = "u1004";
                t.title = "测试游记" + i;
                t.dest = "浙江 杭州";
                t.days = "2";
                t.travelContent = "[]";
                t.createTime = t.updateTime = 1737000000L;
                t.seq = ++db.seq;
                db.travels.add(t);
            }
        }
    }

    /** Runs what is due on the main looper and lets the clock move on a little (lays out the screen). */
    public static void settle() {
        // Advances the looper clock by 20 ms and runs every task that falls due in that time.
        ShadowLooper.idleMainLooper(20, TimeUnit.MILLISECONDS);
    }

    /** The row at an adapter position, scrolled into view. */
    public static View row(RecyclerView rv, int position) {
        // A RecyclerView only has holders for rows it has laid out, so it scrolls first and
        // settles before the lookup; the assertion names the position if no row is bound.
        rv.scrollToPosition(position);
        settle();
        RecyclerView.ViewHolder h = rv.findViewHolderForAdapterPosition(position);
        assertNotNull("row " + position, h);
        return h.itemView;
    }

    /** Every text shown in a view tree (visible views only), in order. */
    public static List<String> texts(View v) {
        List<String> out = new ArrayList<>();
        collect(v, out);
        return out;
    }

    private static void collect(View v, List<String> out) {
        // A view that is not visible cuts off its whole subtree, so a TextView under a hidden
        // parent is skipped even if it is visible itself. Buttons and EditTexts are TextViews and
        // are included.
        if (v.getVisibility() != View.VISIBLE) return;
        if (v instanceof TextView) out.add(((TextView) v).getText().toString());
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) collect(((ViewGroup) v).getChildAt(i), out);
    }

    /** The screen the activity started last, or null. */
    public static Intent started(Activity a) {
        // Each call removes the intent it returns; the next call gives the one started before it,
        // or null.
        return shadowOf(a).getNextStartedActivity();
    }

    /** A finger pulls the view down from its top and lets go (pull-to-refresh). */
    public static void pull(View v) {
        // All events share down time t. The finger lands at y = 10, then moves ten times, 60 px
        // apart and 10 ms apart, to y = 610, and lifts there at t + 120.
        long t = android.os.SystemClock.uptimeMillis();
        float x = v.getWidth() / 2f;
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, 10, 0));
        for (int i = 1; i <= 10; i++)
            v.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, x, 10 + i * 60, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 120, MotionEvent.ACTION_UP, x, 610, 0));
    }

    /**
     * Like TestHost.await, but runs the main looper one task at a time while the clock moves on, as frames
     * do: a scroll animation (the pull-to-refresh header) reposts itself until its time is up, so it would
     * never end on a looper whose clock stands still.
     */
    public static void frames(String what, BooleanSupplier condition) {
        // The paused-looper shadow allows running a single task at a time instead of draining the
        // queue.
        ShadowPausedLooper main = Shadow.extract(Looper.getMainLooper());
        // The timeout uses the wall clock, which ShadowSystemClock.advanceBy does not move, so ten
        // real seconds bound the loop.
        long end = System.currentTimeMillis() + 10_000;
        // The condition is checked only once the looper is idle. Each pass either runs one task or
        // yields so background threads can post their results, and then moves the clock 4 ms so
        // delayed tasks come due.
        while (!main.isIdle() || !condition.getAsBoolean()) {
            assertTrue("timed out waiting for " + what, System.currentTimeMillis() < end);
            if (!main.isIdle()) main.runOneTask();
            else Thread.yield();
            ShadowSystemClock.advanceBy(Duration.ofMillis(4));
        }
    }

    /** A chat message one user sent another, as the server stores it. */
    public static void message(String from, String to, String content) {
        Db db = db();
        synchronized (db) {
            Db.Msg m = new Db.Msg();
            m.messageID = Db.newId();
            m.from = from;
            m.to = to;
            m.content = content;
            // Stores seconds, the same unit as the timestamps in addTravels.
            m.createTime = System.currentTimeMillis() / 1000;
            m.seq = ++db.seq;
            db.msgs.add(m);
        }
    }
}
