/*
 * A latitude and longitude pair that can be passed between Android components as a Parcelable.
 */
package com.zenrabex.qkk.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class MapPointBean implements Parcelable {
    public double latitude;
    public double longitude;

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Latitude is written before longitude, and the Parcel constructor reads them back in that
        // order; swapping either side silently swaps the coordinates.
        dest.writeDouble(this.latitude);
        dest.writeDouble(this.longitude);
    }

    public MapPointBean() {
    }

    protected MapPointBean(Parcel in) {
        this.latitude = in.readDouble();
        this.longitude = in.readDouble();
    }

    /**
     * Lets Android recreate points and arrays of points from a parcel.
     */
    public static final Parcelable.Creator<MapPointBean> CREATOR = new Parcelable.Creator<MapPointBean>() {
        @Override
        public MapPointBean createFromParcel(Parcel source) {
            return new MapPointBean(source);
        }

        @Override
        public MapPointBean[] newArray(int size) {
            return new MapPointBean[size];
        }
    };
}
