/*
 * Uploads a travel's header video to OSS and mirrors the upload's progress into a TravelDetailBean
 * and the activity's header view holder. startUpload derives the object key from mLocalVideoPath,
 * cancels any earlier task, marks the bean as uploading and passes this object to OssManager as
 * the completion callback. onSuccess and onFailure act only when the reported object key equals
 * the key of the latest start. They then set videoUrl and the two status flags and post the header
 * view change through App.sMainHanlder.
 */
package com.zenrabex.qkk.releasetravel;

import com.alibaba.sdk.android.oss.ClientException;
import com.alibaba.sdk.android.oss.ServiceException;
import com.alibaba.sdk.android.oss.callback.OSSCompletedCallback;
import com.alibaba.sdk.android.oss.internal.OSSAsyncTask;
import com.alibaba.sdk.android.oss.model.PutObjectRequest;
import com.alibaba.sdk.android.oss.model.PutObjectResult;
import com.zenrabex.qkk.App;
import com.zenrabex.qkk.aliyunoss.OssManager;
import com.zenrabex.qkk.detailpage.TravelDetailBean;
import com.zenrabex.qkk.util.LogHelper;
import com.zenrabex.qkk.util.ToastManager;

public class OssUploadTaskHeaderVideo implements OSSCompletedCallback<PutObjectRequest, PutObjectResult> {
    TravelDetailBean mTravelDetailBean;
    protected ActivityReleaseTravel mActivity;
    protected OSSAsyncTask mOssAsyncTask;

    public OssUploadTaskHeaderVideo(ActivityReleaseTravel activity, TravelDetailBean travelDetailBean) {
        this.mActivity = activity;
        mTravelDetailBean = travelDetailBean;
    }

    /**
     * Key of the most recent startUpload. Callbacks whose object key differs belong to an earlier,
     * replaced upload and are ignored.
     */
    private String mUploadKey;

    @Override
    public void onSuccess(PutObjectRequest putObjectRequest, PutObjectResult putObjectResult) {
        String uploadFilePath = putObjectRequest.getObjectKey();
        LogHelper.d("qkklog", "ouploadImage2Oss onSuccess uploadFilePath = " + uploadFilePath);
        // Drops results from a task that a later startUpload cancelled and replaced, so a stale
        // success cannot overwrite the current state.
        if (!mUploadKey.equals(uploadFilePath))
            return;

        // 更新数据，刷新UI
        mTravelDetailBean.videoUrl = uploadFilePath;
        mTravelDetailBean.isUploadingVideo = false;
        mTravelDetailBean.uploadingVideoFailed = false;
        // View work is posted through App.sMainHanlder instead of running inside this callback.
        // The bean is updated before posting.
        App.sMainHanlder.post(new Runnable() {
            @Override
            public void run() {
                mActivity.getHeaderViewHolder().uploadingVideoEnd();
                ToastManager.showCenter(mActivity, "封面上传成功");
            }
        });
    }

    @Override
    public void onFailure(PutObjectRequest putObjectRequest, ClientException clientExcepion, ServiceException serviceException) {
        String uploadFilePath = putObjectRequest.getObjectKey();
        if (!mUploadKey.equals(uploadFilePath)) {
            return;
        }
        // 更新数据，刷新UI
        mTravelDetailBean.videoUrl = "";
        mTravelDetailBean.isUploadingVideo = false;
        mTravelDetailBean.uploadingVideoFailed = true;
        App.sMainHanlder.post(new Runnable() {
            @Override
            public void run() {
                mActivity.getHeaderViewHolder().uploadingVideoFailed();
            }
        });

        // The toast is skipped when the activity reports that it is destroyed.
        if (!mActivity.isDestory()) {
            ToastManager.showShort(mActivity, "背景视频上传失败:OSS错误");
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
        // The key is assigned before the new task starts, so its callbacks match. A callback from
        // the cancelled task is then compared against this new value.
        mUploadKey = OssManager.getOssKey(mTravelDetailBean.mLocalVideoPath, true);

        if (mOssAsyncTask != null) {
            // Only one header upload is kept in flight from this object, and mOssAsyncTask then
            // holds the new task.
            mOssAsyncTask.cancel();
        }

        // 更新数据，刷新UI
        mTravelDetailBean.isUploadingVideo = true;
        mTravelDetailBean.uploadingVideoFailed = false;
        mActivity.getHeaderViewHolder().uploadingVideo();

        mOssAsyncTask = OssManager.getInstance().ossUpload(mTravelDetailBean.mLocalVideoPath, mUploadKey, false, this);

    }
}
