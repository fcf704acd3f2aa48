package com.zenrabex.qkk.mypage;

import static org.junit.Assert.assertEquals;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.zenrabex.qkk.R;
import com.zenrabex.qkk.TestHost;
import com.zenrabex.qkk.account.Account;
import com.zenrabex.qkk.account.ScreenTest;
import com.zenrabex.qkk.home.ActivityMain;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import stubserver.Db;

/** BaseCustomView's prompt layouts as MyPageView drives them: one at a time, loading first, then the outcome. */
@RunWith(RobolectricTestRunner.class)
public class MyPageViewPromptTest {
    private final Db db = TestHost.server().db();

    private static final int[] PROMPTS = {R.id.layout_loading, R.id.layout_neterror, R.id.layout_nocontent};

    private static int shownPrompt(View view) {
        int shown = 0;
        for (int id : PROMPTS) {
            if (view.findViewById(id).getVisibility() == View.VISIBLE) {
                assertEquals("one prompt at a time", 0, shown);
                shown = id;
            }
        }
        return shown;
    }

    /** Loads the view for a user (null: logged out) and returns it once the answer is shown. */
    private MyPageView load(ActivityMain main, Db.User user) {
        if (user != null) {
            ScreenTest.loginAs(main, user);
        }
        MyPageView view = new MyPageView(main);
        view.initView(main);
        assertEquals(R.id.layout_loading, shownPrompt(view));
        TestHost.await("the travels", () -> shownPrompt(view) != R.id.layout_loading);
        view.onDestory();
        return view;
    }

    @Test
    public void promptsFollowTheLoad() {
        ActivityMain main = Robolectric.buildActivity(ActivityMain.class).setup().get();
        // logged out the server refuses: the error prompt (this view shows server errors on the net-error layout)
        assertEquals(R.id.layout_neterror, shownPrompt(load(main, null)));
        assertEquals(R.id.layout_nocontent, shownPrompt(load(main, ScreenTest.newUser("无游记"))));
        Db.User shanye;
        synchronized (db) {
            shanye = db.user("u1001");
        }
        MyPageView mine = load(main, shanye);
        assertEquals(0, shownPrompt(mine));
        int travels;
        synchronized (db) {
            travels = db.travels(t -> t.UID.equals("u1001"), "u1001").size();
        }
        assertEquals("the travels and the footer row", travels + 1, ((RecyclerView) mine.findViewById(R.id.recyview)).getAdapter().getItemCount());
        Account.getInstance().clearAll(main);
    }
}
