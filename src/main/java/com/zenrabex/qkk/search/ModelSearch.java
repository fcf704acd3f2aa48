/*
 * Sends a keyword search for travel entries and reports the outcome through an
 * onDataResponseListener. It calls onBegin at once, builds the request parameters with UrlBuild,
 * posts them through the shared Retrofit service, then decrypts and parses the reply on an io
 * thread. Results are delivered on the Android main thread: a non-empty list goes to onDataSucess,
 * null or empty to onDataEmpty, and any error to onDataFailed or onNetError depending on
 * connectivity.
 */
package com.zenrabex.qkk.search;

import android.content.Context;
import android.text.TextUtils;

import com.zenrabex.qkk.account.Account;
import com.zenrabex.qkk.bean.SearchPageTravelBean;
import com.zenrabex.qkk.bean.resonse.ResponseSearch;
import com.zenrabex.qkk.http.DES;
import com.zenrabex.qkk.http.HttpRetrofitManager;
import com.zenrabex.qkk.http.HttpStatusManager;
import com.zenrabex.qkk.http.UrlBuild;
import com.zenrabex.qkk.http.UrlsUtil;
import com.zenrabex.qkk.http.onDataResponseListener;
import com.zenrabex.qkk.util.JsonUtil;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.exceptions.Exceptions;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

public class ModelSearch {

    public void getSearchList(final Context context, final String content, final onDataResponseListener<List<SearchPageTravelBean>> onDataResponseListener) {
        // With a null listener or context nothing is sent and no callback fires, not even onBegin.
        if (onDataResponseListener == null || context == null) {
            return;
        }

        onDataResponseListener.onBegin();

        UrlsUtil urlsUtil = new UrlsUtil();
        String searchTravelListUrl = urlsUtil.getsearchTravelListUrl();

        UrlBuild urlBuild = new UrlBuild();
        urlBuild.addBaseUrl(searchTravelListUrl)
                .addToken(Account.getInstance().mToken)
                .addParams("queryParm", content)
                .addParams("flag", "2")
                .addParams("SEQ", "0")
                .addParams("appType", "0");

        final Map<String, String> params = new HashMap<>();
        // All query fields travel inside the single "p" value; the token is added only when
        // non-empty.
        params.put("p", urlBuild.getParamString());
        String token = urlBuild.getToken();
        if (!TextUtils.isEmpty(token)) {
            params.put("token", token);
        }

        HttpRetrofitManager.getInstance().getRetrofitService()
                .post(searchTravelListUrl, params)
                .map(new Func1<Object, List<SearchPageTravelBean>>() {
                    @Override
                    public List<SearchPageTravelBean> call(Object o) {
                        String s = String.valueOf(o);
                        try {
                            // The raw body is turned into a string and run through DES.decrypt
                            // before it is parsed as JSON.
                            String json = DES.decrypt(s);
                            ResponseSearch entity = JsonUtil.fromJson(json, ResponseSearch.class);
                            if (entity == null) {
                                // Exceptions.propagate always throws, so the return null lines are
                                // not reached; the throw is caught below and rethrown, which ends
                                // the stream in onError.
                                Exceptions.propagate(new Throwable("Res is null"));
                                return null;
                            } else {
                                // A null result field throws NullPointerException here, which the
                                // catch also routes to onError.
                                if (!entity.result.equals("1")) {
                                    // Example: result "0" with msg "x" reaches onError as a
                                    // RuntimeException whose message "x" is passed to
                                    // onDataFailed.
                                    Exceptions.propagate(new RuntimeException(entity.msg));
                                    return null;
                                } else {
                                    return entity.list;
                                }
                            }
                        } catch (Exception e) {
                            Exceptions.propagate(e);
                            return null;
                        }
                    }
                })
                .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<List<SearchPageTravelBean>>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        // Connectivity is checked when the error arrives, so a parse or decrypt
                        // failure while offline is still reported as onNetError.
                        if (HttpStatusManager.checkNetWorkConnect(context)) {
                            e.printStackTrace();
                            onDataResponseListener.onDataFailed(e.getMessage());
                        } else {
                            onDataResponseListener.onNetError();
                        }
                    }

                    @Override
                    public void onNext(List<SearchPageTravelBean> list) {
                        if (list != null && list.size() > 0) {
                            onDataResponseListener.onDataSucess(list);
                        } else {
                            onDataResponseListener.onDataEmpty();
                        }
                    }
                });
    }
}
