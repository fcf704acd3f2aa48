/*
 * Adjusts an Activity window's status and navigation bars through window flags and the decor
 * view's system UI visibility bits. The transparent and colored variants both clear
 * FLAG_TRANSLUCENT_STATUS and add FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS, which setStatusBarColor needs
 * to take effect. Visibility changes OR bits into the current value, so earlier settings such as
 * dark status bar text survive later calls.
 */
package com.zenrabex.qkk.util;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import androidx.core.content.ContextCompat;

/**
 * 状态栏和导航栏
 */
public class StatusBarUtil {

    /**
     * 状态栏透明, 内容延伸到状态栏下
     */
    public static void setStatusBarTransparnet(Activity activity) {
        // setStatusBarTransparnet and statusBarOverrideContent2 both just forward the Activity's
        // window.
        statusBarOverrideContent(activity.getWindow());
    }

    public static void statusBarOverrideContent2(Activity activity) {
        statusBarOverrideContent(activity.getWindow());
    }

    public static void statusBarOverrideContent(Window window) {
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        View decor = window.getDecorView();
        // LAYOUT_FULLSCREEN lets content draw under the status bar and LAYOUT_STABLE keeps insets
        // steady when bars show or hide; layouts may then need getStatusBarHeigh as top padding.
        decor.setSystemUiVisibility(decor.getSystemUiVisibility()
                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
        window.setStatusBarColor(Color.TRANSPARENT);
    }

    /**
     * @param colorRes 颜色资源id
     */
    public static void setStatusBarBgColor(Activity activity, int colorRes) {
        Window window = activity.getWindow();
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(ContextCompat.getColor(activity, colorRes));
    }

    /**
     * @param dark true为深色文字(浅色背景用)
     */
    public static void setStatusBarTextDark(Window window, boolean dark) {
        // SYSTEM_UI_FLAG_LIGHT_STATUS_BAR exists from API 23, so older versions keep the default
        // light text.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return;
        }
        View decor = window.getDecorView();
        int flags = decor.getSystemUiVisibility();
        if (dark) {
            flags |= View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
        } else {
            // Clearing only this bit keeps the other visibility flags, such as the fullscreen
            // layout ones, intact.
            flags &= ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
        }
        decor.setSystemUiVisibility(flags);
    }

    public static void setStatusBarTxtColorDark(Activity activity, boolean dark) {
        setStatusBarTextDark(activity.getWindow(), dark);
    }

    /**
     * 隐藏底部导航栏, 滑动边缘时临时显示
     */
    public static void hideNavigation(Activity activity) {
        View decor = activity.getWindow().getDecorView();
        // The sticky flag stays set after a swipe, so the bar hides again by itself.
        decor.setSystemUiVisibility(decor.getSystemUiVisibility()
                | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
    }

    public static int getStatusBarHeigh(Context context) {
        // Looks up the framework's status_bar_height dimen by name and returns 0 when it is
        // absent.
        int id = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        return id > 0 ? context.getResources().getDimensionPixelSize(id) : 0;
    }
}
