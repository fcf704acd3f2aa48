/*
 * Sends a travel note to the server, creating it when no travelID is given and updating it
 * otherwise. Both branches pack the bean and the account token through UrlBuild into a "p" field
 * and a "token" field and POST them. The response body is then DES-decrypted and parsed into a
 * ResponseBase. The request runs on the io scheduler while the listener is called on the main
 * thread: onBegin first, then exactly one of onDataSucess, onDataFailed or onNetError.
 */
package com.zenrabex.qkk.releasetravel;

import android.content.Context;
import android.text.TextUtils;

import com.zenrabex.qkk.account.Account;
import com.zenrabex.qkk.bean.resonse.ResponseBase;
import com.zenrabex.qkk.detailpage.TravelDetailBean;
import com.zenrabex.qkk.http.DES;
import com.zenrabex.qkk.http.HttpRetrofitManager;
import com.zenrabex.qkk.http.HttpStatusManager;
import com.zenrabex.qkk.http.UrlBuild;
import com.zenrabex.qkk.http.UrlsUtil;
import com.zenrabex.qkk.http.onDataResponseListener;
import com.zenrabex.qkk.util.JsonUtil;
import com.zenrabex.qkk.util.LogHelper;

import java.util.HashMap;
import java.util.Map;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.exceptions.Exceptions;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

public class ModelReleaseTravel {
    /**
     * 发布新游记，travelID不为空时修改已有游记
     */
    public void releaseTravel(final Context context, String travelID, TravelDetailBean detailBean, final onDataResponseListener<ResponseBase> listener) {
        // Missing listener or context returns silently with no callback at all, not even onBegin.
        if (listener == null || context == null) {
            return;
        }
        listener.onBegin();
        Observable<Object> observable;
        // Empty or null travelID selects the create endpoint; the update branch differs only in
        // its URL and the extra travelID parameter.
        if (TextUtils.isEmpty(travelID)) {//新增游记
            String url = new UrlsUtil().getaddTravelUrl();
            UrlBuild urlBuild = new UrlBuild()
                    .addBaseUrl(url)
                    .addBeanParams(detailBean)
                    .addToken(Account.getInstance().mToken);

            Map<String, String> params = new HashMap<>();

            String p = urlBuild.getParamString();
            // This decryption only feeds a debug log of the packed parameters; its output is not
            // sent, and a failure is printed and ignored.
            try {
                String dec = DES.decrypt(p);
                LogHelper.d("getParamString-decode->",dec);
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Empty values are left out of the form rather than sent blank.
            if (!TextUtils.isEmpty(p)) {
                params.put("p", p);
            }
            String token = urlBuild.getToken();
            if (!TextUtils.isEmpty(token)) {
                params.put("token", token);
            }
            observable = HttpRetrofitManager.getInstance().getRetrofitService()
                    .post(url, params);
        } else {//修改游记
            String url = new UrlsUtil().getModifyTravelUrl();
            UrlBuild urlBuild = new UrlBuild()
                    .addBaseUrl(url)
                    .addParams("travelID", travelID)
                    .addBeanParams(detailBean)
                    .addToken(Account.getInstance().mToken);

            Map<String, String> params = new HashMap<>();

            String p = urlBuild.getParamString();
            if (!TextUtils.isEmpty(p)) {
                params.put("p", p);
            }
            String token = urlBuild.getToken();
            if (!TextUtils.isEmpty(token)) {
                params.put("token", token);
            }
            observable = HttpRetrofitManager.getInstance().getRetrofitService()
                    .post(url, params);
        }

        observable.map(new Func1<Object, ResponseBase>() {
            @Override
            public ResponseBase call(Object o) {
                // The raw body is turned into a string, decrypted and parsed; a null parse result
                // or any decrypt or parse exception is rethrown by Exceptions.propagate, so it
                // reaches onError instead of onNext.
                String res = String.valueOf(o);
                try {
                    String json = DES.decrypt(res);
                    ResponseBase responseBase = JsonUtil.fromJson(json, ResponseBase.class);
                    if (responseBase != null) {
                        return responseBase;
                    }
                    Exceptions.propagate(new Throwable("Res is null"));
                    return null;
                } catch (Exception e) {
                    Exceptions.propagate(e);
                    return null;
                }
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<ResponseBase>() {
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                        // A failure while the network reports connected is passed on with the
                        // exception message; with no connection the listener gets onNetError,
                        // whatever the actual cause.
                        if (HttpStatusManager.checkNetWorkConnect(context)) {
                            e.printStackTrace();
                            listener.onDataFailed(e.getMessage());
                        } else {
                            listener.onNetError();
                        }
                    }

                    @Override
                    public void onNext(ResponseBase responseBase) {
                        // Result "1" means success; any other value passes the server's msg to
                        // onDataFailed.
                        if (responseBase.result.equals("1")) {
                            listener.onDataSucess(responseBase);
                        } else {
                            listener.onDataFailed(responseBase.msg);
                        }
                    }
                });
    }

}
