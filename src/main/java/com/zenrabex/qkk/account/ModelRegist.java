package com.zenrabex.qkk.account;

import android.content.Context;

import com.zenrabex.qkk.bean.resonse.ResponseRegist;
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
		Map<String, String> map = new HashMap<String, String>();
		map.put("p", urlBuild.getParamString());
        HttpRetrofitManager.getInstance().getRetrofitService().post(url, map)
        .map(new Func1<Object, ResponseRegist>() {

            @Override
            public ResponseRegist call(Object t) {
            	String str = String.valueOf(t);
            	try {
                    ResponseRegist res = JsonUtil.fromJson(DES.decrypt(str), ResponseRegist.class);
					if (null == res)
						Exceptions.propagate(new Throwable("Res is null"));
                    return res;
                } catch (Exception e) {
                	Exceptions.propagate(e);
                }
            	return null;
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
				.subscribe(new Subscriber<ResponseRegist>() {

					@Override
					public void onCompleted() {
					}

					@Override
					public void onError(Throwable e) {
						if (HttpStatusManager.checkNetWorkConnect(context)) {
							e.printStackTrace();
							listener.onDataFailed(e.getMessage());
						} else {
							listener.onNetError();
						}
					}
					@Override
					public void onNext(ResponseRegist result) {
						if(result.result.equals("1")) {
							listener.onDataSucess(result);
						} else {
                            listener.onDataFailed(result.msg);
						}
					}
				});
	}
}
