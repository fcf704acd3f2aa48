// Stand-in for the Umeng share SDK's UMShareAPI: a sign-in service that can't be reached here.
// getPlatformInfo answers cancelled, unless a test has set the account with setTestAccount: then it
// completes with a copy of that map (keys such as uid, openid, unionid, name, iconurl).
// Answers come on the main thread after the call returns, as the platform app's reply would.
package com.umeng.socialize;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.umeng.socialize.bean.SHARE_MEDIA;

import java.util.HashMap;
import java.util.Map;

public class UMShareAPI {
    /** The action code reported with a getPlatformInfo answer. */
    public static final int ACTION_GET_INFO = 2;
    private static final UMShareAPI sInstance = new UMShareAPI();
    private static volatile Map<String, String> sTestAccount;

    /** Only tests call this: the account the next sign-ins return; null makes them cancelled again. */
    public static void setTestAccount(Map<String, String> account) {
        sTestAccount = account;
    }

    public static UMShareAPI get(Context context) {
        return sInstance;
    }

    public void getPlatformInfo(Activity activity, SHARE_MEDIA platform, UMAuthListener listener) {
        listener.onStart(platform);
        Map<String, String> account = sTestAccount;
        new Handler(Looper.getMainLooper()).post(() -> {
            if (account != null) listener.onComplete(platform, ACTION_GET_INFO, new HashMap<>(account));
            else listener.onCancel(platform, ACTION_GET_INFO);
        });
    }

    /**
     * Empty in this stub; the Umeng SDK hands the platform app's reply on to the pending listener
     * here.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }
}
