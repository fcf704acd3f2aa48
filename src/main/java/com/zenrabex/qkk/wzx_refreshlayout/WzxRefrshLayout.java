/*
 * Stretches a header view when its RecyclerView is pulled down past the top, and refreshes when
 * the pull is deep enough. As the nested-scroll parent, it adds unconsumed downward scroll to the
 * header's height, with resistance. It shrinks the header before the list scrolls up. On release
 * it springs the header back with a Scroller and fires refresh if the extra height passed
 * mPullToRefrshDistence. While the header is not stretched, list scrolling moves it with a
 * parallax offset. init(recyclerView, getter) must run before any scrolling, because the callbacks
 * use mScroller, mRecyView and mHeaderViewGetter.
 */
package com.zenrabex.qkk.wzx_refreshlayout;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.Scroller;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import com.zenrabex.qkk.util.LogHelper;

public class WzxRefrshLayout extends FrameLayout {
    /**
     * Pixels added to the header's layout height beyond its resting size; never negative.
     */
    private int mHeaderExtraHeight;
    private Scroller mScroller;
    private RecyclerView mRecyView;

    /**
     * Fraction of the list's scroll that is used as the header's counter-offset during parallax.
     */
    public static final float sParallel = 0.5f;

    /**
     * Spring-back time in milliseconds.
     */
    private final int mBackDuration = 1500;

    /**
     * Base divisor for the pull: with no stretch, 1.8 px of finger travel adds 1 px of height.
     */
    private static final float sResistance = 1.8f;

    /**
     * Extra header height, in pixels, that must be exceeded at release for a refresh to start.
     */
    private int mPullToRefrshDistence = 300;

    WzxRefreshListener mWzxRefreshListener;

    HeaderViewGetter mHeaderViewGetter;


    /**
     * Set only when a listener is present, and cleared by setRefreshEnd.
     */
    private boolean mIsRefrshing;

    public WzxRefrshLayout(@NonNull Context context) {
        super(context);
    }

