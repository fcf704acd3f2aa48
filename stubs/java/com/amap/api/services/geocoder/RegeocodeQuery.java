// Stand-in for the AMap search SDK's RegeocodeQuery: the point to name, a radius and a coordinate type.
package com.amap.api.services.geocoder;

import com.amap.api.services.core.LatLonPoint;

public class RegeocodeQuery {
    final LatLonPoint mPoint;

    /**
     * Radius and coordinate type are ignored here.
     */
    public RegeocodeQuery(LatLonPoint point, float radius, String latLonType) {
        mPoint = point;
    }
}
