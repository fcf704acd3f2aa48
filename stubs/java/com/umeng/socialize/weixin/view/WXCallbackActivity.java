// Stand-in for the Umeng share SDK's WXCallbackActivity: the entry WeChat returns to. With no WeChat
// app here there is no reply to hand on, so it closes at once (sign-in answers come from UMShareAPI).
package com.umeng.socialize.weixin.view;

import android.app.Activity;
import android.os.Bundle;

public class WXCallbackActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        finish();
    }
}
