// Stand-in for the AMap location SDK's AMapLocationClientOption: the settings the app passes. The
// stand-in device (AMapLocationClient) answers each startLocation once, whatever they are.
package com.amap.api.location;

public class AMapLocationClientOption {
    public enum AMapLocationMode { Battery_Saving, Device_Sensors, Hight_Accuracy }

    /**
     * Discards the mode; the AMap SDK's option stores it.
     */
    public void setLocationMode(AMapLocationMode mode) { }

    public void setOnceLocation(boolean once) { }

    public void setOnceLocationLatest(boolean latest) { }

    public void setNeedAddress(boolean need) { }

    public void setLocationCacheEnable(boolean enable) { }
}
