/*
 * Keeps the signed-in user's profile as one process-wide object whose public string fields mirror
 * fourteen keys in the default SharedPreferences. init loads every key into the fields and
 * storeAll writes them all back. The store* setters change one field, or a small group of fields,
 * and persist only those keys, while clearAll blanks both the preferences and the fields. The
 * login and registration screens assign the public fields directly and then call storeAll, so
 * those changes are not persisted until that call. Every write uses apply, so memory reads see the
 * new values at once and the disk write finishes asynchronously.
 */
package com.zenrabex.qkk.account;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.text.TextUtils;

/**
 * All fields are public and mutable, so any caller can change them without persisting; only the
 * store methods and clearAll touch the preferences.
 */
public class Account {
    public String mToken;
    public String mAccountName;
    public String mNickName;
    public String mUID;
    public String mHeadUrl;
    public String mUserSex;
    public String mUserEmail;
    public String mUserBindMobile;
    public String signature;
    public String countryCode;
    public String mConnectUserName;
    public String mConnectUserPhone;
    public String mConnectUserCity;
    public String mConnectUserDetailAddr;

    /**
     * The constructor is private, so SingletonHolder.INSTANCE is the only instance.
     */
    private Account() {
    }

    /**
     * The first call loads SingletonHolder, and JVM class initialization creates INSTANCE exactly
     * once even when several threads race here.
     */
    public static Account getInstance() {
        return SingletonHolder.INSTANCE;
    }

    /**
     * Every read defaults to "", so the fourteen fields read here are never null afterwards, even on a
     * first run. Fields not read here keep whatever they already held.
     */
    public void init(Context context) {
        // Each key read here is the same key that storeAll and clearAll write, so a cleared or
        // never-written key loads as "".
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        mToken = preferences.getString("a_token", "");
        mNickName = preferences.getString("a_nickname", "");
        mUID = preferences.getString("a_uid", "");
        mHeadUrl = preferences.getString("a_headurl", "");
        mAccountName = preferences.getString("a_acountname", "");
        mUserSex = preferences.getString("a_acountsex", "");
        mUserEmail = preferences.getString("a_acountemail", "");
        mUserBindMobile = preferences.getString("a_acount_bind_mobile", "");
        signature = preferences.getString("a_account_signature", "");
        countryCode = preferences.getString("a_acount_country_code", "");
        mConnectUserName = preferences.getString("a_connect_user_name", "");
        mConnectUserPhone = preferences.getString("a_connect_user_phone", "");
        mConnectUserCity = preferences.getString("a_connect_user_city", "");
        mConnectUserDetailAddr = preferences.getString("a_connect_user_detailaddr", "");
    }

    /**
     * Writes all fourteen fields in one editor and one apply, so the keys are replaced together. A
     * field that is still null is passed to putString as null, which SharedPreferences treats as
     * removing the key, and the next init then reads it back as "".
     */
    public void storeAll(Context context) {
        PreferenceManager.getDefaultSharedPreferences(context).edit()
                .putString("a_token", mToken)
                .putString("a_nickname", mNickName)
                .putString("a_uid", mUID)
                .putString("a_headurl", mHeadUrl)
                .putString("a_acountname", mAccountName)
                .putString("a_acountsex", mUserSex)
                .putString("a_acountemail", mUserEmail)
                .putString("a_acount_bind_mobile", mUserBindMobile)
                .putString("a_account_signature", signature)
                .putString("a_connect_user_phone", mConnectUserPhone)
                .putString("a_connect_user_name", mConnectUserName)
                .putString("a_connect_user_city", mConnectUserCity)
                .putString("a_connect_user_detailaddr", mConnectUserDetailAddr)
                .putString("a_acount_country_code", countryCode)
                .apply();
    }

    /**
     * The field is updated before the write, so readers in this process see the new value even
     * before apply reaches disk.
     */
    public void storeHeadUrl(Context context, String headUrl) {
        mHeadUrl = headUrl;
        PreferenceManager.getDefaultSharedPreferences(context).edit()
                .putString("a_headurl", mHeadUrl)
                .apply();
    }

    public void storeNickName(Context context, String nickName) {
        mNickName = nickName;
        PreferenceManager.getDefaultSharedPreferences(context).edit()
                .putString("a_nickname", mNickName)
                .apply();
    }

    public void storeUserSex(Context context, String userSex) {
        mUserSex = userSex;
        PreferenceManager.getDefaultSharedPreferences(context).edit()
                .putString("a_acountsex", mUserSex)
                .apply();
    }

