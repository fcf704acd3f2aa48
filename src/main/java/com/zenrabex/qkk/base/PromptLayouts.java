/*
 * Keeps the four prompt views of one screen and switches between them. set stores the views and,
 * when the owner is a click listener, routes their clicks to it. Every show call first hides all
 * stored views and then shows one, so at most one prompt is visible.
 */
package com.zenrabex.qkk.base;

import android.view.View;

/**
 * ActivityBase和FragmentBase共用的提示布局(加载中/网络错误/服务器错误/无内容): 同一时间只显示一个
 */
class PromptLayouts {
    private View mLoading, mNetError, mServeError, mNoContent;

    /**
     * 任一参数可为null; owner实现了View.OnClickListener时, 提示布局的点击交给owner的onClick
     */
    void set(Object owner, View loadingView, View netErrorView, View serverErrorView, View nodataView) {
        mLoading = loadingView;
        mNetError = netErrorView;
        mServeError = serverErrorView;
        mNoContent = nodataView;
        // Views are wired only when the owner implements the listener; otherwise their existing
        // click handling is left as it is.
        if (owner instanceof View.OnClickListener) {
            for (View v : new View[]{loadingView, netErrorView, serverErrorView, nodataView}) {
                if (v != null) {
                    v.setOnClickListener((View.OnClickListener) owner);
                }
            }
        }
    }

    /** 只显示一个提示布局, 其余隐藏; show为null时全部隐藏 */
    private void show(View show) {
        // Views never set are skipped, so a screen can supply just the loading view.
        for (View v : new View[]{mLoading, mNetError, mServeError, mNoContent}) {
            if (v != null) {
                v.setVisibility(View.GONE);
            }
        }
        if (show != null) {
            show.setVisibility(View.VISIBLE);
        }
    }

    void showLoading() {
        show(mLoading);
    }

    void showNetError() {
        show(mNetError);
    }

    void showServeError() {
        show(mServeError);
    }

    void showNoContent() {
        show(mNoContent);
    }

    void dismissAll() {
        show(null);
    }
}
