/*
 * Sends a userID-only request to the login URL, decrypts the reply with DES, parses it into a
 * ResponseLogin and reports the outcome through the listener. The request runs on the io scheduler
 * and the callbacks on the main thread. onBegin is called first, then exactly one of onDataSucess,
 * onDataFailed or onNetError.
 */
package com.zenrabex.qkk.account;

import android.content.Context;
import android.text.TextUtils;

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

public class ModelForgetPswd {
	
	public void login(final Context context, String userId,
			final onDataResponseListener<ResponseLogin> listener) {
		// With a null listener or context the method returns at once, without even calling
		// onBegin.
		if (listener == null || context == null)
			return;
		
		listener.onBegin();
		
		UrlsUtil urlUtil = new UrlsUtil();
		String url = urlUtil.getLoginUrl();
		
		// UrlBuild serialises the parameters into the "p" field, and the token is added only when
		// it is non-empty.
		UrlBuild urlBuild = new UrlBuild().addBaseUrl(url).addParams("userID", userId);
		Map<String, String> map = new HashMap<String, String>();
		map.put("p", urlBuild.getParamString());
		String token = urlBuild.getToken();
        if (!TextUtils.isEmpty(token)) {
        	map.put("token", token);
        }
        HttpRetrofitManager.getInstance().getRetrofitService().post(url, map)
        .map(new Func1<Object, ResponseLogin>() {

            @Override
            public ResponseLogin call(Object t) {
            	// The raw response object is turned into a string, then decrypted and parsed.
            	String body = String.valueOf(t);
            	try {
                    ResponseLogin res = JsonUtil.fromJson(DES.decrypt(body), ResponseLogin.class);
					if (null == res)
						Exceptions.propagate(new Throwable("Res is null"));
                    return res;
                } catch (Exception e) {
                	// Exceptions.propagate rethrows the decryption or parsing error, so it reaches
                	// onError rather than onNext.
                	Exceptions.propagate(e);
                }
            	return null;
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
				.subscribe(new Subscriber<ResponseLogin>() {

					@Override
					public void onCompleted() {
					}

					@Override
					public void onError(Throwable e) {
						// Whether the device is connected decides how an error is reported:
						// connected means a data failure carrying the exception message, otherwise
						// onNetError.
						if (HttpStatusManager.checkNetWorkConnect(context)) {
							e.printStackTrace();
							listener.onDataFailed(e.getMessage());
						} else {
							listener.onNetError();
						}
					}
					@Override
					public void onNext(ResponseLogin result) {
						// A result of "1" counts as success; any other value passes the server's
						// msg to onDataFailed.
						if(result.result.equals("1")) {
							listener.onDataSucess(result);
						} else {
                            listener.onDataFailed(result.msg);
						}
					}
				});
	}
}
