/*
 * A LinearLayoutManager that installs a PagerSnapHelper while it is attached to a RecyclerView, so
 * scrolling settles on a whole item, and reports page events to an optional listener. The scroll
 * overrides record the last delta in mDrift, and child-detach events use its sign to give the
 * direction. When scrolling goes idle, the snapped view's adapter position is reported as the
 * selected page. Attaching and detaching add and remove the snap helper and the child listener
 * together.
 */
package com.zenrabex.qkk.ui.widget.recyclerView;

import android.content.Context;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.PagerSnapHelper;
import androidx.recyclerview.widget.RecyclerView;

/**
 * 一屏一页的 LinearLayoutManager：滑动停下时吸附到整页，并回调翻页事件
 */
public class ViewPagerLayoutManager extends LinearLayoutManager {

    public interface OnViewPagerListener {
        /** 第一页摆好了 */
        void onInitComplete();

        /** 某页移出屏幕；isNext 为 true 表示是往下翻时移走的 */
        void onPageRelease(boolean isNext, int position);

        /** 翻到某页；isBottom 表示是最后一页 */
        void onPageSelected(int position, boolean isBottom);
    }

    private final PagerSnapHelper mPagerSnapHelper = new PagerSnapHelper();
    private OnViewPagerListener mOnViewPagerListener;
    /** 最近一次滑动的方向和距离，>=0 为向后翻 */
    private int mDrift;

    private final RecyclerView.OnChildAttachStateChangeListener mChildAttachListener = new RecyclerView.OnChildAttachStateChangeListener() {
        @Override
        public void onChildViewAttachedToWindow(@NonNull View view) {
            // Fires whenever an attaching view leaves exactly one child in the manager, as happens
            // when the first page is laid out.
            if (mOnViewPagerListener != null && getChildCount() == 1) {
                mOnViewPagerListener.onInitComplete();
            }
        }

        @Override
        public void onChildViewDetachedFromWindow(@NonNull View view) {
            if (mOnViewPagerListener != null) {
                // A detaching page is reported with isNext true when the last delta was zero or
                // positive, e.g. after dy = 40.
                mOnViewPagerListener.onPageRelease(mDrift >= 0, getPosition(view));
            }
        }
    };

    public ViewPagerLayoutManager(Context context, int orientation) {
        super(context, orientation, false);
    }

    public void setOnViewPagerListener(OnViewPagerListener listener) {
        mOnViewPagerListener = listener;
    }

    @Override
    public void onAttachedToWindow(RecyclerView view) {
        super.onAttachedToWindow(view);
        // SnapHelper throws if the RecyclerView already has a fling listener, so every attach must
        // be matched by the null attach in onDetachedFromWindow.
        mPagerSnapHelper.attachToRecyclerView(view);
        view.addOnChildAttachStateChangeListener(mChildAttachListener);
    }

    @Override
    public void onDetachedFromWindow(RecyclerView view, RecyclerView.Recycler recycler) {
        super.onDetachedFromWindow(view, recycler);
        view.removeOnChildAttachStateChangeListener(mChildAttachListener);
        // Attaching null removes the helper's fling and scroll listeners, so a later reattach can
        // install them again.
        mPagerSnapHelper.attachToRecyclerView(null);
    }

    @Override
    public void onScrollStateChanged(int state) {
        super.onScrollStateChanged(state);
        if (state != RecyclerView.SCROLL_STATE_IDLE || mOnViewPagerListener == null) {
            return;
        }
        // findSnapView returns the child the helper would settle on, and it is null when there are
        // no children.
        View snapView = mPagerSnapHelper.findSnapView(this);
        if (snapView == null) {
            return;
        }
        int position = getPosition(snapView);
        // isBottom compares with the last adapter position; with 10 items it is true only at
        // position 9.
        mOnViewPagerListener.onPageSelected(position, position == getItemCount() - 1);
    }

    @Override
    public int scrollVerticallyBy(int dy, RecyclerView.Recycler recycler, RecyclerView.State state) {
        // The delta is stored before the scroll runs, so detach callbacks fired during this scroll
        // see its direction.
        mDrift = dy;
        return super.scrollVerticallyBy(dy, recycler, state);
    }

    @Override
    public int scrollHorizontallyBy(int dx, RecyclerView.Recycler recycler, RecyclerView.State state) {
        mDrift = dx;
        return super.scrollHorizontallyBy(dx, recycler, state);
    }
}
