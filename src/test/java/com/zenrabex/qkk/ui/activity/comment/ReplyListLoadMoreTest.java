package com.zenrabex.qkk.ui.activity.comment;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.zenrabex.qkk.R;
import com.zenrabex.qkk.TestHost;
import com.zenrabex.qkk.account.Account;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** MyLoadMoreView, the footer of the comment and reply lists: loading while a page is asked for, "no more" at the end. */
@RunWith(RobolectricTestRunner.class)
public class ReplyListLoadMoreTest {

    private static View lastRow(RecyclerView list) {
        RecyclerView.Adapter<?> a = list.getAdapter();
        RecyclerView.ViewHolder h = a.getItemCount() == 0 ? null : list.findViewHolderForAdapterPosition(a.getItemCount() - 1);
        return h == null ? null : h.itemView;
    }

    @Test
    public void footerShowsTheEndOfTheReplies() {
        synchronized (TestHost.server().db()) {
            Account.getInstance().mToken = TestHost.server().db().tokenFor("u1003");
        }
        Intent toComments = new Intent().putExtra("travelId", "t2001");
        CommentListActivity comments = Robolectric.buildActivity(CommentListActivity.class, toComments).setup().get();
        RecyclerView list = comments.findViewById(R.id.rylView);
        TestHost.await("the comments", () -> list.getAdapter().getItemCount() > 0);
        View withReplies = null;
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            TextView content = row.findViewById(R.id.txt_content);
            if (content != null && "照片太美了，求攻略！".contentEquals(content.getText())) {
                withReplies = row;
            }
        }
        RecyclerView preview = withReplies.findViewById(R.id.rylView);
        preview.getChildAt(0).findViewById(R.id.txt_content).performClick();
        Intent toReplies = shadowOf(comments).getNextStartedActivity();
        assertEquals(ReplyListActivity.class.getName(), toReplies.getComponent().getClassName());

        ReplyListActivity replies = Robolectric.buildActivity(ReplyListActivity.class, toReplies).setup().get();
        RecyclerView replyList = replies.findViewById(R.id.rylViewReply);
        TestHost.await("the replies", () -> replyList.getAdapter().getItemCount() > 1);
        replyList.scrollToPosition(replyList.getAdapter().getItemCount() - 1); // the user scrolls down to the footer
        TestHost.await("the end of the replies", () -> {
            View footer = lastRow(replyList);
            return footer != null && footer.findViewById(R.id.footer_item_hint) != null
                    && footer.findViewById(R.id.footer_item_hint).getVisibility() == View.VISIBLE;
        });
        View footer = lastRow(replyList);
        assertEquals(View.GONE, footer.findViewById(R.id.lin_loading).getVisibility());
        assertEquals("没有更多了", ((TextView) footer.findViewById(R.id.footer_item_hint)).getText().toString());
        Account.getInstance().mToken = "";
    }
}
