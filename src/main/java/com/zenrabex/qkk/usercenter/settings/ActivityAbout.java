/*
 * Shows the About screen: a colored status bar with dark icons, the title, and the app name
 * followed by " v" and the package's version name. When the version lookup fails, the text ends in
 * " v". The back arrow and system back both go through onBackPressed, so both play the same exit
 * animation.
 */
package com.zenrabex.qkk.usercenter.settings;

import android.os.Bundle;
import android.widget.TextView;

import com.zenrabex.qkk.R;
import com.zenrabex.qkk.base.ActivityBase;
import com.zenrabex.qkk.util.CommonUtil;
import com.zenrabex.qkk.util.StatusBarUtil;

/**
 * 设置-关于：应用名和版本号
 */
public class ActivityAbout extends ActivityBase {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about);
        StatusBarUtil.setStatusBarBgColor(this, R.color.action_bar_fans);
        StatusBarUtil.setStatusBarTxtColorDark(this, true);
        ((TextView) findViewById(R.id.title)).setText("关于");
        findViewById(R.id.back).setOnClickListener(v -> onBackPressed());
        ((TextView) findViewById(R.id.tv_version)).setText(getString(R.string.app_name) + " v" + CommonUtil.getLocalVersionName(this));
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Comes after super.onBackPressed(), which finishes the activity, so this animation
        // replaces the default close transition.
        overridePendingTransition(R.anim.activity_in_left2right, R.anim.activity_out_left2right);
    }
}
