/*
 * A bottom popup for the chat screen that offers report, block and cancel. Report and block both
 * pass the tapped view to the click listener and then dismiss, so the caller tells them apart by
 * view id, while cancel only dismisses. The listener is read at click time, so it may be set after
 * the popup is shown.
 */
package com.zenrabex.qkk.ui.activity.msg;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.zenrabex.qkk.R;
import com.zenrabex.qkk.ui.activity.comment.DelCommentPop;

import razerdp.basepopup.BasePopupWindow;

public class ChatMorePop extends BasePopupWindow {
    private TextView txtReport,txtBlack;
    /**
     * May be null; each click checks it before forwarding and dismisses either way.
     */
    private DelCommentPop.ClickListener clickListener;


    public ChatMorePop(Context context) {
        super(context);
    }

    @Override
    public View onCreateContentView() {
        // Inflates the layout and wires its buttons before handing the view to the popup.
        View contentView = createPopupById(R.layout.pop_chat_report);
        onViewCreated(contentView);

        return contentView;
    }

    public void onViewCreated(View contentView) {
        txtReport = contentView.findViewById(R.id.tv_report);
        txtReport.setOnClickListener(view -> {
            if (clickListener != null)
                clickListener.onClick(view);
            dismiss();
        });

        txtBlack = contentView.findViewById(R.id.tv_black);
        txtBlack.setOnClickListener(view -> {
            if (clickListener != null)
                clickListener.onClick(view);
            dismiss();
        });

        contentView.findViewById(R.id.tv_cancel).setOnClickListener(view -> {
            dismiss();
        });
    }


    @Override
    protected Animator onCreateShowAnimator() {
        // Slides the content up from 250 pixels below its place to 0 over 400 ms. Without a
        // content view the set is empty, and nothing animates.
        AnimatorSet set = new AnimatorSet();
        if (getContentView() != null) {
            ObjectAnimator animator =
                    ObjectAnimator.ofFloat(getContentView(), "translationY", 250f, 0).setDuration(400);
            set.playTogether(animator);
        }
        return set;
    }

    public void setClickListener(DelCommentPop.ClickListener clickListener) {
        this.clickListener = clickListener;
    }


}
