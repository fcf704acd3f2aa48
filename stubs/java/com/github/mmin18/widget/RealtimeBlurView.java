// Stand-in for RealtimeBlurView (com.github.mmin18.widget): a renderer; here a plain translucent view
// that veils what lies under it, without blurring.
package com.github.mmin18.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class RealtimeBlurView extends View {
    public RealtimeBlurView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Blur attributes are ignored; this is only a fixed white veil.
        if (getBackground() == null) setBackgroundColor(0xB3FFFFFF);
    }
}
