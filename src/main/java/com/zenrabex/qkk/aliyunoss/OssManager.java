/*
 * Wraps a single Alibaba Cloud OSS client used for uploading local files. getInstance creates the
 * client on first use, and the endpoint is fixed from that moment. getOssKey builds a unique
 * object key under an image or video folder for the current user. ossUpload sends the file under
 * that key with a Content-Type worked out from the key's extension. App.onCreate must have run
 * before the first getInstance, because the constructor reads App.instance.
 */
package com.zenrabex.qkk.aliyunoss;

import android.text.TextUtils;
import android.webkit.MimeTypeMap;

import com.alibaba.sdk.android.oss.ClientConfiguration;
import com.alibaba.sdk.android.oss.OSS;
import com.alibaba.sdk.android.oss.OSSClient;
import com.alibaba.sdk.android.oss.callback.OSSCompletedCallback;
import com.alibaba.sdk.android.oss.common.auth.OSSCredentialProvider;
import com.alibaba.sdk.android.oss.common.auth.OSSPlainTextAKSKCredentialProvider;
import com.alibaba.sdk.android.oss.internal.OSSAsyncTask;
import com.alibaba.sdk.android.oss.model.ObjectMetadata;
import com.alibaba.sdk.android.oss.model.PutObjectRequest;
import com.alibaba.sdk.android.oss.model.PutObjectResult;
import com.zenrabex.qkk.App;
import com.zenrabex.qkk.account.Account;

import java.util.Random;

/**
 * 阿里云OSS上传。endpoint可由系统属性qkk.ossEndpoint指定(测试时指向本机的替身服务)
 */
public class OssManager {
    private static final String DEFAULT_ENDPOINT = "https://oss-cn-hangzhou.aliyuncs.com";
    public static final String BUCKET = "qkk";
    // 占位凭证, 正式环境应换成服务端下发的STS凭证
    private static final String ACCESS_KEY_ID = "qkk-access-key-id";
    private static final String ACCESS_KEY_SECRET = "qkk-access-key-secret";

    /**
     * Created lazily by getInstance; guarded by its synchronized lock.
     */
    private static OssManager sInstance;
    /**
     * Shared by all key generations; it supplies the three-digit suffix.
     */
    private static final Random sRandom = new Random();
    private final OSS mOss;

    private OssManager(String endpoint) {
        OSSCredentialProvider provider = new OSSPlainTextAKSKCredentialProvider(ACCESS_KEY_ID, ACCESS_KEY_SECRET);
        ClientConfiguration conf = new ClientConfiguration();
        // Timeouts in milliseconds: 15 s to connect, 60 s per socket read.
        conf.setConnectionTimeout(15 * 1000);
        conf.setSocketTimeout(60 * 1000);
        // At most 5 uploads run at once, and a failed request is retried up to 2 more times.
        conf.setMaxConcurrentRequest(5);
        conf.setMaxErrorRetry(2);
        mOss = new OSSClient(App.instance.getApplicationContext(), endpoint, provider, conf);
    }

    /**
     * 首次使用时按当时的endpoint设置创建客户端
     */
    public static synchronized OssManager getInstance() {
        if (sInstance == null) {
            // The system property is read only on this first call; changing it later has no effect
            // on the existing client.
            sInstance = new OssManager(System.getProperty("qkk.ossEndpoint", DEFAULT_ENDPOINT));
        }
        return sInstance;
    }

    /**
     * 生成上传用的objectKey, 例如 qkk/image/&lt;uid&gt;/1700000000000123.jpg
     *
     * @param localPath 本地文件路径, 取其扩展名
     * @param isImage   图片放在image目录, 否则放在video目录
     */
    public static String getOssKey(String localPath, boolean isImage) {
        String ext = "";
        if (localPath != null) {
            int dot = localPath.lastIndexOf('.');
            // An extension counts only if the dot comes after the last slash; "/a.b/file" gives
            // none, and "/x/IMG.JPG" gives ".jpg".
            if (dot >= 0 && dot > localPath.lastIndexOf('/')) {
                ext = localPath.substring(dot).toLowerCase();
            }
        }
        String uid = Account.getInstance().mUID;
        if (TextUtils.isEmpty(uid)) {
            // Without a logged-in user, keys go under the folder "0".
            uid = "0";
        }
        // The suffix is the time in milliseconds followed by a number from 100 to 999, for example
        // 1700000000000 and 123 making 1700000000000123. Two uploads in the same millisecond clash
        // only if they also draw the same number.
        return "qkk/" + (isImage ? "image/" : "video/") + uid + "/"
                + System.currentTimeMillis() + (100 + sRandom.nextInt(900)) + ext;
    }

    /**
     * 异步上传本地文件, 回调在后台线程
     *
     * @param isVideo 按视频设置Content-Type, 否则按扩展名判断
     */
    public OSSAsyncTask<PutObjectResult> ossUpload(String localPath, String objectKey, boolean isVideo,
                                                   OSSCompletedCallback<PutObjectRequest, PutObjectResult> callback) {
        PutObjectRequest request = new PutObjectRequest(BUCKET, objectKey, localPath);
        // The MIME type comes from the object key, not the local path, so it follows the extension
        // getOssKey kept.
        String ext = MimeTypeMap.getFileExtensionFromUrl(objectKey);
        String mime = TextUtils.isEmpty(ext) ? null : MimeTypeMap.getSingleton().getMimeTypeFromExtension(ext.toLowerCase());
        if (mime == null) {
            // Unknown or missing extensions fall back to mp4 for video and jpeg otherwise.
            mime = isVideo ? "video/mp4" : "image/jpeg";
        }
        ObjectMetadata metadata = new ObjectMetadata();
        metadata.setContentType(mime);
        request.setMetadata(metadata);
        // Returns right away; the task can be cancelled, and the callback fires on a background
        // thread.
        return mOss.asyncPutObject(request, callback);
    }
}
