/*
 * Pairs a user ID with a boolean flag; the constructor takes the ID first and the flag second.
 */
package com.zenrabex.qkk.biz.event;

public class EventAttention {

    public boolean isAttention;
    public String userId;

    public EventAttention(String userId, boolean isAttention) {
        this.isAttention = isAttention;
        this.userId = userId;
    }

}
