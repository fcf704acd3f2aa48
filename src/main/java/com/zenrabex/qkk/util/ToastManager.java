/*
 * Shows short toasts from any thread: every public method ends in show, which drops a null context
 * or empty message and runs the toast on the main looper.
 */
package com.zenrabex.qkk.util;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.Gravity;
import android.widget.Toast;

/**
 * Toast提示, 可在任意线程调用
 */
public class ToastManager {

    public static void showShort(Context context, String msg) {
        show(context, msg, false);
    }

    /**
     * 屏幕中间显示
     */
    public static void showCenter(Context context, String msg) {
        show(context, msg, true);
    }

    public static void showNeterToast(Context context) {
        showShort(context, "网络连接失败");
    }

    private static void show(Context context, final String msg, final boolean center) {
        if (context == null || TextUtils.isEmpty(msg)) {
            return;
        }
        // Holding the application context keeps the posted Runnable from retaining the caller's
        // Activity.
        final Context appContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        Runnable r = new Runnable() {
            @Override
            public void run() {
                // Both variants use LENGTH_SHORT; center gravity replaces the default bottom
                // position.
                Toast toast = Toast.makeText(appContext, msg, Toast.LENGTH_SHORT);
                if (center) {
                    toast.setGravity(Gravity.CENTER, 0, 0);
                }
                toast.show();
            }
        };
        // On the main thread the toast shows at once; otherwise it is posted there, because Toast
        // needs a Looper thread.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            r.run();
        } else {
            new Handler(Looper.getMainLooper()).post(r);
        }
    }
}
