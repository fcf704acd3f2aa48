/*
 * Carries a single travel ID string in a public field set by the constructor.
 */
package com.zenrabex.qkk.biz.event;

public class EventDeleteTravel {
    public String mTravelID;

    public EventDeleteTravel(String travelID) {
        this.mTravelID = travelID;
    }
}
