/*
 * Sends three travel requests to the server: fetch a travel's detail, report a travel, and like a
 * travel with a flag. Each method turns the reply into a bean for an onDataResponseListener and
 * follows the same path. It calls onBegin on the caller's thread, then packs the token and
 * parameters from UrlBuild into a form map and posts it through the shared Retrofit service. The
 * body is decrypted and parsed on an io thread, and success or failure reaches the listener on the
 * main thread. Only the detail call does extra work: it expands the nested content JSON and
 * collects map points.
 */
package com.zenrabex.qkk.detailpage;

import android.content.Context;
import android.text.TextUtils;

import com.google.gson.reflect.TypeToken;
import com.zenrabex.qkk.account.Account;
import com.zenrabex.qkk.bean.MapPointBean;
import com.zenrabex.qkk.bean.resonse.ResponseBase;
import com.zenrabex.qkk.http.DES;
import com.zenrabex.qkk.http.HttpRetrofitManager;
import com.zenrabex.qkk.http.HttpStatusManager;
import com.zenrabex.qkk.http.UrlBuild;
import com.zenrabex.qkk.http.UrlsUtil;
import com.zenrabex.qkk.http.onDataResponseListener;
import com.zenrabex.qkk.releasetravel.TravelDetailItemBean;
import com.zenrabex.qkk.util.JsonUtil;
import com.zenrabex.qkk.util.LogHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.exceptions.Exceptions;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

public class ModelDetailPage {

