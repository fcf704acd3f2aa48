/*
 * Robolectric test that drives the message tab of the main screen against the stub server,
 * following one account from a logged-out redirect to a loaded session list. It checks unread dots
 * and tab badges, the intents each tap starts, pull-to-refresh picking up a new message, and
 * deleting a session. It ends by checking paging in steps of 20. Server state is saved before each
 * test and restored after it, because the test logs in, edits read marks and adds users and
 * messages.
 */
package com.zenrabex.qkk.ui.fragment.msg;

import static com.zenrabex.qkk.TestHost.await;
import static com.zenrabex.qkk.ui.SearchMsgKit.*;
import static org.junit.Assert.*;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.zenrabex.qkk.R;
import com.zenrabex.qkk.account.ScreenTest;
import com.zenrabex.qkk.account.LoginActivity;
import com.zenrabex.qkk.home.ActivityMain;
import com.zenrabex.qkk.ui.activity.msg.AttentionActivity;
import com.zenrabex.qkk.ui.activity.msg.ChatActivity;
import com.zenrabex.qkk.ui.activity.msg.CommentMsgActivity;
import com.zenrabex.qkk.ui.activity.msg.ZanAndCollectionActivity;
import com.zenrabex.qkk.ui.activity.person.PersonHomePageActivity;

