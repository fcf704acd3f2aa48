/*
 * Drives the travel comment list end to end under Robolectric. Each test seeds comments through
 * its own CommentFixture, opens the screen, and clicks or types into it. It then waits with
 * TestHost.await for the asynchronous loads to land before checking the adapter rows and the
 * records in f.db. Fixture records are only read or changed while holding the f.db monitor. drop()
 * runs after every test so the next one starts from its own fixture.
 */
package com.zenrabex.qkk.ui.activity.comment;

import static com.zenrabex.qkk.ui.activity.comment.CommentFixture.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.zenrabex.qkk.R;
import com.zenrabex.qkk.TestHost;
import com.zenrabex.qkk.account.LoginActivity;
import com.zenrabex.qkk.account.ScreenTest;
import com.zenrabex.qkk.detailpage.ActivityDetailPage;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.TimeUnit;

import stubserver.Db;

/** The comment list of a travel (CommentListActivity) against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class CommentListActivityTest {
    /**
     * JUnit builds a new test instance per test method, so every test gets a fresh fixture.
     */
    private final CommentFixture f = new CommentFixture();

    @After
    public void drop() {
        // @After runs even when the test failed, so the fixture is always dropped.
        f.drop();
    }

    private static BaseQuickAdapter<?, ?> adapter(Activity a) {
        // The cast is needed because getAdapter returns the plain RecyclerView type. While the
        // empty view shows, getItemCount counts it as one item but getData holds only comments.
        // That is why the tests check both.
        return (BaseQuickAdapter<?, ?>) ((RecyclerView) a.findViewById(R.id.rylView)).getAdapter();
    }

    /**
     * Package-private so ReplyListActivityTest can reuse it through a static import.
     */
    static int icon(View row, int id) {
        // Returns the resource id the row's drawable was created from, which is how the liked and
        // unliked icon states are told apart.
        return shadowOf(((ImageView) row.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    private static void submit(Activity a, String text) {
        ((EditText) a.findViewById(R.id.et_comment_content)).setText(text);
        // The text is set before the click because the activity reads the box at the moment of
        // submit.
        a.findViewById(R.id.txt_submit).performClick();
    }

    @Test
    public void detailPageOpensTheCommentsOnlyLoggedInAndAnEmptyListSaysSo() {
        // The detail page takes the travel id under "keytid".
        Intent open = new Intent().putExtra("keytid", f.travel.travelID);
        ActivityDetailPage detail = Robolectric.buildActivity(ActivityDetailPage.class, open).setup().get();
        // Still logged out here, so tapping comment must start the login screen rather than the
        // list.
        detail.findViewById(R.id.txt_comment).performClick();
        assertEquals(LoginActivity.class.getName(), shadowOf(detail).getNextStartedActivity().getComponent().getClassName());

        ScreenTest.loginAs(RuntimeEnvironment.getApplication(), f.me);
        // Runs the main looper for one second so whatever the login posts has finished before the
        // second tap.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        detail.findViewById(R.id.txt_comment).performClick();
        Intent next = shadowOf(detail).getNextStartedActivity();
        assertEquals(CommentListActivity.class.getName(), next.getComponent().getClassName());
        // The detail page hands the travel id on under a different key, "travelId".
        assertEquals(f.travel.travelID, next.getStringExtra("travelId"));
        CommentListActivity list = Robolectric.buildActivity(CommentListActivity.class, next).setup().get();
        assertEquals("评论", ((TextView) list.findViewById(R.id.title)).getText().toString());
        // An empty result still gives one adapter item, the empty view. Its first child carries
        // the no-comments text, and the data list stays at size 0.
        TestHost.await("the empty view", () -> adapter(list).getItemCount() == 1);
        View empty = ((ViewGroup) row(list, R.id.rylView, 0)).getChildAt(0);
        assertEquals("暂无评论", ((TextView) empty).getText().toString());
        assertEquals(0, adapter(list).getData().size());
    }

    @Test
    public void commentsPageBySeqNewestFirstRetryAfterAFailureAndStopAtAnEmptyPage() {
        // Creates 23 comments. With pages of 20 shown newest first, the first page runs from 23
        // down to 4 and the second holds 3 down to 1.
        for (int i = 1; i <= 23; i++) f.comment(f.other, "第" + i + "条");
        CommentListActivity list = f.openList();
        assertEquals(20, adapter(list).getData().size());
        assertEquals("第23条", text(list, R.id.rylView, 0, R.id.txt_content));
        assertEquals("第4条", text(list, R.id.rylView, 19, R.id.txt_content));

        // Marking the travel deleted makes the next page request fail, to exercise the retry path.
        synchronized (f.db) {
            f.travel.deleted = true;
        }
        // Asking for row 20, the footer after the 20 loaded comments, brings it on screen and
        // starts the next-page load.
        row(list, R.id.rylView, 20);
        // A failed page leaves the data at 20 and turns on the footer's hint.
        TestHost.await("the failed page", () -> row(list, R.id.rylView, 20).findViewById(R.id.footer_item_hint).getVisibility() == View.VISIBLE);
        assertEquals("游记不存在或已删除", ShadowToast.getTextOfLatestToast());
        assertEquals(20, adapter(list).getData().size());

        synchronized (f.db) {
            f.travel.deleted = false;
        }
        // Clicking the failed footer retries the same page, which now succeeds and appends
        // comments 3 to 1.
        row(list, R.id.rylView, 20).performClick();
        TestHost.await("the next page", () -> adapter(list).getData().size() == 23);
        assertEquals("第3条", text(list, R.id.rylView, 20, R.id.txt_content));
        assertEquals("第1条", text(list, R.id.rylView, 22, R.id.txt_content));
        // The load after the last page comes back empty. The item count then equals the data count
        // (no footer), and load-more is switched off.
        row(list, R.id.rylView, 23);
        TestHost.await("the end of the list", () -> adapter(list).getItemCount() == 23);
        assertFalse(adapter(list).isLoadMoreEnable());
    }

    @Test
    public void aCommentIsCheckedThenNeedsLoginThenGoesOnTopAsTyped() {
        f.comment(f.other, "沙发");
        CommentListActivity list = f.openList();
        // Whitespace only is rejected with a toast and no login is started, so the empty check
        // runs before the login check.
        submit(list, "   ");
        assertEquals("请输入评论", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(list).getNextStartedActivity());
        // Non-blank text while logged out goes to login instead of being sent.
        submit(list, " 风景真好 ");
        assertEquals(LoginActivity.class.getName(), shadowOf(list).getNextStartedActivity().getComponent().getClassName());

        ScreenTest.loginAs(RuntimeEnvironment.getApplication(), f.me);
        submit(list, " 风景真好 ");
        TestHost.await("the new comment", () -> adapter(list).getData().size() == 2);
        // The new comment goes on top and keeps its leading and trailing spaces both on screen and
        // on the server, so submit does not trim. The box is cleared afterwards.
        assertEquals(" 风景真好 ", text(list, R.id.rylView, 0, R.id.txt_content));
        assertEquals("评论甲", text(list, R.id.rylView, 0, R.id.txt_user_name));
        assertEquals("", ((EditText) list.findViewById(R.id.et_comment_content)).getText().toString());
        synchronized (f.db) {
            // The newest stored comment is the last element of db.comments.
            Db.Comment last = f.db.comments.get(f.db.comments.size() - 1);
            assertEquals(f.me.UID, last.UID);
            assertEquals(" 风景真好 ", last.content);
        }
    }

    @Test
    public void aTappedRowTakesTheReplyIntoItsPreview() {
        Db.Comment c = f.comment(f.other, "求攻略");
        ScreenTest.loginAs(RuntimeEnvironment.getApplication(), f.me);
        CommentListActivity list = f.openList();
        // Tapping a row makes that comment the reply target, and the input hint changes to name
        // its author. Empty text is still refused.
        click(list, R.id.rylView, 0, R.id.rootView_comment);
        EditText box = list.findViewById(R.id.et_comment_content);
        assertEquals("回复@评论乙", box.getHint().toString());
        submit(list, "");
        assertEquals("请输入评论", ShadowToast.getTextOfLatestToast());

        submit(list, "写在正文里了");
        // The reply is not added as a list row. It appears in the row's preview list as the
        // replier's name, a colon and the text.
        TestHost.await("the reply in the preview", () -> row(list, R.id.rylView, 0).findViewById(R.id.lin_reply).getVisibility() == View.VISIBLE);
        RecyclerView lines = row(list, R.id.rylView, 0).findViewById(R.id.rylView);
        assertEquals("评论甲: 写在正文里了", ((TextView) lines.getChildAt(0).findViewById(R.id.txt_content)).getText().toString());
        synchronized (f.db) {
            Db.Reply x = f.db.replies(c.commentID).get(0);
            assertEquals("写在正文里了", x.content);
            // replyType 1 marks a reply to a comment: targetID is the comment id and targetUID its
            // author.
            assertEquals(1, x.replyType);
            assertEquals(c.commentID, x.targetID);
            assertEquals(f.other.UID, x.targetUID);
        }
    }

    @Test
    public void likeUnlikeAndDislikeACommentUntilItIsGone() {
        Db.Comment c = f.comment(f.other, "赞我");
        ScreenTest.loginAs(RuntimeEnvironment.getApplication(), f.me);
        CommentListActivity list = f.openList();
        // The like icon and the like count both toggle the same like. The test taps one to like
        // and the other to unlike.
        click(list, R.id.rylView, 0, R.id.img_like_icon);
        TestHost.await("the like", () -> text(list, R.id.rylView, 0, R.id.txt_like_count).equals("1"));
        assertEquals(R.mipmap.icon_liked, icon(row(list, R.id.rylView, 0), R.id.img_like_icon));
        synchronized (f.db) {
            assertTrue(c.likes.contains(f.me.UID));
        }
        click(list, R.id.rylView, 0, R.id.txt_like_count);
        TestHost.await("the unlike", () -> text(list, R.id.rylView, 0, R.id.txt_like_count).equals("0"));
        assertEquals(R.mipmap.icon_like, icon(row(list, R.id.rylView, 0), R.id.img_like_icon));
        // The dislike is checked after the unlike, so the server ends with no likes and one
        // dislike from this user.
        click(list, R.id.rylView, 0, R.id.img_unlike);
        TestHost.await("the dislike", () -> icon(row(list, R.id.rylView, 0), R.id.img_unlike) == R.mipmap.icon_unliked);
        synchronized (f.db) {
            assertTrue(c.likes.isEmpty());
            assertTrue(c.dislikes.contains(f.me.UID));
            // Once the comment is deleted on the server, a like is refused with a toast and the
            // shown count stays 0.
            c.deleted = true;
        }
        click(list, R.id.rylView, 0, R.id.img_like_icon);
        TestHost.await("the refusal", () -> "评论不存在".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("0", text(list, R.id.rylView, 0, R.id.txt_like_count));
    }

    @Test
    public void followingTheAuthorIsStoredOnceAndLeavesTheDislikeAlone() {
        f.comment(f.other, "关注我");
        ScreenTest.loginAs(RuntimeEnvironment.getApplication(), f.me);
        CommentListActivity list = f.openList();
        // The first tap stores the follow. A second tap only shows the already-followed toast, and
        // the dislike icon stays in its plain state.
        click(list, R.id.rylView, 0, R.id.txt_concern);
        TestHost.await("the follow", () -> {
            synchronized (f.db) {
                return f.db.has("follow", f.me.UID, f.other.UID);
            }
        });
        click(list, R.id.rylView, 0, R.id.txt_concern);
        TestHost.await("the second follow", () -> "已关注".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(R.mipmap.icon_unlike, icon(row(list, R.id.rylView, 0), R.id.img_unlike));
    }

    @Test
    public void onlyTheOwnCommentHasTheMenuAndDeleteRemovesItFromListAndServer() {
        Db.Comment mine = f.comment(f.me, "我的评论");
        f.comment(f.other, "别人的评论");
        ScreenTest.loginAs(RuntimeEnvironment.getApplication(), f.me);
        CommentListActivity list = f.openList();
        // Newest first puts the other user's comment at row 0, without the menu, and the own
        // comment at row 1.
        assertEquals(View.GONE, row(list, R.id.rylView, 0).findViewById(R.id.img_more).getVisibility());
        click(list, R.id.rylView, 1, R.id.img_more);
        // Cancelling the popup changes nothing, so both comments remain.
        pop(R.id.txt_cancel);
        assertEquals(2, adapter(list).getData().size());

        click(list, R.id.rylView, 1, R.id.img_more);
        // Delete removes the row from the adapter and marks the comment deleted in db.
        pop(R.id.txt_del);
        TestHost.await("the removal", () -> adapter(list).getData().size() == 1);
        assertEquals("删除成功", ShadowToast.getTextOfLatestToast());
        assertEquals("别人的评论", text(list, R.id.rylView, 0, R.id.txt_content));
        synchronized (f.db) {
            assertTrue(mine.deleted);
        }
    }
}
