/*
 * Fetches a user's travel list and deletes a travel by sending POST requests and decrypting the
 * replies. Both methods share one pipeline. They report onBegin, build a parameter string with
 * UrlBuild and post it as field p with an optional token field. Then, on an IO thread, they
 * decrypt the body with DES, parse the JSON and treat any result other than "1" as an error.
 * Results arrive on the Android main thread, where an error becomes onDataFailed when the device
 * has a connection and onNetError when it does not.
 */
package com.zenrabex.qkk.mypage;

import android.content.Context;
import android.text.TextUtils;

import com.zenrabex.qkk.account.Account;
import com.zenrabex.qkk.bean.resonse.ResponseBase;
import com.zenrabex.qkk.bean.resonse.ResponseMyPage;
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

import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.exceptions.Exceptions;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

public class ModelMyPage {
    public ModelMyPage(){

    }
    public void getUserTravelList(final Context context,final onDataResponseListener<ResponseMyPage> listener){
        // Sends the same request with a null targetUID.
        getUserTravelList(context,null,listener);
    }
    /**
     * 获取游记列表
     */
    public void getUserTravelList(final Context context, String uid, final onDataResponseListener<ResponseMyPage> listener){
        // A missing listener or context returns before onBegin, so the caller gets no callback at
        // all.
        if(listener == null||context == null) return;

        // onBegin runs on the caller's thread before the request is sent, so a loading state can
        // be shown first.
        listener.onBegin();

        UrlsUtil urlUtil = new UrlsUtil();
        String url = urlUtil.getUserTravelListUrl();
        UrlBuild urlBuild = new UrlBuild();
        // type and appType are sent as fixed values, and targetUID carries the uid argument.
        urlBuild.addBaseUrl(url)
                .addToken(Account.getInstance().mToken)
                .addParams("type", "1")
                .addParams("targetUID", uid)
                .addParams("appType", "0");

        Map<String,String> mapPost = new HashMap<String,String>();
        // All parameters travel together as one string in the p field.
        mapPost.put("p", urlBuild.getParamString());
        String token = urlBuild.getToken();
        // The token field is sent only when UrlBuild yields a non-empty token.
        if(!TextUtils.isEmpty(token))
        mapPost.put("token", token);


        HttpRetrofitManager.getInstance().getRetrofitService()
                .post(url, mapPost)
                .map(new Func1<Object, ResponseMyPage>() {
                    @Override
                    public ResponseMyPage call(Object res) {
                        // The raw body is turned into text with String.valueOf before decryption.
                        String resStr = String.valueOf(res);
                        try {
                            String parseS=DES.decrypt(resStr);
                            LogHelper.d("devuser","ModelMyPage getUserTravelList parseS = "+parseS);
                            ResponseMyPage res_json = JsonUtil.fromJson(parseS, ResponseMyPage.class);

                            if(res_json != null){
                                // Only result "1" passes through; any other result throws with the
                                // server's msg, which onError later receives.
                                if(res_json.result.equals("1")){
                                }else{
                                    // Exceptions.propagate throws at once; the catch below
                                    // rethrows it, and RxJava sends it to onError.
                                    Exceptions.propagate(new RuntimeException(res_json.msg));
                                    res_json = null;
                                }
                            }else{
                                // A body that parses to null also ends in onError; propagate wraps
                                // this plain Throwable in a RuntimeException, so the reported
                                // message is the wrapped Throwable's text.
                                Exceptions.propagate(new Throwable("Res is null"));
                            }

                            return res_json;
                        } catch (Exception e) {
                            Exceptions.propagate(e);
                            return null;
                        }
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<ResponseMyPage>() {
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                        // Any failure, including a server result other than "1", is reported as
                        // onDataFailed while a connection exists; without one it becomes
                        // onNetError and the message is dropped.
                        if(HttpStatusManager.checkNetWorkConnect(context)){
                            e.printStackTrace();
                            listener.onDataFailed(e.getMessage());
                        }else{
                            listener.onNetError();
                        }
                    }

                    @Override
                    public void onNext(ResponseMyPage res) {
                        if (res != null) {
                            listener.onDataSucess(res);
                        } else {
                            listener.onDataEmpty();
                        }
                    }
                });
    }
    /**
     * 删除游记
     * */
    public void deleteTravel(final Context context,String travelId, final onDataResponseListener<ResponseBase> listener){
        // A missing listener or context returns before onBegin, leaving the caller with no
        // callback.
        if(listener == null||context == null) return;

        listener.onBegin();

        UrlsUtil urlUtil = new UrlsUtil();
        String url = urlUtil.getDeleteTravelUrl();
        UrlBuild urlBuild = new UrlBuild();
        urlBuild.addBaseUrl(url)
                .addToken(Account.getInstance().mToken)
                .addParams("travelID", travelId)
        ;

        Map<String,String> mapPost = new HashMap<String,String>();
        mapPost.put("p", urlBuild.getParamString());
        String token = urlBuild.getToken();
        // As in getUserTravelList, the token field is added only when it is non-empty.
        if(!TextUtils.isEmpty(token))
            mapPost.put("token", token);
        HttpRetrofitManager.getInstance().getRetrofitService()
                .post(url, mapPost)
                .map(new Func1<Object, ResponseBase>() {
                    @Override
                    public ResponseBase call(Object res) {
                        String resStr = String.valueOf(res);
                        try {
                            // Decryption and parsing happen in one step here; the result check
                            // below follows the same rule as getUserTravelList.
                            ResponseBase res_json = JsonUtil.fromJson(DES.decrypt(resStr), ResponseBase.class);

                            if(res_json != null){
                                if(res_json.result.equals("1")){
                                }else{
                                    Exceptions.propagate(new RuntimeException(res_json.msg));
                                    res_json = null;
                                }
                            }else{
                                Exceptions.propagate(new Throwable("Res is null"));
                            }

                            return res_json;
                        } catch (Exception e) {
                            Exceptions.propagate(e);
                            return null;
                        }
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
                        // Server rejections and parse failures reach onDataFailed when connected;
                        // with no connection they become onNetError.
                        if(HttpStatusManager.checkNetWorkConnect(context)){
                            e.printStackTrace();
                            listener.onDataFailed(e.getMessage());
                        }else{
                            listener.onNetError();
                        }
                    }

                    @Override
                    public void onNext(ResponseBase res) {
                        if (res != null) {
                            // A successful delete hands the parsed ResponseBase to the listener;
                            // removing the item from any displayed list is left to the caller.
                            listener.onDataSucess(res);
                        } else {
                            listener.onDataEmpty();
                        }
                    }
                });
    }

}
