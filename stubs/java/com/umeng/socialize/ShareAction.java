// Stand-in for the Umeng share SDK's ShareAction: no platform app here; share() reports onStart, then
// (on the main thread) onResult when there is a platform and a web page with a URL, else onError. A test
// can set the platform app's answer with setTestReply ("cancel" or "error"), as a user or app would give.
package com.umeng.socialize;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMWeb;

public class ShareAction {
    private SHARE_MEDIA mPlatform;
    private UMWeb mWeb;
    private UMShareListener mListener;
    private static volatile String sTestReply;

    /** Only tests call this: "cancel" or "error" answers the next shares so; null answers shared again. */
    public static void setTestReply(String reply) {
        sTestReply = reply;
    }

    public ShareAction(Activity activity) {
    }

    public ShareAction setPlatform(SHARE_MEDIA platform) {
        mPlatform = platform;
        return this;
    }

    public ShareAction withMedia(UMWeb web) {
        mWeb = web;
        return this;
    }

    public ShareAction setCallback(UMShareListener listener) {
        mListener = listener;
        return this;
    }

    public void share() {
        if (mListener == null) return;
        UMShareListener l = mListener;
        SHARE_MEDIA p = mPlatform;
        // Success needs only a platform and a non-empty URL; no platform app is opened or checked
        // for.
        boolean ok = p != null && mWeb != null && mWeb.getUrl() != null && !mWeb.getUrl().isEmpty();
        String reply = sTestReply;
        l.onStart(p);
        new Handler(Looper.getMainLooper()).post(() -> {
            if (!ok || "error".equals(reply)) l.onError(p, new IllegalArgumentException(ok ? "the platform app failed" : "nothing to share: no platform or no URL"));
            else if ("cancel".equals(reply)) l.onCancel(p);
            else l.onResult(p);
        });
    }
}
