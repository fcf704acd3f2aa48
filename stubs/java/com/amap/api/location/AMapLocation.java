// Stand-in for the AMap location SDK's AMapLocation: one fix, or an error when there is none.
package com.amap.api.location;

public class AMapLocation {
    private int mErrorCode;
    private String mErrorInfo = "success";
    private double mLat, mLng;
    private String mCountry = "", mProvince = "", mCity = "", mStreet = "";

    /** Reads a fix "lat,lng[,country,province,city,street]"; null or unreadable gives an error result. */
    static AMapLocation fromSetting(String value) {
        AMapLocation l = new AMapLocation();
        try {
            String[] f = value.split(",", -1);
            l.mLat = Double.parseDouble(f[0].trim());
            l.mLng = Double.parseDouble(f[1].trim());
            if (f.length > 2) l.mCountry = f[2];
            if (f.length > 3) l.mProvince = f[3];
            if (f.length > 4) l.mCity = f[4];
            if (f.length > 5) l.mStreet = f[5];
        } catch (RuntimeException e) {
            l = new AMapLocation();
            l.mErrorCode = 1;
            l.mErrorInfo = value == null ? "no location fix (" + AMapLocationClient.PROPERTY + " is not set)"
                    : "unreadable " + AMapLocationClient.PROPERTY + ": " + value;
        }
        return l;
    }

    public int getErrorCode() { return mErrorCode; }

    public String getErrorInfo() { return mErrorInfo; }

    public double getLatitude() { return mLat; }

    public double getLongitude() { return mLng; }

    public String getCountry() { return mCountry; }

    public String getProvince() { return mProvince; }

    public String getCity() { return mCity; }

    public String getStreet() { return mStreet; }

    /**
     * The SDK returns the address string it receives from its service; this stub joins country,
     * province, city and street with no separators and no district.
     */
    public String getAddress() { return mCountry + mProvince + mCity + mStreet; }
}
