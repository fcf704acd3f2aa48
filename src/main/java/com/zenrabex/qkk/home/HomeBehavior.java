/*
 * Slides a ConstraintLayout inside a CoordinatorLayout out of view and back as nested content
 * scrolls beneath it. Every nested scroll is accepted. Each onNestedScroll whose consumed vertical
 * distance passes the threshold starts a 200 ms slide: scrolling down pushes the child down by its
 * full height, and scrolling up brings it back. Both animations share the two flags, so only one
 * runs at a time and a request for the current state is ignored.
 */
package com.zenrabex.qkk.home;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.coordinatorlayout.widget.CoordinatorLayout;

import com.zenrabex.qkk.App;
import com.zenrabex.qkk.util.LogHelper;

public class HomeBehavior extends CoordinatorLayout.Behavior<ConstraintLayout>{

    /**
     * Minimum pixels consumed in one scroll callback before the child reacts, so small steps in
     * either direction change nothing.
     */
    private final int mThreshold = 6;
    boolean mChildHide;
    boolean mIsAnimating;

    public HomeBehavior() {
        super();
    }

    public HomeBehavior(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onStartNestedScroll(CoordinatorLayout coordinatorLayout, ConstraintLayout child, View directTargetChild, View target, int axes, int type) {
        LogHelper.d("wangzixu", "HomeBehavior onStartNestedScroll----");
        // Returning true for every axis and type means all nested scroll callbacks arrive here,
        // though only dyConsumed is read.
        return true;
    }

    @Override
    public void onNestedScroll(CoordinatorLayout coordinatorLayout, ConstraintLayout child, View target, int dxConsumed, int dyConsumed, int dxUnconsumed, int dyUnconsumed, int type) {
        super.onNestedScroll(coordinatorLayout, child, target, dxConsumed, dyConsumed, dxUnconsumed, dyUnconsumed, type);
        LogHelper.d("wangzixu", "HomeBehavior onNestedScroll dyConsumed = " + dyConsumed + ", type = " + type);
        if (dyConsumed > mThreshold){
            hideView(child);
        } else if (dyConsumed < -mThreshold){
            showView(child);
        }


    }

    public void showView(final View view) {
        if (mIsAnimating || !mChildHide) {
            return;
        }
        // The height is read once, so the slide ends at this offset even if the view resizes
        // during the 200 ms run.
        final int height = view.getHeight();
        final ValueAnimator animator = ValueAnimator.ofFloat(0, 1).setDuration(200);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float value = (float) animation.getAnimatedValue();
                // The animated value runs from 0 to 1, so the translation runs from the full
                // height to 0 and the child ends back in place.
                view.setTranslationY(height * (1-value));
            }
        });

        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                mIsAnimating = false;
            }
        });

        // Both flags change before the start is posted, so a second call arriving before the
        // animation begins is rejected by the guard.
        mIsAnimating = true;
        mChildHide = false;

        App.sMainHanlder.post(new Runnable() {
            @Override
            public void run() {
                view.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN |
                        View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
                animator.start();
            }
        });
    }

    public void hideView(final View view) {
        if (mIsAnimating || mChildHide) {
            return;
        }

        final int height = view.getHeight();

        final ValueAnimator animator = ValueAnimator.ofFloat(0, 1).setDuration(200);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float value = (float) animation.getAnimatedValue();
                view.setTranslationY(height * value);
            }
        });

        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                mIsAnimating = false;
            }
        });

        mIsAnimating = true;
        mChildHide = true;

        App.sMainHanlder.post(new Runnable() {
            @Override
            public void run() {
                // FULLSCREEN hides the status bar while the child is hidden; showView sets only
                // LAYOUT_FULLSCREEN, so the bar returns while the layout still extends under it.
                view.setSystemUiVisibility(View.SYSTEM_UI_FLAG_FULLSCREEN |
                        View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);

                animator.start();
            }
        });
    }
}
