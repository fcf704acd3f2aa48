/*
 * Static helper for the tracking service. initUser gathers account, device, app version, IP and
 * location values into a UrlBuild and adds a channel name from the manifest meta-data. It then
 * posts the packed "p" string and the token to MD_URL through the shared Retrofit service. The
 * reply is decrypted and parsed into HkMaidianResponse on the io scheduler, and the outcome is
 * only logged on the main thread.
 */
package com.zenrabex.qkk.maidian;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.text.TextUtils;

import com.zenrabex.qkk.App;
import com.zenrabex.qkk.account.Account;
import com.zenrabex.qkk.http.DES;
import com.zenrabex.qkk.http.HttpRetrofitManager;
import com.zenrabex.qkk.http.UrlBuild;
import com.zenrabex.qkk.util.JsonUtil;
import com.zenrabex.qkk.util.LogHelper;

import java.util.HashMap;
import java.util.Map;

import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.exceptions.Exceptions;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

/**
 * 埋点管理
 */
public class HkMaidianManager {

    /**
     * The endpoint comes from the qkk.mdUrl system property and falls back to the built-in default
     * when the property is not set.
     */
    private static final String MD_URL = System.getProperty("qkk.mdUrl", "https://l.example/qkk-log/log/user");

    /**
     * Integer codes for event kinds, numbered 1 to 7.
     */
    public static final int TYPE_GROUP_SHOW = 1;//群展示
    public static final int TYPE_GROUP_ZAN = 2;//点赞
    public static final int TYPE_GROUP_COLLECT = 3;//收藏
    public static final int TYPE_GROUP_SHARE = 4;//分享
    public static final int TYPE_GROUP_CLICK = 5;//点击
    public static final int TYPE_IMAGE_REPORT = 6;//图片上报
    public static final int TYPE_GROUP_STAYTIME = 7;//停留时长

    public static String sNetType = "1";

    /**
     * Read at the moment initUser builds its parameters, so it must be assigned before that call
     * for a real IP to be sent.
     */
    public static String sIp = "";

    private static volatile int mActionInfoCount = 0, mActionInfoCountTemp = 0;

    private static volatile String mActionInfo = "";
    private static volatile String mActionInfoTemp = "";

    /**
     * <p>上报用户信息并初始化埋点</p>
     */
    public static void initUser(Context context) {
        // The token is set both as UrlBuild's token and as a "token" parameter, so it also travels
        // inside the encrypted p string.
        UrlBuild urlBuild = new UrlBuild()
                .addBaseUrl(MD_URL)
                .addToken(Account.getInstance().mToken)
                .addParams("token", Account.getInstance().mToken)
                .addParams("imei", App.sImei)//设备ID
                .addParams("osVersion", "Android " + Build.VERSION.RELEASE)//系统版本
                .addParams("deviceType", App.sPhoneModel)//设备类型
                .addParams("terminal", 2)//终端
                .addParams("appVersion", App.APP_VERSION_NAME)//app版本
                .addParams("IP", sIp)//ip
                .addParams("lat", App.sLatitude)
                .addParams("lon", App.sLongitude);
        //渠道号
        try {
            // Only NameNotFoundException is caught; when the package lookup fails, the channel
            // parameter is left out and the report is still sent.
            ApplicationInfo appInfo = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            String msg = appInfo.metaData.getString("UMENG_CHANNEL");
            urlBuild.addParams("channel", msg);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        // Unlike ModelCollection, the "token" key is always present here and is sent as an empty
        // string when there is no token.
        Map<String, String> map = new HashMap<>();
        map.put("p", urlBuild.getParamString());
        String token = urlBuild.getToken();
        if (!TextUtils.isEmpty(token)) {
            map.put("token", token);
        } else {
            map.put("token", "");
        }
        HttpRetrofitManager
                .getInstance()
                .getRetrofitService()
                .post(MD_URL, map)
                .map(new Func1<Object, HkMaidianResponse>() {
                    @Override
                    public HkMaidianResponse call(Object s) {
                        // The service returns an untyped Object; its string form is the ciphertext
                        // passed to DES.decrypt.
                        String str = String.valueOf(s);
                        try {
                            String parseS = DES.decrypt(str);
                            LogHelper.d("devtag", "initUser parseS = " + parseS);
                            HkMaidianResponse res = JsonUtil.fromJson(parseS, HkMaidianResponse.class);
                            if (res == null) {
                                // Exceptions.propagate throws, so the return below is never
                                // reached and the error goes to onError.
                                Exceptions.propagate(new Throwable("Res is null"));
                                return null;
                            }
                            return res;
                        } catch (Exception e) {
                            // Decryption or JSON errors are rethrown the same way and reach
                            // onError instead of onNext.
                            Exceptions.propagate(e);
                        }
                        return null;
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<HkMaidianResponse>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        // A failed report is only logged; nothing retries it or tells the caller.
                        LogHelper.d("devtag", "maidian init onError e =" + e.getMessage());
                        e.printStackTrace();
                    }

                    @Override
                    public void onNext(HkMaidianResponse response) {
                        // A result of "1" counts as success, the same rule RequestCallback uses.
                        if ("1".equals(response.result)) {
                            LogHelper.d("devtag", "maidian init success");

                        } else {
                            LogHelper.d("devtag", "maidian init failed =" + response.msg);
                        }
                    }
                });
    }

    /**
     * 设置Action
     *
     * @param context
     * @param eventId
     * @param ext2
     * @param ext2Value
     * @param ext3
     */
    public static synchronized void setAction(Context context, String eventId, int ext2, String ext2Value, String ext3) {

    }

    public static void actionUpdate() {

    }
}
