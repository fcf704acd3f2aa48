/*
 * Uploads the local cover image of a travel note to OSS and records the outcome on the shared
 * TravelDetailBean. startUpload cancels any earlier task, marks the bean as uploading, updates the
 * header view holder and starts an upload whose callbacks come back to this object. Each callback
 * first checks that the finished object key equals the latest mUploadKey, so results from a
 * superseded upload are dropped. Bean fields are set on the callback thread, while header view
 * updates are posted to the main handler.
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

public class OssUploadTaskHeaderImage implements OSSCompletedCallback<PutObjectRequest,PutObjectResult>{
    protected ActivityReleaseTravel mActivity;
    protected OSSAsyncTask mOssAsyncTask;
    /**
     * Key of the most recent upload, set only in startUpload; callbacks compare against it to
     * ignore older uploads.
     */
    private String mUploadKey;
    TravelDetailBean mTravelDetailBean;

    public OssUploadTaskHeaderImage(ActivityReleaseTravel activity, TravelDetailBean travelDetailBean)
    {
        mActivity = activity;
        mTravelDetailBean = travelDetailBean;
    }

    @Override
    public void onSuccess(PutObjectRequest request, PutObjectResult result)
    {
        String uploadFilePath = request.getObjectKey();
        LogHelper.d("devtrace", "ouploadImage2Oss onSuccess uploadFilePath = " + uploadFilePath);
        if (!mUploadKey.equals(uploadFilePath)) return;
        // On success the object key itself is stored as the picture URL, and both upload flags are
        // cleared.
        mTravelDetailBean.picUrl = uploadFilePath;
        mTravelDetailBean.isUploadingImg = false;
        mTravelDetailBean.uploadingImgFailed = false;
        App.sMainHanlder.post(new Runnable()
        {
            @Override
            public void run()
            {
                AdapterReleaseTravel.ItemHeaderViewHolder holder = mActivity.getHeaderViewHolder();
                LogHelper.d("devtrace", "OssUploadTaskHeaderImage holder = " + holder);
                if (holder != null)
                {
                    holder.uploadingImageEnd();
                }
                ToastManager.showCenter(mActivity, "封面上传成功");
            }
        });
    }

    @Override
    public void onFailure(PutObjectRequest request, ClientException clientException, ServiceException serviceException)
    {
        String uploadKey = request.getObjectKey();
        LogHelper.d("devtrace", "uploadImage2Oss onFailure");
        if (!mUploadKey.equals(uploadKey)) return;
        // Failure empties the picture URL and leaves uploadingImgFailed true until the next
        // startUpload clears it.
        mTravelDetailBean.picUrl = "";
        mTravelDetailBean.isUploadingImg = false;
        mTravelDetailBean.uploadingImgFailed = true;
        App.sMainHanlder.post(new Runnable()
        {
            @Override
            public void run()
            {
                AdapterReleaseTravel.ItemHeaderViewHolder holder = mActivity.getHeaderViewHolder();
                if (holder != null)
                {
                    holder.uploadingImageFailed();
                }
            }
        });
        // The failure toast is shown only while the activity is not destroyed.
        if(!mActivity.isDestory()){
            ToastManager.showShort(mActivity, "背景图片上传失败:OSS错误");
        }
        if (clientException != null)
        {
            // 本地异常如网络异常等
            clientException.printStackTrace();
        }
        if (serviceException != null)
        {
            // 服务异常
            serviceException.printStackTrace();
        }
    }

    protected void startUpload()
    {
        // The new key is stored before the old task is cancelled and the new one started.
        mUploadKey = OssManager.getOssKey(mTravelDetailBean.mLocalImagePath, true);
        if (mOssAsyncTask != null)
        {
            mOssAsyncTask.cancel();
        }
        mTravelDetailBean.isUploadingImg = true;
        mTravelDetailBean.uploadingImgFailed = false;
        // Precondition: the header view holder must exist when an upload starts, because it is
        // used here without the null check the callbacks apply.
        mActivity.getHeaderViewHolder().uploadingImage();
        mOssAsyncTask = OssManager.getInstance().ossUpload(mTravelDetailBean.mLocalImagePath, mUploadKey, false, this);
    }

}
