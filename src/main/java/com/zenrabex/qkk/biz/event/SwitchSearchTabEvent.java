/*
 * Carries an int tab selector, read through getSwitchType and fixed once the object is
 * constructed.
 */
package com.zenrabex.qkk.biz.event;

public class SwitchSearchTabEvent {
    private int switchType;

    public SwitchSearchTabEvent(int type) {
        switchType = type;
    }

    public int getSwitchType() {
        return switchType;
    }
}
