/*
 * Holds process-wide state in public static fields that other code reads once onCreate has run:
 * the application instance, a main-thread Handler, screen size, phone model and brand, version
 * name, and location fields filled in elsewhere. onCreate fills these in order and then
 * initialises the account. Reading the device identifier is put off to lazyInit. lazyInit runs at
 * once only when the agreement flag is already stored; otherwise another caller must invoke it.
 * lazyInit does its work at most once per process, and readDeviceId never returns null.
 */
package com.zenrabex.qkk;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;

import androidx.core.content.ContextCompat;

import com.blankj.utilcode.util.Utils;
import com.zenrabex.qkk.account.Account;
import com.zenrabex.qkk.util.CommonUtil;
import com.zenrabex.qkk.util.PreferencesUtils;

/**
 * 全局Application: 主线程Handler, 屏幕与设备信息, 定位结果, 账户初始化
 */
public class App extends Application {
    public static App instance;
    public static Handler sMainHanlder;
    public static int sScreenW, sScreenH;
    public static String sPhoneModel, sPhoneBrand;
    public static String sImei;
    public static String APP_VERSION_NAME;
    //定位信息, 由ActivityMain定位成功后写入
    public static double sLatitude, sLongitude;
    public static String sCountry, sProvince, sCity, sStreet;

    private boolean mLazyInited;

    @Override
    public void onCreate() {
        super.onCreate();
        // Assigned first so that code reached from the calls below can already read App.instance.
        instance = this;
        // Lets any thread post work back to the main thread.
        sMainHanlder = new Handler(Looper.getMainLooper());
        Utils.init(this);
        DisplayMetrics dm = getResources().getDisplayMetrics();
        sScreenW = dm.widthPixels;
        sScreenH = dm.heightPixels;
        sPhoneModel = CommonUtil.getPhoneModel(this);
        sPhoneBrand = Build.BRAND;
        APP_VERSION_NAME = CommonUtil.getLocalVersionName(this);
        Account.getInstance().init(this);
        // 用户已同意过隐私协议时直接初始化, 否则等闪屏页同意后再调用
        if (PreferencesUtils.getBoolean(this, "is_agree_protocol_20211010")) {
            lazyInit();
        }
    }

    /**
     * 用户同意隐私协议后才做的初始化: 读取设备标识
     */
    public void lazyInit() {
        if (mLazyInited) {
            return;
        }
        // The flag is set before the ID is read, so a second call does nothing, whether it comes
        // from onCreate or from the agreement screen.
        mLazyInited = true;
        sImei = readDeviceId(this);
    }

    private static String readDeviceId(Context context) {
        String id = null;
        try {
            // The telephony ID is tried only below API Q and only with READ_PHONE_STATE granted;
            // any exception leaves id null, so the ANDROID_ID fallback below takes over.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q && ContextCompat.checkSelfPermission(context,
                    Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED) {
                TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
                id = tm.getDeviceId();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (id == null || id.length() == 0) {
            // Android 10起无法读取IMEI, 改用ANDROID_ID
            id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        }
        // Callers always get a non-null string, which is empty when both sources give nothing.
        return id == null ? "" : id;
    }
}
