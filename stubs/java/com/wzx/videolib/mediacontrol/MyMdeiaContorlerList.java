// Stand-in for the com.wzx.videolib video widget's MyMdeiaContorlerList: the controller used in lists;
// it behaves as MyMediaControler.
package com.wzx.videolib.mediacontrol;

import android.content.Context;
import android.util.AttributeSet;

public class MyMdeiaContorlerList extends MyMediaControler {
    public MyMdeiaContorlerList(Context context) {
        super(context);
    }

    public MyMdeiaContorlerList(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
