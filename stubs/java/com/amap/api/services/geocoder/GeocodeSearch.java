// Stand-in for the AMap search SDK's GeocodeSearch: no map service here. A reverse query is answered
// on the main thread with rCode 1000 and an address built from the coordinates asked,
// e.g. "北纬30.274100°, 东经120.155100°".
package com.amap.api.services.geocoder;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.amap.api.services.core.LatLonPoint;

import java.util.Locale;

public class GeocodeSearch {
    public interface OnGeocodeSearchListener {
        void onRegeocodeSearched(RegeocodeResult result, int rCode);

        void onGeocodeSearched(GeocodeResult result, int rCode);
    }

    private OnGeocodeSearchListener mListener;

    public GeocodeSearch(Context context) {
    }

    public void setOnGeocodeSearchListener(OnGeocodeSearchListener listener) {
        mListener = listener;
    }

    /**
     * Asks no server, unlike the AMap SDK; the coordinates become the address, always with success
     * code 1000.
     */
    public void getFromLocationAsyn(RegeocodeQuery query) {
        LatLonPoint p = query.mPoint;
        String address = String.format(Locale.US, "%s%.6f°, %s%.6f°", p.getLatitude() < 0 ? "南纬" : "北纬",
                Math.abs(p.getLatitude()), p.getLongitude() < 0 ? "西经" : "东经", Math.abs(p.getLongitude()));
        OnGeocodeSearchListener l = mListener;
        if (l != null) new Handler(Looper.getMainLooper()).post(() -> l.onRegeocodeSearched(new RegeocodeResult(new RegeocodeAddress(address)), 1000));
    }
}
