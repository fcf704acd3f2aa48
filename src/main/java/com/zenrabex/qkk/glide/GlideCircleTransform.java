/*
 * Glide transformation that crops an image to its centred square and draws it as a circle on a
 * transparent bitmap from the pool. circleCrop is shared with the bordered transform, which passes
 * a width and colour for a ring. All instances are equal and share one cache key.
 */
package com.zenrabex.qkk.glide;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;

import java.nio.charset.Charset;
import java.security.MessageDigest;

/**
 * 把图片居中裁成正方形再画成圆形（头像用）
 */
public class GlideCircleTransform extends BitmapTransformation {
    private static final String ID = "com.zenrabex.qkk.glide.GlideCircleTransform";

    public GlideCircleTransform(Context context) {
        super();
    }

    @Override
    protected Bitmap transform(BitmapPool pool, Bitmap toTransform, int outWidth, int outHeight) {
        // Width 0 skips the border step.
        return circleCrop(pool, toTransform, 0, 0);
    }

    /**
     * 圆形裁剪；borderWidth > 0 时在外圈画一道 borderColor 的边
     */
    static Bitmap circleCrop(BitmapPool pool, Bitmap source, float borderWidth, int borderColor) {
        int size = Math.min(source.getWidth(), source.getHeight());
        // The square is centred on the longer side; a 400x300 source gives size 300 with x 50 and
        // y 0.
        int x = (source.getWidth() - size) / 2;
        int y = (source.getHeight() - size) / 2;
        // The output bitmap comes from Glide's pool so memory can be reused.
        Bitmap result = pool.get(size, size, Bitmap.Config.ARGB_8888);
        // Alpha is needed so the corners outside the circle stay transparent.
        result.setHasAlpha(true);
        Canvas canvas = new Canvas(result);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        BitmapShader shader = new BitmapShader(source, BitmapShader.TileMode.CLAMP, BitmapShader.TileMode.CLAMP);
        Matrix matrix = new Matrix();
        // Shifting the shader by -x and -y lines up the centred square with the output's origin.
        matrix.setTranslate(-x, -y);
        shader.setLocalMatrix(matrix);
        paint.setShader(shader);
        float r = size / 2f;
        canvas.drawCircle(r, r, r, paint);
        if (borderWidth > 0) {
            Paint border = new Paint(Paint.ANTI_ALIAS_FLAG);
            border.setStyle(Paint.Style.STROKE);
            border.setStrokeWidth(borderWidth);
            border.setColor(borderColor);
            // A stroke is centred on its path, so shrinking the radius by half the width keeps the
            // ring inside the bitmap. With size 300 and width 6, the radius is 147 and the ring
            // covers 144 to 150.
            canvas.drawCircle(r, r, r - borderWidth / 2f, border);
        }
        return result;
    }

    @Override
    public boolean equals(Object o) {
        // Every instance draws the same result, so any two are equal.
        return o instanceof GlideCircleTransform;
    }

    @Override
    public int hashCode() {
        return ID.hashCode();
    }

    @Override
    public void updateDiskCacheKey(MessageDigest messageDigest) {
        messageDigest.update(ID.getBytes(Charset.forName("UTF-8")));
    }
}
