/*
 * Holds one travel's detail as the server returns it, inheriting from ResponseBase the result and
 * msg that ModelDetailPage checks. Gson skips transient fields, so they never come from the JSON.
 * The content list and map points are filled after parsing, and the upload flags and local paths
 * hold client-side state only.
 */
package com.zenrabex.qkk.detailpage;

import com.zenrabex.qkk.bean.MapPointBean;
import com.zenrabex.qkk.bean.resonse.ResponseBase;
import com.zenrabex.qkk.releasetravel.TravelDetailItemBean;

import java.util.ArrayList;
import java.util.List;

public class TravelDetailBean extends ResponseBase {
    public String UID;
    public String userName;
    public String headUrl;
    public String travelContent;//json 内的String转成TravelDetailItemBean，json格式为item-array
    public int isLike;
    public int flag;
    public transient List<TravelDetailItemBean> mContentItemList;
    public transient ArrayList<MapPointBean> mMapPointList;

    public String describe;
    public String picUrl;
    public String sharePicUrl;
    public String days;
    public String peoples;
    public String dest;
    public String perCost;
    public long startTime;
    public int status;
    public int picHeight;
    public int picWidth;
    public int travelType;
    public String title;
    public String videoUrl;

    public int isPrivate;

    public transient boolean isUploadingImg;
    public transient boolean uploadingImgFailed;

    public transient boolean isUploadingVideo;
    public transient boolean uploadingVideoFailed;
    public transient String mLocalImagePath;
    public transient String mLocalVideoPath;

}
