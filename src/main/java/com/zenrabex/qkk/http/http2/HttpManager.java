/*
 * Holds one lazily built Retrofit for the newer endpoints. Every request passes through
 * CommonRequestInterceptor before it is sent, and every response body through DESConverterFactory.
 * Callbacks are posted to the main looper. createApi() hands out typed service proxies and caches
 * them per interface class, so later calls for the same interface return the same proxy.
 */
package com.zenrabex.qkk.http.http2;

import android.os.Handler;
import android.os.Looper;

import com.zenrabex.qkk.http.UrlsUtil;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import retrofit2.Retrofit;

/**
 * 新式接口(api/*)的Retrofit: 请求参数由CommonRequestInterceptor加密, 响应由DESConverterFactory解密后Gson解析
 */
public class HttpManager {
    private static volatile HttpManager sInstance;
    private final Retrofit mRetrofit;
    /**
     * Keyed by service interface. ConcurrentHashMap allows createApi to be called from several
     * threads without corrupting the map.
     */
    private final Map<Class<?>, Object> mApis = new ConcurrentHashMap<>();

    private HttpManager() {
        OkHttpClient client = new OkHttpClient.Builder()
                .connectTimeout(15, TimeUnit.SECONDS)
                .readTimeout(30, TimeUnit.SECONDS)
                .writeTimeout(30, TimeUnit.SECONDS)
                .addInterceptor(new CommonRequestInterceptor())
                .build();
        mRetrofit = new Retrofit.Builder()
                .baseUrl(UrlsUtil.URL_HOST + "/")
                .client(client)
                .addConverterFactory(DESConverterFactory.create())
                // 回调回到主线程, 与Retrofit在Android上的默认一致(不依赖平台识别)
                .callbackExecutor(new Handler(Looper.getMainLooper())::post)
                .build();
    }

    public static HttpManager getInstance() {
        if (sInstance == null) {
            synchronized (HttpManager.class) {
                if (sInstance == null) {
                    sInstance = new HttpManager();
                }
            }
        }
        return sInstance;
    }

    @SuppressWarnings("unchecked")
    public <T> T createApi(Class<T> clazz) {
        // On a miss, Retrofit.create builds the proxy and it is stored. After that, calls for the
        // same class get the cached object.
        Object api = mApis.get(clazz);
        if (api == null) {
            api = mRetrofit.create(clazz);
            mApis.put(clazz, api);
        }
        return (T) api;
    }
}
