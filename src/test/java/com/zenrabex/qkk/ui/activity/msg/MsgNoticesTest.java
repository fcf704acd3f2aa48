/*
 * Checks the message tab's notification lists under Robolectric: comments and replies, likes and
 * collections, and new followers. Each test first logs in a user with no notifications to see the
 * empty view, then a user with seeded notifications. It checks row order, the screens the rows
 * open, and the records that actions leave in the shared server data. saveServer and restoreServer
 * keep each test's changes to itself.
 */
package com.zenrabex.qkk.ui.activity.msg;

import static com.zenrabex.qkk.TestHost.await;
import static com.zenrabex.qkk.ui.SearchMsgKit.*;
import static org.junit.Assert.*;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.zenrabex.qkk.R;
import com.zenrabex.qkk.detailpage.ActivityDetailPage;
import com.zenrabex.qkk.ui.activity.person.PersonHomePageActivity;

import in.srain.cube.views.ptr.PtrFrameLayout;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import stubserver.Db;

/** The notification lists of the message tab: comments and replies, likes and collections, new followers. */
@RunWith(RobolectricTestRunner.class)
public class MsgNoticesTest {

    @Before
    public void save() {
        // Snapshot of the server data, restored after the test.
        saveServer();
    }

    @After
    public void restore() {
        restoreServer();
    }

    private static <T extends Activity> T open(Class<T> screen, Intent intent) {
        // A null intent means a plain explicit intent for the screen with no extras.
        return Robolectric.buildActivity(screen, intent == null ? new Intent(RuntimeEnvironment.getApplication(), screen) : intent).setup().get();
    }

    /** "name:text" of each row, once the list shows n rows. */
    private static List<String> rows(Activity a, int n, int textId) {
        RecyclerView rv = a.findViewById(R.id.rylView);
        // Waits until the adapter data holds exactly n items, so a list still loading or already
        // grown fails the wait.
        await(n + " rows", () -> ((BaseQuickAdapter<?, ?>) rv.getAdapter()).getData().size() == n);
        List<String> out = new ArrayList<>();
        // Each entry is the row's user name, a colon, then the text of textId.
        for (int i = 0; i < n; i++)
            out.add(((TextView) row(rv, i).findViewById(R.id.txt_user_name)).getText() + ":"
                    + ((TextView) row(rv, i).findViewById(textId)).getText());
        return out;
    }

    /** The list shows only its empty view. */
    private static void empty(Activity a) {
        RecyclerView rv = a.findViewById(R.id.rylView);
        // The empty view is the only text in the list once it shows.
        await("the empty view", () -> "[暂无数据]".equals(texts(rv).toString()));
    }

    private static String title(Activity a) {
        return ((TextView) a.findViewById(R.id.title)).getText().toString();
    }

    private static void opens(Activity a, int position, int viewId, Class<?> screen, String key, String value) {
        row(a.findViewById(R.id.rylView), position).findViewById(viewId).performClick();
        // Checks that the click started the expected screen and passed the given extra.
        Intent i = started(a);
        assertEquals(screen.getName(), i.getComponent().getClassName());
        assertEquals(value, i.getStringExtra(key));
    }

    private static Db.Reply reply(String by, String content) {
        synchronized (db()) {
            // The first stored reply by that user with that text, or null when none exists.
            return db().replies.stream().filter(r -> r.UID.equals(by) && r.content.equals(content)).findFirst().orElse(null);
        }
    }

