/*
 * Sends login requests and holds post, the shared request pipeline that ModelRegist also uses.
 * post wraps all parameters into one form field and sends it on an IO thread. It decrypts and
 * parses the reply, then reports to the listener on the main thread. Any decode failure becomes
 * onError, and onError reports onNetError or onDataFailed depending on whether the device is
 * online.
 */
package com.zenrabex.qkk.account;

import android.content.Context;

import com.zenrabex.qkk.bean.resonse.ResponseBase;
import com.zenrabex.qkk.bean.resonse.ResponseLogin;
import com.zenrabex.qkk.http.DES;
import com.zenrabex.qkk.http.HttpRetrofitManager;
import com.zenrabex.qkk.http.HttpStatusManager;
import com.zenrabex.qkk.http.UrlBuild;
import com.zenrabex.qkk.http.UrlsUtil;
import com.zenrabex.qkk.http.onDataResponseListener;
import com.zenrabex.qkk.util.JsonUtil;

import java.util.HashMap;
import java.util.Map;

import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.exceptions.Exceptions;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

/**
 * 登录（/user/login）。loginType："login" 账号密码，"phoneLogin" 手机验证码，"sso" 第三方（微信）；
 * 为空的参数不发送。
 */
public class ModelLogin {

	public void login(final Context context, String account, String pwd, String loginType, String nickName,
			String headUrl, String countryCode, final onDataResponseListener<ResponseLogin> listener) {
		// With no listener or context the call returns silently, and no callback fires.
		if (listener == null || context == null)
			return;

		// onBegin always fires before the request starts, so callers can show loading right away.
		listener.onBegin();

		String url = new UrlsUtil().getLoginUrl();
		UrlBuild urlBuild = new UrlBuild().addBaseUrl(url)
				.addParams("userID", account)
				.addParams("passWord", pwd)
				.addParams("loginType", loginType)
				.addParams("userName", nickName)
				.addParams("headUrl", headUrl)
				.addParams("countryPhoneCode", countryCode);
		post(context, url, urlBuild, ResponseLogin.class, listener);
	}

	/**
	 * 登录与注册共用: 参数DES加密后以p提交到url, 应答解密为cls; result为"1"时成功, 否则交出其msg
	 */
	static <T extends ResponseBase> void post(final Context context, String url, UrlBuild urlBuild, final Class<T> cls,
			final onDataResponseListener<T> listener) {
		Map<String, String> map = new HashMap<String, String>();
		// The whole parameter string goes out as the single form field p.
		map.put("p", urlBuild.getParamString());
        HttpRetrofitManager.getInstance().getRetrofitService().post(url, map)
        .map(new Func1<Object, T>() {

            @Override
            public T call(Object t) {
            	String body = String.valueOf(t);
            	try {
                    // The reply body is decrypted first and then parsed into cls; an exception
                    // from either step goes on as an Rx error.
                    T res = JsonUtil.fromJson(DES.decrypt(body), cls);
					// A null parse result is turned into an error here instead of reaching onNext.
					if (null == res)
						Exceptions.propagate(new Throwable("Res is null"));
                    return res;
                } catch (Exception e) {
                	Exceptions.propagate(e);
                }
            	// Not reached: Exceptions.propagate always throws.
            	return null;
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
				.subscribe(new Subscriber<T>() {

					@Override
					public void onCompleted() {
					}

					@Override
					public void onError(Throwable e) {
						// With a connection, the exception's message goes to onDataFailed; without
						// one, onNetError is called and the message is dropped.
						if (HttpStatusManager.checkNetWorkConnect(context)) {
							e.printStackTrace();
							listener.onDataFailed(e.getMessage());
						} else {
							listener.onNetError();
						}
					}
					@Override
					public void onNext(T result) {
						// Any result code other than "1" counts as failure and passes the server's
						// msg on.
						if(result.result.equals("1")) {
							listener.onDataSucess(result);
						} else {
                            listener.onDataFailed(result.msg);
						}
					}
				});
	}
}
