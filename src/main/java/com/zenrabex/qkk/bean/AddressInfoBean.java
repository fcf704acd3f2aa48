/*
 * Holds a delivery address as four strings and lets it pass between Android components as a
 * Parcelable. The parcel constructor reads the fields in the same order that writeToParcel writes
 * them.
 */
package com.zenrabex.qkk.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class AddressInfoBean implements Parcelable {

    public String addrUserName; // 收货人姓名
    public String addrUserMobile; // 收货人手机号码
    public String addrArea; // 收货人所在区域
    public String addrDetail; // 收货人详细地址

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order must match the read order in the Parcel constructor, because a parcel
        // carries no field names; a mismatch puts values into the wrong fields.
        dest.writeString(this.addrUserName);
        dest.writeString(this.addrUserMobile);
        dest.writeString(this.addrArea);
        dest.writeString(this.addrDetail);
    }

    public AddressInfoBean() {
    }

    protected AddressInfoBean(Parcel in) {
        this.addrUserName = in.readString();
        this.addrUserMobile = in.readString();
        this.addrArea = in.readString();
        this.addrDetail = in.readString();
    }

    /**
     * Android uses this to rebuild single instances and typed arrays from a parcel.
     */
    public static final Parcelable.Creator<AddressInfoBean> CREATOR = new Parcelable.Creator<AddressInfoBean>() {
        @Override
        public AddressInfoBean createFromParcel(Parcel source) {
            return new AddressInfoBean(source);
        }

        @Override
        public AddressInfoBean[] newArray(int size) {
            return new AddressInfoBean[size];
        }
    };
}
