/*
 * A FrameLayout base for custom views that switches among four prompt views (loading, network
 * error, server error, no content) and can mark itself destroyed. A subclass hands over the prompt
 * views through setPromptLayout, then calls one show method at a time. Each show method makes its
 * own view visible and hides the other three, and dismissAllPromptLayout hides all four. Any
 * prompt view may be null and is then skipped. If the subclass implements View.OnClickListener,
 * taps on the prompt views are routed to it.
 */
package com.zenrabex.qkk.base;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

/**
 * 自定义View类基类 具备统一加载View和销毁等功能
 */
public abstract class BaseCustomView extends FrameLayout implements ICustomView {
    /**
     * Only onDestory sets this, and nothing in this class clears it, so once true it stays true.
     */
    protected boolean mIsDestory;
    /**
     * The four prompt views stay null until setPromptLayout runs, and every method here skips a
     * null one.
     */
    private View      mLoadingLayout;
    private View      mNetErrorLayout;
    private View      mNoContentLayout;
    private View      mServeErrorLayout;

    /**
     * Chains to the three-argument constructor with no attributes and a default style of 0.
     */
    public BaseCustomView(Context context) {
        this(context, null);
    }

    public BaseCustomView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BaseCustomView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Only sets the flag and does nothing else. A subclass that overrides this must call super, or
     * isDestory will keep returning false.
     */
    @Override
    public void onDestory() {
        mIsDestory = true;
    }

    public boolean isDestory() {
        return mIsDestory;
    }

    /**
     * This is final, so subclasses cannot change how the views are stored. Calling it again
     * replaces the stored references, but listeners already set on the old views stay attached.
     */
    public final void setPromptLayout(View loadingView, View netErrorView, View serverErrorView, View nodataView) {
        mLoadingLayout = loadingView;
        mNetErrorLayout = netErrorView;
        mServeErrorLayout = serverErrorView;
        mNoContentLayout = nodataView;

        // Listeners are wired only when the concrete class implements View.OnClickListener;
        // otherwise the views are stored without listeners.
        if (this instanceof View.OnClickListener) {
            View.OnClickListener listener = (View.OnClickListener) this;
            if (loadingView != null) {
                loadingView.setOnClickListener(listener);
            }
            if (mNetErrorLayout != null) {
                mNetErrorLayout.setOnClickListener(listener);
            }
            if (mNoContentLayout != null) {
                mNoContentLayout.setOnClickListener(listener);
            }
            if (mServeErrorLayout != null) {
                mServeErrorLayout.setOnClickListener(listener);
            }
        }
    }

    /**
     * Uses GONE rather than INVISIBLE for the hidden views, so they free their layout space. For
     * example, after showNetErrorLayout, this call turns the error view GONE and makes the loading
     * view VISIBLE.
     */
    public void showLoadingLayout() {
        if (mLoadingLayout != null) {
            mLoadingLayout.setVisibility(View.VISIBLE);
        }
        if (mNetErrorLayout != null) {
            mNetErrorLayout.setVisibility(View.GONE);
        }
        if (mNoContentLayout != null) {
            mNoContentLayout.setVisibility(View.GONE);
        }
        if (mServeErrorLayout != null) {
            mServeErrorLayout.setVisibility(View.GONE);
        }
    }

    public void showNetErrorLayout() {
        if (mLoadingLayout != null) {
            mLoadingLayout.setVisibility(View.GONE);
        }
        if (mNetErrorLayout != null) {
            mNetErrorLayout.setVisibility(View.VISIBLE);
        }
        if (mNoContentLayout != null) {
            mNoContentLayout.setVisibility(View.GONE);
        }
        if (mServeErrorLayout != null) {
            mServeErrorLayout.setVisibility(View.GONE);
        }
    }

    public void showNoContentLayout() {
        if (mLoadingLayout != null) {
            mLoadingLayout.setVisibility(View.GONE);
        }
        if (mNetErrorLayout != null) {
            mNetErrorLayout.setVisibility(View.GONE);
        }
        if (mNoContentLayout != null) {
            mNoContentLayout.setVisibility(View.VISIBLE);
        }
        if (mServeErrorLayout != null) {
            mServeErrorLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Follows the same pattern, with the server-error view as the only visible one.
     */
    public void showServeErrorLayout() {
        if (mLoadingLayout != null) {
            mLoadingLayout.setVisibility(View.GONE);
        }
        if (mNetErrorLayout != null) {
            mNetErrorLayout.setVisibility(View.GONE);
        }
        if (mNoContentLayout != null) {
            mNoContentLayout.setVisibility(View.GONE);
        }
        if (mServeErrorLayout != null) {
            mServeErrorLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Hides all four views, so isShowLoadingLayout then returns false.
     */
    public void dismissAllPromptLayout() {
        if (mLoadingLayout != null) {
            mLoadingLayout.setVisibility(View.GONE);
        }
        if (mNetErrorLayout != null) {
            mNetErrorLayout.setVisibility(View.GONE);
        }
        if (mNoContentLayout != null) {
            mNoContentLayout.setVisibility(View.GONE);
        }
        if (mServeErrorLayout != null) {
            mServeErrorLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Returns true only when a loading view was set and that view's own visibility is VISIBLE. It
     * does not check whether its parents are shown.
     */
    public boolean isShowLoadingLayout() {
        if (mLoadingLayout != null && mLoadingLayout.getVisibility() == View.VISIBLE) {
            return true;
        }
        return false;
    }

    /**
     * Returns false unless a subclass overrides it.
     */
    @Override
    public boolean onBackPress() {
        return false;
    }
}
