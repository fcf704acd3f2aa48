/*
 * Adds nothing; inherits all behavior from the social library's WXCallbackActivity.
 */
package com.zenrabex.qkk.wxapi;

import com.umeng.socialize.weixin.view.WXCallbackActivity;

public class WXEntryActivity extends WXCallbackActivity {

}