    public WzxRefrshLayout(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public WzxRefrshLayout(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Each call also adds another scroll listener, so it should be called once per RecyclerView.
     */
    public void init(RecyclerView recyclerView, HeaderViewGetter getter) {
        mRecyView = recyclerView;
        mHeaderViewGetter = getter;
        init();
    }

    private void init() {
        if (mScroller == null) {
            mScroller = new Scroller(getContext());
        }

        mRecyView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                parallelHeader(dy);
            }
        });

    }


    public interface HeaderViewGetter {
        View getHeaderView();
    }

    /**
     * Accepts every nested scroll on any axis, so all of the RecyclerView's scrolls reach the
     * callbacks below.
     */
    @Override
    public boolean onStartNestedScroll(@NonNull View child, @NonNull View target, int axes) {
        return true;
    }

    @Override
    public void onNestedPreScroll(@NonNull View target, int dx, int dy, @NonNull int[] consumed) {
        // While the header is stretched and the user scrolls up, the header shrinks first. What it
        // shrinks is consumed; the rest scrolls the list.
        if (mHeaderExtraHeight > 0 && dy > 0) {
            if(mHeaderViewGetter.getHeaderView() != null){
                mScroller.abortAnimation();
                // Consumed is the height before minus the height after. E.g. extra 50 and dy 30
                // leave 20 and consume 30; dy 80 leaves 0 and consumes 50, and the other 30
                // scrolls the list.
                consumed[1] = mHeaderExtraHeight;
                setHeaderViewHieght(-dy);
                consumed[1] -= mHeaderExtraHeight;
            }
        }
    }

    @Override
    public void onNestedScroll(@NonNull View target, int dxConsumed, int dyConsumed, int dxUnconsumed, int dyUnconsumed) {
        LogHelper.d("appdebug", "onNestScroll dyUnconsumed = " + dyUnconsumed);
        if (mHeaderViewGetter.getHeaderView() != null) {
            // Negative unconsumed scroll means the list is already at its top and the finger keeps
            // pulling down.
            if (dyUnconsumed < 0) {
                mScroller.abortAnimation();
                setHeaderViewHieght(-dyUnconsumed);
                // Removes the parallax offset so the stretched header sits flush with the list.
                resetParallelHeader();
            }
        }
    }

    @Override
    public void onStopNestedScroll(@NonNull View child) {
        super.onStopNestedScroll(child);
        LogHelper.d("appdebug", "onNestScroll onStopNestedScroll mHeaderExtraHeight = " + mHeaderExtraHeight);
        resetHeader();
    }

    /**
     * Used only while the header is unstretched and its bottom is still on screen. E.g. top -100
     * gives translationY 50, so the header moves at half the list's speed.
     */
    private void parallelHeader(int dy) {
        if (mHeaderExtraHeight <= 0) {
            View headerView = mHeaderViewGetter.getHeaderView();
            if (headerView != null && headerView.getBottom() >= 0) {
                int offset = -(int) (headerView.getTop() * sParallel);
                headerView.setTranslationY(offset);
                LogHelper.d("appdebug", "parallelHeader offset = " + offset);
            }
        }


    }

    private void resetParallelHeader() {
        LogHelper.d("appdebug", "parallelHeader resetParallelHeader");
        int offset = (int) mHeaderViewGetter.getHeaderView().getTranslationY();
        if (offset != 0) {
            mHeaderViewGetter.getHeaderView().setTranslationY(0);
        }

    }

    private void setHeaderViewHieght(int dy) {
        int lastHeaderHeight = mHeaderExtraHeight;
        if (dy > 0) {
            // Resistance grows with the stretch. E.g. dy 90 adds 50 with no stretch, but 90 / 2.8
            // = 32 at an extra height of 400.
            int realScroll = (int) (dy / (mHeaderExtraHeight / 400f + sResistance));
            mHeaderExtraHeight += realScroll;
            dy = realScroll;
        } else {
            int candidate = mHeaderExtraHeight + dy;
            // A shrink past zero is clamped, and dy is cut to match, so the header never goes
            // below its resting height.
            if (candidate < 0) {
                dy = -mHeaderExtraHeight;
                mHeaderExtraHeight = 0;
            } else {
                mHeaderExtraHeight = candidate;
            }
        }

        int newHeaderHeight = mHeaderExtraHeight;
        // The listener hears only real changes, with the old height, the new height and the
        // refresh threshold.
        if (newHeaderHeight != lastHeaderHeight && mWzxRefreshListener != null) {
            mWzxRefreshListener.onPull(lastHeaderHeight, newHeaderHeight, mPullToRefrshDistence);
        }

        LogHelper.d("appdebug", "setHeaderViewHieght offset = " + dy + ", mHeaderExtraHeight = " + mHeaderExtraHeight);

        View header = mHeaderViewGetter.getHeaderView();
        ViewGroup.LayoutParams params = header.getLayoutParams();
        // The same step is applied to the header's layout height, so the view and
        // mHeaderExtraHeight change together.
        params.height += dy;
        header.setLayoutParams(params);
    }

    private void resetHeader() {
        if (mHeaderExtraHeight > 0) {
            // Starts the spring-back, which computeScroll drives frame by frame: the scroller's y
            // is the extra height the header should have, from now down to 0.
            mScroller.startScroll(0, mHeaderExtraHeight, 0, -mHeaderExtraHeight, mBackDuration);
            // E.g. a release at extra height 420 (over 300) starts a refresh; 200 reports a reset
            // instead. Either way the header springs back.
            if (mHeaderExtraHeight > mPullToRefrshDistence) {
                setRefrshBegin();
            } else {
                if (mWzxRefreshListener != null) {
                    mWzxRefreshListener.onReset();
                }
            }

            invalidate();
        }

    }


    @Override
    public void computeScroll() {
        super.computeScroll();
        if (mScroller.computeScrollOffset()) {
            // Each frame shrinks the header by the step since the last one; setHeaderViewHieght
            // stops it at zero extra height.
            setHeaderViewHieght(mScroller.getCurrY() - mHeaderExtraHeight);
            invalidate();
        }
    }

    /**
     * Without a listener, nothing happens and the refresh flag stays false.
     */
    public void setRefrshBegin() {
        if (mWzxRefreshListener != null) {
            mIsRefrshing = true;
            mWzxRefreshListener.onRefreshBegin();

        }
    }

    /**
     * The caller signals the end of loading here; the flag clears even with no listener.
     */
    public void setRefreshEnd() {
        mIsRefrshing = false;
        if (mWzxRefreshListener != null) {
            mWzxRefreshListener.onRefreshEnd();
        }

    }

    public boolean isRefresh() {
        return mIsRefrshing;
    }


    public void setHeaderViewGetter(HeaderViewGetter headerViewGetter) {
        mHeaderViewGetter = headerViewGetter;
    }

    public void setWzxRefreshListener(WzxRefreshListener wzxRefreshListener) {
        mWzxRefreshListener = wzxRefreshListener;
    }
}
