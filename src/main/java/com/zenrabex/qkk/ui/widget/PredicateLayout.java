/*
 * onMeasure and onLayout walk the visible children in the same order with the same wrap rule, so
 * the lines that are measured are the lines that are laid out. Each child follows the previous one
 * after a 10dp gap and moves to a new line when it would cross the right padding edge. Lines are
 * 10dp apart, and each line is as tall as its tallest child. GONE children take no space.
 */
package com.zenrabex.qkk.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

/**
 * 流式布局：子 View 从左到右排，一行放不下就换行（搜索历史的标签用）
 */
public class PredicateLayout extends ViewGroup {
    private final int mHSpace;
    private final int mVSpace;

    public PredicateLayout(Context context) {
        this(context, null);
    }

    public PredicateLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = context.getResources().getDisplayMetrics().density;
        mHSpace = (int) (10 * density);
        mVSpace = (int) (10 * density);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        // With an UNSPECIFIED width there is no limit, so all children stay on one line.
        int maxLineWidth = widthMode == MeasureSpec.UNSPECIFIED ? Integer.MAX_VALUE : widthSize - getPaddingLeft() - getPaddingRight();
        // Each child may be at most the inner width, so one over-wide child is narrowed rather
        // than overflowing. Math.max keeps the size at 0 when the padding exceeds the width.
        int childWidthSpec = MeasureSpec.makeMeasureSpec(Math.max(0, maxLineWidth), widthMode == MeasureSpec.UNSPECIFIED ? MeasureSpec.UNSPECIFIED : MeasureSpec.AT_MOST);
        int lineWidth = 0, lineHeight = 0, usedWidth = 0, height = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE) {
                continue;
            }
            child.measure(childWidthSpec, MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
            int w = child.getMeasuredWidth();
            // The lineWidth > 0 test keeps the first child on a line even when it alone is wider
            // than the limit. Example: with an inner width of 300, a 30px gap and two 150px
            // children, 150 + 30 + 150 = 330 > 300, so the second child starts a new line.
            if (lineWidth > 0 && lineWidth + mHSpace + w > maxLineWidth) {
                height += lineHeight + mVSpace;
                lineWidth = 0;
                lineHeight = 0;
            }
            lineWidth += (lineWidth > 0 ? mHSpace : 0) + w;
            lineHeight = Math.max(lineHeight, child.getMeasuredHeight());
            usedWidth = Math.max(usedWidth, lineWidth);
        }
        // The last line's height is added here because the loop folds a line in only when the next
        // one starts; the vertical padding is added after it.
        height += lineHeight + getPaddingTop() + getPaddingBottom();
        // EXACTLY uses the given width. Otherwise the width is the widest line plus padding,
        // capped at the given size under AT_MOST.
        int width = widthMode == MeasureSpec.EXACTLY ? widthSize : usedWidth + getPaddingLeft() + getPaddingRight();
        if (widthMode == MeasureSpec.AT_MOST) {
            width = Math.min(width, widthSize);
        }
        // resolveSize applies the parent's height spec to the computed content height.
        setMeasuredDimension(width, resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // The right edge in this view's own coordinates, since r - l is its width.
        int maxRight = r - l - getPaddingRight();
        int x = getPaddingLeft(), y = getPaddingTop(), lineHeight = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE) {
                continue;
            }
            int w = child.getMeasuredWidth();
            int h = child.getMeasuredHeight();
            // This is the same wrap rule as in onMeasure. x > left padding means the line already
            // holds a child, and x already includes the trailing gap, so x + w > maxRight is
            // equivalent to lineWidth + gap + w > inner width.
            if (x > getPaddingLeft() && x + w > maxRight) {
                x = getPaddingLeft();
                y += lineHeight + mVSpace;
                lineHeight = 0;
            }
            child.layout(x, y, x + w, y + h);
            x += w + mHSpace;
            lineHeight = Math.max(lineHeight, h);
        }
    }
}