    /**
     * Fetches one travel's detail. A null listener or context makes the call a silent no-op, so
     * nothing is sent and no callback fires. The bean passed to onDataSucess has mContentItemList
     * and mMapPointList filled in here, because both fields are transient and the plain JSON parse
     * leaves them unset.
     */
    public void getDetailPage(final Context context, String travelId, final onDataResponseListener<TravelDetailBean> listener) {
        if (listener == null || context == null) {
            return;
        }
        // Runs synchronously before the request is built, so the listener always sees onBegin on
        // the calling thread ahead of any other callback.
        listener.onBegin();
        String baseUrl = new UrlsUtil().getTravelDetailUrl();
        UrlBuild urlBuild = new UrlBuild().addBaseUrl(baseUrl)
                .addToken(Account.getInstance().mToken)
                .addParams("travelID", travelId);

        Map<String, String> map = new HashMap<>();
        // The encoded parameter string goes in the single form field p. The token goes in its own
        // field and is left out entirely when it is empty.
        map.put("p", urlBuild.getParamString());
        String token = urlBuild.getToken();
        if (!TextUtils.isEmpty(token)) {
            map.put("token", token);
        }
        HttpRetrofitManager.getInstance().getRetrofitService()
                .post(baseUrl, map)
                .map(new Func1<Object, TravelDetailBean>() {
                    @Override
                    public TravelDetailBean call(Object o) {
                        // Runs on the io thread chosen by subscribeOn, so decryption and both JSON
                        // parses stay off the main thread.
                        String result = String.valueOf(o);
                        try {
                            // The raw body is decrypted first, and its output is the JSON text
                            // that the next parse reads. Any exception here or in parsing falls
                            // through to the outer catch.
                            String parseS = DES.decrypt(result);
                            LogHelper.d("devtag", "getDetailPage parseS = " + parseS);
                            TravelDetailBean responseBase = JsonUtil.fromJson(parseS, TravelDetailBean.class);
                            if (responseBase == null) {
                                // Exceptions.propagate throws, so the return below is not reached.
                                // The thrown error ends the stream and arrives in the subscriber's
                                // onError.
                                Exceptions.propagate(new Throwable("Res is null"));
                                return null;
                            }
                            // Second parse: travelContent holds a JSON array as a plain string, so
                            // it is decoded separately into the item list.
                            responseBase.mContentItemList = JsonUtil.fromJson(responseBase.travelContent, new TypeToken<List<TravelDetailItemBean>>() {
                            }.getType());
                            // mMapPointList is assigned only when the content list has items. With
                            // a null or empty list it stays null rather than becoming an empty
                            // list.
                            if (responseBase.mContentItemList != null && responseBase.mContentItemList.size() > 0) {
                                ArrayList<MapPointBean> mapPoints = new ArrayList<>();
                                for (int i = 0; i < responseBase.mContentItemList.size(); i++) {
                                    TravelDetailItemBean itemBean = responseBase.mContentItemList.get(i);
                                    // Bad coordinates skip one item instead of failing the whole
                                    // page. This covers empty text, a (0, 0) pair, and text that
                                    // Double.valueOf cannot parse, which the inner catch absorbs.
                                    // For example, items ("30.5", "114.3"), ("", "1"), ("0", "0")
                                    // and ("x", "1") yield one point.
                                    if (TextUtils.isEmpty(itemBean.picLatitude) || TextUtils.isEmpty(itemBean.picLongtitude)) {
                                        continue;
                                    }
                                    try {
                                        double latitude = Double.valueOf(itemBean.picLatitude);
                                        double longtitude = Double.valueOf(itemBean.picLongtitude);
                                        if (latitude == 0 && longtitude == 0) {
                                            continue;
                                        }
                                        MapPointBean mapPointBean = new MapPointBean();
                                        mapPointBean.latitude = latitude;
                                        mapPointBean.longitude = longtitude;
                                        mapPoints.add(mapPointBean);
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                                responseBase.mMapPointList = mapPoints;
                            }
                            return responseBase;
                        } catch (Exception e) {
                            // Decryption or parse failures are rethrown as unchecked errors, so
                            // onError reports them through the listener.
                            Exceptions.propagate(e);
                        }
                        return null;
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<TravelDetailBean>() {

                    // Left empty: after onBegin, the listener hears only through onNext or
                    // onError.
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        // Connectivity at the moment of failure decides the callback. With a
                        // connection, the error message goes to onDataFailed. Without one, the
                        // listener gets onNetError and no message.
                        if (HttpStatusManager.checkNetWorkConnect(context)) {
                            e.printStackTrace();
                            listener.onDataFailed(e.getMessage());
                        } else {
                            listener.onNetError();
                        }
                    }

                    @Override
                    public void onNext(TravelDetailBean travelDetailBean) {
                        // "" + 1 is the string "1", so only a result of exactly "1" counts as
                        // success. Any other value passes the server's msg to onDataFailed.
                        if (travelDetailBean.result.equals("" + 1)) {
                            listener.onDataSucess(travelDetailBean);
                        } else {
                            listener.onDataFailed(travelDetailBean.msg);
                        }
                    }
                });
    }


    /**
     * Reports a travel. It uses the same request and callback path as getDetailPage, but sends
     * only travelID and parses a plain ResponseBase with no post-processing.
     */
    public void reprotTravel(final Context context, String travelId, final onDataResponseListener<ResponseBase> listener) {
        if (listener == null || context == null) {
            return;
        }
        listener.onBegin();
        String baseUrl = new UrlsUtil().getReportTravelUrl();
        UrlBuild urlBuild = new UrlBuild().addBaseUrl(baseUrl)
                .addToken(Account.getInstance().mToken)
                .addParams("travelID", travelId);

        Map<String, String> map = new HashMap<>();
        map.put("p", urlBuild.getParamString());
        String token = urlBuild.getToken();
        if (!TextUtils.isEmpty(token)) {
            map.put("token", token);
        }
        HttpRetrofitManager.getInstance().getRetrofitService()
                .post(baseUrl, map)
                .map(new Func1<Object, ResponseBase>() {
                    @Override
                    public ResponseBase call(Object o) {
                        String result = String.valueOf(o);
                        try {
                            String parseS = DES.decrypt(result);
                            ResponseBase responseBase = JsonUtil.fromJson(parseS, ResponseBase.class);
                            if (responseBase == null) {
                                Exceptions.propagate(new Throwable("Res is null"));
                                return null;
                            }
                            return responseBase;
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
                        // Same connectivity split as in getDetailPage: onDataFailed with the
                        // message when online, onNetError otherwise.
                        if (HttpStatusManager.checkNetWorkConnect(context)) {
                            e.printStackTrace();
                            listener.onDataFailed(e.getMessage());
                        } else {
                            listener.onNetError();
                        }
                    }

                    @Override
                    public void onNext(ResponseBase responseBase) {
                        if (responseBase.result.equals("" + 1)) {
                            listener.onDataSucess(responseBase);
                        } else {
                            listener.onDataFailed(responseBase.msg);
                        }
                    }
                });
    }


    /**
     * Sends a like action. flag is passed through unchanged as its own parameter next to travelID,
     * and the reply is judged the same way as in reprotTravel.
     */
    public void zanTravel(final Context context, String travelId, String flag, final onDataResponseListener<ResponseBase> listener) {
        if (listener == null || context == null) {
            return;
        }
        listener.onBegin();
        String baseUrl = new UrlsUtil().getZanTravelUrl();
        UrlBuild urlBuild = new UrlBuild().addBaseUrl(baseUrl)
                .addToken(Account.getInstance().mToken)
                .addParams("flag", flag)
                .addParams("travelID", travelId);

        Map<String, String> map = new HashMap<>();
        map.put("p", urlBuild.getParamString());
        String token = urlBuild.getToken();
        if (!TextUtils.isEmpty(token)) {
            map.put("token", token);
        }
        HttpRetrofitManager.getInstance().getRetrofitService()
                .post(baseUrl, map)
                .map(new Func1<Object, ResponseBase>() {
                    @Override
                    public ResponseBase call(Object o) {
                        String result = String.valueOf(o);
                        try {
                            String parseS = DES.decrypt(result);
                            ResponseBase responseBase = JsonUtil.fromJson(parseS, ResponseBase.class);
                            if (responseBase == null) {
                                Exceptions.propagate(new Throwable("Res is null"));
                                return null;
                            }
                            return responseBase;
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
                    public void onNext(ResponseBase responseBase) {
                        // Success again means a result of exactly "1"; anything else hands msg to
                        // onDataFailed.
                        if (responseBase.result.equals("" + 1)) {
                            listener.onDataSucess(responseBase);
                        } else {
                            listener.onDataFailed(responseBase.msg);
                        }
                    }
                });
    }
}
