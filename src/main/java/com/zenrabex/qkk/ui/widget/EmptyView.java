/*
 * Builds the placeholder entirely in code: it fills its parent, centers gray 14sp text and pads
 * 60dp above and below. The one-argument constructor delegates to the two-argument one.
 */
package com.zenrabex.qkk.ui.widget;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.ViewGroup;

import androidx.appcompat.widget.AppCompatTextView;

/**
 * 列表没有数据时显示的提示，默认文字“暂无数据”
 */
public class EmptyView extends AppCompatTextView {

    public EmptyView(Context context) {
        this(context, "暂无数据");
    }

    public EmptyView(Context context, String text) {
        super(context);
        setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        setGravity(Gravity.CENTER);
        // 60dp in pixels, e.g. 180px at density 3, so the text sits well away from the top even
        // when the parent is short.
        int pad = (int) (60 * context.getResources().getDisplayMetrics().density);
        setPadding(0, pad, 0, pad);
        setTextSize(14);
        setTextColor(Color.GRAY);
        setText(text);
    }
}
