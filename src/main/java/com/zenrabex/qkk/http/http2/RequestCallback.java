/*
 * Base Retrofit callback that reduces every outcome to onSucceed or onFailed for bodies shaped
 * like ResponseBase. A result of "1" is success. Any other result goes to onFailed with the
 * server's result and msg, and "99" first starts LoginActivity. Non-2xx codes, null bodies,
 * transport failures and exceptions thrown while dispatching all report code "-1".
 */
package com.zenrabex.qkk.http.http2;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.zenrabex.qkk.account.LoginActivity;
import com.zenrabex.qkk.bean.resonse.ResponseBase;

import java.lang.ref.WeakReference;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * 请求回调
 *
 */
public abstract class RequestCallback<T extends ResponseBase> implements Callback<T> {
    private static final String TAG = "RetrofitUtil";
    /**
     * Held weakly so a pending call does not keep the context reachable; once it is cleared, both
     * callbacks return without calling either hook.
     */
    private WeakReference<Context> contextWeakReference;
    public RequestCallback(Context context) {
        contextWeakReference = new WeakReference<>(context);
    }
    @Override
    public void onResponse(Call<T> call, Response<T> response) {
        if (contextWeakReference.get() == null) {
            return;
        }
        Context context = contextWeakReference.get();
        try {
            Log.v(TAG, "onResponse: res = " + response.toString());
            Log.v(TAG, "onResponse: res = " + response.body());
            if (!response.isSuccessful()) {
                onFailed("-1","服务器异常");
                return;
            }
            // A 2xx reply can still have a null body, and without this check the result read below
            // would throw.
            if (response.body() == null){
                onFailed("-1","服务器异常");
                return;
            }
            if ("1".equals(response.body().result)) {
                onSucceed(response.body());
            } else {
                // "99" opens the login screen and still reports the failure to the subclass.
                if ("99".equals(response.body().result)) {
                    Intent intent = new Intent(context, LoginActivity.class);
                    context.startActivity(intent);
                }
                onFailed(response.body().result,response.body().msg);
            }
        } catch (Exception e) {
            e.printStackTrace();
            Log.e(TAG, "onResponse: e = " + e);
            // onFailed is subclass code and may throw as well, so it is guarded to keep the
            // exception from escaping the callback.
            try {
                onFailed("-1","内部错误");
            }catch (Exception e2){
                e2.printStackTrace();
            }

        }
    }
    @Override
    public void onFailure(Call<T> call, Throwable t) {
        // Logs the error even when the context is already gone, before the check below.
        Log.e(TAG, "onFailure: t = " + t);
        if (contextWeakReference.get() == null) {
            return;
        }
        try {
            onFailed("-1","网络异常，请重试");
        }catch (Exception e){
            e.printStackTrace();
        }

    }
    public abstract void onSucceed(T res);
    public abstract void onFailed(String errCode,String errMsg);

}
