/*
 * Reads metadata from local media files: an image's displayed size and EXIF GPS position, and a
 * video's first frame. GPS_GaoDe takes the same {latitude, longitude} array that getImgLatLong
 * returns and changes it in place, using transformLat and transformLon for the raw offsets. Each
 * reader catches its own exceptions and returns zeros or null instead of throwing.
 */
package com.zenrabex.qkk.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.media.MediaMetadataRetriever;

import androidx.exifinterface.media.ExifInterface;

/**
 * 图片/视频文件信息
 */
public class ImageInfoUtil {

    /**
     * 图片宽高, 按EXIF方向旋转90/270度时宽高互换; 读不到时为0
     */
    public static Point getImgFileWH(String path) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // Bounds-only decoding fills outWidth and outHeight without allocating pixel memory.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        // outWidth and outHeight are -1 when the file cannot be decoded, so they are clamped to 0.
        int w = Math.max(options.outWidth, 0);
        int h = Math.max(options.outHeight, 0);
        try {
            int orientation = new ExifInterface(path).getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
            // These four orientations turn the image a quarter turn, so a 4000x3000 stored image
            // tagged ROTATE_90 reports 3000x4000.
            if (orientation == ExifInterface.ORIENTATION_ROTATE_90 || orientation == ExifInterface.ORIENTATION_ROTATE_270
                    || orientation == ExifInterface.ORIENTATION_TRANSPOSE || orientation == ExifInterface.ORIENTATION_TRANSVERSE) {
                return new Point(h, w);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // An unreadable EXIF block or a missing tag falls back to the stored size, since the
        // default is ORIENTATION_NORMAL.
        return new Point(w, h);
    }

    /**
     * @return EXIF中的GPS坐标 {纬度, 经度}(WGS84), 没有时返回null
     */
    public static float[] getImgLatLong(String path) {
        try {
            double[] latLong = new ExifInterface(path).getLatLong();
            if (latLong != null) {
                // Narrowed to float, which keeps about seven significant digits of each
                // coordinate.
                return new float[]{(float) latLong[0], (float) latLong[1]};
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * 视频第一帧, 失败返回null
     */
    public static Bitmap getFirstBitmapForVideo(String path) {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(path);
            // OPTION_CLOSEST_SYNC returns the key frame nearest time 0 rather than an exact
            // decoded frame.
            return retriever.getFrameAtTime(0, MediaMetadataRetriever.OPTION_CLOSEST_SYNC);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        } finally {
            try {
                // release runs on every path to free the native retriever; its own exceptions are
                // only logged.
                retriever.release();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Constants used only by the GPS_GaoDe conversion; PI is also shared by transformLat and
     * transformLon.
     */
    private static final double PI = Math.PI;
    private static final double A = 6378245.0;
    private static final double EE = 0.00669342162296594323;

    /**
     * GPS坐标(WGS84)就地转换为高德坐标(GCJ-02), latLong = {纬度, 经度}; 国外坐标不变
     */
    public static void GPS_GaoDe(float[] latLong) {
        if (latLong == null || latLong.length < 2) {
            return;
        }
        double lat = latLong[0], lon = latLong[1];
        // Points outside this longitude/latitude box are returned untouched; e.g. lat 40, lon 2
        // fails lon < 72.004 and stays as is.
        if (lon < 72.004 || lon > 137.8347 || lat < 0.8293 || lat > 55.8271) {
            return;
        }
        // Both raw offsets are computed from the position relative to longitude 105 and latitude
        // 35.
        double dLat = transformLat(lon - 105.0, lat - 35.0);
        double dLon = transformLon(lon - 105.0, lat - 35.0);
        // The next lines turn the raw offsets into degree offsets using the latitude's sine and
        // cosine together with A and EE.
        double radLat = lat / 180.0 * PI;
        double magic = Math.sin(radLat);
        magic = 1 - EE * magic * magic;
        double sqrtMagic = Math.sqrt(magic);
        dLat = (dLat * 180.0) / ((A * (1 - EE)) / (magic * sqrtMagic) * PI);
        dLon = (dLon * 180.0) / (A / sqrtMagic * Math.cos(radLat) * PI);
        // Results are written back into the caller's array, narrowed to float.
        latLong[0] = (float) (lat + dLat);
        latLong[1] = (float) (lon + dLon);
    }

    /**
     * Raw latitude offset as a polynomial plus sine terms of the shifted coordinates.
     */
    private static double transformLat(double x, double y) {
        double ret = -100.0 + 2.0 * x + 3.0 * y + 0.2 * y * y + 0.1 * x * y + 0.2 * Math.sqrt(Math.abs(x));
        ret += (20.0 * Math.sin(6.0 * x * PI) + 20.0 * Math.sin(2.0 * x * PI)) * 2.0 / 3.0;
        ret += (20.0 * Math.sin(y * PI) + 40.0 * Math.sin(y / 3.0 * PI)) * 2.0 / 3.0;
        ret += (160.0 * Math.sin(y / 12.0 * PI) + 320 * Math.sin(y * PI / 30.0)) * 2.0 / 3.0;
        return ret;
    }

    /**
     * Longitude counterpart of transformLat with its own coefficients; its second and last sine
     * groups use x where transformLat uses y.
     */
    private static double transformLon(double x, double y) {
        double ret = 300.0 + x + 2.0 * y + 0.1 * x * x + 0.1 * x * y + 0.1 * Math.sqrt(Math.abs(x));
        ret += (20.0 * Math.sin(6.0 * x * PI) + 20.0 * Math.sin(2.0 * x * PI)) * 2.0 / 3.0;
        ret += (20.0 * Math.sin(x * PI) + 40.0 * Math.sin(x / 3.0 * PI)) * 2.0 / 3.0;
        ret += (150.0 * Math.sin(x / 12.0 * PI) + 300.0 * Math.sin(x / 30.0 * PI)) * 2.0 / 3.0;
        return ret;
    }
}
