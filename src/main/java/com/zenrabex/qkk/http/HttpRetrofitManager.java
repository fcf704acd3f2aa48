/*
 * Builds one shared Retrofit service on the first getInstance() call. Its calls return the
 * server's response body as a raw string when the declared type is Object or String, and Gson
 * parses every other type. Converter order matters: Retrofit asks RawTextConverterFactory first
 * and falls through to GsonConverterFactory only when that factory returns null. The RxJava call
 * adapter lets service methods return Observables.
 */
package com.zenrabex.qkk.http;

import java.io.IOException;
import java.lang.annotation.Annotation;
import java.lang.reflect.Type;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.ResponseBody;
import retrofit2.Converter;
import retrofit2.Retrofit;
import retrofit2.adapter.rxjava.RxJavaCallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * 老式接口的Retrofit: post等返回Observable&lt;Object&gt;, 内容是服务器返回的原始(加密)文本, 由调用方DES解密
 */
public class HttpRetrofitManager {
    /**
     * volatile, so the double-checked locking in getInstance() hands other threads a fully
     * constructed instance.
     */
    private static volatile HttpRetrofitManager sInstance;
    private final RetrofitHttpService mRetrofitService;

    private HttpRetrofitManager() {
        OkHttpClient client = new OkHttpClient.Builder()
                .connectTimeout(15, TimeUnit.SECONDS)
                .readTimeout(30, TimeUnit.SECONDS)
                .writeTimeout(30, TimeUnit.SECONDS)
                .build();
        // The base URL ends in '/' because Retrofit rejects a base URL without a trailing slash.
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(UrlsUtil.URL_HOST + "/")
                .client(client)
                .addConverterFactory(new RawTextConverterFactory())
                .addConverterFactory(GsonConverterFactory.create())
                .addCallAdapterFactory(RxJavaCallAdapterFactory.create())
                .build();
        mRetrofitService = retrofit.create(RetrofitHttpService.class);
    }

    public static HttpRetrofitManager getInstance() {
        // The first check skips the lock once the instance exists. The second check, inside the
        // lock, stops two threads that both saw null from building two clients.
        if (sInstance == null) {
            synchronized (HttpRetrofitManager.class) {
                if (sInstance == null) {
                    sInstance = new HttpRetrofitManager();
                }
            }
        }
        return sInstance;
    }

    public RetrofitHttpService getRetrofitService() {
        return mRetrofitService;
    }

    /**
     * 返回类型为Object或String时, 把响应体原样作为字符串交出; 其余类型交给Gson
     */
    private static class RawTextConverterFactory extends Converter.Factory {
        @Override
        public Converter<ResponseBody, ?> responseBodyConverter(Type type, Annotation[] annotations, Retrofit retrofit) {
            // The match is by exact type identity. For an Observable<Object> method the call
            // adapter passes the inner Object here. Returning null hands the type on to the Gson
            // factory.
            if (type != Object.class && type != String.class) {
                return null;
            }
            return new Converter<ResponseBody, Object>() {
                @Override
                public Object convert(ResponseBody value) throws IOException {
                    // string() reads the whole body into memory. The finally block closes the body
                    // even when that read throws.
                    try {
                        return value.string();
                    } finally {
                        value.close();
                    }
                }
            };
        }
    }
}
