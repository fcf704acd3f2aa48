/*
 * Drives the app from launch to the home feed in one Robolectric run: it reads the launcher
 * activity from the package manager, agrees to the dialog the splash shows, follows the Intent the
 * splash starts, and builds ActivityMain from it. Each stage is captured with TestHost.screenshot,
 * and the feed check goes through TestHost.await.
 */
package com.zenrabex.qkk;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;

import androidx.recyclerview.widget.RecyclerView;
import org.robolectric.RuntimeEnvironment;

import com.zenrabex.qkk.home.ActivityMain;
import com.zenrabex.qkk.http.UrlsUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

/**
 * The start command (README): runs the app in its host the way Android starts it. The stand-in server
 * starts on loopback, Robolectric launches the manifest's launcher activity with the launcher intent,
 * the consent dialog is agreed, and ActivityMain opens with the home feed. Each screen it reaches is
 * drawn to target/screens/. Not a test: surefire runs it only when asked with -Dtest=Start.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class Start {

    @Test
    public void start() throws Exception {
        // Prints the API host taken from UrlsUtil.
        System.out.println("API server: " + UrlsUtil.URL_HOST);
        Context context = RuntimeEnvironment.getApplication();
        // The launcher activity is looked up rather than named, so a manifest change is followed
        // without editing this run.
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        @SuppressWarnings("unchecked")
        Class<? extends Activity> launcher = (Class<? extends Activity>) Class.forName(launch.getComponent().getClassName());
        // setup drives create, start, resume and visible, so the splash has had the chance to show
        // its dialog.
        Activity splash = Robolectric.buildActivity(launcher, launch).setup().get();
        // getLatestDialog returns the most recently shown dialog, taken here as the consent
        // dialog; it is null if none was shown.
        Dialog consent = ShadowDialog.getLatestDialog();
        TestHost.screenshot(splash.getWindow().getDecorView(), "1-splash");
        TestHost.screenshot(consent.getWindow().getDecorView(), "2-consent");
        // Clicking txt_ok agrees; the work it triggers is queued on the main looper.
        consent.findViewById(R.id.txt_ok).performClick();
        // Advances the paused main looper by one second so posts delayed after agreeing get to
        // run.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        // The splash must have started ActivityMain; otherwise the assertion fails the run.
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(ActivityMain.class.getName(), next.getComponent().getClassName());
        // ActivityMain is built from that same Intent so any extras the splash set reach it.
        Activity main = Robolectric.buildActivity(ActivityMain.class, next).setup().get();
        RecyclerView feed = main.findViewById(R.id.recyview);
        // The condition needs an adapter that reports more than one row.
        TestHost.await("the home feed", () -> feed.getAdapter() != null && feed.getAdapter().getItemCount() > 1);
        TestHost.screenshot(main.getWindow().getDecorView(), "3-home");
        System.out.println("Home feed rows: " + feed.getAdapter().getItemCount());
    }
}
