/*
 * Rewrites each outgoing request into a form POST that holds the original form fields as one
 * encrypted "p" value, plus the account token when one is set. getParamString turns the form into
 * a decoded name=value string and passes it to DES.encrypt. intercept then replaces the body and
 * hands the request on down the chain.
 */
package com.zenrabex.qkk.http.http2;

import android.text.TextUtils;

import com.zenrabex.qkk.account.Account;
import com.zenrabex.qkk.http.DES;
import com.zenrabex.qkk.util.LogHelper;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

import okhttp3.FormBody;
import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

public class CommonRequestInterceptor implements Interceptor {

    @Override
    public Response intercept(Chain chain) throws IOException {

        Request request = chain.request();

        FormBody.Builder builder = new FormBody.Builder();

        // A body that is not a FormBody adds no "p" field, so that request goes out with only the
        // token, or with an empty form.
        if (request.body() instanceof FormBody) {
            FormBody body = (FormBody) request.body();
            builder.add("p", getParamString(body));
        }

        if (!TextUtils.isEmpty(Account.getInstance().mToken)) {
            builder.add("token", Account.getInstance().mToken);
        }

        // post() sets both the method and the body, so a GET request also goes out as a POST.
        return chain.proceed(request.newBuilder().post(builder.build()).build());
    }

    /**
     *  解码 不编码
     * @param body
     * @return
     * @throws UnsupportedEncodingException
     */
    public String getParamString(FormBody body) throws UnsupportedEncodingException {
        String s = "";

        // An empty form returns "" before DES.encrypt is called, so "p" is sent empty and not
        // encrypted.
        if (body.size() <= 0) {
            return s;
        }

        StringBuilder stringBuilder = new StringBuilder();
        for (int i = 0; i < body.size(); i++) {
            // Names stay URL-encoded but values are decoded: a field a with encoded value x%20y
            // appends "a=x y&".
            stringBuilder.append(body.encodedName(i) + "=" + URLDecoder.decode(body.encodedValue(i), "UTF-8") + "&");
        }
        s = stringBuilder.toString();
        if (!TextUtils.isEmpty(s)) {
            // Drops the final "&" left by the loop.
            s = s.substring(0, s.length() - 1);
        }
        LogHelper.d("getParamString", "s = " + s);

        return DES.encrypt(s);
    }
}
