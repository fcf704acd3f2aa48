/*
 * A popup offering delete and cancel for a comment. Delete calls the optional ClickListener and
 * then dismisses, while cancel only dismisses. On show, the content slides from 250 px below into
 * place; on dismiss it moves 250 px up. Each animation lasts 400 ms.
 */
package com.zenrabex.qkk.ui.activity.comment;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.zenrabex.qkk.R;

import razerdp.basepopup.BasePopupWindow;

public class DelCommentPop extends BasePopupWindow {

    private TextView txtOperation;

    public DelCommentPop(Context context) {
        super(context);
    }

    @Override
    public View onCreateContentView() {
        View v = createPopupById(R.layout.pop_comment_del);
        onViewCreated(v);
        return v;
    }

    /**
     * Called from onCreateContentView, so the delete and cancel handlers are attached when the
     * content view is built.
     */
    public void onViewCreated(View v) {
        txtOperation = v.findViewById(R.id.txt_del);

        txtOperation.setOnClickListener(view -> {
            if (clickListener != null) {
                clickListener.onClick(view);
            }
            dismiss();
        });

        v.findViewById(R.id.txt_cancel).setOnClickListener(view -> dismiss());
    }

    @Override
    protected Animator onCreateShowAnimator() {
        AnimatorSet set = new AnimatorSet();
        // Without a content view, both animator methods return an empty set.
        if(getContentView() != null){
            set.playTogether(
                    ObjectAnimator.ofFloat(getContentView(), "translationY", 250, 0).setDuration(400));
        }
        return set;
    }

    @Override
    protected Animator onCreateDismissAnimator() {
        AnimatorSet set = new AnimatorSet();
        if(getContentView() != null) {
            set.playTogether(
                    ObjectAnimator.ofFloat(getContentView(), "translationY", 0, -250).setDuration(400));
        }
        return set;
    }

    /**
     * txtOperation is assigned only in onViewCreated, so this must be called after the content
     * view has been created.
     */
    public void setOperationTxt(String operationTxt) {
        txtOperation.setText(operationTxt);
    }

    /**
     * May stay null; the delete button then only dismisses the popup.
     */
    private ClickListener clickListener;

    public void setClickListener(ClickListener clickListener) {
        this.clickListener = clickListener;
    }

    public interface ClickListener {
        void onClick(View view);
    }
    
}
