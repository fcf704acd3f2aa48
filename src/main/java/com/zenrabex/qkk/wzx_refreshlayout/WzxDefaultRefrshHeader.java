/*
 * Default refresh header: it inflates its layout into itself and reacts to WzxRefreshListener
 * callbacks from WzxRefrshLayout. onRefreshBegin shows the view and fades it in, and onRefreshEnd
 * fades it out and hides it once the fade finishes. mIsRefrshing makes a repeated onRefreshBegin a
 * no-op and stops onReset from hiding the header during a refresh. onPull is ignored.
 */
package com.zenrabex.qkk.wzx_refreshlayout;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.zenrabex.qkk.R;
import com.zenrabex.qkk.util.PropertyAnimUtil;

public class WzxDefaultRefrshHeader extends FrameLayout implements WzxRefreshListener {


    /**
     * Length in milliseconds of both fades. It is read in buildAnimation, which runs from the
     * constructor.
     */
    private int mAniTime = 150;

    protected ObjectAnimator mFadeInAnimate;
    protected ObjectAnimator mFadeOutAnimate;

    private boolean mIsRefrshing;

    public WzxDefaultRefrshHeader(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        initViews();

    }

    public WzxDefaultRefrshHeader(@NonNull Context context) {
        this(context, null);
    }

    public WzxDefaultRefrshHeader(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    private void initViews() {
        LayoutInflater.from(getContext()).inflate(R.layout.wzxrefrsh_defaultheader, this);
        buildAnimation();

    }

    /**
     * Both animators act on this view's alpha. The fade-out ends by setting the view to GONE, so a
     * finished header takes no layout space.
     */
    protected void buildAnimation() {
        mFadeInAnimate = PropertyAnimUtil.alphaAni(this, 0f, 1f, mAniTime, 0);
        mFadeOutAnimate = PropertyAnimUtil.alphaAni(this, 1f, 0f, mAniTime, 0);
        mFadeOutAnimate.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                setVisibility(View.GONE);
            }
        });

    }


    @Override
    public void onReset() {
        // Has an effect only when no refresh is running, so a short pull released during a refresh
        // leaves the header visible.
        if(!mIsRefrshing){
            clearAnimation();
            setVisibility(View.GONE);
            mIsRefrshing = false;
        }
    }

    @Override
    public void onRefreshBegin() {
        if(!mIsRefrshing){
            setVisibility(View.VISIBLE);
            mFadeInAnimate.start();
            mIsRefrshing = true;
        }
    }

    @Override
    public void onRefreshEnd() {
         // Runs without any guard: each call restarts the fade-out and clears the flag.
         mFadeOutAnimate.start();
         mIsRefrshing = false;
    }

    @Override
    public void onPull(int lastHeight, int height, int pullToRefrshDis) {

    }

}
