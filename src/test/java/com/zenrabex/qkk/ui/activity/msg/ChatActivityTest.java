/*
 * Exercises the one-to-one chat screen with the SearchMsgKit helpers: login, seeding messages,
 * reading rows, pulling to refresh and waiting. The server data is saved before each test and
 * restored after it, so messages sent or hidden here do not leak into other tests. The main test
 * runs one long sequence: paging back, sending, copying and hiding a message, opening the profile,
 * reporting and blocking, then a fresh chat and a reused screen.
 */
package com.zenrabex.qkk.ui.activity.msg;

import static com.zenrabex.qkk.TestHost.await;
import static com.zenrabex.qkk.ui.SearchMsgKit.*;
import static org.junit.Assert.*;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.zenrabex.qkk.R;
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

import java.util.List;


@RunWith(RobolectricTestRunner.class)
public class ChatActivityTest {

    @Before
    public void save() {
        // Snapshot of the server data, put back by restoreServer after the test.
        saveServer();
    }

    @After
    public void restore() {
        restoreServer();
    }

    private static ChatActivity open(String uid, String name) {
        // The chat takes the partner's id and display name as extras.
        Intent i = new Intent(RuntimeEnvironment.getApplication(), ChatActivity.class).putExtra("userId", uid).putExtra("userName", name);
        return Robolectric.buildActivity(ChatActivity.class, i).setup().get();
    }

    /** The message text of a row, with "⏱" in front when its time label shows. */
    private static String msg(RecyclerView rv, int i) {
        // A row shows one text, or two when its time label is visible. The message is always the
        // last text.
        List<String> t = texts(row(rv, i));
        // For example, texts ["12:00", "hi"] give "⏱hi", while ["hi"] gives "hi".
        return (t.size() == 2 ? "⏱" : "") + t.get(t.size() - 1);
    }

    private static long sent(String from, String to, String content) {
        synchronized (db()) {
            // Counts messages from one user to another with the given text that the sender has not
            // hidden. A result of 1 means sent once and still visible to the sender.
            return db().msgs.stream().filter(m -> m.from.equals(from) && m.to.equals(to) && m.content.equals(content)
                    && !m.hidden.contains(from)).count();
        }
    }

    private static View popupView(int id) {
        PopupWindow w = org.robolectric.Shadows.shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        // Fails at once if the latest popup is not showing, before looking inside it.
        assertTrue(w.isShowing());
        return w.getContentView().findViewById(id);
    }

