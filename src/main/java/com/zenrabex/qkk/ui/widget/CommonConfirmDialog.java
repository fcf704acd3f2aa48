/*
 * A dialog styled with CustomDialogStyle. Its four text views are looked up from
 * dialog_common_confirm in onCreate. The setters write straight to those views, and the two
 * listener setters install click handlers on the left and right labels.
 */
package com.zenrabex.qkk.ui.widget;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;

import com.zenrabex.qkk.R;

/**
 * 通用确认框：标题、内容，左边是否定按钮，右边是肯定按钮。
 * 视图在 onCreate 里建好，所以 setXxx 要在 show() 之后调用。
 * 左按钮先关掉对话框再回调；右按钮只回调，需要时由回调自己 dismiss。
 */
public class CommonConfirmDialog extends Dialog {
    /**
     * These stay null until onCreate runs, and every setter below dereferences one of them.
     */
    private TextView txtTitle, txtContent, txtLeft, txtRight;

    public CommonConfirmDialog(@NonNull Context context) {
        super(context, R.style.CustomDialogStyle);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_common_confirm);
        txtTitle = findViewById(R.id.txt_title);
        txtContent = findViewById(R.id.txt_content);
        txtLeft = findViewById(R.id.txt_left);
        txtRight = findViewById(R.id.txt_right);
    }

    /**
     * Overloads Dialog.setTitle(CharSequence) for String arguments. It writes to the layout's own
     * title view, not the window title.
     */
    public void setTitle(String title) {
        txtTitle.setText(title);
    }

    public void setContent(String content) {
        txtContent.setText(content);
    }

    /**
     * Takes a color resource id, not a color value. ContextCompat resolves it against the dialog's
     * context and theme.
     */
    public void setLeftTxtColor(int colorRes) {
        txtLeft.setTextColor(ContextCompat.getColor(getContext(), colorRes));
    }

    public void setNegativeOnClickListener(String text, View.OnClickListener listener) {
        txtLeft.setText(text);
        // Even with a null listener, the handler still closes the dialog.
        txtLeft.setOnClickListener(v -> {
            dismiss();
            if (listener != null) {
                listener.onClick(v);
            }
        });
    }

    public void setPositiveOnClickListener(String text, View.OnClickListener listener) {
        txtRight.setText(text);
        // A null listener removes the click handler. Nothing here dismisses the dialog.
        txtRight.setOnClickListener(listener);
    }
}
