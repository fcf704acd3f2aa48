/*
 * Supplies Glide-based image loading to the PictureSelector library as a lazily created singleton.
 * Every load and pause/resume call first checks canLoad, so nothing starts for an Activity that is
 * finishing or destroyed. Album covers and grid cells decode at fixed thumbnail sizes, while the
 * sized loadImage uses the bounds PictureSelector passes in.
 */
package com.zenrabex.qkk.util;

import android.app.Activity;
import android.content.Context;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;
import com.luck.picture.lib.engine.ImageEngine;

/**
 * PictureSelector的Glide图片加载引擎
 */
public class PictureSelectorGlideEngine implements ImageEngine {
    private static PictureSelectorGlideEngine sInstance;

    private PictureSelectorGlideEngine() {
    }

    /**
     * Double-checked creation under the class lock; the private constructor makes this the only
     * way to obtain an instance.
     */
    public static PictureSelectorGlideEngine createGlideEngine() {
        if (sInstance == null) {
            synchronized (PictureSelectorGlideEngine.class) {
                if (sInstance == null) {
                    sInstance = new PictureSelectorGlideEngine();
                }
            }
        }
        return sInstance;
    }

    private static boolean canLoad(Context context) {
        // Non-Activity contexts, such as the application, always return true.
        return !(context instanceof Activity) || !(((Activity) context).isFinishing() || ((Activity) context).isDestroyed());
    }

    @Override
    public void loadImage(Context context, String url, ImageView imageView) {
        if (!canLoad(context)) return;
        Glide.with(context).load(url).into(imageView);
    }

    @Override
    public void loadImage(Context context, ImageView imageView, String url, int maxWidth, int maxHeight) {
        if (!canLoad(context)) return;
        // override caps the decoded size at the given width and height.
        Glide.with(context).load(url).override(maxWidth, maxHeight).into(imageView);
    }

    @Override
    public void loadAlbumCover(Context context, String url, ImageView imageView) {
        if (!canLoad(context)) return;
        // Decoded as a bitmap at 180x180, halved by sizeMultiplier to 90x90, then center-cropped
        // with 8-pixel rounded corners.
        Glide.with(context).asBitmap().load(url).override(180, 180).sizeMultiplier(0.5f)
                .apply(new RequestOptions().transform(new CenterCrop(), new RoundedCorners(8)))
                .into(imageView);
    }

    @Override
    public void loadGridImage(Context context, String url, ImageView imageView) {
        if (!canLoad(context)) return;
        // Grid cells decode at 200x200 and are cropped to fill the view.
        Glide.with(context).load(url).override(200, 200).centerCrop().into(imageView);
    }

    @Override
    public void pauseRequests(Context context) {
        // Pause and resume also skip closing activities, so Glide.with is never reached with a
        // destroyed Activity from this class.
        if (!canLoad(context)) return;
        Glide.with(context).pauseRequests();
    }

    @Override
    public void resumeRequests(Context context) {
        if (!canLoad(context)) return;
        Glide.with(context).resumeRequests();
    }
}
