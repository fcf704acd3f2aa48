/*
 * Wraps the account-editing HTTP calls and the avatar upload as callback-style operations. Each
 * request method follows one pipeline: it checks its arguments, calls onBegin, builds parameters
 * with UrlBuild and the session token from Account, and posts them through the shared Retrofit
 * service. The reply is decrypted and parsed on an IO thread, and the result goes to the
 * onDataResponseListener on the Android main thread. The avatar flow has two steps: a
 * modifyUserHead overload first puts the image into OSS, then passes the object key to
 * uploadHeadUrl2MyServer, which registers it with the server. The class keeps no fields, so calls
 * are independent and may overlap.
 */
package com.zenrabex.qkk.userinfoedit;

import android.content.Context;
import android.text.TextUtils;

import com.alibaba.sdk.android.oss.ClientException;
import com.alibaba.sdk.android.oss.ServiceException;
import com.alibaba.sdk.android.oss.callback.OSSCompletedCallback;
import com.alibaba.sdk.android.oss.model.PutObjectRequest;
import com.alibaba.sdk.android.oss.model.PutObjectResult;
import com.zenrabex.qkk.App;
import com.zenrabex.qkk.account.Account;
import com.zenrabex.qkk.aliyunoss.OssManager;
import com.zenrabex.qkk.bean.resonse.ResponseBase;
import com.zenrabex.qkk.bean.resonse.ResponseUserCode;
import com.zenrabex.qkk.bean.resonse.ResponseUserInfo;
import com.zenrabex.qkk.http.DES;
import com.zenrabex.qkk.http.HttpRetrofitManager;
import com.zenrabex.qkk.http.HttpStatusManager;
import com.zenrabex.qkk.http.UrlBuild;
import com.zenrabex.qkk.http.UrlsUtil;
import com.zenrabex.qkk.http.onDataResponseListener;
import com.zenrabex.qkk.util.JsonUtil;
import com.zenrabex.qkk.util.LogHelper;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.exceptions.Exceptions;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

/**
 * Has no state of its own; everything a call needs comes from its parameters and from the Account
 * and HttpRetrofitManager singletons, read at the moment of the call.
 */
public class ModelEditUserInfo {

