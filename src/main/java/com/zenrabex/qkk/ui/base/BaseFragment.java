/*
 * onCreateView calls the subclass hooks in a fixed order: layout id, then view binding, then data
 * loading. mContext is set in onAttach, which runs before onCreateView, so it is available inside
 * initView and initData. showLoading and dismissLoading forward to mActivity, inherited from
 * FragmentBase, and do nothing while it is null.
 */
package com.zenrabex.qkk.ui.base;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.blankj.utilcode.util.BarUtils;
import com.zenrabex.qkk.base.FragmentBase;

import org.greenrobot.eventbus.EventBus;

/**
 * Fragment模板: attachLayoutId()的布局只创建一次, 先initView(根布局)再initData()。
 * 不自动注册EventBus, 但销毁时注销子类自己注册的订阅。
 */
public abstract class BaseFragment extends FragmentBase {
    protected Context mContext;
    /**
     * Outlives the fragment's view. When the fragment comes back it gets this same view tree and
     * its state instead of a fresh inflation.
     */
    protected View mRootView;

    protected abstract int attachLayoutId();

    protected abstract void initView(View rootView);

    protected abstract void initData() throws NullPointerException;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mContext = context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // 根布局复用, 视图重建时不重复初始化和加载
        if (mRootView == null) {
            // attachToRoot is false because the fragment manager adds the returned view to the
            // container itself.
            mRootView = inflater.inflate(attachLayoutId(), container, false);
            initView(mRootView);
            initData();
        } else if (mRootView.getParent() instanceof ViewGroup) {
            ((ViewGroup) mRootView.getParent()).removeView(mRootView);
        }
        // The view returned here has no parent. A reused root was detached from its old parent
        // just above, because adding a view that still has a parent throws IllegalStateException.
        return mRootView;
    }

    /**
     * Only the top padding is set from the status bar height; left, right and bottom padding are
     * overwritten with 0.
     */
    protected void setTitlePadding(View view) {
        // 标题栏让出状态栏的高度
        view.setPadding(0, BarUtils.getStatusBarHeight(), 0, 0);
    }

    public void showLoading() {
        if (mActivity != null) {
            mActivity.showLoading();
        }
    }

    public void dismissLoading() {
        if (mActivity != null) {
            mActivity.dismissLoading();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The isRegistered check lets fragments that never subscribed skip unregister.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }
}
