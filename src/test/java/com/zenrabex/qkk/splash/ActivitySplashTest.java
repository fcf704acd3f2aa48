/*
 * Tests the launcher screen. On first launch it shows a consent dialog that Back cannot close; the
 * dialog's two spans open the protocol and privacy screens, Cancel finishes the app without
 * storing consent, and OK stores a boolean preference and opens home after one second. With
 * consent stored, home opens after that second unless the splash is left first, and VIEW links add
 * a detail page above home when they carry a travel id. launch first asserts that the manifest
 * resolves the intent to the splash. next pops one started intent per call, so consecutive calls
 * walk back through the started screens.
 */
package com.zenrabex.qkk.splash;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.widget.TextView;

import com.zenrabex.qkk.R;
import com.zenrabex.qkk.account.ProtocolActivity;
import com.zenrabex.qkk.detailpage.ActivityDetailPage;
import com.zenrabex.qkk.home.ActivityMain;
import com.zenrabex.qkk.util.PreferencesUtils;
import com.zenrabex.qkk.webview.ActivityWebview;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

/** The launcher screen, its consent dialog and the travel links it forwards. */
@RunWith(RobolectricTestRunner.class)
public class ActivitySplashTest {
    /**
     * The preference under which the splash records consent; tests set it to true to skip the
     * dialog, and the first test relies on it being unset at its start.
     */
    private static final String AGREED = "is_agree_protocol_20211010";
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * A null intent stands for the app's own launcher intent, as the home screen would send it.
     */
    private ActivitySplash launch(Intent intent) {
        if (intent == null) {
            intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        }
        // the manifest routes both the launcher intent and the links to the splash
        assertEquals(ActivitySplash.class.getName(),
                app.getPackageManager().resolveActivity(intent, 0).activityInfo.name);
        return Robolectric.buildActivity(ActivitySplash.class, intent).setup().get();
    }

    /**
     * Returns null once nothing more was started, otherwise the class name, followed by a bar and
     * the extra's value when an extra is named, e.g. the protocol screen's name plus "|protocol".
     */
    private static String next(ActivitySplash splash, String extra) {
        Intent i = shadowOf(splash).getNextStartedActivity();
        if (i == null) {
            return null;
        }
        return i.getComponent().getClassName() + (extra == null ? "" : "|" + i.getStringExtra(extra));
    }

    @Test
    public void consentDialogLinksCancelAndAgree() {
        ActivitySplash splash = launch(null);
        ProtocolDialog dialog = (ProtocolDialog) ShadowDialog.getLatestDialog();
        // Calls the dialog's own back handling directly rather than the activity's.
        dialog.onBackPressed();
        assertTrue("Back does not close the consent dialog", dialog.isShowing());

        TextView content = dialog.findViewById(R.id.txtContent);
        Spanned text = (Spanned) content.getText();
        // Each link is found by the position of its text in the dialog content; the span covering
        // its first character is the one clicked.
        int user = text.toString().indexOf(app.getString(R.string.user_protocol));
        int privacy = text.toString().indexOf(app.getString(R.string.privacy_protocol));
        // Taking [0] fails with an index error if no clickable span covers that character.
        text.getSpans(user, user + 1, ClickableSpan.class)[0].onClick(content);
        assertEquals(ProtocolActivity.class.getName() + "|protocol", next(splash, "content_key"));
        text.getSpans(privacy, privacy + 1, ClickableSpan.class)[0].onClick(content);
        assertEquals(ActivityWebview.class.getName() + "|http://www.app-site.example/page/privacy.html", next(splash, "url"));

        dialog.findViewById(R.id.txt_cancel).performClick();
        assertFalse(dialog.isShowing());
        assertTrue("cancel closes the app", splash.isFinishing());
        // Two seconds is past the home delay, so a null below proves Cancel left no delayed start
        // pending.
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        assertNull(next(splash, null));
        assertFalse(PreferencesUtils.getBoolean(app, AGREED));

        // Consent was never stored, so a second launch in the same test must show the dialog
        // again.
        splash = launch(null);
        dialog = (ProtocolDialog) ShadowDialog.getLatestDialog();
        assertTrue("the dialog comes back on the next launch", dialog.isShowing());
        dialog.findViewById(R.id.txt_ok).performClick();
        assertFalse(dialog.isShowing());
        assertTrue(PreferencesUtils.getBoolean(app, AGREED));
        // Together with the 1 ms step below, this pins the delay to exactly 1000 ms: nothing at
        // 999 ms, home at 1000 ms.
        ShadowLooper.idleMainLooper(999, TimeUnit.MILLISECONDS);
        assertNull("home opens only after one second", next(splash, null));
        ShadowLooper.idleMainLooper(1, TimeUnit.MILLISECONDS);
        assertEquals(ActivityMain.class.getName(), next(splash, null));
        assertTrue(splash.isFinishing());
    }

    @Test
    public void storedConsentOpensHomeAfterOneSecondUnlessLeft() {
        PreferencesUtils.putBoolean(app, AGREED, true);
        ActivitySplash splash = launch(null);
        assertNull("no dialog once agreed", ShadowDialog.getLatestDialog());
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertEquals(ActivityMain.class.getName(), next(splash, null));

        // Back during that second: the splash is gone and nothing opens afterwards
        ActivityController<ActivitySplash> c = Robolectric.buildActivity(ActivitySplash.class).setup();
        c.get().onBackPressed();
        // The splash is destroyed before its second elapses; the two-second idle then shows that
        // the pending home start was dropped.
        c.pause().stop().destroy();
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        assertNull(next(c.get(), null));
    }

    @Test
    public void travelLinksOpenTheDetailAboveHome() {
        PreferencesUtils.putBoolean(app, AGREED, true);
        // Each pair is a link and the travel id the detail must receive, or null where no detail
        // should open; an empty id opens only home.
        String[][] links = {
                {"https://share.app.example/travelDetail?travelId=t2003", "t2003"},
                {"https://share.app.example/index.html?travelID=t2005", "t2005"},
                {"https://share.app.example/index.html?travelID=", null},
                {"https://share.app.example/travelDetail?travelid=t2003", null}, // the key is case-sensitive
        };
        for (String[] link : links) {
            ActivitySplash splash = launch(new Intent(Intent.ACTION_VIEW, Uri.parse(link[0])));
            // One second lets the delayed home start fire after the detail was started.
            ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
            // the last started screen comes out first: the detail sits above home
            if (link[1] != null) {
                assertEquals(link[0], ActivityDetailPage.class.getName() + "|" + link[1], next(splash, "keytid"));
            }
            assertEquals(link[0], ActivityMain.class.getName(), next(splash, null));
            // After home nothing else is queued, so a link starts at most the detail and home.
            assertNull(link[0], next(splash, null));
        }
    }
}
