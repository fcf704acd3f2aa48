package com.zenrabex.qkk.account;

import android.content.Context;
import android.view.View;

import com.umeng.socialize.UMShareAPI;
import com.zenrabex.qkk.TestHost;
import com.zenrabex.qkk.util.CommonUtil;

import org.robolectric.util.ReflectionHelpers;

import java.util.concurrent.atomic.AtomicInteger;

import stubserver.Db;

/** Test fixture for the account jobs: fresh server users, a session as a real login leaves it, taps. */
public final class Accounts {
    private static final AtomicInteger SEQ = new AtomicInteger((int) (System.nanoTime() % 100000));

    private Accounts() {
    }

    /** A new server user (password 123456) with its own email and mobile, which no other test uses. */
    public static Db.User newUser(String name) {
        int n = SEQ.incrementAndGet();
        Db.User u = new Db.User();
        u.UID = Db.newId();
        u.account = name + n;
        u.pwd = "123456";
        u.userName = name;
        u.headUrl = "qkk/head/default.png";
        u.userEmail = name + n + "@t.example";
        u.userMobile = String.format("139%08d", n);
        u.countryPhoneCode = "86";
        u.userSex = 1;
        Db db = TestHost.server().db();
        synchronized (db) {
            db.users.add(u);
        }
        return u;
    }

    /** The app logged in as u, the way LoginActivity leaves Account after a login. */
    public static Account loginAs(Context context, Db.User u) {
        Account a = Account.getInstance();
        a.mToken = TestHost.server().db().tokenFor(u.UID);
        a.mUID = u.UID;
        a.mNickName = u.userName;
        a.mAccountName = u.account;
        a.mHeadUrl = "https://bscdn.example/" + u.headUrl;
        a.mUserSex = String.valueOf(u.userSex);
        a.mUserEmail = u.userEmail;
        a.mUserBindMobile = u.userMobile;
        a.countryCode = u.countryPhoneCode;
        a.signature = u.userSign;
        a.storeAll(context);
        return a;
    }

    /** Logs the app out and puts the WeChat stand-in back to answering cancelled. */
    public static void reset(Context context) {
        Account.getInstance().clearAll(context);
        UMShareAPI.setTestAccount(null);
    }

    /** A user's tap: the quick-click guard only drops taps made within 500 ms of the last one. */
    public static void tap(View v) {
        ReflectionHelpers.setStaticField(CommonUtil.class, "sLastClickTime", -500L);
        v.performClick();
    }
}