    /**
     * Fetches the current user's profile. The listener gets onBegin at once on the calling thread,
     * then later exactly one of onDataSucess, onDataFailed or onNetError on the main thread. A
     * null context or listener returns immediately with no callback at all, because both are used
     * inside the callbacks.
     */
    public void getUserInfo(final Context context, final onDataResponseListener<ResponseUserInfo> listener) {
        if (listener == null || context == null) {
            return;
        }
        listener.onBegin();
        // The same URL is both the base given to UrlBuild and the path handed to post; from
        // UrlBuild this method reads back only the parameter string and the token.
        String url = new UrlsUtil().getUserInfoUrl();
        UrlBuild urlBuild = new UrlBuild().addBaseUrl(url)
                .addToken(Account.getInstance().mToken);

        // These are the form fields of the POST: "p" carries the parameter string from UrlBuild
        // and "token" carries the session token.
        Map<String, String> params = new HashMap<>();
        String sParams = urlBuild.getParamString();
        // Unlike the other requests in this class, "p" is put here even when the string is empty,
        // so this call always sends the field.
        params.put("p", sParams);

        String token = urlBuild.getToken();
        // With no token in Account, the request goes out carrying only "p".
        if (!TextUtils.isEmpty(token)) {
            params.put("token", token);
        }

        // Nothing is sent until subscribe at the end of the chain. subscribeOn(Schedulers.io())
        // runs the request and the decoding map on an IO thread, and
        // observeOn(AndroidSchedulers.mainThread()) moves onNext and onError to the main thread,
        // so listener callbacks may touch views. Nothing holds the returned Subscription; the
        // request runs until its single onNext or onError.
        HttpRetrofitManager.getInstance().getRetrofitService().post(url, params)
                .map(new Func1<Object, ResponseUserInfo>() {
                    @Override
                    public ResponseUserInfo call(Object o) {
                        // The raw body is turned into text with String.valueOf, passed through
                        // DES.decrypt, and the result is parsed as JSON into ResponseUserInfo.
                        String body = String.valueOf(o);
                        try {
                            ResponseUserInfo response = JsonUtil.fromJson(DES.decrypt(body), ResponseUserInfo.class);
                            // A null parse result is turned into an error so that onNext never
                            // receives null. Exceptions.propagate always throws, so the return
                            // after it exists only to meet Java's rule that every path returns a
                            // value.
                            if (response == null) {
                                Exceptions.propagate(new Throwable("Res is null"));
                                return null;
                            }
                            return response;
                        } catch (Exception e) {
                            Exceptions.propagate(e);
                            return null;
                        }
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<ResponseUserInfo>() {
                    // Left empty because every outcome is reported from onNext or onError; for a
                    // single response, onCompleted only follows onNext.
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                        // Connectivity is checked when the error arrives, not before the request.
                        // With a network, the failure counts as a data error and its message goes
                        // to onDataFailed, for example "Res is null" from the map step. Without
                        // one, onNetError is called and the message is dropped.
                        if (HttpStatusManager.checkNetWorkConnect(context)) {
                            e.printStackTrace();
                            listener.onDataFailed(e.getMessage());
                        } else {
                            listener.onNetError();
                        }
                    }
                    @Override
                    public void onNext(ResponseUserInfo response) {
                        // The server signals success with result equal to the string "1". Any
                        // other value, such as "0", is a rejection, and the server's msg text is
                        // passed to onDataFailed.
                        if (response.result.equals("1")) {
                            listener.onDataSucess(response);
                        } else {
                            listener.onDataFailed(response.msg);
                        }
                    }
                });
    }

    /**
     * Uploads an image file to OSS under a key built from the account UID and the current time,
     * then registers that key with the server through uploadHeadUrl2MyServer. The listener
     * receives onBegin here and a second time when the server step starts.
     */
    public void modifyUserHead(final Context context, File file, final onDataResponseListener<ResponseBase> listener) {
        if (listener == null || context == null) {
            return;
        }
        listener.onBegin();

        // file must be non-null; its name only supplies the extension for the object key, while
        // the upload reads from its absolute path.
        String fileName = file.getName();
        int dotIndex = fileName.lastIndexOf(".");
        // The dot stays with the extension: "me.jpg" gives ".jpg", "a.b.png" gives ".png" because
        // lastIndexOf finds the final dot, and a name without a dot gives an empty extension.
        String ext = dotIndex >= 0 ? fileName.substring(dotIndex) : "";

        // Example: UID 42 at millisecond 1234567 with ".jpg" yields qkk/head/42/1234567.jpg.
        // Because of the timestamp, uploads made at different milliseconds get distinct keys
        // instead of replacing one object.
        String uploadFilePath = "qkk/head/" + Account.getInstance().mUID + "/"
                + System.currentTimeMillis()
                + ext;


        // The local absolute path is the upload source and uploadFilePath is the destination key;
        // both overloads pass false as the third argument.
        OssManager.getInstance().ossUpload(file.getAbsolutePath(), uploadFilePath, false,
                new OSSCompletedCallback<PutObjectRequest, PutObjectResult>() {
                    @Override
                    public void onSuccess(PutObjectRequest request, PutObjectResult result) {
                        LogHelper.d("modifyUserHead", "PutObject UploadSuccess");
                        // The key is read back from the request rather than reusing
                        // uploadFilePath, so the server records exactly the key the completed
                        // request carried.
                        String headUrl = request.getObjectKey();
                        LogHelper.d("modifyUserHead", "uploadFilePath = " + headUrl);
                        // The server step is posted to App.sMainHanlder. As a result,
                        // uploadHeadUrl2MyServer, its onBegin call and the start of its Rx chain
                        // run on that handler's thread, not on the thread that delivered the OSS
                        // callback.
                        App.sMainHanlder.post(() -> uploadHeadUrl2MyServer(context, headUrl, listener));
                    }

                    @Override
                    public void onFailure(PutObjectRequest request, ClientException clientExcepion, ServiceException serviceException) {
                        // The two failure kinds are checked independently. A client exception
                        // reports onNetError, and a service exception reports its error code
                        // through onDataFailed. If both are present, both callbacks fire; if
                        // neither is set, the listener hears nothing more after onBegin.
                        if (clientExcepion != null) {
                            listener.onNetError();
                            clientExcepion.printStackTrace();
                        }
                        if (serviceException != null) {
                            // The service details go only to the log; the listener sees just the
                            // error code.
                            LogHelper.e("modifyUserHead ErrorCode", "ErrorCode " + serviceException.getErrorCode());
                            LogHelper.e("modifyUserHead RequestId", "RequestId " + serviceException.getRequestId());
                            LogHelper.e("modifyUserHead HostId", "HostId " + serviceException.getHostId());
                            LogHelper.e("modifyUserHead RawMessage", "RawMessage " + serviceException.getRawMessage());
                            listener.onDataFailed(serviceException.getErrorCode());
                        }
                    }
                });

    }

    /**
     * Variant that takes a local file path. The object key comes from OssManager.getOssKey instead
     * of the UID and timestamp scheme of the File overload.
     */
    public void modifyUserHead(final Context context, final String fileName, final onDataResponseListener<ResponseBase> listener) {
        if (listener == null || context == null) {
            return;
        }
        listener.onBegin();
        // fileName is both the input to getOssKey and, below, the local path that is uploaded.
        String uploadFilePath = OssManager.getOssKey(fileName, true);


        OssManager.getInstance().ossUpload(fileName, uploadFilePath, false,
                new OSSCompletedCallback<PutObjectRequest, PutObjectResult>() {
                    @Override
                    public void onSuccess(PutObjectRequest request, PutObjectResult result) {
                        LogHelper.d("modifyUserHead", "PutObject UploadSuccess");
                        String headUrl = request.getObjectKey();
                        LogHelper.d("modifyUserHead", "uploadFilePath = " + headUrl);
                        // Unlike the File overload, the server step is called directly, without
                        // the main handler, so it and its onBegin run on whatever thread delivers
                        // the OSS callback.
                        uploadHeadUrl2MyServer(context, headUrl, listener);
                    }

                    @Override
                    public void onFailure(PutObjectRequest request, ClientException clientExcepion, ServiceException serviceException) {
                        // Failure handling matches the File overload: each non-null exception
                        // produces its own callback, and neither one stops the other.
                        if (clientExcepion != null) {
                            listener.onNetError();
                            clientExcepion.printStackTrace();
                        }
                        if (serviceException != null) {
                            LogHelper.e("modifyUserHead ErrorCode", "ErrorCode " + serviceException.getErrorCode());
                            LogHelper.e("modifyUserHead RequestId", "RequestId " + serviceException.getRequestId());
                            LogHelper.e("modifyUserHead HostId", "HostId " + serviceException.getHostId());
                            LogHelper.e("modifyUserHead RawMessage", "RawMessage " + serviceException.getRawMessage());
                            listener.onDataFailed(serviceException.getErrorCode());
                        }
                    }
                });

    }

    /**
     * Tells the server which OSS object key is the user's new head image. Both modifyUserHead
     * overloads call it after a successful upload, and it can also be called on its own with an
     * existing key. On success the listener receives the key in response.msg.
     */
    public void uploadHeadUrl2MyServer(final Context context, final String uploadFilePath,
                                        final onDataResponseListener<ResponseBase> listener) {
        if (listener == null || context == null) {
            return;
        }
        listener.onBegin();

        String url = new UrlsUtil().getModifyUserHeadUrl();
        // The key travels as the headUrl parameter inside the encoded "p" string, not as a
        // separate form field.
        UrlBuild urlBuild = new UrlBuild()
                .addBaseUrl(url)
                .addParams("headUrl", uploadFilePath)
                .addToken(Account.getInstance().mToken);

        Map<String, String> params = new HashMap<>();

        String sParams = urlBuild.getParamString();
        // Here and in every method below, "p" is left out when the string is empty, unlike
        // getUserInfo.
        if (!TextUtils.isEmpty(sParams)) {
            params.put("p", sParams);
        }

        String token = urlBuild.getToken();
        // Logs only whether a token is present, never its value.
        LogHelper.d("modifyUserHead", "mToken set = " + !TextUtils.isEmpty(token));
        if (!TextUtils.isEmpty(token)) {
            params.put("token", token);
        }

        HttpRetrofitManager.getInstance().getRetrofitService().post(url, params)
                .map(new Func1<Object, ResponseBase>() {
                    @Override
                    public ResponseBase call(Object o) {
                        String body = String.valueOf(o);

                        try {
                            // Decoding works as in getUserInfo but targets ResponseBase: a null
                            // result, or a decrypt or parse exception, becomes an onError via
                            // Exceptions.propagate.
                            ResponseBase response = JsonUtil.fromJson(DES.decrypt(body), ResponseBase.class);
                            if (response == null) {
                                Exceptions.propagate(new Throwable("Res is null"));
                                return null;
                            }
                            return response;
                        } catch (Exception e) {
                            Exceptions.propagate(e);
                            return null;
                        }
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<ResponseBase>() {
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                        // A failed registration is reported like any other request error, even
                        // though the OSS object from the first step already exists and is not
                        // removed here.
                        if (HttpStatusManager.checkNetWorkConnect(context)) {
                            e.printStackTrace();
                            listener.onDataFailed(e.getMessage());
                        } else {
                            listener.onNetError();
                        }
                    }
                    @Override
                    public void onNext(ResponseBase response) {
                        // Only result "1" counts as success. The msg overwrite below replaces
                        // whatever text the server sent, so callers of this method read msg as the
                        // key, while on failure msg is still the server's text.
                        if (response.result.equals("1")) {
                            // hand the uploaded object key back to the caller
                            response.msg = uploadFilePath;
                            listener.onDataSucess(response);
                        } else {
                            listener.onDataFailed(response.msg);
                        }
                    }
                });
    }



    /**
     * Changes the user name by posting userName. It is an instance method, while the editors below
     * are static, but none of them reads instance state.
     */
    public void modifyUserName(final Context context, String userName,
                                        final onDataResponseListener<ResponseBase> listener) {
        if (listener == null || context == null) {
            return;
        }
        listener.onBegin();

        String url = new UrlsUtil().getModifyNameUrl();
        // userName is sent as given, with no trimming or length check here, so any validation must
        // happen before the call.
        UrlBuild urlBuild = new UrlBuild()
                .addBaseUrl(url)
                .addParams("userName", userName)
                .addToken(Account.getInstance().mToken);

        Map<String, String> params = new HashMap<>();

        String sParams = urlBuild.getParamString();
        if (!TextUtils.isEmpty(sParams)) {
            params.put("p", sParams);
        }

        String token = urlBuild.getToken();
        // The tag modifyUserName is reused by the static methods below, so their token-presence
        // lines also appear under this tag in the log.
        LogHelper.d("modifyUserName", "mToken set = " + !TextUtils.isEmpty(token));
        if (!TextUtils.isEmpty(token)) {
            params.put("token", token);
        }

        // Same pipeline as getUserInfo: request and decoding on an IO thread, delivery on the main
        // thread; only result and msg of the ResponseBase are read.
        HttpRetrofitManager.getInstance().getRetrofitService().post(url, params)
                .map(new Func1<Object, ResponseBase>() {
                    @Override
                    public ResponseBase call(Object o) {
                        String body = String.valueOf(o);

                        try {
                            ResponseBase response = JsonUtil.fromJson(DES.decrypt(body), ResponseBase.class);
                            if (response == null) {
                                Exceptions.propagate(new Throwable("Res is null"));
                                return null;
                            }
                            return response;
                        } catch (Exception e) {
                            Exceptions.propagate(e);
                            return null;
                        }
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<ResponseBase>() {
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                        // On a connected device, decoding errors and server-side HTTP failures
                        // both end up in onDataFailed with the exception message.
                        if (HttpStatusManager.checkNetWorkConnect(context)) {
                            e.printStackTrace();
                            listener.onDataFailed(e.getMessage());
                        } else {
                            listener.onNetError();
                        }
                    }
                    @Override
                    public void onNext(ResponseBase response) {
                        // On success the ResponseBase is passed through unchanged, so the caller
                        // sees the server's own msg.
                        if (response.result.equals("1")) {
                            listener.onDataSucess(response);
                        } else {
                            listener.onDataFailed(response.msg);
                        }
                    }
                });
    }

    /**
     * Static, so it can be called without an instance. userSex is posted as a string and passes
     * through unchecked.
     */
    public static void modifyUserSex(final Context context, String userSex,
                                  final onDataResponseListener<ResponseBase> listener) {
        if (listener == null || context == null) {
            return;
        }
        listener.onBegin();

        String url = new UrlsUtil().getModifytUserSexUrl();
        UrlBuild urlBuild = new UrlBuild()
                .addBaseUrl(url)
                .addParams("userSex", userSex)
                .addToken(Account.getInstance().mToken);

        Map<String, String> params = new HashMap<>();

        String sParams = urlBuild.getParamString();
        // An empty parameter string means no "p" field, so the request would carry only the token.
        if (!TextUtils.isEmpty(sParams)) {
            params.put("p", sParams);
        }

        String token = urlBuild.getToken();
        LogHelper.d("modifyUserName", "mToken set = " + !TextUtils.isEmpty(token));
        if (!TextUtils.isEmpty(token)) {
            params.put("token", token);
        }

        HttpRetrofitManager.getInstance().getRetrofitService().post(url, params)
                .map(new Func1<Object, ResponseBase>() {
                    @Override
                    public ResponseBase call(Object o) {
                        String body = String.valueOf(o);

                        try {
                            ResponseBase response = JsonUtil.fromJson(DES.decrypt(body), ResponseBase.class);
                            // A reply that parses to null is reported through onError like a
                            // decrypt failure, not through onNext.
                            if (response == null) {
                                Exceptions.propagate(new Throwable("Res is null"));
                                return null;
                            }
                            return response;
                        } catch (Exception e) {
                            Exceptions.propagate(e);
                            return null;
                        }
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<ResponseBase>() {
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                        // Network state is sampled only after the failure, so a connection dropped
                        // mid-request and restored before this check is reported as a data
                        // failure.
                        if (HttpStatusManager.checkNetWorkConnect(context)) {
                            e.printStackTrace();
                            listener.onDataFailed(e.getMessage());
                        } else {
                            listener.onNetError();
                        }
                    }
                    @Override
                    public void onNext(ResponseBase response) {
                        // Any result other than "1" goes to onDataFailed with the server's msg.
                        if (response.result.equals("1")) {
                            listener.onDataSucess(response);
                        } else {
                            listener.onDataFailed(response.msg);
                        }
                    }
                });
    }

    /**
     * Posts userEmail with no format check here; a rejected address can only come back as a
     * non-"1" result carrying the server's msg.
     */
    public static void modifyUserEmail(final Context context, String userEmail,
                                       final onDataResponseListener<ResponseBase> listener) {
        if (listener == null || context == null) {
            return;
        }
        listener.onBegin();

        String url = new UrlsUtil().getModifytUserEmailUrl();
        UrlBuild urlBuild = new UrlBuild()
                .addBaseUrl(url)
                .addParams("userEmail", userEmail)
                .addToken(Account.getInstance().mToken);

        Map<String, String> params = new HashMap<>();

        String sParams = urlBuild.getParamString();
        // As above, an empty "p" is left out rather than sent blank.
        if (!TextUtils.isEmpty(sParams)) {
            params.put("p", sParams);
        }

        String token = urlBuild.getToken();
        LogHelper.d("modifyUserName", "mToken set = " + !TextUtils.isEmpty(token));
        if (!TextUtils.isEmpty(token)) {
            params.put("token", token);
        }

        HttpRetrofitManager.getInstance().getRetrofitService().post(url, params)
                .map(new Func1<Object, ResponseBase>() {
                    @Override
                    public ResponseBase call(Object o) {
                        String body = String.valueOf(o);

                        try {
                            // Decryption and parsing happen on the IO thread, before observeOn
                            // moves delivery to the main thread.
                            ResponseBase response = JsonUtil.fromJson(DES.decrypt(body), ResponseBase.class);
                            if (response == null) {
                                Exceptions.propagate(new Throwable("Res is null"));
                                return null;
                            }
                            return response;
                        } catch (Exception e) {
                            Exceptions.propagate(e);
                            return null;
                        }
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<ResponseBase>() {
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                        // Without a network, onNetError is called and the exception is not
                        // printed.
                        if (HttpStatusManager.checkNetWorkConnect(context)) {
                            e.printStackTrace();
                            listener.onDataFailed(e.getMessage());
                        } else {
                            listener.onNetError();
                        }
                    }
                    @Override
                    public void onNext(ResponseBase response) {
                        // On "1" the listener only learns success; nothing in this class updates
                        // Account or caches the new email.
                        if (response.result.equals("1")) {
                            listener.onDataSucess(response);
                        } else {
                            listener.onDataFailed(response.msg);
                        }
                    }
                });
    }

    /**
     * Sends the old and the new password in one request under the parameter names oldPassWord and
     * passWord, spelled with a capital W; changing the spelling changes the parameter name the
     * server receives.
     */
    public static void modifyUserPassword(final Context context, String oldPassword, String newPassword,
                                       final onDataResponseListener<ResponseBase> listener) {
        if (listener == null || context == null) {
            return;
        }
        listener.onBegin();

        String url = new UrlsUtil().getModifytUserPassword();
        UrlBuild urlBuild = new UrlBuild()
                .addBaseUrl(url)
                .addParams("oldPassWord", oldPassword)
                .addParams("passWord", newPassword)
                .addToken(Account.getInstance().mToken);

        Map<String, String> params = new HashMap<>();

        // Both passwords are inside this parameter string; the map holds only it and the token.
        String sParams = urlBuild.getParamString();
        if (!TextUtils.isEmpty(sParams)) {
            params.put("p", sParams);
        }

        String token = urlBuild.getToken();
        // Neither password is logged; the debug line reports only whether a token is present.
        LogHelper.d("modifyUserName", "mToken set = " + !TextUtils.isEmpty(token));
        if (!TextUtils.isEmpty(token)) {
            params.put("token", token);
        }

        HttpRetrofitManager.getInstance().getRetrofitService().post(url, params)
                .map(new Func1<Object, ResponseBase>() {
                    @Override
                    public ResponseBase call(Object o) {
                        String body = String.valueOf(o);

                        try {
                            // A wrong old password is not an exception here; it arrives as a
                            // parsed ResponseBase whose result is not "1".
                            ResponseBase response = JsonUtil.fromJson(DES.decrypt(body), ResponseBase.class);
                            if (response == null) {
                                Exceptions.propagate(new Throwable("Res is null"));
                                return null;
                            }
                            return response;
                        } catch (Exception e) {
                            Exceptions.propagate(e);
                            return null;
                        }
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<ResponseBase>() {
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                        if (HttpStatusManager.checkNetWorkConnect(context)) {
                            e.printStackTrace();
                            listener.onDataFailed(e.getMessage());
                        } else {
                            listener.onNetError();
                        }
                    }
                    @Override
                    public void onNext(ResponseBase response) {
                        // Success does not change the token held in Account; this class never
                        // writes to Account.
                        if (response.result.equals("1")) {
                            listener.onDataSucess(response);
                        } else {
                            listener.onDataFailed(response.msg);
                        }
                    }
                });
    }

    /**
     * Binds a mobile number using a code the user received. The number, its country dialling code
     * and that code go in one request; the signature takes the country code first, while it is
     * added to UrlBuild last.
     */
    public static void modifyUserBindPhone(final Context context, String countryPhoneCode, String userMobile, String mobileCode,
                                       final onDataResponseListener<ResponseBase> listener) {
        if (listener == null || context == null) {
            return;
        }
        listener.onBegin();

        String url = new UrlsUtil().getModifytUserBindMobile();
        UrlBuild urlBuild = new UrlBuild()
                .addBaseUrl(url)
                .addParams("userMobile", userMobile)
                .addParams("mobileCode", mobileCode)
                .addParams("countryPhoneCode", countryPhoneCode)
                .addToken(Account.getInstance().mToken);

        Map<String, String> params = new HashMap<>();

        // All three phone values are inside "p"; none is sent as its own form field.
        String sParams = urlBuild.getParamString();
        if (!TextUtils.isEmpty(sParams)) {
            params.put("p", sParams);
        }

        String token = urlBuild.getToken();
        LogHelper.d("modifyUserName", "mToken set = " + !TextUtils.isEmpty(token));
        if (!TextUtils.isEmpty(token)) {
            params.put("token", token);
        }

        HttpRetrofitManager.getInstance().getRetrofitService().post(url, params)
                .map(new Func1<Object, ResponseBase>() {
                    @Override
                    public ResponseBase call(Object o) {
                        String body = String.valueOf(o);

                        try {
                            // Decoding follows the same rules as the other requests: null or
                            // failing input becomes onError.
                            ResponseBase response = JsonUtil.fromJson(DES.decrypt(body), ResponseBase.class);
                            if (response == null) {
                                Exceptions.propagate(new Throwable("Res is null"));
                                return null;
                            }
                            return response;
                        } catch (Exception e) {
                            Exceptions.propagate(e);
                            return null;
                        }
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<ResponseBase>() {
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                        // Without a network, onNetError is chosen and the exception message is
                        // discarded.
                        if (HttpStatusManager.checkNetWorkConnect(context)) {
                            e.printStackTrace();
                            listener.onDataFailed(e.getMessage());
                        } else {
                            listener.onNetError();
                        }
                    }
                    @Override
                    public void onNext(ResponseBase response) {
                        // A wrong or expired code arrives as a result other than "1", and its msg
                        // goes to onDataFailed.
                        if (response.result.equals("1")) {
                            listener.onDataSucess(response);
                        } else {
                            listener.onDataFailed(response.msg);
                        }
                    }
                });
    }

    /**
     * Saves a contact address with four values, the recipient name, recipient phone, area and
     * detail, all in one request; there is no way to send just one of them.
     */
    public static void modifyUserConnectInfo(final Context context, String addrUserName, String addrUserMobile,
                                             String addrArea, String addrDetail,
                                           final onDataResponseListener<ResponseBase> listener) {
        if (listener == null || context == null) {
            return;
        }
        listener.onBegin();

        String url = new UrlsUtil().getModifytUserAddrInfo();
        UrlBuild urlBuild = new UrlBuild()
                .addBaseUrl(url)
                .addParams("addrUserName", addrUserName)
                .addParams("addrUserMobile", addrUserMobile)
                .addParams("addrArea", addrArea)
                .addParams("addrDetail", addrDetail)
                .addToken(Account.getInstance().mToken);

        Map<String, String> params = new HashMap<>();

        // The four address values reach the server only inside "p".
        String sParams = urlBuild.getParamString();
        if (!TextUtils.isEmpty(sParams)) {
            params.put("p", sParams);
        }

        String token = urlBuild.getToken();
        LogHelper.d("modifyUserName", "mToken set = " + !TextUtils.isEmpty(token));
        if (!TextUtils.isEmpty(token)) {
            params.put("token", token);
        }

        HttpRetrofitManager.getInstance().getRetrofitService().post(url, params)
                .map(new Func1<Object, ResponseBase>() {
                    @Override
                    public ResponseBase call(Object o) {
                        String body = String.valueOf(o);

                        try {
                            // Parsing targets ResponseBase; a null parse becomes an error rather
                            // than a success with missing fields.
                            ResponseBase response = JsonUtil.fromJson(DES.decrypt(body), ResponseBase.class);
                            if (response == null) {
                                Exceptions.propagate(new Throwable("Res is null"));
                                return null;
                            }
                            return response;
                        } catch (Exception e) {
                            Exceptions.propagate(e);
                            return null;
                        }
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<ResponseBase>() {
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                        // Same error split as everywhere else: a connected device gets
                        // onDataFailed with the message, an offline one gets onNetError.
                        if (HttpStatusManager.checkNetWorkConnect(context)) {
                            e.printStackTrace();
                            listener.onDataFailed(e.getMessage());
                        } else {
                            listener.onNetError();
                        }
                    }
                    @Override
                    public void onNext(ResponseBase response) {
                        // onDataSucess receives the server's ResponseBase unchanged; nothing in
                        // this class stores the address.
                        if (response.result.equals("1")) {
                            listener.onDataSucess(response);
                        } else {
                            listener.onDataFailed(response.msg);
                        }
                    }
                });
    }



    /**
     * Asks the server to send an SMS code to the given country code and mobile number, passing
     * authCode alongside. type is an int passed through with no range check here.
     */
    public static void sendUserMobileSMSCode(final Context context, int type, String authCode,
                                             String countryPhoneCode, String userMobile,
                                             final onDataResponseListener<ResponseBase> listener) {
        if (listener == null || context == null) {
            return;
        }
        listener.onBegin();

        String url = new UrlsUtil().getSendtUserMobileCodelUrl();
        // type goes to addParams as an int, while every other value here is a string.
        UrlBuild urlBuild = new UrlBuild()
                .addBaseUrl(url)
                .addParams("authCode", authCode)
                .addParams("userMobile", userMobile)
                .addParams("countryPhoneCode", countryPhoneCode)
                .addParams("type", type)
                .addToken(Account.getInstance().mToken);

        Map<String, String> params = new HashMap<>();

        String sParams = urlBuild.getParamString();
        if (!TextUtils.isEmpty(sParams)) {
            params.put("p", sParams);
        }

        String token = urlBuild.getToken();
        // Only the presence of a token is logged; the number and authCode are not.
        LogHelper.d("modifyUserName", "mToken set = " + !TextUtils.isEmpty(token));
        if (!TextUtils.isEmpty(token)) {
            params.put("token", token);
        }

        HttpRetrofitManager.getInstance().getRetrofitService().post(url, params)
                .map(new Func1<Object, ResponseBase>() {
                    @Override
                    public ResponseBase call(Object o) {
                        String body = String.valueOf(o);

                        try {
                            // Decoding and the null check match the other requests, so an
                            // unparseable reply reaches onError.
                            ResponseBase response = JsonUtil.fromJson(DES.decrypt(body), ResponseBase.class);
                            if (response == null) {
                                Exceptions.propagate(new Throwable("Res is null"));
                                return null;
                            }
                            return response;
                        } catch (Exception e) {
                            Exceptions.propagate(e);
                            return null;
                        }
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<ResponseBase>() {
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                        // A failed send on a connected device reports the exception text, not a
                        // server msg.
                        if (HttpStatusManager.checkNetWorkConnect(context)) {
                            e.printStackTrace();
                            listener.onDataFailed(e.getMessage());
                        } else {
                            listener.onNetError();
                        }
                    }
                    @Override
                    public void onNext(ResponseBase response) {
                        // Success means only that the server answered with result "1"; the
                        // listener gets the plain ResponseBase, and nothing in this class stores
                        // it.
                        if (response.result.equals("1")) {
                            listener.onDataSucess(response);
                        } else {
                            listener.onDataFailed(response.msg);
                        }
                    }
                });
    }
    /**
     * Requests a code using only the session token, with no parameters of its own. The reply is
     * parsed as ResponseUserCode, so besides getUserInfo it is the only request here with its own
     * response type.
     */
    public static void sendUserTokeCode(final Context context,
                                    final onDataResponseListener<ResponseUserCode> listener) {
        if (listener == null || context == null) {
            return;
        }
        listener.onBegin();

        String url = new UrlsUtil().getModifytUserAuthCodelUrl();
        UrlBuild urlBuild = new UrlBuild()
                .addBaseUrl(url)
                .addToken(Account.getInstance().mToken);

        Map<String, String> params = new HashMap<>();

        // With no addParams call, "p" holds whatever UrlBuild yields from the base URL and token
        // alone, and it is dropped when that is empty.
        String sParams = urlBuild.getParamString();
        if (!TextUtils.isEmpty(sParams)) {
            params.put("p", sParams);
        }

        String token = urlBuild.getToken();
        LogHelper.d("modifyUserName", "mToken set = " + !TextUtils.isEmpty(token));
        if (!TextUtils.isEmpty(token)) {
            params.put("token", token);
        }

        HttpRetrofitManager.getInstance().getRetrofitService().post(url, params)
                .map(new Func1<Object, ResponseUserCode>() {
                    @Override
                    public ResponseUserCode call(Object o) {
                        String body = String.valueOf(o);

                        try {
                            // Parsed into ResponseUserCode; a null result or a decrypt or parse
                            // exception goes to onError through Exceptions.propagate.
                            ResponseUserCode response = JsonUtil.fromJson(DES.decrypt(body), ResponseUserCode.class);
                            if (response == null) {
                                Exceptions.propagate(new Throwable("Res is null"));
                                return null;
                            }
                            return response;
                        } catch (Exception e) {
                            Exceptions.propagate(e);
                            return null;
                        }
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<ResponseUserCode>() {
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                        // Connectivity decides between onDataFailed with the message and
                        // onNetError, as in every method above.
                        if (HttpStatusManager.checkNetWorkConnect(context)) {
                            e.printStackTrace();
                            listener.onDataFailed(e.getMessage());
                        } else {
                            listener.onNetError();
                        }
                    }
                    @Override
                    public void onNext(ResponseUserCode response) {
                        // On "1" the whole ResponseUserCode is handed over, so any fields beyond
                        // result and msg reach the caller untouched.
                        if (response.result.equals("1")) {
                            listener.onDataSucess(response);
                        } else {
                            listener.onDataFailed(response.msg);
                        }
                    }
                });
    }


}
