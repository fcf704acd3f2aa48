/*
 * Covers the single-comment detail screen opened from the comment list, and what it hands back.
 * Tests seed a comment and its replies through CommentFixture, open the list and then the detail,
 * and drive likes, dislikes, replies, paging and deletion. Changes made in the detail reach the
 * list only through the activity result. giveBack feeds that result into the list the way the
 * system would. Server records are checked under the f.db monitor.
 */
package com.zenrabex.qkk.ui.activity.comment;

import static com.zenrabex.qkk.ui.activity.comment.CommentFixture.*;
import static com.zenrabex.qkk.ui.activity.comment.CommentListActivityTest.icon;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.zenrabex.qkk.R;
import com.zenrabex.qkk.TestHost;
import com.zenrabex.qkk.account.LoginActivity;
import com.zenrabex.qkk.account.ScreenTest;
import com.zenrabex.qkk.bean.comment.Comment;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import stubserver.Db;

/** One comment's detail (ReplyListActivity), opened from the comment list, against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class ReplyListActivityTest {
    /**
     * A fresh fixture per test method, dropped in drop() after each test.
     */
    private final CommentFixture f = new CommentFixture();

    @After
    public void drop() {
        f.drop();
    }

    private static BaseQuickAdapter<?, ?> replies(Activity a) {
        // The detail keeps its replies in rylViewReply, a different list from the comment header
        // above it.
        return (BaseQuickAdapter<?, ?>) ((RecyclerView) a.findViewById(R.id.rylViewReply)).getAdapter();
    }

    private static String header(Activity a, int id) {
        // Reads a header view that sits directly in the activity layout, not in a list row.
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static int headerIcon(Activity a, int id) {
        // Same drawable-resource check as CommentListActivityTest.icon, applied to a header view.
        return shadowOf(((ImageView) a.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    private static void submit(Activity a, String text) {
        ((EditText) a.findViewById(R.id.et_comment_content)).setText(text);
        a.findViewById(R.id.txt_submit).performClick();
    }

    /** What the detail hands back to the list when it closes. */
    private static void giveBack(CommentListActivity list, ReplyListActivity detail) {
        // The detail's own intent is passed as the request intent so Robolectric can match it to
        // the list's pending startActivityForResult. Its result code and intent are then delivered
        // to the list's onActivityResult.
        ShadowActivity d = shadowOf(detail);
        shadowOf(list).receiveResult(detail.getIntent(), d.getResultCode(), d.getResultIntent());
    }

    @Test
    public void theDetailHandsTheChangedOrDeletedCommentBackToTheList() {
        // Newest first puts the own comment at row 0 and the other user's comment at row 1.
        Db.Comment theirs = f.comment(f.other, "别人的评论");
        f.reply(theirs, f.other, "自己顶");
        Db.Comment mine = f.comment(f.me, "我的评论");
        f.reply(mine, f.other, "回你");
        CommentListActivity list = f.openList();
        // Opening the detail from a reply preview needs login, just like commenting.
        click(list, R.id.rylView, 1, R.id.lin_reply);
        assertEquals(LoginActivity.class.getName(), shadowOf(list).getNextStartedActivity().getComponent().getClassName());
        ScreenTest.loginAs(RuntimeEnvironment.getApplication(), f.me);
        ReplyListActivity detail = f.openDetail(list, 1);
        // The detail receives the travel id and the row position it came from. The position is how
        // the list knows which row to update.
        assertEquals(f.travel.travelID, detail.getIntent().getStringExtra("travelId"));
        assertEquals(1, detail.getIntent().getIntExtra("position", -1));
        assertEquals("详情", header(detail, R.id.title));
        assertEquals("别人的评论", header(detail, R.id.txt_content));
        // The header like counts up on the server, and giveBack then updates row 1 of the list
        // without a reload.
        detail.findViewById(R.id.img_like_icon).performClick();
        TestHost.await("the like", () -> header(detail, R.id.txt_like_count).equals("1"));
        giveBack(list, detail);
        assertEquals("1", text(list, R.id.rylView, 1, R.id.txt_like_count));
        assertEquals(R.mipmap.icon_liked, icon(row(list, R.id.rylView, 1), R.id.img_like_icon));

        // A line of the reply preview opens the detail too.
        RecyclerView lines = row(list, R.id.rylView, 0).findViewById(R.id.rylView);
        // A preview line of row 0 opens the detail for a result too. The test asserts request code
        // 10001.
        lines.getChildAt(0).findViewById(R.id.txt_content).performClick();
        ShadowActivity.IntentForResult next = shadowOf(list).getNextStartedActivityForResult();
        assertEquals(10001, next.requestCode);
        ReplyListActivity mineDetail = Robolectric.buildActivity(ReplyListActivity.class, next.intent).setup().get();
        // The comment belongs to the logged-in user, so the header menu is shown.
        assertEquals(View.VISIBLE, mineDetail.findViewById(R.id.img_more).getVisibility());
        mineDetail.findViewById(R.id.img_more).performClick();
        pop(R.id.txt_del);
        // Deleting the comment finishes the detail with RESULT_DEL_COMMENT. The list drops the row
        // when it gets that result, leaving one comment.
        TestHost.await("the deletion", mineDetail::isFinishing);
        assertEquals("删除成功", ShadowToast.getTextOfLatestToast());
        assertEquals(ReplyListActivity.RESULT_DEL_COMMENT, shadowOf(mineDetail).getResultCode());
        giveBack(list, mineDetail);
        assertEquals(1, ((BaseQuickAdapter<?, ?>) ((RecyclerView) list.findViewById(R.id.rylView)).getAdapter()).getData().size());
        assertEquals("别人的评论", text(list, R.id.rylView, 0, R.id.txt_content));
        synchronized (f.db) {
            assertTrue(mine.deleted);
            assertTrue(theirs.likes.contains(f.me.UID));
        }
    }

    @Test
    public void repliesPageWithRetryAfterAFailureAndEndAtAnEmptyPage() {
        Db.Comment c = f.comment(f.other, "楼主");
        // 23 replies paged 20 at a time, newest first: the first page runs from 23 down to 4. The
        // header count is the server total of 23, not the page size.
        for (int i = 1; i <= 23; i++) f.reply(c, f.other, "回复" + i);
        ScreenTest.loginAs(RuntimeEnvironment.getApplication(), f.me);
        ReplyListActivity detail = f.openDetail(f.openList(), 0);
        assertEquals("评论乙", header(detail, R.id.txt_user_name));
        assertEquals("楼主", header(detail, R.id.txt_content));
        assertEquals("相关回复共23条", header(detail, R.id.txt_mReply_count));
        assertEquals(20, replies(detail).getData().size());
        assertEquals("回复23", text(detail, R.id.rylViewReply, 0, R.id.txt_content));

        synchronized (f.db) {
            // Deleting the parent comment makes the next reply page fail with a toast.
            c.deleted = true;
        }
        row(detail, R.id.rylViewReply, 20);
        TestHost.await("the failed page", () -> "评论不存在".equals(ShadowToast.getTextOfLatestToast()));
        synchronized (f.db) {
            c.deleted = false;
        }
        // Clicking the footer retries the page. With the comment restored it appends replies 3 to
        // 1, giving 23.
        row(detail, R.id.rylViewReply, 20).performClick();
        TestHost.await("the next page", () -> replies(detail).getData().size() == 23);
        assertEquals("回复3", text(detail, R.id.rylViewReply, 20, R.id.txt_content));
        assertEquals("回复1", text(detail, R.id.rylViewReply, 22, R.id.txt_content));
        // The page after that is empty. The footer shows its hint and the data stays at 23.
        row(detail, R.id.rylViewReply, 23);
        TestHost.await("the end", () -> row(detail, R.id.rylViewReply, 23).findViewById(R.id.footer_item_hint)
                .getVisibility() == View.VISIBLE && replies(detail).getData().size() == 23);
    }

    @Test
    public void repliesGoToTheCommentFirstAndToATappedReplyAfter() {
        Db.Comment c = f.comment(f.other, "楼主");
        Db.Reply first = f.reply(c, f.other, "沙发");
        ScreenTest.loginAs(RuntimeEnvironment.getApplication(), f.me);
        ReplyListActivity detail = f.openDetail(f.openList(), 0);
        // A single space is refused just like empty text.
        submit(detail, " ");
        assertEquals("请输入评论", ShadowToast.getTextOfLatestToast());

        // With no reply tapped, a reply targets the comment itself, lands on top, and raises the
        // header count to 2.
        submit(detail, "顶一下");
        TestHost.await("the reply to the comment", () -> replies(detail).getData().size() == 2);
        assertEquals("顶一下", text(detail, R.id.rylViewReply, 0, R.id.txt_content));
        assertEquals("相关回复共2条", header(detail, R.id.txt_mReply_count));

        // After the new reply, row 1 holds the first reply. Tapping it makes that reply the
        // target.
        click(detail, R.id.rylViewReply, 1, R.id.txt_content);
        assertEquals("回复@评论乙", ((EditText) detail.findViewById(R.id.et_comment_content)).getHint().toString());
        submit(detail, "同意");
        TestHost.await("the reply to the reply", () -> replies(detail).getData().size() == 3);
        // A reply to a reply is shown with its target's name in front of the text.
        assertEquals("回复 @评论乙 :同意", text(detail, R.id.rylViewReply, 0, R.id.txt_content));
        // The result intent already carries the updated Comment, so the list would get the reply
        // count of 3.
        Comment back = (Comment) shadowOf(detail).getResultIntent().getSerializableExtra("comment");
        assertEquals(3, back.getReplyCount());
        synchronized (f.db) {
            List<Db.Reply> stored = f.db.replies(c.commentID);
            // db.replies lists newest first here. Index 1 is the reply to the comment (type 1,
            // targetID = comment id). Index 0 is the reply to the reply (type 2, targetID = the
            // tapped reply's id).
            assertEquals(1, stored.get(1).replyType);
            assertEquals(c.commentID, stored.get(1).targetID);
            assertEquals(f.other.UID, stored.get(1).targetUID);
            assertEquals(2, stored.get(0).replyType);
            assertEquals(first.replyID, stored.get(0).targetID);
            assertEquals(f.me.UID, stored.get(0).UID);
        }
    }

    @Test
    public void theCommentAndAReplyAreLikedAndDislikedInTheDetail() {
        Db.Comment c = f.comment(f.other, "楼主");
        Db.Reply r = f.reply(c, f.other, "沙发");
        ScreenTest.loginAs(RuntimeEnvironment.getApplication(), f.me);
        ReplyListActivity detail = f.openDetail(f.openList(), 0);
        // In the detail, the count text likes the comment and the dislike icon is tapped
        // afterwards. Both the like and the dislike remain on the server.
        detail.findViewById(R.id.txt_like_count).performClick();
        TestHost.await("the comment's like", () -> header(detail, R.id.txt_like_count).equals("1"));
        assertEquals(R.mipmap.icon_liked, headerIcon(detail, R.id.img_like_icon));
        detail.findViewById(R.id.img_unlike).performClick();
        TestHost.await("the comment's dislike", () -> headerIcon(detail, R.id.img_unlike) == R.mipmap.icon_unliked);

        click(detail, R.id.rylViewReply, 0, R.id.img_like_icon);
        TestHost.await("the reply's like", () -> text(detail, R.id.rylViewReply, 0, R.id.txt_like_count).equals("1"));
        click(detail, R.id.rylViewReply, 0, R.id.img_unlike);
        TestHost.await("the reply's dislike",
                () -> icon(row(detail, R.id.rylViewReply, 0), R.id.img_unlike) == R.mipmap.icon_unliked);
        synchronized (f.db) {
            assertTrue(c.likes.contains(f.me.UID) && c.dislikes.contains(f.me.UID));
            assertTrue(r.likes.contains(f.me.UID) && r.dislikes.contains(f.me.UID));
            // Deleting the reply makes the next like tap, this time on the count, fail with a
            // toast, and the shown count keeps its 1.
            r.deleted = true;
        }
        click(detail, R.id.rylViewReply, 0, R.id.txt_like_count);
        TestHost.await("the refusal", () -> "回复不存在".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("1", text(detail, R.id.rylViewReply, 0, R.id.txt_like_count));
    }

    @Test
    public void onlyTheOwnReplyHasTheMenuAndDeleteRemovesIt() {
        Db.Comment c = f.comment(f.other, "楼主");
        Db.Reply mine = f.reply(c, f.me, "我的回复");
        f.reply(c, f.other, "别人的回复");
        ScreenTest.loginAs(RuntimeEnvironment.getApplication(), f.me);
        ReplyListActivity detail = f.openDetail(f.openList(), 0);
        // Neither the other user's comment header nor the other user's newest reply at row 0 shows
        // a menu. The own reply is at row 1.
        assertEquals(View.GONE, detail.findViewById(R.id.img_more).getVisibility());
        assertEquals(View.GONE, row(detail, R.id.rylViewReply, 0).findViewById(R.id.img_more).getVisibility());
        click(detail, R.id.rylViewReply, 1, R.id.img_more);
        pop(R.id.txt_cancel);
        click(detail, R.id.rylViewReply, 1, R.id.img_more);
        pop(R.id.txt_del);
        TestHost.await("the removal", () -> replies(detail).getData().size() == 1);
        assertEquals("删除成功", ShadowToast.getTextOfLatestToast());
        assertEquals("别人的回复", text(detail, R.id.rylViewReply, 0, R.id.txt_content));
        synchronized (f.db) {
            assertTrue(mine.deleted);
        }
    }
}
