/*
 * Lifecycle callbacks a custom view receives: destroy, back press, show and hide.
 */
package com.zenrabex.qkk.base;

public interface ICustomView {
    void onDestory();

    boolean onBackPress();

    void onShow();

    void onHide();

}
