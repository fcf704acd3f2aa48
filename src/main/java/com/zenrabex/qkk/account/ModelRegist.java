/*
 * Sends registration with only the account and password, reusing ModelLogin.post, so encryption,
 * decoding and callback threading work the same as for login.
 */
package com.zenrabex.qkk.account;

import android.content.Context;

import com.zenrabex.qkk.bean.resonse.ResponseRegist;
import com.zenrabex.qkk.http.UrlBuild;
import com.zenrabex.qkk.http.UrlsUtil;
import com.zenrabex.qkk.http.onDataResponseListener;

/**
 * 注册（/user/register）
 */
public class ModelRegist {

	public void regist(final Context context, String account, String pwd,
			final onDataResponseListener<ResponseRegist> listener) {
		if (listener == null || context == null)
			return;

		listener.onBegin();

		String url = new UrlsUtil().getRegistUrl();
		UrlBuild urlBuild = new UrlBuild().addBaseUrl(url)
				.addParams("userID", account)
				.addParams("passWord", pwd);
		// Decoded into ResponseRegist; success means its result is "1", as in login.
		ModelLogin.post(context, url, urlBuild, ResponseRegist.class, listener);
	}
}
