/*
 * Base fragment that mirrors ActivityBase's prompt layouts through its own PromptLayouts instance
 * and marks itself destroyed for async callbacks. onAttach keeps the host when it is an
 * ActivityBase. showToast prefers that host and falls back to the fragment's context, so toasts
 * are skipped once the fragment is detached. doubleClick is a hook with an empty default.
 */
package com.zenrabex.qkk.base;

import android.content.Context;
import android.view.View;

import androidx.fragment.app.Fragment;

import com.zenrabex.qkk.util.ToastManager;

/**
 * Fragment基类: 宿主ActivityBase, 统一的提示布局(加载中/网络错误/服务器错误/无内容)和销毁标记
 */
public class FragmentBase extends Fragment {
    protected ActivityBase mActivity;
    /**
     * onDestroy时置为true, 异步回调据此判断页面是否还在
     */
    protected boolean mIsDestory;
    private final PromptLayouts mPrompts = new PromptLayouts();

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // mActivity stays null when the host is not an ActivityBase.
        if (context instanceof ActivityBase) {
            mActivity = (ActivityBase) context;
        }
    }

    @Override
    public void onDestroy() {
        // Set before super, so callbacks racing with teardown already see it.
        mIsDestory = true;
        super.onDestroy();
    }

    /**
     * 底部tab被再次点击时由ActivityMain调用, 默认不做处理
     */
    public void doubleClick() {
    }

    /**
     * 任一参数可为null; 子类实现了View.OnClickListener时, 提示布局的点击交给子类的onClick
     */
    public void setPromptLayout(View loadingView, View netErrorView, View serverErrorView, View nodataView) {
        // Passing the fragment as owner sends prompt clicks to the fragment's onClick, not the
        // activity's.
        mPrompts.set(this, loadingView, netErrorView, serverErrorView, nodataView);
    }

    public void showLoadingLayout() {
        mPrompts.showLoading();
    }

    public void showNetErrorLayout() {
        mPrompts.showNetError();
    }

    public void showServeErrorLayout() {
        mPrompts.showServeError();
    }

    public void showNoContentLayout() {
        mPrompts.showNoContent();
    }

    public void dismissAllPromptLayout() {
        mPrompts.dismissAll();
    }

    public void showToast(String msg) {
        // With no host and no context, the toast is dropped silently.
        Context context = mActivity != null ? mActivity : getContext();
        if (context != null) {
            ToastManager.showShort(context, msg);
        }
    }
}
