/*
 * Data access for collected travels. Each call puts its parameters into a UrlBuild, sends the
 * encrypted "p" string and, when present, the token through the shared Retrofit service, then
 * decrypts and parses the reply on the io scheduler. Results reach the onDataResponseListener on
 * the main thread. onBegin is called first, before the request is built, and then one of
 * onDataSucess, onDataEmpty, onDataFailed or onNetError follows. Every error goes through
 * checkNetWorkConnect when it is delivered: with a connection it becomes onDataFailed with the
 * exception message, and without one it becomes onNetError.
 */
package com.zenrabex.qkk.mycollection;

import android.content.Context;
import android.text.TextUtils;

import com.zenrabex.qkk.account.Account;
import com.zenrabex.qkk.bean.resonse.ResponseBase;
import com.zenrabex.qkk.bean.resonse.ResponseCollectionList;
import com.zenrabex.qkk.http.DES;
import com.zenrabex.qkk.http.HttpRetrofitManager;
import com.zenrabex.qkk.http.HttpStatusManager;
import com.zenrabex.qkk.http.UrlBuild;
import com.zenrabex.qkk.http.UrlsUtil;
import com.zenrabex.qkk.http.onDataResponseListener;
import com.zenrabex.qkk.travels.TravelPageTravelBean;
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

public class ModelCollection {

    /**
     * 获取收藏旅途列表
     *
     * @param context
     * @param listener
     */
    public void getCollectTravelList(final Context context, final onDataResponseListener<List<TravelPageTravelBean>> listener) {
        // Passes null as targetUid to the full overload.
        getCollectTravelList(context, null, listener);
    }

    /**
     * 获取收藏旅途列表
     *
     * @param context
     * @param targetUid 用户ID
     * @param listener
     */
    public void getCollectTravelList(final Context context, String targetUid, final onDataResponseListener<List<TravelPageTravelBean>> listener) {
        // With a null listener or context, the method returns before onBegin, so no callback runs
        // at all.
        if (listener == null || context == null) {
            return;
        }
        // onBegin runs on the caller's thread before the request is even built.
        listener.onBegin();
        String url = new UrlsUtil().getCollectTravelListUrl();
        UrlBuild urlBuild = new UrlBuild()
                .addBaseUrl(url)
                .addToken(Account.getInstance().mToken)
                .addParams("targetUID", targetUid)
                .addParams("type", 1);
        Map<String, String> map = new HashMap<>();
        map.put("p", urlBuild.getParamString());
        String token = urlBuild.getToken();
        // The token key is left out when there is no token, unlike HkMaidianManager, which sends
        // an empty value.
        if (!TextUtils.isEmpty(token)) {
            map.put("token", token);
        }
        HttpRetrofitManager.getInstance().getRetrofitService()
                .post(url, map)
                .map(new Func1<Object, List<TravelPageTravelBean>>() {
                    @Override
                    public List<TravelPageTravelBean> call(Object s) {
                        String str = String.valueOf(s);
                        try {
                            String parseS = DES.decrypt(str);
                            LogHelper.d("devtag", "getCollectTravelList parseS = " + parseS);
                            ResponseCollectionList res = JsonUtil.fromJson(parseS, ResponseCollectionList.class);
                            if (res == null) {
                                // Exceptions.propagate throws, so the returns that follow it are
                                // not reached.
                                Exceptions.propagate(new Throwable("Res is null"));
                                return null;
                            }
                            // A result other than "1" becomes a RuntimeException carrying res.msg,
                            // so result "0" with msg "X" ends in onDataFailed("X") when a
                            // connection is available.
                            if (!"1".equals(res.result)) {
                                Exceptions.propagate(new RuntimeException(res.msg));
                                return null;
                            }
                            // res.list may be null; onNext treats that the same as an empty list.
                            return res.list;
                        } catch (Exception e) {
                            // Parse and decryption errors, and the RuntimeException above, are
                            // rethrown here and sent to onError.
                            Exceptions.propagate(e);
                        }
                        return null;
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<List<TravelPageTravelBean>>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        // The connection is checked when the error arrives, not when it happened,
                        // so any failure while offline, even a decryption error, is reported as
                        // onNetError.
                        if (HttpStatusManager.checkNetWorkConnect(context)) {
                            e.printStackTrace();
                            listener.onDataFailed(e.getMessage());
                        } else {
                            listener.onNetError();
                        }
                    }

                    @Override
                    public void onNext(List<TravelPageTravelBean> res) {
                        // A null list or one with no items goes to onDataEmpty instead of
                        // onDataSucess.
                        if (res == null || res.size() <= 0) {
                            listener.onDataEmpty();
                            return;
                        }
                        listener.onDataSucess(res);
                    }
                });
    }

    /**
     * 收藏/取消收藏
     *
     * @param context
     * @param travelId
     * @param flag
     * @param listener
     */
    public void collectTravel(final Context context, final String travelId, String flag, final onDataResponseListener<ResponseBase> listener) {
        if (listener == null || context == null) {
            return;
        }
        // As in the list call, onBegin runs before the request is built.
        listener.onBegin();
        String url = new UrlsUtil().getCollectTravelUrl();
        UrlBuild urlBuild = new UrlBuild()
                .addBaseUrl(url)
                .addToken(Account.getInstance().mToken)
                .addParams("flag", flag)
                .addParams("travelID", travelId);
        Map<String, String> map = new HashMap<>();
        map.put("p", urlBuild.getParamString());
        String token = urlBuild.getToken();
        if (!TextUtils.isEmpty(token)) {
            map.put("token", token);
        }
        HttpRetrofitManager.getInstance().getRetrofitService().post(url, map).map(new Func1<Object, ResponseBase>() {
            @Override
            public ResponseBase call(Object s) {
                String str = String.valueOf(s);
                try {
                    String parseS = DES.decrypt(str);
                    // Unlike the list call, the result code is not checked inside map; onNext
                    // decides between success and failure.
                    ResponseBase res = JsonUtil.fromJson(parseS, ResponseBase.class);
                    if (res == null) {
                        Exceptions.propagate(new Throwable("Res is null"));
                        return null;
                    }
                    return res;
                } catch (Exception e) {
                    Exceptions.propagate(e);
                }
                return null;
            }
        })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<ResponseBase>() {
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
                    public void onNext(ResponseBase res) {
                        // A result other than "1" goes to onDataFailed with the server msg
                        // directly, not through onError, so it skips the network check.
                        if (res.result.equals("1")) {
                            listener.onDataSucess(res);
                        } else {
                            listener.onDataFailed(res.msg);
                        }
                    }
                });
    }
}
