/*
 * Starts gallery pickers and the system crop screen with startActivityForResult, and turns the
 * returned Uris into local files. onResult delegates to FileUtil.getFilePathByUriBelowAPI11 and
 * uriToFileApiQ to FileUtil.copyUriToDir, so picked content may be copied into the app's cache.
 * Request codes belong to the caller and come back in its onActivityResult.
 */
package com.zenrabex.qkk.util;

import android.app.Activity;
import android.content.ClipData;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;

import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;

import java.io.File;

/**
 * 打开系统相册选图/选视频, 调起系统裁剪; 结果在调用方的onActivityResult里取
 */
public class SelectImageUtil {

    public static void startChoseImage(Activity activity, int requestCode) {
        // Data and type are set together because setType alone would clear the data Uri.
        Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
        activity.startActivityForResult(intent, requestCode);
    }

    public static void startChoseVideo(Activity activity, int requestCode) {
        Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Video.Media.EXTERNAL_CONTENT_URI);
        intent.setDataAndType(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, "video/*");
        activity.startActivityForResult(intent, requestCode);
    }

    public static void startChoseImgAndVideo(Activity activity, int requestCode) {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        intent.setType("*/*");
        intent.putExtra(Intent.EXTRA_MIME_TYPES, new String[]{"image/*", "video/*"});
        activity.startActivityForResult(intent, requestCode);
    }

    /**
     * @return 相册返回的文件的本地路径, 取不到时为null
     */
    public static String onResult(Activity activity, Intent data) {
        // A cancelled pick or a result without a data Uri gives null.
        if (data == null || data.getData() == null) {
            return null;
        }
        // getFilePathByUriBelowAPI11 is an instance method, hence the new FileUtil.
        return new FileUtil().getFilePathByUriBelowAPI11(data.getData(), activity);
    }

    /**
     * 系统裁剪, 结果写入outUri; 没有可用的裁剪程序时抛出ActivityNotFoundException
     */
    public static void startClip(Activity activity, Uri srcUri, int requestCode, Uri outUri) {
        activity.startActivityForResult(clipIntent(activity, srcUri, outUri), requestCode);
    }

    public static void startClip(Fragment fragment, Uri srcUri, int requestCode, Uri outUri) {
        // requireContext throws if the fragment is not attached.
        fragment.startActivityForResult(clipIntent(fragment.requireContext(), srcUri, outUri), requestCode);
    }

    private static Intent clipIntent(Context context, Uri srcUri, Uri outUri) {
        // Only file-scheme or scheme-less sources are wrapped; getUriForFile throws
        // IllegalArgumentException unless a FileProvider with the authority packageName +
        // ".fileProvider" covers the file.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N
                && (srcUri.getScheme() == null || "file".equals(srcUri.getScheme()))) {
            // 7.0起不能把file://交给其他应用
            srcUri = FileProvider.getUriForFile(context, context.getPackageName() + ".fileProvider", new File(srcUri.getPath()));
        }
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(srcUri, "image/*");
        intent.putExtra("crop", "true");
        intent.putExtra("scale", true);
        // return-data false asks the cropper to write to outUri instead of returning a bitmap in
        // the result Intent.
        intent.putExtra("return-data", false);
        intent.putExtra("outputFormat", "JPEG");
        intent.putExtra(MediaStore.EXTRA_OUTPUT, outUri);
        // Putting outUri in ClipData makes the grant flags below cover it too, so the cropper may
        // write there.
        intent.setClipData(ClipData.newRawUri(MediaStore.EXTRA_OUTPUT, outUri));
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        return intent;
    }

    /**
     * Android Q起不能直接读写其他应用的文件: content类型的Uri先复制到本应用缓存的.clip目录, 返回该文件
     */
    public static File uriToFileApiQ(Uri uri, Context context) {
        // File and scheme-less Uris are used directly without copying; others are copied, and null
        // comes back if the copy fails.
        if (uri.getScheme() == null || "file".equals(uri.getScheme())) {
            return new File(uri.getPath());
        }
        // Copies land in ".clip" under the external cache, falling back to the internal cache.
        File base = context.getExternalCacheDir() != null ? context.getExternalCacheDir() : context.getCacheDir();
        return FileUtil.copyUriToDir(context, uri, new File(base, ".clip"));
    }
}
