/*
 * Carries one boolean telling receivers whether the indicator should be visible.
 */
package com.zenrabex.qkk.biz.event;

public class EventMsgRedDot {
    public boolean isVisible;

    public EventMsgRedDot(boolean isVisible) {
        this.isVisible = isVisible;
    }
}
