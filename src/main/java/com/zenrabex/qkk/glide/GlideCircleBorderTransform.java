/*
 * Glide transformation that draws avatars as a circle with a white border 2 dp wide. The drawing
 * is done by the shared circleCrop. equals, hashCode and the disk cache key all include the border
 * width in pixels, so transforms of the same width share cache entries.
 */
package com.zenrabex.qkk.glide;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;

import java.nio.charset.Charset;
import java.security.MessageDigest;

/**
 * 圆形头像，外圈带 2dp 白边
 */
public class GlideCircleBorderTransform extends BitmapTransformation {
    private static final String ID = "com.zenrabex.qkk.glide.GlideCircleBorderTransform";
    private final float mBorderWidth;

    public GlideCircleBorderTransform(Context context) {
        super();
        // Turns 2 dp into pixels; at density 3.0 this gives a 6 px border.
        mBorderWidth = 2 * context.getResources().getDisplayMetrics().density;
    }

    @Override
    protected Bitmap transform(BitmapPool pool, Bitmap toTransform, int outWidth, int outHeight) {
        // outWidth and outHeight are ignored; the result's side is the source's shorter edge.
        return GlideCircleTransform.circleCrop(pool, toTransform, mBorderWidth, Color.WHITE);
    }

    @Override
    public boolean equals(Object o) {
        // Two instances are equal when their pixel widths match, so Glide's memory cache treats
        // them as the same transform.
        return o instanceof GlideCircleBorderTransform && ((GlideCircleBorderTransform) o).mBorderWidth == mBorderWidth;
    }

    @Override
    public int hashCode() {
        return ID.hashCode() + Float.floatToIntBits(mBorderWidth);
    }

    @Override
    public void updateDiskCacheKey(MessageDigest messageDigest) {
        // The width is part of the disk cache key, so images cached at another density are not
        // reused.
        messageDigest.update((ID + mBorderWidth).getBytes(Charset.forName("UTF-8")));
    }
}
