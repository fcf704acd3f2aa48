/*
 * Creates per-test comment data inside the shared stub server. The constructor adds two new users
 * and a travel owned by the second; comment and reply append to that travel under the db lock;
 * drop marks all three deleted and clears the logged-in account. openList starts the comment list
 * for the travel, and openDetail starts the reply screen from a tap in that list. Each waits until
 * its adapter has rows, so a test must add at least one comment, and a reply for openDetail,
 * before calling them. The static helpers lay out the window at 720x1280 to get row views, then
 * click or read their children.
 */
package com.zenrabex.qkk.ui.activity.comment;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.zenrabex.qkk.R;
import com.zenrabex.qkk.TestHost;
import com.zenrabex.qkk.account.Account;
import com.zenrabex.qkk.account.ScreenTest;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

import stubserver.Db;

/**
 * Own data for the comment tests in the live server state: two users and a travel of the second one,
 * with comments and replies added as a test needs them. drop() deletes the users and the travel, which
 * hides everything made here from every other list, and logs out.
 */
final class CommentFixture {
    /**
     * This is the live server db shared with every test, so each change below holds its lock.
     */
    final Db db = TestHost.server().db();
    final Db.User me, other;
    final Db.Travel travel;

    CommentFixture() {
        synchronized (db) {
            me = ScreenTest.newUser("评论甲");
            other = ScreenTest.newUser("评论乙");
            travel = new Db.Travel();
            travel.travelID = Db.newId();
            travel.UID = other.UID;
            travel.title = "评论测试";
            travel.travelContent = "[]";
            travel.createTime = travel.updateTime = Db.now() / 1000;
            // Draws from the same seq counter as all other server records.
            travel.seq = ++db.seq;
            db.travels.add(travel);
        }
    }

    Db.Comment comment(Db.User by, String text) {
        synchronized (db) {
            Db.Comment c = new Db.Comment();
            c.commentID = Db.newId();
            c.travelID = travel.travelID;
            c.UID = by.UID;
            c.content = text;
            c.createTime = Db.now();
            c.seq = ++db.seq;
            db.comments.add(c);
            return c;
        }
    }

    Db.Reply reply(Db.Comment c, Db.User by, String text) {
        synchronized (db) {
            Db.Reply x = new Db.Reply();
            x.replyID = Db.newId();
            x.commentID = c.commentID;
            x.travelID = c.travelID;
            x.UID = by.UID;
            x.content = text;
            // The target is the comment itself and its author, making this a direct reply to the
            // comment.
            x.targetID = c.commentID;
            x.targetUID = c.UID;
            x.createTime = Db.now();
            x.seq = ++db.seq;
            db.replies.add(x);
            return x;
        }
    }

    void drop() {
        synchronized (db) {
            // The records are only flagged, not removed from the lists, so their ids stay valid in
            // the server's stored state.
            me.deleted = other.deleted = travel.deleted = true;
        }
        // An empty token and UID leave later tests logged out.
        Account.getInstance().mToken = "";
        Account.getInstance().mUID = "";
    }

    /** The comment list as the detail page and the video feed open it. */
    CommentListActivity openList() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CommentListActivity.class)
                .putExtra("travelId", travel.travelID);
        CommentListActivity list = Robolectric.buildActivity(CommentListActivity.class, intent).setup().get();
        RecyclerView rv = list.findViewById(R.id.rylView);
        // Waits for at least one row, so opening a travel without comments times out here.
        TestHost.await("the comments", () -> rv.getAdapter().getItemCount() > 0);
        return list;
    }

    /** A comment's detail, opened by a tap on its reply block in the list. */
    ReplyListActivity openDetail(CommentListActivity list, int position) {
        click(list, R.id.rylView, position, R.id.lin_reply);
        // The list starts the detail for a result. Robolectric does not launch it, so its intent
        // is taken and the activity is built by hand.
        Intent next = shadowOf(list).getNextStartedActivityForResult().intent;
        ReplyListActivity detail = Robolectric.buildActivity(ReplyListActivity.class, next).setup().get();
        RecyclerView rv = detail.findViewById(R.id.rylViewReply);
        TestHost.await("the replies", () -> rv.getAdapter().getItemCount() > 0);
        return detail;
    }

    /** The row at position, laid out on screen. */
    static View row(Activity a, int list, int position) {
        RecyclerView rv = a.findViewById(list);
        rv.scrollToPosition(position);
        layout(a);
        // There is no null check: if the row is not laid out, this throws a NullPointerException.
        return rv.findViewHolderForAdapterPosition(position).itemView;
    }

    static void layout(Activity a) {
        View root = a.getWindow().getDecorView();
        // An exact 720x1280 measure and layout of the decor view apply the pending scroll and bind
        // the rows, taking the place of a frame.
        root.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 720, 1280);
    }

    static void click(Activity a, int list, int position, int child) {
        row(a, list, position).findViewById(child).performClick();
    }

    static String text(Activity a, int list, int position, int child) {
        return ((TextView) row(a, list, position).findViewById(child)).getText().toString();
    }

    /** Taps 删除 (or 取消) in the popup that is showing and lets it close. */
    static void pop(int button) {
        // Uses the latest popup window the shadow application recorded; the one-second idle lets
        // the tap's posted work and the popup's closing run.
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(button).performClick();
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
    }
}
