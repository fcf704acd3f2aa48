// Stand-in for Matisse (com.zhihu.matisse): the pick's settings and its start. Settings of Matisse's
// own grid (counting, thumbnails, image engine, original size, toolbar, orientation) have no
// counterpart in the system picker and are taken as given.
package com.zhihu.matisse;

import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import androidx.core.content.FileProvider;

import com.zhihu.matisse.engine.ImageEngine;
import com.zhihu.matisse.internal.entity.CaptureStrategy;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

public final class SelectionCreator {
    private final Matisse matisse;
    private final Set<MimeType> mimeTypes;
    private boolean capture;
    private CaptureStrategy captureStrategy;
    private int maxSelectable = 1;

    SelectionCreator(Matisse matisse, Set<MimeType> mimeTypes) {
        this.matisse = matisse;
        this.mimeTypes = mimeTypes;
    }

    public SelectionCreator countable(boolean countable) {
        return this;
    }

    public SelectionCreator capture(boolean enable) {
        capture = enable;
        return this;
    }

    public SelectionCreator captureStrategy(CaptureStrategy strategy) {
        captureStrategy = strategy;
        return this;
    }

    public SelectionCreator maxSelectable(int max) {
        maxSelectable = max;
        return this;
    }

    public SelectionCreator restrictOrientation(int orientation) {
        return this;
    }

    public SelectionCreator thumbnailScale(float scale) {
        return this;
    }

    public SelectionCreator imageEngine(ImageEngine engine) {
        return this;
    }

    public SelectionCreator originalEnable(boolean enable) {
        return this;
    }

    public SelectionCreator maxOriginalSize(int size) {
        return this;
    }

    public SelectionCreator autoHideToolbarOnSingleTap(boolean enable) {
        return this;
    }

    /** Opens the system picker; the caller's onActivityResult gets requestCode and reads obtainPathResult. */
    public void forResult(int requestCode) {
        List<String> types = new ArrayList<>();
        for (MimeType t : mimeTypes) types.add(t.type);
        Intent pick = new Intent(Intent.ACTION_GET_CONTENT).addCategory(Intent.CATEGORY_OPENABLE)
                .setType(types.size() == 1 ? types.get(0) : "*/*")
                .putExtra(Intent.EXTRA_MIME_TYPES, types.toArray(new String[0]))
                .putExtra(Intent.EXTRA_ALLOW_MULTIPLE, maxSelectable > 1);
        Matisse.maxSelectable = maxSelectable;
        Matisse.pendingCapture = null;
        Intent intent = pick;
        if (capture && captureStrategy != null) {
            File base = matisse.activity.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
            // isPublic is not read: the shot always goes under the app's own pictures folder, or
            // its files folder when external storage is missing.
            File dir = new File(base != null ? base : matisse.activity.getFilesDir(), captureStrategy.directory);
            dir.mkdirs();
            File shot = new File(dir, "IMG_" + System.currentTimeMillis() + ".jpg");
            Uri out = FileProvider.getUriForFile(matisse.activity, captureStrategy.authority, shot);
            Intent camera = new Intent(MediaStore.ACTION_IMAGE_CAPTURE).putExtra(MediaStore.EXTRA_OUTPUT, out)
                    .addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            intent = Intent.createChooser(pick, null).putExtra(Intent.EXTRA_INITIAL_INTENTS, new Intent[]{camera});
            Matisse.pendingCapture = shot;
        }
        matisse.activity.startActivityForResult(intent, requestCode);
    }
}
