/*
 * Pairs a travel ID with an add-or-remove flag; the constructor takes the ID first, then the flag.
 */
package com.zenrabex.qkk.biz.event;

public class EventCollectionChange {
    public boolean mIsAdd;
    public String mTravelID;

    public EventCollectionChange(String travelID, boolean isAdd) {
        this.mIsAdd = isAdd;
        this.mTravelID = travelID;
    }
}
