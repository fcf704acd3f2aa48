/*
 * Glide bitmap transformation that draws the whole source image, shrunk and centred, onto a square
 * canvas whose side is the larger requested dimension. The image fits within the circle inscribed
 * in that square. The disk-cache key is the class name alone, so every instance shares cached
 * results.
 */
package com.zenrabex.qkk.glide;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;

import java.security.MessageDigest;

public class GlideCircleTransformForCircleLogo extends BitmapTransformation {

    /**
     * The context argument is not used.
     */
    public GlideCircleTransformForCircleLogo(Context context) {
        super();
    }

    @Override
    protected Bitmap transform(BitmapPool pool, Bitmap toTransform, int outWidth, int outHeight) {
        int len = Math.max(outWidth, outHeight);
        //建一个正方形画布，原图按对角线长度缩放后居中画在里面
        Bitmap squared = pool.get(len, len, Bitmap.Config.ARGB_8888);
        if (squared == null) {
            squared = Bitmap.createBitmap(len, len, Bitmap.Config.ARGB_8888);
        }
        int w = toTransform.getWidth();
        int h = toTransform.getHeight();
        // Scaling by len over the source diagonal makes the drawn image's diagonal about equal to
        // the square's side, less a 4 px margin per axis. Example: a 300x400 source with len 200
        // has diagonal 500 and gives a 116x156 rect at (42, 22).
        int redius = (int) Math.sqrt(w * w + h * h);
        int scaleWidth = w * len / redius - 4;
        int scaleHeight = h * len / redius - 4;

        Canvas canvas = new Canvas(squared);
        canvas.save();
        int x = (len - scaleWidth) / 2;
        int y = (len - scaleHeight) / 2;
        Rect newRect = new Rect(x, y, scaleWidth+x, scaleHeight+y);
        canvas.drawBitmap(toTransform, null, newRect, null);
        return squared;
    }

    @Override
    public void updateDiskCacheKey(MessageDigest messageDigest) {
        messageDigest.update(getClass().getName().getBytes(CHARSET));
    }
}
