/*
 * Holds one travel item: fields exchanged with the backend, plus transient upload and layout state
 * and the local file to upload. setLocalPath sets the image and video paths together and rejects
 * having both, so callers treat a non-empty image path as an image item and otherwise a video.
 */
package com.zenrabex.qkk.releasetravel;

import android.text.TextUtils;

public class TravelDetailItemBean {
    public String url;
    public String des;
    public String day;

    public int picHeigh;
    public int picWidth;
    public String picLatitude;
    public String picLongtitude;
    public String picPlace;

    public String videoUrl;

    // 以下是非后台数据，不参与序列化
    transient public int mItemH;
    transient public boolean showmorelayout;
    transient public boolean isUploading;
    transient public boolean uploadFailed;

    transient public String localVideoFirstFramePath;// 第一帧图片地址
    private transient String localVideoPath;
    private transient String localImagePath;


    /**
     * Both arguments are stored, so one call replaces any earlier pair. Two empty values are
     * allowed, while two non-empty ones throw RuntimeException before any field changes.
     */
    public void setLocalPath(String localImagePath, String localVideoPath) {
        if (!TextUtils.isEmpty(localImagePath) && !TextUtils.isEmpty(localVideoPath)) {
            throw new RuntimeException("localImagePath, localVideoPath 只能二选一");
        }
        this.localImagePath = localImagePath;
        this.localVideoPath = localVideoPath;
    }

    public String getLocalImagePath() {
        return localImagePath;
    }

    public String getLocalVideoPath() {
        return localVideoPath;
    }


}
