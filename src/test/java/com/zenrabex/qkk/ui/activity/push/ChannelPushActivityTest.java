/*
 * Simulates a tap on a push notification: ChannelPushActivity gets the message JSON in the body
 * extra, first asks for storage permission, then after a one-second splash finishes and starts the
 * screens the message calls for. The click helper answers the permission prompt, advances the main
 * looper past the delay and reads the started intents back into one string, oldest first.
 */
package com.zenrabex.qkk.ui.activity.push;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class ChannelPushActivityTest {

    /** A notification click with this message body, the storage prompt answered: the screens opened, the top one last. */
    private static String click(String body, boolean grant) {
        Intent i = new Intent(RuntimeEnvironment.getApplication(), ChannelPushActivity.class).putExtra("body", body);
        ChannelPushActivity a = Robolectric.buildActivity(ChannelPushActivity.class, i).setup().get();
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, shadowOf(a).getLastRequestedPermission().requestedPermissions[0]);
        assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, shadowOf(a).getNextStartedActivity().getAction()); // the prompt
        a.onRequestPermissionsResult(201, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                new int[]{grant ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED});
        // 999 ms of idle must start nothing and the next 1 ms must finish the activity, which pins
        // the delay at exactly one second.
        ShadowLooper.idleMainLooper(999, TimeUnit.MILLISECONDS);
        assertNull("the splash stays a second", shadowOf(a).getNextStartedActivity());
        ShadowLooper.idleMainLooper(1, TimeUnit.MILLISECONDS);
        assertTrue(a.isFinishing());
        String opened = "";
        // Each popped intent is put in front of the string built so far, so the result reads from
        // the first screen opened to the last, e.g. home then chat.
        for (Intent next; (next = shadowOf(a).getNextStartedActivity()) != null; ) { // the latest first
            opened = next.getComponent().getShortClassName() + (next.hasExtra("userId")
                    ? "(" + next.getStringExtra("userId") + "," + next.getStringExtra("userName") + ")" : "") + " " + opened;
        }
        return opened.trim();
    }

    @Test
    public void aClickedNotificationOpensHomeWithTheChatOrTheComments() {
        assertEquals(".home.ActivityMain .ui.activity.msg.ChatActivity(u1002,海边的猫)",
                click("{\"body\":{\"custom\":\"message\"},\"extra\":{\"UID\":\"u1002\",\"userName\":\"海边的猫\"}}", true));
        // Both the comment and the reply kind open CommentMsgActivity over home, and a denied
        // permission changes nothing.
        for (String kind : new String[]{"comment", "reply"}) // also when storage is denied
            assertEquals(".home.ActivityMain .ui.activity.msg.CommentMsgActivity", click("{\"body\":{\"custom\":\"" + kind + "\"}}", false));
        assertEquals(".home.ActivityMain", click("not json", true)); // a body that can't be read: home only
    }
}
