/*
 * Drives ActivityMyCollection through Robolectric against TestHost's server, reusing the login,
 * open, row, tap and text helpers from DetailPageTest. The single test walks the screen through
 * its states in order: the logged-out error, a retry after login, a freshly opened list, a
 * pull-to-refresh after a new collect, a tap into the detail page, and uncollecting until the
 * empty view shows. Server state is changed directly with Db.setRel while holding the Db's lock,
 * so the list's contents follow from what the test wrote.
 */
package com.zenrabex.qkk.mycollection;

import static com.zenrabex.qkk.detailpage.DetailPageTest.login;
import static com.zenrabex.qkk.detailpage.DetailPageTest.open;
import static com.zenrabex.qkk.detailpage.DetailPageTest.row;
import static com.zenrabex.qkk.detailpage.DetailPageTest.tap;
import static com.zenrabex.qkk.detailpage.DetailPageTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.zenrabex.qkk.R;
import com.zenrabex.qkk.TestHost;
import com.zenrabex.qkk.detailpage.ActivityDetailPage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import in.srain.cube.views.ptr.PtrFrameLayout;
import stubserver.Db;

/** My collections: the list, pull to refresh, a tap opens the detail, and it follows uncollecting. */
@RunWith(RobolectricTestRunner.class)
public class MyCollectionTest {

    /** A finger pulls the list down and lets go (the header's slide animations take no time here). */
    static void pull(PtrFrameLayout ptr) {
        // With both close durations at zero, the header finishes its return at once, so the
        // refresh can end without driving an animation clock.
        ptr.setDurationToClose(0);
        ptr.setDurationToCloseHeader(0);
        // All events share t as their down time and carry increasing event times, as a real
        // gesture would.
        long t = SystemClock.uptimeMillis();
        ptr.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 50, 0));
        // Thirteen move events step from y=50 to y=650 in 50 px steps, dragging the content 600 px
        // down in total.
        for (int y = 50; y <= 650; y += 50) {
            ptr.dispatchTouchEvent(MotionEvent.obtain(t, t + y, MotionEvent.ACTION_MOVE, 100, y, 0));
        }
        // Lifting at the last drag position releases the pull, and that release is what starts the
        // refresh.
        ptr.dispatchTouchEvent(MotionEvent.obtain(t, t + 700, MotionEvent.ACTION_UP, 100, 650, 0));
    }

    @Test
    public void myCollectionsListRefreshOpenAndEmpty() {
        // Opened while nobody is logged in, so the first load fails.
        ActivityMyCollection out = Robolectric.buildActivity(ActivityMyCollection.class).setup().get();
        TestHost.await("the error", () -> out.findViewById(R.id.layout_servererror).getVisibility() == View.VISIBLE);
        assertEquals("logged out, the server's own message", "请先登录", ShadowToast.getTextOfLatestToast());

        Db.User u = login("收藏家");
        Db db = TestHost.server().db();
        // Db is changed only while holding its monitor, the same lock the test helpers take when
        // they read it.
        synchronized (db) {
            db.setRel("collect", u.UID, "t2002", true);
        }
        tap(out.findViewById(R.id.layout_servererror)); // a tap on the error retries
        RecyclerView retried = out.findViewById(R.id.recyview);
        // The count must exceed 1 because the adapter always holds a footer row, as the final
        // count of 1 for an empty list shows.
        TestHost.await("the retry", () -> retried.getAdapter().getItemCount() > 1);
        // The retry reloaded inside the same activity instead of closing it.
        assertFalse(out.isFinishing());
        // A second instance checks that a fresh open loads the collection directly.
        ActivityMyCollection page = Robolectric.buildActivity(ActivityMyCollection.class).setup().get();
        RecyclerView list = page.findViewById(R.id.recyview);
        View noContent = page.findViewById(R.id.layout_nocontent);
        TestHost.await("the list", () -> list.getAdapter().getItemCount() > 1);
        assertEquals("厦门鼓浪屿慢时光", text(row(list, 0), R.id.tv_title));

        synchronized (db) {
            // This collect is added after the list has loaded, so it can only appear through the
            // refresh.
            db.setRel("collect", u.UID, "t2006", true);
        }
        pull(page.findViewById(R.id.ptr_refresh));
        // More than 2 means both collected travels plus the footer.
        TestHost.await("the refresh", () -> list.getAdapter().getItemCount() > 2);
        assertEquals("newest first", "云南大理洱海骑行", text(row(list, 0), R.id.tv_title));
        assertEquals("厦门鼓浪屿慢时光", text(row(list, 1), R.id.tv_title));

        // Tapping the card image of row 0 opens the detail page for that travel, passing its id as
        // the keytid extra.
        tap(row(list, 0).findViewById(R.id.card_image));
        Intent detail = shadowOf(page).getNextStartedActivity();
        assertEquals(ActivityDetailPage.class.getName(), detail.getComponent().getClassName());
        assertEquals("t2006", detail.getStringExtra("keytid"));

        // uncollecting on the detail page reloads the list, down to none left
        for (String id : new String[]{"t2006", "t2002"}) {
            // Each id gets its own detail page, and tapping its collect icon uncollects it.
            View collect = open(id).findViewById(R.id.iv_collect);
            tap(collect);
            // The icon's selected state clears once the uncollect has gone through.
            TestHost.await("uncollected", () -> !collect.isSelected());
        }
        // The list page itself is never touched here. It reloads on its own as each travel is
        // uncollected, until the no-content view shows.
        TestHost.await("the empty list", () -> noContent.getVisibility() == View.VISIBLE);
        assertEquals("only the footer is left", 1, list.getAdapter().getItemCount());
    }
}