    public void storeUserEmail(Context context, String email) {
        mUserEmail = email;
        PreferenceManager.getDefaultSharedPreferences(context).edit()
                .putString("a_acountemail", mUserEmail)
                .apply();
    }

    public void storeSignature(Context context, String text) {
        signature = text;
        PreferenceManager.getDefaultSharedPreferences(context).edit()
                .putString("a_account_signature", signature)
                .apply();
    }

    /**
     * The mobile number and country code always change together here, both in memory and in
     * preferences, through a single editor.
     */
    public void storeUserBindMobile(Context context, String mobile, String country_code) {
        mUserBindMobile = mobile;
        countryCode = country_code;
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
        editor.putString("a_acount_bind_mobile", mUserBindMobile).apply();
        editor.putString("a_acount_country_code", countryCode).apply();
    }

    /**
     * An argument that is null or empty is skipped, so it keeps both the old field value and the
     * stored key, and this method cannot blank a field. For example, ("Li", "", null, "Road 5")
     * updates only the name and the detail address. All accepted changes are written by the single
     * apply at the end.
     */
    public void storeUserConnectDetailInfo(Context context, String st_connect_user_name, String st_connect_user_phone, String st_selected_provincecity_name, String st_detail_addr) {
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
        if (!TextUtils.isEmpty(st_connect_user_name)) {
            mConnectUserName = st_connect_user_name;
            editor.putString("a_connect_user_name", st_connect_user_name);
        }

        if (!TextUtils.isEmpty(st_connect_user_phone)) {
            mConnectUserPhone = st_connect_user_phone;
            editor.putString("a_connect_user_phone", st_connect_user_phone);
        }

        if (!TextUtils.isEmpty(st_selected_provincecity_name)) {
            mConnectUserCity = st_selected_provincecity_name;
            editor.putString("a_connect_user_city", st_selected_provincecity_name);
        }

        if (!TextUtils.isEmpty(st_detail_addr)) {
            mConnectUserDetailAddr = st_detail_addr;
            editor.putString("a_connect_user_detailaddr", st_detail_addr);
        }

        editor.apply();
    }

    /**
     * Writes "" instead of removing keys, so a later init gives the same result either way. Only
     * the fourteen account keys are touched; other preference keys stay as they are.
     */
    public void clearAll(Context context) {
        PreferenceManager.getDefaultSharedPreferences(context).edit()
                .putString("a_token", "")
                .putString("a_nickname", "")
                .putString("a_uid", "")
                .putString("a_headurl", "")
                .putString("a_acountname", "")
                .putString("a_acountsex", "")
                .putString("a_acountemail", "")
                .putString("a_acount_bind_mobile", "")
                .putString("a_account_signature", "")
                .putString("a_connect_user_phone", "")
                .putString("a_connect_user_name", "")
                .putString("a_connect_user_city", "")
                .putString("a_connect_user_detailaddr", "")
                .putString("a_acount_country_code", "")
                .apply();
        // The fields are reset after the write is queued, and to the same "" that init would load,
        // so memory and storage agree afterwards.
        mToken = "";
        mAccountName = "";
        mNickName = "";
        mUID = "";
        mHeadUrl = "";
        mUserSex = "";
        mUserEmail = "";
        mUserBindMobile = "";
        signature = "";
        countryCode = "";
        mConnectUserName = "";
        mConnectUserPhone = "";
        mConnectUserCity = "";
        mConnectUserDetailAddr = "";
    }

    /**
     * An empty token prints as-is and any non-empty token prints as "***", so "abc" becomes
     * mToken=***. The four contact fields are left out of the text.
     */
    @Override
    public String toString() {
        // the token is masked because this text ends up in logs
        return "mToken=" + (TextUtils.isEmpty(mToken) ? mToken : "***") + ", " +
                "nickname=" + mNickName + ", " +
                "mUID=" + mUID +
                ", headurl=" + mHeadUrl +
                ", accountname=" + mAccountName +
                ", mUserSex=" + mUserSex +
                ", mUserEmail=" + mUserEmail +
                ", mUserBindMobile=" + mUserBindMobile +
                ", signature=" + signature +
                ", countryCode=" + countryCode;
    }

    /**
     * Holder idiom: INSTANCE is built lazily on first access to getInstance, not when Account
     * itself loads.
     */
    private static class SingletonHolder {
        private static final Account INSTANCE = new Account();
    }
}
