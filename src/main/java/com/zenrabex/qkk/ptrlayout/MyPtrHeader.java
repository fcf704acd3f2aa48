/*
 * Pull-to-refresh header for PtrFrameLayout, built in code as a centered row holding a small
 * spinner and a gray label. The frame drives it through the PtrUIHandler callbacks as the pull
 * changes state. Reset and prepare show the idle prompt, begin shows the spinner with a refreshing
 * message, and complete hides the spinner and shows a done message. Position changes during a
 * finger-held pull switch the prompt between "pull" and "release".
 */
package com.zenrabex.qkk.ptrlayout;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrUIHandler;
import in.srain.cube.views.ptr.indicator.PtrIndicator;

/**
 * 下拉刷新的头部：一个转圈和一行提示文字，随下拉的状态改变
 */
public class MyPtrHeader extends LinearLayout implements PtrUIHandler {
    private final ProgressBar mProgress;
    private final TextView mTvTitle;

    public MyPtrHeader(Context context) {
        super(context);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER);
        // 15dp converted to pixels with the screen density, e.g. 45px at density 3. The label's
        // left gap uses half of it (22px).
        int pad = (int) (15 * getResources().getDisplayMetrics().density);
        setPadding(0, pad, 0, pad);
        mProgress = new ProgressBar(context, null, android.R.attr.progressBarStyleSmall);
        mProgress.setVisibility(GONE);
        addView(mProgress);
        mTvTitle = new TextView(context);
        mTvTitle.setTextColor(Color.GRAY);
        mTvTitle.setTextSize(13);
        mTvTitle.setPadding(pad / 2, 0, 0, 0);
        addView(mTvTitle);
        mTvTitle.setText("下拉刷新");
    }

    @Override
    public void onUIReset(PtrFrameLayout frame) {
        mProgress.setVisibility(GONE);
        mTvTitle.setText("下拉刷新");
    }

    @Override
    public void onUIRefreshPrepare(PtrFrameLayout frame) {
        mProgress.setVisibility(GONE);
        mTvTitle.setText("下拉刷新");
    }

    @Override
    public void onUIRefreshBegin(PtrFrameLayout frame) {
        mProgress.setVisibility(VISIBLE);
        mTvTitle.setText("正在刷新...");
    }

    @Override
    public void onUIRefreshComplete(PtrFrameLayout frame) {
        mProgress.setVisibility(GONE);
        mTvTitle.setText("刷新完成");
    }

    @Override
    public void onUIPositionChange(PtrFrameLayout frame, boolean isUnderTouch, byte status, PtrIndicator ptrIndicator) {
        // The label changes here only while the user is dragging in the prepare state. After
        // release and during refresh, the begin and complete callbacks own the text.
        if (status != PtrFrameLayout.PTR_STATUS_PREPARE || !isUnderTouch) {
            return;
        }
        // Once the pull passes the frame's refresh offset the prompt switches to "release to
        // refresh", and it reverts if the pull goes back above that offset.
        mTvTitle.setText(ptrIndicator.getCurrentPosY() > frame.getOffsetToRefresh() ? "释放立即刷新" : "下拉刷新");
    }
}
