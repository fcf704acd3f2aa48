// Stand-in for the AMap search SDK's LatLonPoint: a latitude/longitude pair.
package com.amap.api.services.core;

public class LatLonPoint {
    private final double mLat, mLng;

    public LatLonPoint(double latitude, double longitude) {
        mLat = latitude;
        mLng = longitude;
    }

    public double getLatitude() { return mLat; }

    public double getLongitude() { return mLng; }
}
