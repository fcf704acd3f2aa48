/*
 * Fetches one page of video items and reports the result through an onDataResponseListener.
 * getVideoList signals onBegin at once and builds the request from the account token, a fixed flag
 * and the SEQ cursor. It posts the request, then decrypts and parses the response off the main
 * thread. Each outcome is delivered on the main thread as success, empty, failure or network
 * error.
 */
package com.zenrabex.qkk.video;

import android.content.Context;
import android.text.TextUtils;

import com.zenrabex.qkk.account.Account;
import com.zenrabex.qkk.bean.VideoBean;
import com.zenrabex.qkk.bean.resonse.ResponseVideoPage;
import com.zenrabex.qkk.http.DES;
import com.zenrabex.qkk.http.HttpRetrofitManager;
import com.zenrabex.qkk.http.HttpStatusManager;
import com.zenrabex.qkk.http.UrlBuild;
import com.zenrabex.qkk.http.UrlsUtil;
import com.zenrabex.qkk.http.onDataResponseListener;
import com.zenrabex.qkk.util.JsonUtil;
import com.zenrabex.qkk.util.LogHelper;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.exceptions.Exceptions;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

public class ModelVideoPage {

    public void getVideoList(final Context context,int seq ,final onDataResponseListener<List<VideoBean>> listener){
        // With a null listener or context the call returns without any callback, so onBegin is not
        // called either.
        if (listener == null || context == null)
            return;
        // onBegin runs synchronously on the caller's thread before the request is sent.
        listener.onBegin();
        UrlsUtil utils = new UrlsUtil();
        String url = utils.getVideoListUrl();
        UrlBuild urlBuild = new UrlBuild()
                .addBaseUrl(url)
                .addToken(Account.getInstance().mToken)
                .addParams("flag",2)
                .addParams("SEQ",seq);

        // The encoded parameter string is sent as "p", and the token is added only when it is
        // non-empty.
        Map<String,String> params = new HashMap<>();
        params.put("p",urlBuild.getParamString());
        String token = urlBuild.getToken();
        if (!TextUtils.isEmpty(token)){
            params.put("token",token);
        }

        HttpRetrofitManager.getInstance().getRetrofitService().post(url, params)
                .map(new Func1<Object, List<VideoBean>>() {
                    @Override
                    public List<VideoBean> call(Object object) {
                        // The raw response body is turned into a string and decrypted with DES
                        // before being parsed as JSON.
                        String s = String.valueOf(object);
                        List<VideoBean> videoList = null;
                        try {
                            String json = DES.decrypt(s);
                            LogHelper.d("devtag","ModelVideoPage parseS = " + json);
                            ResponseVideoPage response = JsonUtil.fromJson(json,ResponseVideoPage.class);
                            if (response == null ){
                                Exceptions.propagate(new Throwable("Res is null"));
                            } else {
                                // Any result other than "1" becomes an error carrying the server's
                                // msg, which later reaches onDataFailed.
                                if (!response.result.equals("1")){
                                    Exceptions.propagate(new RuntimeException(response.msg));
                                } else {
                                    videoList = response.list;
                                }
                            }
                        }catch (Exception e){
                            // Decryption, parsing and result errors all leave the map as thrown
                            // exceptions, so they arrive in onError instead of onNext.
                            Exceptions.propagate(e);
                        }
                        return videoList;
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<List<VideoBean>>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        // The same error is reported as a failure when a connection exists and as
                        // a network error when there is none.
                        if (HttpStatusManager.checkNetWorkConnect(context)){
                            e.printStackTrace();
                            listener.onDataFailed(e.getMessage());
                        } else {
                            listener.onNetError();
                        }

                    }

                    @Override
                    public void onNext(List<VideoBean> videoBeen) {
                        // A null or empty list counts as the end of the data, not as a failure.
                        if (videoBeen == null || videoBeen.size() <= 0) {
                            listener.onDataEmpty();
                        } else {
                            listener.onDataSucess(videoBeen);
                        }
                    }
                });

    }
}
