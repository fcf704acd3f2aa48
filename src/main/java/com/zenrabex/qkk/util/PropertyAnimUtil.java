/*
 * Builds float ObjectAnimators on a View's alpha, rotation, scaleX or scaleY, all through make,
 * which sets duration and start delay; callers start, chain or combine the returned animators.
 */
package com.zenrabex.qkk.util;

import android.animation.ObjectAnimator;
import android.view.View;

/**
 * 属性动画, 返回未启动的ObjectAnimator
 */
public class PropertyAnimUtil {

    public static ObjectAnimator alphaAni(View view, float from, float to, long duration, long delay) {
        return make(view, "alpha", from, to, duration, delay);
    }

    public static ObjectAnimator rotation1(View view, float from, float to, long duration, long delay) {
        return make(view, "rotation", from, to, duration, delay);
    }

    public static ObjectAnimator scaleAniX(View view, float from, float to, long duration, long delay) {
        return make(view, "scaleX", from, to, duration, delay);
    }

    public static ObjectAnimator scaleAniY(View view, float from, float to, long duration, long delay) {
        return make(view, "scaleY", from, to, duration, delay);
    }

    private static ObjectAnimator make(View view, String property, float from, float to, long duration, long delay) {
        // The property is resolved by name, so the view needs a matching setter such as setAlpha;
        // from and to are the start and end values, e.g. 0 to 1 for a fade-in.
        ObjectAnimator animator = ObjectAnimator.ofFloat(view, property, from, to);
        animator.setDuration(duration);
        animator.setStartDelay(delay);
        return animator;
    }
}
