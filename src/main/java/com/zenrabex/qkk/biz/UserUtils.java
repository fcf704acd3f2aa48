/*
 * Login checks. A user counts as logged in when the shared Account token is non-empty. goLogin
 * either returns true at once or opens the login screen and returns false.
 */
package com.zenrabex.qkk.biz;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.zenrabex.qkk.R;
import com.zenrabex.qkk.account.Account;
import com.zenrabex.qkk.account.LoginActivity;

public class UserUtils {

    public static boolean isLogin() {
        // Both null and an empty token count as logged out.
        return !TextUtils.isEmpty(Account.getInstance().mToken);
    }

    public static boolean goLogin(Context context) {
        if (isLogin()) {
            return true;
        } else {
            Intent intent = new Intent(context, LoginActivity.class);
            context.startActivity(intent);
            ((Activity) context).overridePendingTransition(R.anim.activity_in_right2left, R.anim.activity_out_right2left);
            return false;
        }
    }

}
