/*
 * Carries a travel type as a free-form string, with no check on its value.
 */
package com.zenrabex.qkk.biz.event;

public class EventSelectTravelMode {
    public String mTravelType;

    public EventSelectTravelMode(String travelType) {
        this.mTravelType = travelType;
    }
}
