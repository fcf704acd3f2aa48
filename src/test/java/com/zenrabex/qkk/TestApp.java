/*
 * Resets the process-wide static state that survives between Robolectric tests in one JVM, then
 * lets App start as on a fresh launch. The order matters. The stub server's address must be in the
 * system properties before super.onCreate runs. The click guards, the FileProvider cache and the
 * animation clock must also be cleared by then, or App and its libraries would start from an
 * earlier test's values.
 */
package com.zenrabex.qkk;

import android.view.animation.AnimationUtils;

import androidx.core.content.FileProvider;

import com.amap.api.maps2d.MapsInitializer;
import com.luck.picture.lib.utils.DoubleUtils;
import com.zenrabex.qkk.util.CommonUtil;

import org.robolectric.util.ReflectionHelpers;

import java.util.HashMap;

/**
 * Robolectric creates this in place of App (the Test + application name convention): the host starts
 * the stand-in server and points the app's settings at it before any of the app's code runs. Each test
 * is a new start of the app in the same JVM, with the clock set back and new data folders: the
 * quick-click guards' last click times (the app's and the picture picker's), the animation clock and
 * FileProvider's cached folder roots start afresh, as in a new process.
 */
public class TestApp extends App {
    @Override
    public void onCreate() {
        TestHost.server();
        // -500 puts the last click far enough back for the first tap to pass the 500 ms guard.
        // With the looper clock at 0, the gap is 0 - (-500) = 500 ms.
        ReflectionHelpers.setStaticField(CommonUtil.class, "sLastClickTime", -500L);
        ReflectionHelpers.setStaticField(CommonUtil.class, "sLastViewClickTime", -500L);
        ReflectionHelpers.setStaticField(DoubleUtils.class, "lastClickTime", 0L); // the picker's own tap guard
        // A new empty map replaces roots cached under an earlier test's data folders.
        ReflectionHelpers.setStaticField(FileProvider.class, "sCache", new HashMap<>());
        // the animation clock's last time, kept per thread: an earlier test's, ahead of this test's
        // clock, would hold animations (a list's smooth scroll) still and then run them backwards
        ReflectionHelpers.<ThreadLocal<?>>getStaticField(AnimationUtils.class, "sAnimationState").remove();
        MapsInitializer.setNetworkEnable(false); // the AMap 2-D map's own servers can't be reached here
        // Runs last, so App reads the properties and state set above.
        super.onCreate();
    }
}
