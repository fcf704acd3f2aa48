/*
 * Loads images into ImageViews with Glide, turning server-relative image keys into full addresses
 * by prefixing UrlsUtil.IMAGE_HOST. Both load overloads end in the four-argument one, which skips
 * null views and finishing or destroyed activities before building the request.
 */
package com.zenrabex.qkk.util;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.request.RequestOptions;
import com.zenrabex.qkk.http.UrlsUtil;

/**
 * Glide加载图片; 服务器返回的相对路径(OSS的objectKey)拼上图片域名
 */
public class GlideUtil {

    public static void load(Context context, String url, ImageView imageView) {
        load(context, url, imageView, 0);
    }

    /**
     * @param placeholder 占位和出错时的图片资源id, 0为不设置
     */
    public static void load(Context context, String url, ImageView imageView, int placeholder) {
        if (context == null || imageView == null) {
            return;
        }
        // Glide.with throws for a destroyed Activity, so loads for a closing screen are dropped
        // here.
        if (context instanceof Activity && (((Activity) context).isFinishing() || ((Activity) context).isDestroyed())) {
            return;
        }
        RequestBuilder<?> builder = Glide.with(context).load(getFullUrl(url));
        if (placeholder != 0) {
            // The same resource serves as the placeholder while loading and as the error image.
            builder = builder.apply(new RequestOptions().placeholder(placeholder).error(placeholder));
        }
        builder.into(imageView);
    }

    /**
     * 空串和完整地址/本地路径原样返回, 其余当作图片域名下的路径
     */
    public static String getFullUrl(String url) {
        // Anything starting with http (which covers https), a slash, file: or content: is used as
        // is; e.g. "a/b.jpg" becomes IMAGE_HOST + "a/b.jpg". Null or empty passes through
        // unchanged.
        if (TextUtils.isEmpty(url) || url.startsWith("http") || url.startsWith("/")
                || url.startsWith("file:") || url.startsWith("content:")) {
            return url;
        }
        return UrlsUtil.IMAGE_HOST + url;
    }
}
