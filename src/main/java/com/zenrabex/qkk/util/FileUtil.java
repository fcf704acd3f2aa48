/*
 * Static helpers for files the app picks or produces: recursive deletion, saving a Bitmap as JPEG,
 * re-encoding an image to JPEG in the background, and resolving a content or file Uri to a
 * readable local path. convert2Jpg reuses saveBitmapToFile on a worker thread and hands the result
 * back on the main thread. getFilePathByUriBelowAPI11 falls back to copyUriToDir when the media
 * store gives no readable path. Failures are printed and reported as false or null rather than
 * thrown.
 */
package com.zenrabex.qkk.util;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;
import android.provider.OpenableColumns;
import android.text.TextUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * 文件操作
 */
public class FileUtil {

    /**
     * Receives the result of convert2Jpg on the main thread: the new JPEG path, or the input path
     * unchanged if decoding or saving failed.
     */
    public interface ConvertCallback {
        void onConverted(String newPath);
    }

    /**
     * 删除目录里的全部内容(递归)
     *
     * @param deleteSelf 是否同时删除目录本身
     */
    public static void deleteContents(File dir, boolean deleteSelf) {
        // A null or missing directory is a no-op, so callers can pass cache directories that may
        // not exist yet.
        if (dir == null || !dir.exists()) {
            return;
        }
        // listFiles returns null for a non-directory or on an I/O error; then only deleteSelf
        // applies.
        File[] files = dir.listFiles();
        if (files != null) {
            for (File f : files) {
                if (f.isDirectory()) {
                    // Subdirectories are always removed entirely, whatever deleteSelf says for the
                    // top level.
                    deleteContents(f, true);
                } else {
                    f.delete();
                }
            }
        }
        if (deleteSelf) {
            // File.delete only removes an empty directory, so this must run after the children are
            // gone.
            dir.delete();
        }
    }

    /**
     * bitmap保存为jpg
     *
     * @param recycle 保存后是否回收bitmap
     */
    public static boolean saveBitmapToFile(Context context, Bitmap bitmap, File file, boolean recycle) {
        // A null bitmap or file returns false before the try, so recycle is not applied in that
        // case.
        if (bitmap == null || file == null) {
            return false;
        }
        File parent = file.getParentFile();
        // Missing parent directories are created first, otherwise FileOutputStream would throw
        // FileNotFoundException.
        if (parent != null && !parent.exists()) {
            parent.mkdirs();
        }
        try (OutputStream out = new FileOutputStream(file)) {
            // JPEG at quality 90; true means no exception was thrown while writing, flushing and
            // closing.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
            out.flush();
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        } finally {
            // Recycling runs in finally, after the stream is closed, on success and failure alike;
            // the caller must not use the bitmap afterwards when recycle is true.
            if (recycle) {
                bitmap.recycle();
            }
        }
    }

    /**
     * 图片(如iPhone的heic)转成jpg, 在后台线程转换, 主线程回调新路径; 转换失败时回调原路径
     */
    public static void convert2Jpg(Context context, final String path, final ConvertCallback callback) {
        // Output goes to a "convert" subfolder of the internal cache; saveBitmapToFile creates it
        // on first use.
        final File dir = new File(context.getCacheDir(), "convert");
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Starts from the original path so any failure reports it back unchanged.
                String result = path;
                Bitmap bitmap = BitmapFactory.decodeFile(path);
                if (bitmap != null) {
                    File out = new File(dir, System.currentTimeMillis() + ".jpg");
                    // saveBitmapToFile does not read its context, so null is passed; true recycles
                    // the decoded bitmap once written.
                    if (saveBitmapToFile(null, bitmap, out, true)) {
                        result = out.getAbsolutePath();
                    }
                }
                final String newPath = result;
                // The callback is posted to the main looper so it may touch views; it is called
                // once per convert2Jpg call.
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onConverted(newPath);
                    }
                });
            }
        }).start();
    }

    /**
     * content/file类型的Uri转成本地文件路径; 媒体库查不到路径时复制到缓存目录
     */
    public String getFilePathByUriBelowAPI11(Uri uri, Context context) {
        if (uri == null) {
            return null;
        }
        // A file Uri or one without a scheme is taken as a plain path, with no query or copy.
        if ("file".equals(uri.getScheme()) || uri.getScheme() == null) {
            return uri.getPath();
        }
        String[] projection = {MediaStore.MediaColumns.DATA};
        // First tries the media store's data column, which can hold a direct file path for
        // media-provider Uris.
        try (Cursor cursor = context.getContentResolver().query(uri, projection, null, null, null)) {
            if (cursor != null && cursor.moveToFirst()) {
                int index = cursor.getColumnIndex(MediaStore.MediaColumns.DATA);
                // getColumnIndex gives -1 when the provider lacks the column, which is treated
                // like a null path.
                String path = index >= 0 ? cursor.getString(index) : null;
                // A path is returned only if it can be read; otherwise, and after any query
                // exception, the content is copied instead.
                if (!TextUtils.isEmpty(path) && new File(path).canRead()) {
                    return path;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Copies go to "pick" under the external cache when available, else under the internal
        // cache.
        File dir = context.getExternalCacheDir() != null ? context.getExternalCacheDir() : context.getCacheDir();
        File copy = copyUriToDir(context, uri, new File(dir, "pick"));
        return copy == null ? null : copy.getAbsolutePath();
    }

    /**
     * 把Uri的内容复制到dir下, 保留原文件名(取不到时用时间戳), 失败返回null
     */
    static File copyUriToDir(Context context, Uri uri, File dir) {
        if (!dir.exists()) {
            dir.mkdirs();
        }
        String name = null;
        // Asks the provider for its display name so the copy keeps the original file name and
        // extension.
        try (Cursor cursor = context.getContentResolver().query(uri, new String[]{OpenableColumns.DISPLAY_NAME}, null, null, null)) {
            if (cursor != null && cursor.moveToFirst()) {
                name = cursor.getString(0);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Without a display name, the last path segment is used only if it has a dot, e.g.
        // "photo.png"; a segment like "12345" becomes "file.jpg".
        if (TextUtils.isEmpty(name)) {
            String last = uri.getLastPathSegment();
            name = last != null && last.contains(".") ? last : "file.jpg";
        }
        // A time prefix separates repeated picks of the same name, and slashes become underscores
        // so the name cannot add subdirectories.
        File file = new File(dir, System.currentTimeMillis() + "_" + name.replace('/', '_'));
        try (InputStream in = context.getContentResolver().openInputStream(uri);
             OutputStream out = new FileOutputStream(file)) {
            // A null stream from the resolver is reported as null.
            if (in == null) {
                return null;
            }
            byte[] buf = new byte[8192];
            int len;
            // Copies in 8 KB chunks until read returns -1 at end of stream.
            while ((len = in.read(buf)) != -1) {
                out.write(buf, 0, len);
            }
            return file;
        } catch (Exception e) {
            e.printStackTrace();
            // A partial copy is deleted so no truncated file is left behind.
            file.delete();
            return null;
        }
    }
}
