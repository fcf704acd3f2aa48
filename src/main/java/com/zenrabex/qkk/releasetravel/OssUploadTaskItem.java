/*
 * Uploads one travel item's image or video to OSS and keeps the item's TravelDetailItemBean and
 * its list view holder in step with the upload. startUpload picks the image path when one is set
 * and otherwise the video path. For a video it first uploads the first frame as a separate object,
 * for a HEIC image it converts the file first, and in both cases it starts a reverse-geocode
 * lookup of the photo's coordinates. The main upload reports back to this object's onSuccess and
 * onFailure, which ignore any object key other than mUploadKey and then set the bean's upload
 * flags and url fields. getAddress writes the place name into picPlace and the holder's
 * tvLocation, trying AMap first and a MapQuest HTTP request if AMap gives no address.
 */
package com.zenrabex.qkk.releasetravel;

import android.text.TextUtils;

import com.alibaba.sdk.android.oss.ClientException;
import com.alibaba.sdk.android.oss.ServiceException;
import com.alibaba.sdk.android.oss.callback.OSSCompletedCallback;
import com.alibaba.sdk.android.oss.internal.OSSAsyncTask;
import com.alibaba.sdk.android.oss.model.PutObjectRequest;
import com.alibaba.sdk.android.oss.model.PutObjectResult;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.geocoder.GeocodeResult;
import com.amap.api.services.geocoder.GeocodeSearch;
import com.amap.api.services.geocoder.RegeocodeQuery;
import com.amap.api.services.geocoder.RegeocodeResult;
import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.zenrabex.qkk.App;
import com.zenrabex.qkk.aliyunoss.OssManager;
import com.zenrabex.qkk.bean.MapquestResponse;
import com.zenrabex.qkk.util.FileUtil;
import com.zenrabex.qkk.util.ImageInfoUtil;
import com.zenrabex.qkk.util.LogHelper;
import com.zenrabex.qkk.util.ToastManager;

