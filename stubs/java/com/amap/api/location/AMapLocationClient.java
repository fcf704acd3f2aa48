// Stand-in for the AMap location SDK's AMapLocationClient: a location device. Its fix comes from the
// system property "amap.location" = "lat,lng[,country,province,city,street]"; without it (the default)
// every request fails with a non-zero error code. Each startLocation delivers one result to the
// listener on the main thread; stopLocation drops one not yet delivered.
package com.amap.api.location;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class AMapLocationClient {
    public static final String PROPERTY = "amap.location";
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final Runnable mDeliver = this::deliver;
    private AMapLocationListener mListener;

    public AMapLocationClient(Context context) {
    }

    public void setLocationListener(AMapLocationListener listener) {
        mListener = listener;
    }

    /**
     * The option is ignored in this stub, so interval and once-only settings have no effect; the
     * real client applies them.
     */
    public void setLocationOption(AMapLocationClientOption option) {
    }

    public void startLocation() {
        mHandler.removeCallbacks(mDeliver);
        mHandler.post(mDeliver);
    }

    public void stopLocation() {
        mHandler.removeCallbacks(mDeliver);
    }

    private void deliver() {
        if (mListener != null) mListener.onLocationChanged(AMapLocation.fromSetting(System.getProperty(PROPERTY)));
    }
}