    private static void replyWith(Activity list, int position, String text) {
        // The reply button of a row starts ReplyActivity, which is built from that started intent.
        row(list.findViewById(R.id.rylView), position).findViewById(R.id.txt_reply).performClick();
        ReplyActivity r = open(ReplyActivity.class, started(list));
        assertEquals("回复评论", title(r));
        r.findViewById(R.id.save).performClick();
        // Saving with nothing typed is refused with a toast and does not close the screen.
        assertEquals("请输入评论", ShadowToast.getTextOfLatestToast()); // nothing typed: not sent
        ((TextView) r.findViewById(R.id.etxt_content)).setText(text);
        r.findViewById(R.id.save).performClick();
        // A successful save finishes ReplyActivity.
        await("replied", () -> r.isFinishing());
        assertEquals("回复成功", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void commentNotificationsListOpenRefreshAndGetReplies() {
        login("u1004");
        empty(open(CommentMsgActivity.class, null));

        login("u1001");
        CommentMsgActivity a = open(CommentMsgActivity.class, null);
        assertEquals("评论和回复", title(a));
        List<String> all = List.of("海边的猫:收到，谢谢！", "背包小鹿:下个月也要去大理", "自驾老王:新都桥那张光线绝了", "海边的猫:照片太美了，求攻略！");
        assertEquals(all, rows(a, 4, R.id.txt_content));
        opens(a, 0, R.id.img_avatar, PersonHomePageActivity.class, "userName", "海边的猫");
        opens(a, 1, R.id.img_travel, ActivityDetailPage.class, "keytid", "t2006");
        synchronized (db()) { // meanwhile someone comments
            Db.Comment c = new Db.Comment();
            // A comment added to db while the list is open. ++seq gives it a sequence above every
            // existing one, so it sorts as newest.
            c.commentID = Db.newId();
            c.travelID = "t2001";
            c.UID = "u1003";
            c.content = "秋天再去一次";
            c.createTime = System.currentTimeMillis();
            c.seq = ++db().seq;
            db().comments.add(c);
        }
        PtrFrameLayout ptr = a.findViewById(R.id.ptr_refresh);
        pull(ptr);
        frames("refreshed", () -> !ptr.isRefreshing());
        // Five rows after the pull, not nine, with the new comment on top: the refresh replaced
        // the list rather than appending to it.
        assertEquals("自驾老王:秋天再去一次", rows(a, 5, R.id.txt_content).get(0)); // the list replaced, not appended

        replyWith(a, 1, "不客气"); // to the reply r4002 under comment c3001
        Db.Reply r = reply("u1001", "不客气");
        // Replying to row 1, a reply, stores type 2 with targetID set to that reply and commentID
        // set to its parent comment.
        assertEquals("c3001/r4002/u1002/2", r.commentID + "/" + r.targetID + "/" + r.targetUID + "/" + r.replyType);
        replyWith(a, 2, "欢迎来大理"); // to the comment c3004
        r = reply("u1001", "欢迎来大理");
        // Replying to row 2, a comment, stores type 1 with targetID equal to the comment id.
        assertEquals("c3004/c3004/u1004/1", r.commentID + "/" + r.targetID + "/" + r.targetUID + "/" + r.replyType);
    }

    @Test
    public void likesAndCollectionsReceivedListAndOpen() {
        login("u1004");
        empty(open(ZanAndCollectionActivity.class, null));

        login("u1001");
        Intent i = new Intent(RuntimeEnvironment.getApplication(), ZanAndCollectionActivity.class).putExtra("userId", "u1001");
        // Both screens share one base intent that is copied per screen. type 2 lists likes and
        // collections together.
        ZanAndCollectionActivity a = open(ZanAndCollectionActivity.class, new Intent(i).putExtra("type", 2));
        assertEquals("赞和收藏", title(a));
        assertEquals(List.of("背包小鹿:赞了你的游记", "背包小鹿:收藏了你的游记", "自驾老王:赞了你的游记", "海边的猫:赞了你的游记"),
                rows(a, 4, R.id.txt_desc));
        opens(a, 2, R.id.img_avatar, PersonHomePageActivity.class, "userId", "u1003");
        opens(a, 1, R.id.img_travel, ActivityDetailPage.class, "keytid", "t2001");
        // type 1 changes the title and lists likes only, so the one collection row drops out and 3
        // rows remain.
        ZanAndCollectionActivity likes = open(ZanAndCollectionActivity.class, new Intent(i).putExtra("type", 1));
        assertEquals("获赞", title(likes));
        assertEquals(List.of("背包小鹿:赞了你的游记", "自驾老王:赞了你的游记", "海边的猫:赞了你的游记"), rows(likes, 3, R.id.txt_desc));
    }

    @Test
    public void newFollowersListAndFollowBack() {
        login("u1004");
        // queryType 2 is the new-followers list. The base intent is copied for each user.
        Intent i = new Intent(RuntimeEnvironment.getApplication(), AttentionActivity.class).putExtra("queryType", 2);
        empty(open(AttentionActivity.class, new Intent(i).putExtra("userId", "u1004")));

        login("u1002");
        AttentionActivity a = open(AttentionActivity.class, new Intent(i).putExtra("userId", "u1002"));
        assertEquals("新增关注", title(a));
        // A follower who is not yet followed back shows the follow-back status. One already
        // followed shows followed, and its button is disabled.
        assertEquals(List.of("背包小鹿:回粉", "山野行者:已关注"), rows(a, 2, R.id.txt_attention_status));
        RecyclerView rv = a.findViewById(R.id.rylView);
        assertFalse(row(rv, 1).findViewById(R.id.txt_attention_status).isEnabled());
        opens(a, 1, R.id.img_avatar, PersonHomePageActivity.class, "userId", "u1001");
        // Following back stores the follow in db, and the row's button then shows followed and
        // turns disabled.
        row(rv, 0).findViewById(R.id.txt_attention_status).performClick();
        await("followed back", () -> {
            synchronized (db()) {
                return db().has("follow", "u1002", "u1004");
            }
        });
        await("button", () -> {
            TextView button = row(rv, 0).findViewById(R.id.txt_attention_status);
            return "已关注".contentEquals(button.getText()) && !button.isEnabled();
        });
    }
}
