/*
 * Base activity that gives every screen one prompt-layout helper, a lazily created loading dialog,
 * toast access and slide transitions. The prompt methods all delegate to a PromptLayouts instance,
 * which shows at most one prompt view at a time. onDestroy sets mIsDestory and closes the dialog,
 * so async callbacks can check isDestory before touching views. Call setPromptLayout before any
 * show method; until then those calls do nothing.
 */
package com.zenrabex.qkk.base;

import android.content.Intent;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import com.zenrabex.qkk.R;
import com.zenrabex.qkk.ui.MProgressDialog;
import com.zenrabex.qkk.util.ToastManager;

/**
 * Activity基类: 统一的提示布局(加载中/网络错误/服务器错误/无内容), 加载框, 转场动画和销毁标记
 */
public class ActivityBase extends AppCompatActivity {
    /**
     * onDestroy时置为true, 异步回调据此判断页面是否还在
     */
    protected boolean mIsDestory;
    /**
     * One helper per activity keeps the four prompt views and their click wiring.
     */
    private final PromptLayouts mPrompts = new PromptLayouts();
    /**
     * Created on the first showLoading and reused after that.
     */
    private MProgressDialog mLoadingDialog;

    public boolean isDestory() {
        return mIsDestory;
    }

    @Override
    protected void onDestroy() {
        // Set before teardown, so callbacks arriving during or after destruction see the page as
        // gone.
        mIsDestory = true;
        // The dialog is closed before the window goes away, so it is not left showing on a
        // destroyed activity.
        dismissLoading();
        super.onDestroy();
    }

    /**
     * 任一参数可为null; 子类实现了View.OnClickListener时, 提示布局的点击交给子类的onClick
     */
    public void setPromptLayout(View loadingView, View netErrorView, View serverErrorView, View nodataView) {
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
        ToastManager.showShort(this, msg);
    }

    /**
     * 全屏加载框, 返回键可取消
     */
    public void showLoading() {
        // Showing a dialog on a finishing or destroyed activity is skipped.
        if (mIsDestory || isFinishing()) {
            return;
        }
        if (mLoadingDialog == null) {
            mLoadingDialog = new MProgressDialog(this);
        }
        // Repeated calls while the dialog is already visible do nothing.
        if (!mLoadingDialog.isShowing()) {
            mLoadingDialog.show(true);
        }
    }

    public void dismissLoading() {
        if (mLoadingDialog != null && mLoadingDialog.isShowing()) {
            mLoadingDialog.dismiss();
        }
    }

    /**
     * 打开新页面, 从右向左进入
     */
    public void startActivityAnim(Intent intent) {
        startActivity(intent);
        // The transition must follow startActivity to apply to the activity just launched.
        startActivityAnim();
    }

    public void startActivityAnim(Intent intent, int requestCode) {
        startActivityForResult(intent, requestCode);
        startActivityAnim();
    }

    /**
     * 只做进入动画, 在startActivity之后调用
     */
    public void startActivityAnim() {
        overridePendingTransition(R.anim.activity_in_right2left, R.anim.activity_out_right2left);
    }

    /**
     * 关闭页面的动画, 从左向右退出, 在finish之后调用
     */
    public void closeActivityAnim() {
        overridePendingTransition(R.anim.activity_in_left2right, R.anim.activity_out_left2right);
    }
}
