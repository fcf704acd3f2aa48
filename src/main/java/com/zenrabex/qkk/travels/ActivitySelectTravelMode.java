/*
 * Presents a travel-mode picker and publishes the choice on the default EventBus as an
 * EventSelectTravelMode. The event carries a comma-separated string of type codes. Each option
 * posts its code and then goes back. Cancel and taps on the root view go back without posting.
 * Other screens receive the choice through the bus rather than through an activity result.
 */
package com.zenrabex.qkk.travels;

import android.os.Bundle;
import android.view.View;

import com.zenrabex.qkk.R;
import com.zenrabex.qkk.base.ActivityBase;
import com.zenrabex.qkk.biz.event.EventSelectTravelMode;
import com.zenrabex.qkk.util.StatusBarUtil;

import org.greenrobot.eventbus.EventBus;

public class ActivitySelectTravelMode extends ActivityBase implements View.OnClickListener {
    public static final String KEY_INTENT_TRAVEL_TYPE = "type";
    private String mSelectTravelType;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_selecttravelmode);
        StatusBarUtil.statusBarOverrideContent2(this);
        findViewById(R.id.tv_all).setOnClickListener(this);
        findViewById(R.id.tv_group).setOnClickListener(this);
        findViewById(R.id.tv_free).setOnClickListener(this);
        findViewById(R.id.tv_selfdriver).setOnClickListener(this);
        findViewById(R.id.cancel).setOnClickListener(this);
        // Taps on the root view close the picker, the same as cancel.
        findViewById(R.id.root).setOnClickListener(this);

    }


    @Override
    public void onClick(View v) {
        EventSelectTravelMode eventSelectTravelMode;
        switch (v.getId()) {
            case R.id.tv_all:
                // The all option sends the joined list 1,2,3; each single option sends one code.
                eventSelectTravelMode = new EventSelectTravelMode("1,2,3");
                // The event is posted before the screen closes.
                EventBus.getDefault().post(eventSelectTravelMode);
                onBackPressed();
                break;
            case R.id.tv_group:
                eventSelectTravelMode = new EventSelectTravelMode("1");
                EventBus.getDefault().post(eventSelectTravelMode);
                onBackPressed();
                break;
            case R.id.tv_free:
                eventSelectTravelMode = new EventSelectTravelMode("2");
                EventBus.getDefault().post(eventSelectTravelMode);
                onBackPressed();
                break;
            case R.id.tv_selfdriver:
                eventSelectTravelMode = new EventSelectTravelMode("3");
                EventBus.getDefault().post(eventSelectTravelMode);
                onBackPressed();
                break;
            case R.id.cancel:
            case R.id.root:
                onBackPressed();
                break;
        }
    }

    @Override
    public void onBackPressed() {
        // Replaces the default exit animation: the screen underneath stays put while this one
        // fades out.
        super.onBackPressed();
        overridePendingTransition(R.anim.activity_retain, R.anim.fade_out);
    }
}
