/*
 * Single-method callback that ProtocolDialog uses to report its button clicks.
 */
package com.zenrabex.qkk.splash;

import android.view.View;

public interface MyClickListener {
    void onClick(View v);
}
