/*
 * Static helpers: click debouncing with synchronized shared state, device model, app version, and
 * email and video-extension checks. The two isQuickClick variants keep separate timestamps, so a
 * call to one never affects the other.
 */
package com.zenrabex.qkk.util;

import android.content.Context;
import android.os.Build;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.View;
import android.webkit.MimeTypeMap;

import java.util.regex.Pattern;

/**
 * 通用工具: 防重复点击, 设备和版本信息, 格式判断
 */
public class CommonUtil {
    private static final long QUICK_CLICK_TIME = 500;
    /**
     * Starts at -500, so the first call counts as a normal click even when the uptime is below
     * 500ms.
     */
    private static long sLastClickTime = -QUICK_CLICK_TIME;
    private static long sLastViewClickTime = -QUICK_CLICK_TIME;
    private static int sLastViewId = View.NO_ID;
    private static final Pattern EMAIL = Pattern.compile("^[\\w.+-]+@[A-Za-z0-9-]+(\\.[A-Za-z0-9-]+)+$");

    /**
     * @return 距上次调用不足500ms时为true(本次点击应忽略)
     */
    public static synchronized boolean isQuickClick() {
        long now = SystemClock.uptimeMillis();
        // Example: a click accepted at 1000ms makes a call at 1300 quick (300 < 500), and 1000
        // stays the reference. A call at 1500 is accepted and becomes the new reference, so
        // ignored clicks never extend the window.
        boolean quick = now - sLastClickTime < QUICK_CLICK_TIME;
        if (!quick) {
            sLastClickTime = now;
        }
        return quick;
    }

    /**
     * @return 同一个View在500ms内再次点击时为true
     */
    public static synchronized boolean isQuickClick(View view) {
        long now = SystemClock.uptimeMillis();
        int id = view == null ? View.NO_ID : view.getId();
        // A click on a different id is never quick and makes that view the new reference. Null
        // views and views without an id all share NO_ID, so they are debounced against each other.
        boolean quick = id == sLastViewId && now - sLastViewClickTime < QUICK_CLICK_TIME;
        if (!quick) {
            sLastViewId = id;
            sLastViewClickTime = now;
        }
        return quick;
    }

    public static String getPhoneModel(Context context) {
        return Build.MODEL;
    }

    public static String getLocalVersionName(Context context) {
        try {
            String name = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
            // A null versionName becomes an empty string, as does any lookup failure.
            return name == null ? "" : name;
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    public static boolean isEmail(String email) {
        return !TextUtils.isEmpty(email) && EMAIL.matcher(email.trim()).matches();
    }

    /**
     * 按扩展名判断是否视频文件
     */
    public static boolean isVideo(String path) {
        if (TextUtils.isEmpty(path)) {
            return false;
        }
        int dot = path.lastIndexOf('.');
        if (dot < 0) {
            return false;
        }
        // Takes the text after the last dot and lowercases it, e.g. "clip.MP4" gives "mp4".
        String ext = path.substring(dot + 1).toLowerCase();
        // The platform MIME table decides whenever it knows the extension; the hard-coded list is
        // checked only when it returns null.
        String mime = MimeTypeMap.getSingleton().getMimeTypeFromExtension(ext);
        if (mime != null) {
            return mime.startsWith("video/");
        }
        return ext.equals("mp4") || ext.equals("3gp") || ext.equals("mov") || ext.equals("avi")
                || ext.equals("mkv") || ext.equals("flv") || ext.equals("wmv") || ext.equals("m4v") || ext.equals("webm");
    }
}
