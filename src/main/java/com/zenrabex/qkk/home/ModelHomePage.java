/*
 * Fetches one page of home feed items and reports the outcome through the listener. The request
 * parameters, including the SEQ cursor and the account token, are packed by UrlBuild into a single
 * "p" form field and posted. The reply is decrypted and parsed into ResponseHomePage on an io
 * thread, and the result arrives on the main thread. onBegin is called before the request, then
 * one of onDataSucess, onDataFailed or onNetError follows.
 */
package com.zenrabex.qkk.home;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import com.zenrabex.qkk.App;
import com.zenrabex.qkk.account.Account;
import com.zenrabex.qkk.bean.resonse.ResponseHomePage;
import com.zenrabex.qkk.http.DES;
import com.zenrabex.qkk.http.HttpRetrofitManager;
import com.zenrabex.qkk.http.HttpStatusManager;
import com.zenrabex.qkk.http.UrlBuild;
import com.zenrabex.qkk.http.UrlsUtil;
import com.zenrabex.qkk.http.onDataResponseListener;
import com.zenrabex.qkk.util.CommonUtil;
import com.zenrabex.qkk.util.JsonUtil;
import com.zenrabex.qkk.util.LogHelper;

import java.util.HashMap;
import java.util.Map;

import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.exceptions.Exceptions;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

public class ModelHomePage {
    public void getHomePageJournalList(final Context context, int seq,
                                       final onDataResponseListener<ResponseHomePage> listener) {
        // With a null listener or context nothing is sent and no callback runs, not even onBegin.
        if (listener == null) {
            return;
        } else if (context == null) {
            return;
        }
        listener.onBegin();
        String url = new UrlsUtil().getHomePageJournalListUrl();
        UrlBuild urlBuild = new UrlBuild()
                .addBaseUrl(url)
                .addToken(Account.getInstance().mToken)
                .addParams("type", String.valueOf(1))
                .addParams("osVersion", Build.VERSION.SDK_INT)
                .addParams("deviceType", App.sPhoneModel)
                .addParams("terminal", "2")
                .addParams("SEQ", String.valueOf(seq));

        LogHelper.e("times", "osVersion = Android " + Build.VERSION.RELEASE + "，deviceType="
                + CommonUtil.getPhoneModel(context));

        Map<String, String> params = new HashMap<String, String>();
        String param = urlBuild.getParamString();
        LogHelper.e("times", "---param=" + param);
        params.put("p", param);
        String token = urlBuild.getToken();
        // The token field is added only when it is non-empty; otherwise only "p" is posted.
        if (!TextUtils.isEmpty(token)) {
            params.put("token", token);
        }

        HttpRetrofitManager.getInstance().getRetrofitService().post(url, params)
                .map(new Func1<Object, ResponseHomePage>() {

                    @Override
                    public ResponseHomePage call(Object response) {
                        // The raw response is turned into text, decrypted with DES.decrypt and
                        // parsed as JSON; any failure on this path ends in onError.
                        String result = String.valueOf(response);
                        ResponseHomePage res = null;
                        try {
                            res = JsonUtil.fromJson(DES.decrypt(result),
                                    ResponseHomePage.class);
                            if (res == null) {
                                // Exceptions.propagate throws, and since this is inside the try,
                                // the catch below rethrows it; the map then stops and the error
                                // goes to onError.
                                Exceptions
                                        .propagate(new Throwable("Res is null"));
                            }
                        } catch (Exception e) {
                            Exceptions.propagate(e);
                        }

                        return res;
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<ResponseHomePage>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        // On a connected device the error becomes onDataFailed with its message;
                        // with no connection the caller gets onNetError instead.
                        if (HttpStatusManager.checkNetWorkConnect(context)) {
                            e.printStackTrace();
                            listener.onDataFailed(e.getMessage());
                        } else {
                            listener.onNetError();
                        }
                    }

                    @Override
                    public void onNext(ResponseHomePage t) {
                        // Only a result of "1" counts as success; any other value passes the
                        // server's msg to onDataFailed.
                        if (t.result.equals("1")) {
                            listener.onDataSucess(t);
                        } else {
                            listener.onDataFailed(t.msg);
                        }
                    }
                });
    }
}