    @Test
    public void chatPagesBackSendsDeletesCopiesReportsAndBlocks() {
        login("u1001");
        // 22 new messages follow two older ones already in the data. The newest page of 20 runs
        // from message 2 to message 21, and only the first row of the page carries a time label.
        for (int i = 0; i < 22; i++) message("u1002", "u1001", "消息" + i);
        ChatActivity a = open("u1002", "海边的猫");
        assertEquals("海边的猫", ((TextView) a.findViewById(R.id.title)).getText().toString());
        RecyclerView list = a.findViewById(R.id.rylView);
        await("newest page", () -> list.getAdapter().getItemCount() == 20);
        assertEquals("⏱消息2", msg(list, 0));
        assertEquals("消息21", msg(list, 19));
        PtrFrameLayout ptr = a.findViewById(R.id.ptr_refresh);
        // Scrolls to the top before the pull so the pull reaches the refresh header.
        row(list, 0); // scrolled up to the oldest message, then pulled further down
        pull(ptr);
        // The older page adds the two earlier messages, giving 22 + 2 = 24. A refreshed time label
        // then appears on message 0 but not on message 1.
        frames("older page", () -> list.getAdapter().getItemCount() == 24 && !ptr.isRefreshing());
        assertEquals("⏱你好，川西那条线几月去最好？", msg(list, 0));
        assertEquals("⏱九月到十月，秋色最好。", msg(list, 1));
        assertEquals("⏱消息0", msg(list, 2));
        assertEquals("消息1", msg(list, 3));

        EditText et = a.findViewById(R.id.et_content);
        // With the box empty, submit sends nothing. settle lets any posted work run before the
        // count is checked.
        a.findViewById(R.id.txt_submit).performClick(); // nothing typed: nothing sent
        settle();
        assertEquals(24, list.getAdapter().getItemCount());
        et.setText("好的，周末见");
        a.findViewById(R.id.txt_submit).performClick();
        await("sent", () -> list.getAdapter().getItemCount() == 25);
        assertEquals("好的，周末见", msg(list, 24));
        assertEquals("", et.getText().toString());
        assertEquals(1, sent("u1001", "u1002", "好的，周末见"));

        // After the older page, message i sits at row i + 2, so row 23 is message 21.
        row(list, 23).findViewById(R.id.txt_content).performLongClick();
        popupView(R.id.txtCopy).performClick();
        ClipboardManager cm = (ClipboardManager) a.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("消息21", cm.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals("已复制", ShadowToast.getTextOfLatestToast());
        row(list, 23).findViewById(R.id.txt_content).performLongClick();
        // Deleting hides the message for the current user only. It leaves the list and is marked
        // hidden for that user in db, and the sent message moves up to row 23.
        popupView(R.id.txtDel).performClick();
        await("deleted", () -> list.getAdapter().getItemCount() == 24);
        assertEquals("好的，周末见", msg(list, 23));
        synchronized (db()) {
            assertTrue(db().msgs.stream().filter(m -> m.content.equals("消息21")).allMatch(m -> m.hidden.contains("u1001")));
        }

        row(list, 0).findViewById(R.id.img_avatar).performClick();
        Intent profile = started(a);
        assertEquals(PersonHomePageActivity.class.getName(), profile.getComponent().getClassName());
        assertEquals("u1002", profile.getStringExtra("userId"));
        assertEquals("海边的猫", profile.getStringExtra("userName"));

        // The right-hand menu is opened again for each action. Blocking also finishes the chat.
        a.findViewById(R.id.img_right).performClick();
        settle();
        popupView(R.id.tv_report).performClick();
        await("reported", () -> "已举报".equals(ShadowToast.getTextOfLatestToast()));
        a.findViewById(R.id.img_right).performClick();
        settle();
        popupView(R.id.tv_black).performClick();
        await("blocked", () -> "已拉黑".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(a.isFinishing());
        synchronized (db()) {
            assertTrue(db().has("report", "u1001", "u1002") && db().has("black", "u1001", "u1002"));
        }

        // A chat with no history: the sent message shows, and a pull finds nothing older and does
        // not add it a second time.
        ChatActivity fresh = open("u1004", "背包小鹿"); // a new chat: what was just sent shows once after a pull
        RecyclerView one = fresh.findViewById(R.id.rylView);
        ((EditText) fresh.findViewById(R.id.et_content)).setText("在吗");
        fresh.findViewById(R.id.txt_submit).performClick();
        await("sent in a new chat", () -> one.getAdapter().getItemCount() == 1);
        PtrFrameLayout top = fresh.findViewById(R.id.ptr_refresh);
        pull(top);
        assertTrue(top.isRefreshing());
        frames("nothing older", () -> !top.isRefreshing());
        assertEquals(1, one.getAdapter().getItemCount());

        // A new intent on the same screen switches to the other conversation and loads its newest
        // 20. The message sent earlier is the last of them.
        fresh.onNewIntent(new Intent().putExtra("userId", "u1002").putExtra("userName", "海边的猫")); // the screen reused
        await("the other chat", () -> one.getAdapter().getItemCount() == 20);
        assertEquals("好的，周末见", msg(one, 19));
    }

    @Test
    public void theSystemConversationHasNoInputRow() {
        login("u1001");
        // The conversation with user id "0" hides the input row.
        ChatActivity a = open("0", "系统消息");
        assertEquals(View.GONE, a.findViewById(R.id.lin_input).getVisibility());
    }
}
