// Stand-in for the Umeng share SDK's ShareAction: no platform app here; share() reports onStart, then
// (on the main thread) onResult when there is a platform and a web page with a URL, else onError.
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
        boolean ok = p != null && mWeb != null && mWeb.getUrl() != null && !mWeb.getUrl().isEmpty();
        l.onStart(p);
        new Handler(Looper.getMainLooper()).post(() -> {
            if (ok) l.onResult(p);
            else l.onError(p, new IllegalArgumentException("nothing to share: no platform or no URL"));
        });
    }
}
