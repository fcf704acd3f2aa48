/*
 * Pairs a travel ID with an add flag, the same shape as EventCollectionChange, with the ID first.
 */
package com.zenrabex.qkk.biz.event;

public class EventZanChange {
    public boolean mIsAdd;
    public String mTravelID;

    public EventZanChange(String travelID, boolean isAdd) {
        this.mIsAdd = isAdd;
        this.mTravelID = travelID;
    }
}
