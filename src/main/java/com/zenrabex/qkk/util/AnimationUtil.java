/*
 * Builds 300ms horizontal translate animations measured in multiples of the view's own width: 1f
 * is one full width to the right and 0f is the normal position. Right-in therefore moves from just
 * off the right edge to rest, and right-out does the reverse. Every call returns a new Animation
 * object.
 */
package com.zenrabex.qkk.util;

import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;

/**
 * 补间动画: 从右侧滑入/向右侧滑出
 */
public class AnimationUtil {
    private static final long DURATION = 300;

    public static Animation makeRightInAnimation() {
        return make(1f, 0f);
    }

    public static Animation makeRightOutAnimation() {
        return make(0f, 1f);
    }

    private static Animation make(float fromX, float toX) {
        TranslateAnimation animation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, fromX,
                Animation.RELATIVE_TO_SELF, toX, Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 0f);
        animation.setDuration(DURATION);
        return animation;
    }
}
