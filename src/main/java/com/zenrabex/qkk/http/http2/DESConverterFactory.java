/*
 * A Retrofit converter factory that claims every response type: each body goes to
 * DESResponseBodyConverter together with the Gson adapter for the declared type.
 */
package com.zenrabex.qkk.http.http2;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.annotation.Annotation;
import java.lang.reflect.Type;

import okhttp3.ResponseBody;
import retrofit2.Converter;
import retrofit2.Retrofit;

/**
 * 响应体先DES解密, 再用Gson转换成接口声明的类型
 */
public class DESConverterFactory extends Converter.Factory {
    private final Gson gson;

    private DESConverterFactory(Gson gson) {
        this.gson = gson;
    }

    public static DESConverterFactory create() {
        return new DESConverterFactory(new Gson());
    }

    @Override
    public Converter<ResponseBody, ?> responseBodyConverter(Type type, Annotation[] annotations, Retrofit retrofit) {
        // This never returns null, so a response converter factory registered after this one is
        // never reached.
        return new DESResponseBodyConverter<>(gson, gson.getAdapter(TypeToken.get(type)));
    }
}