import in.srain.cube.views.ptr.PtrFrameLayout;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MsgFragmentTest {

    /**
     * saveServer and restoreServer work as a pair around every test, so what one test writes to
     * the stub server does not leak into the next.
     */
    @Before
    public void save() {
        saveServer();
    }

    @After
    public void restore() {
        restoreServer();
    }

    /** The badges over 赞和收藏, 新增关注, 评论和回复: -1 is a dot, 0 none. */
    private static List<Integer> badges(View tabs) {
        // The badge views sit in the tab row's view overlay, and its inner group is only reachable
        // through the hidden getOverlayView method, hence the reflection. Each child's private
        // number field is read in child order, which the test expects to be likes, follows,
        // comments.
        ViewGroup overlay = ReflectionHelpers.callInstanceMethod(((ViewGroup) tabs).getOverlay(), "getOverlayView");
        List<Integer> out = new ArrayList<>();
        for (int i = 0; i < overlay.getChildCount(); i++) out.add(ReflectionHelpers.getField(overlay.getChildAt(i), "number"));
        return out;
    }

    /**
     * Asserts that the row's unread dot matches dot, then joins the row's first and third texts
     * with a colon. The assertions expect these to be the sender name and the last message.
     */
    private static String row(RecyclerView rv, int i, boolean dot) {
        View r = com.zenrabex.qkk.ui.SearchMsgKit.row(rv, i);
        assertEquals(dot, r.findViewById(R.id.view_read_status).getVisibility() == View.VISIBLE);
        List<String> t = texts(r);
        return t.get(0) + ":" + t.get(2);
    }

    @Test
    public void messageTabListsSessionsWithDotsAndOpensPullsAndDeletesThem() {
        // setup() runs the activity through create, start and resume, so its views and tabs exist
        // before the first click.
        ActivityMain main = Robolectric.buildActivity(ActivityMain.class).setup().get();
        main.findViewById(R.id.tab_msg).performClick(); // logged out: the login screen instead
        assertEquals(LoginActivity.class.getName(), started(main).getComponent().getClassName());

        login("u1001");
        // The stub database is locked while it is written, as the later check on it also is.
        synchronized (db()) {
            // Raising the comment read mark to the current sequence makes every comment count as
            // read, which is why the third badge is 0 below while likes and follows keep their
            // dots.
            db().user("u1001").commentReadSeq = db().seq; // the comments were seen, the likes and follows not
        }
        main.findViewById(R.id.tab_msg).performClick();
        View root = null;
        // If no MsgFragment is attached, root stays null and the next line fails with a
        // NullPointerException.
        for (Fragment f : main.getSupportFragmentManager().getFragments()) if (f instanceof MsgFragment) root = f.getView();
        RecyclerView list = root.findViewById(R.id.rylView);
        await("sessions", () -> list.getAdapter().getItemCount() == 2);
        assertEquals("消息", texts(root).get(0));
        assertEquals("自驾老王:下次一起自驾？", row(list, 0, true));
        assertEquals("海边的猫:九月到十月，秋色最好。", row(list, 1, false));
        View tabs = (View) root.findViewById(R.id.txtCollection).getParent();
        // The badges are added after the unread counts load, so the test waits for all three
        // before comparing them.
        await("badges", () -> badges(tabs).size() == 3);
        assertEquals("[-1, -1, 0]", badges(tabs).toString());

        root.findViewById(R.id.txtCollection).performClick();
        Intent zan = started(main);
        // The likes tab passes type 2 and the follows tab passes queryType 2, both with the
        // logged-in user's id.
        assertEquals(ZanAndCollectionActivity.class.getName() + " u1001 2", zan.getComponent().getClassName() + " "
                + zan.getStringExtra("userId") + " " + zan.getIntExtra("type", 0));
        root.findViewById(R.id.txtAttention).performClick();
        Intent fans = started(main);
        assertEquals(AttentionActivity.class.getName() + " u1001 2", fans.getComponent().getClassName() + " "
                + fans.getStringExtra("userId") + " " + fans.getIntExtra("queryType", 0));
        root.findViewById(R.id.txtComment).performClick();
        assertEquals(CommentMsgActivity.class.getName(), started(main).getComponent().getClassName());

        // A new message from u1004 does not show until the list is refreshed, so the pull below is
        // what brings it in.
        message("u1004", "u1001", "到桂林了吗？");
        PtrFrameLayout ptr = root.findViewById(R.id.ptr_refresh);
        pull(ptr);
        frames("pulled", () -> list.getAdapter().getItemCount() == 3 && !ptr.isRefreshing());
        // The newest session comes first, unread, which pushes the other two down to rows 1 and 2.
        assertEquals("背包小鹿:到桂林了吗？", row(list, 0, true));

        // Opening row 1 starts a chat with that user and clears the row's dot, which the next
        // row() call checks with dot false.
        com.zenrabex.qkk.ui.SearchMsgKit.row(list, 1).performClick();
        Intent chat = started(main);
        assertEquals(ChatActivity.class.getName(), chat.getComponent().getClassName());
        assertEquals("u1003", chat.getStringExtra("userId"));
        assertEquals("自驾老王", chat.getStringExtra("userName"));
        assertEquals("自驾老王:下次一起自驾？", row(list, 1, false));
        com.zenrabex.qkk.ui.SearchMsgKit.row(list, 0).findViewById(R.id.img_avatar).performClick();
        Intent profile = started(main);
        assertEquals(PersonHomePageActivity.class.getName(), profile.getComponent().getClassName());
        assertEquals("u1004", profile.getStringExtra("userId"));

        // Row 2 is the u1002 session. Deleting it hides that conversation for u1001 only, so every
        // message to or from u1002 stays in the database with u1001 in its hidden set.
        com.zenrabex.qkk.ui.SearchMsgKit.row(list, 2).findViewById(R.id.txtDel).performClick();
        await("deleted", () -> list.getAdapter().getItemCount() == 2);
        assertEquals("自驾老王:下次一起自驾？", row(list, 1, false));
        synchronized (db()) {
            assertTrue(db().msgs.stream().filter(m -> m.from.equals("u1002") || m.to.equals("u1002"))
                    .allMatch(m -> m.hidden.contains("u1001")));
        }

        // The 2 remaining sessions plus 48 new senders make 50 sessions.
        for (int i = 0; i < 48; i++) message(ScreenTest.newUser("旅友" + i).UID, "u1001", "你好" + i); // 50 sessions
        BaseQuickAdapter<?, ?> sessions = (BaseQuickAdapter<?, ?>) list.getAdapter();
        pull(ptr);
        // A pull loads only the first page of 20.
        frames("pulled 20", () -> sessions.getData().size() == 20 && !ptr.isRefreshing());
        // Fetching row n, the current foot, is expected to load the next page. With n = 20 the
        // target is 40, with n = 40 it is min(60, 50) = 50, and at n = 60 the loop ends.
        for (int n = 20; n < 50; n += 20) { // the foot of each page brings the next, after a pull too
            int next = Math.min(n + 20, 50);
            com.zenrabex.qkk.ui.SearchMsgKit.row(list, n);
            await("sessions to " + next, () -> sessions.getData().size() == next);
        }
    }
}