import java.io.IOException;
import java.util.Locale;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class OssUploadTaskItem implements OSSCompletedCallback<PutObjectRequest, PutObjectResult> {
    public TravelDetailItemBean mBean;
    protected ActivityReleaseTravel mActivity;
    protected OSSAsyncTask mOssAsyncTask;

    public OssUploadTaskItem(ActivityReleaseTravel activity, TravelDetailItemBean travelDetailItemBean) {
        this.mActivity = activity;
        this.mBean = travelDetailItemBean;
    }

    private String mUploadKey;
    /**
     * Empty until the frame upload succeeds. startUpload resets it so that a previous frame key is
     * not reused.
     */
    private String mVideoFirstFrame;//视频上传的是视频第一帧

    /**
     * An item is an image exactly when localImagePath is non-empty. setLocalPath keeps both paths
     * from being set, so otherwise the item is a video or has no local file.
     */
    boolean isImage() {
        return !TextUtils.isEmpty(mBean.getLocalImagePath());
    }

    @Override
    public void onSuccess(PutObjectRequest putObjectRequest, PutObjectResult putObjectResult) {
        String uploadFilePath = putObjectRequest.getObjectKey();
        LogHelper.d("qkklog", "ouploadImage2Oss onSuccess uploadFilePath = " + uploadFilePath);
        // Ignores callbacks for keys other than the latest startUpload's, such as one from a
        // cancelled earlier task.
        if (!mUploadKey.equals(uploadFilePath))
            return;

        // 更新数据，刷新UI
        mBean.isUploading = false;
        mBean.uploadFailed = false;
        // When getItemViewHolder returns null, no view is updated and only the bean flags record
        // the outcome.
        AdapterReleaseTravel.Item0ViewHolder holder = mActivity.getItemViewHolder(mBean);
        if (holder != null) {
            App.sMainHanlder.post(new Runnable() {
                @Override
                public void run() {
                    holder.uploadend();
                }
            });
        }
        // Either completion order ends with url holding the frame key. If the video finishes
        // first, url is left as it is and the frame callback fills it later. If the frame upload
        // fails, url stays as setItemContent left it.
        if (isImage()) {
            mBean.url = uploadFilePath;
        } else {
            mBean.videoUrl = uploadFilePath;
            // Example: if the frame upload already finished with key K, mVideoFirstFrame is K and
            // url is set to K again. If the frame is still pending, mVideoFirstFrame is empty and
            // url is untouched.
            if (!TextUtils.isEmpty(mVideoFirstFrame)) mBean.url = mVideoFirstFrame;
        }

    }

    @Override
    public void onFailure(PutObjectRequest putObjectRequest, ClientException clientExcepion, ServiceException serviceException) {
        LogHelper.d("qkklog", "ouploadImage2Oss onFailure");
        String uploadFilePath = putObjectRequest.getObjectKey();
        LogHelper.d("qkklog", "--- ouploadImage2Oss onFailure uploadFilePath = " + uploadFilePath);
        if (!mUploadKey.equals(uploadFilePath))
            return;
        // 更新数据，刷新UI
        mBean.isUploading = false;
        // Failure leaves url and videoUrl unchanged. Only the flags and the holder's failed state
        // change.
        mBean.uploadFailed = true;
        AdapterReleaseTravel.Item0ViewHolder holder = mActivity.getItemViewHolder(mBean);
        if (holder != null) {
            App.sMainHanlder.post(new Runnable() {
                @Override
                public void run() {
                    holder.uploadFailed();
                }
            });
        }

        if (!mActivity.isDestory()) {
            ToastManager.showShort(mActivity, "背景图片上传失败:OSS错误");
        }

        // Request exception
        if (clientExcepion != null) {
            // Local exception, such as a network exception
            clientExcepion.printStackTrace();
        }
        if (serviceException != null) {
            // Service exception
            serviceException.printStackTrace();
        }
    }


    protected void startUpload() {
        LogHelper.d("qkklog", "ouploadImage2Oss startUpload");
        // Returns without starting anything when there is no bean or neither local path is set, so
        // isUploading keeps its old value.
        if (mBean == null)
            return;
        if (TextUtils.isEmpty(mBean.getLocalVideoPath()) && TextUtils.isEmpty(mBean.getLocalImagePath()))
            return;

        boolean isImg = isImage();
        String uploadPath = isImg ? mBean.getLocalImagePath() : mBean.getLocalVideoPath();

        mVideoFirstFrame = "";
        if (!isImg) {
            // If no first frame was saved yet, the activity is asked to produce one. The check
            // below is repeated because that call may still leave the path empty, and in that case
            // no frame is uploaded.
            if (TextUtils.isEmpty(mBean.localVideoFirstFramePath)) {
                mActivity.saveVideoFirstFrame(mBean);
            }
            if (!TextUtils.isEmpty(mBean.localVideoFirstFramePath)) {
                String frameKey = OssManager.getOssKey(mBean.localVideoFirstFramePath, false);
                // The frame upload's task is not kept in mOssAsyncTask, so the cancel below does
                // not reach it. Its callback has no key check, and a failed frame upload changes
                // nothing.
                OssManager.getInstance().ossUpload(mBean.localVideoFirstFramePath, frameKey, false, new OSSCompletedCallback<PutObjectRequest, PutObjectResult>() {
                    @Override
                    public void onSuccess(PutObjectRequest request, PutObjectResult result) {
                        mVideoFirstFrame = request.getObjectKey();
                        mBean.url = mVideoFirstFrame;
                    }

                    @Override
                    public void onFailure(PutObjectRequest request, ClientException clientExcepion, ServiceException serviceException) {
                    }
                });
            }
        }

        // Cancels the previous main upload before starting another. Its late callbacks are dropped
        // by the key check once mUploadKey changes.
        if (mOssAsyncTask != null) {
            mOssAsyncTask.cancel();
        }

        // 更新数据，刷新UI
        mBean.isUploading = true;
        mBean.uploadFailed = false;
        // The address lookup runs alongside the upload and does not depend on its result.
        getAddress();
        AdapterReleaseTravel.Item0ViewHolder holder = mActivity.getItemViewHolder(mBean);
        if (holder != null) {
            // Unlike the callbacks, these view calls run directly on the caller's thread.
            holder.uploading();
            holder.renderImage();
        }

        // 如果是iphone拍摄照片，则oss上传之前先转换成jpg，否则无法解析
        if (isImage() && uploadPath.toLowerCase(Locale.US).endsWith("heic")) {
            FileUtil.convert2Jpg(mActivity, uploadPath, (newPath) -> {
                mUploadKey = OssManager.getOssKey(newPath, isImg);
                mOssAsyncTask = OssManager.getInstance().ossUpload(newPath, mUploadKey, !isImg, this);
            });
        } else {
            mUploadKey = OssManager.getOssKey(uploadPath, isImg);
            // The third argument is !isImg, so it is true for videos and false for images.
            mOssAsyncTask = OssManager.getInstance().ossUpload(uploadPath, mUploadKey, !isImg, this);
        }

    }

    private void getAddress() {
        // If either coordinate is empty, no lookup is made.
        if (TextUtils.isEmpty(mBean.picLatitude) || TextUtils.isEmpty(mBean.picLongtitude)) {
            return;
        }
        final float lat;
        final float lng;
        try {
            lat = Float.valueOf(mBean.picLatitude);
            lng = Float.valueOf(mBean.picLongtitude);
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }
        // GPS_GaoDe works on this array in place. The AMap query uses the converted values, while
        // the fallback request uses the raw lat and lng.
        float[] results = new float[]{lat, lng};
        ImageInfoUtil.GPS_GaoDe(results);

        GeocodeSearch geocodeSearch = new GeocodeSearch(mActivity);
        geocodeSearch.setOnGeocodeSearchListener(new GeocodeSearch.OnGeocodeSearchListener() {
            @Override
            public void onRegeocodeSearched(RegeocodeResult regeocodeResult, int rCode) {
                // 1000 表示高德逆地理编码成功，失败时改用 mapquest 查询
                if (regeocodeResult == null || rCode != 1000 || regeocodeResult.getRegeocodeAddress() == null
                        || TextUtils.isEmpty(regeocodeResult.getRegeocodeAddress().getFormatAddress())) {
                    // OkHttp's execute blocks until the response arrives, so the fallback runs on
                    // a new thread rather than inside the AMap callback.
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            // Uses the raw lat and lng: for example, 31.2 and 121.5 give
                            // location=31.2,121.5.
                            String request = "https://www.mapquestapi.com/geocoding/v1/reverse?key=YOUR_MAPQUEST_KEY&callback=&location=" + lat + "," + lng;
                            OkHttpClient client = new OkHttpClient();
                            Request httpRequest = new Request.Builder().url(request).get().build();
                            try {
                                Response response = client.newCall(httpRequest).execute();
                                String data = response.body().string();
                                MapquestResponse mapquestResponse = new Gson().fromJson(data, MapquestResponse.class);
                                // Only the first location of the first result is used. Any missing
                                // or empty level in that chain leaves picPlace unchanged.
                                if (mapquestResponse != null && mapquestResponse.getResults() != null && mapquestResponse.getResults().size() > 0 && mapquestResponse.getResults().get(0).locations != null && mapquestResponse.getResults().get(0).locations.size() > 0) {
                                    String formatAddress = mapquestResponse.getResults().get(0).locations.get(0).getAddress();
                                    mBean.picPlace = formatAddress;
                                    AdapterReleaseTravel.Item0ViewHolder holder = mActivity.getItemViewHolder(mBean);
                                    if (holder != null) {
                                        App.sMainHanlder.post(new Runnable() {
                                            @Override
                                            public void run() {
                                                holder.tvLocation.setText(formatAddress);
                                            }
                                        });
                                    }
                                }

                            } catch (IOException | JsonParseException e) {
                                // Network and JSON errors are printed and otherwise ignored,
                                // leaving picPlace as it was.
                                e.printStackTrace();
                            }

                            LogHelper.d("qkklog", "getExifLocation formatAddress = null ");
                        }
                    }).start();

                } else {
                    String formatAddress = regeocodeResult.getRegeocodeAddress().getFormatAddress();
                    LogHelper.d("qkklog", "getExifLocation formatAddress = " + formatAddress);
                    // picPlace is set right away. The text view update is posted, and it is
                    // skipped when no holder is found.
                    mBean.picPlace = formatAddress;
                    AdapterReleaseTravel.Item0ViewHolder holder = mActivity.getItemViewHolder(mBean);
                    if (holder != null) {
                        App.sMainHanlder.post(new Runnable() {
                            @Override
                            public void run() {
                                holder.tvLocation.setText(formatAddress);
                            }
                        });
                    }
                }
            }

            @Override
            public void onGeocodeSearched(GeocodeResult geocodeResult, int rCode) {
            }
        });

        // Reads the converted values from results, not lat and lng.
        LatLonPoint latLonPoint = new LatLonPoint(results[0], results[1]);
        // The radius is 200 metres around the point. "autonavi" tells AMap the point is already in
        // its own coordinate system, which is why the converted values are passed.
        RegeocodeQuery geocodeQuery = new RegeocodeQuery(latLonPoint, 200F, "autonavi");
        geocodeSearch.getFromLocationAsyn(geocodeQuery);
    }
}
