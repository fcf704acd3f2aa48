/*
 * Opens ActivityEditUserInfo by intent for a logged-in Db user and checks one flow through it:
 * renaming in a dialog, then changing the avatar, then logging out. The avatar path is a chain of
 * results the test plays back by hand. A content pick (ACTION_GET_CONTENT) is answered, and the
 * screen then starts a crop intent. The test writes bytes to the crop's output Uri before
 * returning the crop result, and only then does the upload run. Renaming and uploading are waited
 * on through the TextView or a toast, and each change is checked against both the Db user and
 * Account.
 */
package com.zenrabex.qkk.userinfoedit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.EditText;

import com.zenrabex.qkk.R;
import com.zenrabex.qkk.TestHost;
import com.zenrabex.qkk.account.Account;
import com.zenrabex.qkk.account.ScreenTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.OutputStream;

import stubserver.Db;

/** The older personal-info screen (ActivityEditUserInfo), started by intent. */
@RunWith(RobolectricTestRunner.class)
public class ActivityEditUserInfoTest extends ScreenTest {

    @Test
    public void nicknameAvatarAndLogout() throws Exception {
        Db.User u = newUser("info");
        loginAs(u);
        Intent intent = new Intent(app, ActivityEditUserInfo.class);
        // resolveActivity gives null for an activity missing from the manifest, so this catches an
        // undeclared screen before it is opened.
        assertNotNull("declared", app.getPackageManager().resolveActivity(intent, 0));
        ActivityEditUserInfo a = open(ActivityEditUserInfo.class, intent);
        assertEquals(u.account, text(a, R.id.tv_accountname));
        assertEquals("info", text(a, R.id.tv_nickname));
        assertEquals("1.0", text(a, R.id.tv_verson));

        // Tapping the nickname opens an AlertDialog whose custom view holds the et_name field.
        tap(a, R.id.tv_nickname);
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) d.findViewById(R.id.et_name)).setText("旧页改名");
        d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        TestHost.await("the new name", () -> text(a, R.id.tv_nickname).equals("旧页改名"));
        assertEquals("旧页改名", u.userName);
        assertEquals("旧页改名", Account.getInstance().mNickName);

        // Both storage permissions are granted first, so the tap starts the picker directly
        // instead of asking for permission.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        tap(a, R.id.tv_switchprotrait);
        Intent pick = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
        shadowOf(a).receiveResult(pick, Activity.RESULT_CANCELED, null); // nothing picked: nothing happens
        // getNextStartedActivity took the pick intent off the queue, so null here means the
        // cancelled pick started nothing more.
        assertNull(shadowOf(a).getNextStartedActivity());
        // The card image starts the same content pick as the switch-portrait text.
        tap(a, R.id.card_image);
        pick = shadowOf(a).getNextStartedActivity();
        shadowOf(a).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/external/images/media/5")));
        Intent crop = shadowOf(a).getNextStartedActivity();
        assertEquals("com.android.camera.action.CROP", crop.getAction());
        // The output Uri is taken from the ClipData and must be the same Uri as EXTRA_OUTPUT, so
        // the cropper writes where the screen later reads.
        Uri out = crop.getClipData().getItemAt(0).getUri();
        assertEquals("content", out.getScheme()); // a file:// Uri throws FileUriExposedException on API 24+
        assertEquals(out, crop.getParcelableExtra(MediaStore.EXTRA_OUTPUT));
        try (OutputStream o = app.getContentResolver().openOutputStream(out)) { // the cropper writes its result
            // A few bytes make the cropped file non-empty, so the upload has something to send.
            o.write(new byte[]{(byte) 0xFF, (byte) 0xD8, (byte) 0xFF, 9});
        }
        shadowOf(a).receiveResult(crop, Activity.RESULT_OK, new Intent());
        TestHost.await("the upload", () -> "头像修改成功".equals(ShadowToast.getTextOfLatestToast()));
        // The uploaded path is placed under a folder named for the user's UID; the failure message
        // shows the actual value.
        assertTrue(u.headUrl, u.headUrl.startsWith("qkk/head/" + u.UID + "/"));
        assertEquals(u.headUrl, Account.getInstance().mHeadUrl);

        String token = Account.getInstance().mToken;
        tap(a, R.id.tv_logout);
        assertTrue(a.isFinishing());
        assertEquals("已登出", ShadowToast.getTextOfLatestToast());
        assertEquals("", Account.getInstance().mToken);
        // Logout clears only the local token; the server still maps the old token to this user.
        assertEquals(u.UID, TestHost.server().db().tokens.get(token));
    }
}
