/*
 * Login screen offering account-and-password login and WeChat login, both ending in
 * ModelLogin.login with the mode "login" or "sso". On success, each path copies the response into
 * the Account singleton, persists it with storeAll and posts EventLoginSuccess. This activity
 * subscribes to that event itself, so its handler is what hides the loading layout and closes the
 * screen. The WeChat path gets the profile through the share SDK, downloads the avatar on a worker
 * thread and uploads it to OSS under a per-user key. Only after that upload does it log in, with
 * the object key standing in for the avatar URL.
 */
package com.zenrabex.qkk.account;

import android.content.Intent;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.alibaba.sdk.android.oss.ClientException;
import com.alibaba.sdk.android.oss.ServiceException;
import com.alibaba.sdk.android.oss.callback.OSSCompletedCallback;
import com.alibaba.sdk.android.oss.model.PutObjectRequest;
import com.alibaba.sdk.android.oss.model.PutObjectResult;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.Target;
import com.zenrabex.qkk.App;
import com.zenrabex.qkk.R;
import com.zenrabex.qkk.aliyunoss.OssManager;
import com.zenrabex.qkk.base.ActivityBase;
import com.zenrabex.qkk.bean.resonse.ResponseLogin;
import com.zenrabex.qkk.biz.event.EventLoginSuccess;
import com.zenrabex.qkk.http.onDataResponseListener;
import com.zenrabex.qkk.util.CommonUtil;
import com.zenrabex.qkk.util.LogHelper;
import com.zenrabex.qkk.util.StatusBarUtil;
import com.umeng.socialize.UMAuthListener;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.bean.SHARE_MEDIA;

import java.io.File;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class ActivityLogin extends ActivityBase implements View.OnClickListener {
    private EditText mEtAccount;
    private EditText mEtPswd;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        StatusBarUtil.setStatusBarTransparnet(this);
        // Registered before any login can start, so the EventLoginSuccess posted on success always
        // reaches onEvent. onDestroy does the matching unregister.
        EventBus.getDefault().register(this);
        initView();
    }

    private void initView() {
        View v = findViewById(R.id.layout_loading);
        v.setOnClickListener(this);
        // The loading layout gets this activity as its click listener, but onClick has no case for
        // its id, so taps on it fall through to default and do nothing.
        setPromptLayout(v, null, null, null);
        findViewById(R.id.back).setOnClickListener(this);
        findViewById(R.id.tv_login).setOnClickListener(this);
        findViewById(R.id.tv_forgetpswd).setOnClickListener(this);
        findViewById(R.id.tv_regist).setOnClickListener(this);
        findViewById(R.id.iv_wechat).setOnClickListener(this);
        mEtAccount = findViewById(R.id.et_account);
        mEtPswd = findViewById(R.id.et_pswd);

        // Prefills the account field from the name saved by the last login attempt and puts the
        // cursor at its end.
        String oldAccount = PreferenceManager.getDefaultSharedPreferences(this).getString("oldaccount", "");
        if (!TextUtils.isEmpty(oldAccount)) {
            mEtAccount.setText(oldAccount);
            mEtAccount.setSelection(oldAccount.length());
        }
    }

    @Override
    public void onClick(View v) {
        // Taps for which CommonUtil.isQuickClick returns true are dropped before any branch runs,
        // including back.
        if (CommonUtil.isQuickClick()) {
            return;
        }
        switch (v.getId()) {
            case R.id.back: {
                onBackPressed();
            }
            break;
            case R.id.tv_login: {
                final String accountName = mEtAccount.getText().toString();
                if (TextUtils.isEmpty(accountName)) {
                    showToast("账号不能为空");
                    return;
                }
                // The account name is saved before the password is checked, so it is remembered
                // even when the attempt stops at the empty-password toast.
                PreferenceManager.getDefaultSharedPreferences(this).edit().putString("oldaccount", accountName).apply();
                String pswd = mEtPswd.getText().toString();
                if (TextUtils.isEmpty(pswd)) {
                    showToast("密码不能为空");
                    return;
                }
                // The three null arguments are the nickname, avatar and trailing parameter that
                // only the "sso" call in loginByThirdPary fills.
                new ModelLogin().login(this, accountName, pswd, "login", null, null, null, new onDataResponseListener<ResponseLogin>() {
                    @Override
                    public void onBegin() {
                        showLoadingLayout();
                    }

                    @Override
                    public void onDataSucess(ResponseLogin data) {
                        Account account = Account.getInstance();
                        account.mToken = data.token;
                        // A relative avatar path gets a fixed host prefix, and a value that
                        // already starts with "http" is kept as-is. For example,
                        // "qkk/head/7/1.jpg" becomes that host followed by qkk/head/7/1.jpg.
                        if (data.headUrl.startsWith("http")) {
                            account.mHeadUrl = data.headUrl;
                        } else {
                            account.mHeadUrl = "https://media-cdn.example/" + data.headUrl;
                        }
                        account.mNickName = data.userName;
                        account.mUID = data.UID;
                        account.mAccountName = accountName;
                        // Concatenating with "" turns userSex into the string form that Account
                        // stores.
                        account.mUserSex = data.userSex + "";
                        account.mUserEmail = data.userEmail;
                        account.mUserBindMobile = data.userMobile;
                        account.storeAll(ActivityLogin.this);
                        // Account.toString hides a non-empty token, so the log line carries no
                        // token.
                        LogHelper.d("login", account.toString());
                        EventBus.getDefault().post(new EventLoginSuccess());
                    }

                    @Override
                    public void onDataEmpty() {
                        dismissAllPromptLayout();
                        showToast("onDataEmpty");
                    }

                    @Override
                    public void onDataFailed(String msg) {
                        dismissAllPromptLayout();
                        showToast(msg);
                    }

                    @Override
                    public void onNetError() {
                        dismissAllPromptLayout();
                        showToast("网络连接失败");
                    }
                });
            }
            break;
            case R.id.tv_forgetpswd: {
                // Both navigation branches post their start through App.sMainHanlder instead of
                // starting the activity inside the click callback. The slide animation follows
                // startActivity so that it applies to that transition.
                App.sMainHanlder.post(new Runnable() {
                    @Override
                    public void run() {
                        Intent intent = new Intent(ActivityLogin.this, ActivityForgetPswd.class);
                        startActivity(intent);
                        overridePendingTransition(R.anim.activity_in_right2left,R.anim.activity_out_right2left);
                    }
                });
            }
            break;
            case R.id.tv_regist: {
                App.sMainHanlder.post(new Runnable() {
                    @Override
                    public void run() {
                        Intent intent = new Intent(ActivityLogin.this, ActivityRegist.class);
                        startActivity(intent);
                        overridePendingTransition(R.anim.activity_in_right2left,R.anim.activity_out_right2left);
                    }
                });
            }
            break;
            case R.id.iv_wechat: {
                getThirdPartInfo();
            }
            break;
            default:
                break;
        }
    }

    /**
     * Called from getThirdPartInfo once the avatar upload has succeeded. The platform uid is used
     * as the account name, the password is null, and headUrl is the OSS object key, not a full
     * URL.
     */
    public void loginByThirdPary(String uid, String nickname, String headUrl) {
        new ModelLogin().login(this, uid, null, "sso", nickname, headUrl, null, new onDataResponseListener<ResponseLogin>() {
            @Override
            public void onBegin() {
                showLoadingLayout();
            }

            @Override
            public void onDataSucess(ResponseLogin data) {
                LogHelper.d("devtag", "getPlatformInfo loginByThirdPary onDataSucess");
                Account account = Account.getInstance();
                account.mToken = data.token;
                if (data.headUrl.startsWith("http")) {
                    account.mHeadUrl = data.headUrl;
                 } else {
                    account.mHeadUrl = "https://media-cdn.example/" + data.headUrl;
                 }
                account.mNickName = data.userName;
                account.mUID = data.UID;
                account.mAccountName = uid;
                account.signature = data.userSign;
                account.storeAll(ActivityLogin.this);
                EventBus.getDefault().post(new EventLoginSuccess());
                LogHelper.d("login", account.toString());
            }

            @Override
            public void onDataEmpty() {
                dismissAllPromptLayout();
                showToast("onDataEmpty");
                LogHelper.d("devtag", "getPlatformInfo loginByThirdPary onDataEmpty");
            }

            @Override
            public void onDataFailed(String msg) {
                dismissAllPromptLayout();
                showToast(msg);
                LogHelper.d("devtag", "getPlatformInfo loginByThirdPary onDataFailed errmsg = " + msg);
            }

            @Override
            public void onNetError() {
                dismissAllPromptLayout();
                showToast("网络连接失败");
            }
        });
    }

    public void getThirdPartInfo() {
        // The auth result reaches this listener through the onActivityResult forwarding below.
        UMShareAPI.get(this).getPlatformInfo(ActivityLogin.this, SHARE_MEDIA.WEIXIN, new UMAuthListener() {
            @Override
            public void onStart(SHARE_MEDIA share_media) {
                LogHelper.d("devtag", "getPlatformInfo start");
                showLoadingLayout();
            }

            @Override
            public void onComplete(SHARE_MEDIA share_media, int action, Map<String, String> map) {
                // only the keys are logged, the values hold access tokens
                LogHelper.d("devtag", "getPlatformInfo onComplete keys = " + map.keySet());
                // The icon URL, name and uid are captured as finals for the worker thread and the
                // later main-thread login.
                final String iconurl = map.get("iconurl");
                final String name = map.get("name");
                final String uid = map.get("uid");
                // A separate thread is needed because Glide's get() blocks until the download
                // finishes and refuses to run on the main thread.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            // Target.SIZE_ORIGINAL for both sizes fetches the avatar unscaled.
                            File file = Glide.with(ActivityLogin.this)
                                    .load(iconurl)
                                    .downloadOnly(Target.SIZE_ORIGINAL, Target.SIZE_ORIGINAL)
                                    .get();
                            // The key combines the uid and the current milliseconds, for example
                            // "qkk/head/abc/1234.jpg", so each WeChat login uploads to a fresh
                            // object.
                            final String fileObject = "qkk/head/" + uid + "/" + System.currentTimeMillis() + ".jpg";
                            OssManager.getInstance().ossUpload(file.getAbsolutePath(), fileObject, false, new OSSCompletedCallback<PutObjectRequest, PutObjectResult>() {
                                @Override
                                public void onSuccess(PutObjectRequest putObjectRequest, PutObjectResult putObjectResult) {
                                    LogHelper.d("devtag", "getPlatformInfo ossUpload success");
                                    // The OSS callback arrives off the main thread, so the login
                                    // call, which shows UI, is posted back through
                                    // App.sMainHanlder.
                                    App.sMainHanlder.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            loginByThirdPary(uid, name, fileObject);
                                        }
                                    });
                                }

                                @Override
                                public void onFailure(PutObjectRequest putObjectRequest, ClientException clientException, ServiceException serviceException) {
                                    // Either exception may be null depending on whether the
                                    // failure was local or reported by the service, so each is
                                    // checked before it is used.
                                    if (clientException != null) {
                                        clientException.printStackTrace();
                                    }
                                    if (serviceException != null) {
                                        LogHelper.e("modifyUserHead ErrorCode", "ErrorCode " + serviceException.getErrorCode());
                                        LogHelper.e("modifyUserHead RequestId", "RequestId " + serviceException.getRequestId());
                                        LogHelper.e("modifyUserHead HostId", "HostId " + serviceException.getHostId());
                                        LogHelper.e("modifyUserHead RawMessage", "RawMessage " + serviceException.getRawMessage());
                                    }
                                    // UI updates are posted to App.sMainHanlder because this
                                    // callback runs off the main thread.
                                    App.sMainHanlder.post(() -> { dismissAllPromptLayout(); showToast("网络连接失败"); });
                                }
                            });
                        } catch (Exception e) {
                            e.printStackTrace();
                            App.sMainHanlder.post(() -> { dismissAllPromptLayout(); showToast("网络连接失败"); });
                        }
                    }
                }).start();
            }

            @Override
            public void onError(SHARE_MEDIA share_media, int action, Throwable throwable) {
                LogHelper.d("devtag", "getPlatformInfo onError throwable = " + throwable.getMessage());
                // Error and cancel only hide the loading layout; the error shows no toast and the
                // cancel stays silent.
                dismissAllPromptLayout();
            }

            @Override
            public void onCancel(SHARE_MEDIA share_media, int action) {
                LogHelper.d("devtag", "getPlatformInfo onCancel");
                dismissAllPromptLayout();
            }
        });
    }

    /**
     * Handles the event posted by either login path, and by the registration screen, with
     * EventBus's default delivery on the posting thread; it closes this screen.
     */
    @Subscribe
    public void onEvent(EventLoginSuccess eventLoginSuccess) {
        dismissAllPromptLayout();
        onBackPressed();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwards the result to the share SDK; without this, the WeChat auth flow never calls
        // back into getThirdPartInfo's listener.
        UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Set after super so that the left-to-right slide applies to the finish that super just
        // started.
        overridePendingTransition(R.anim.activity_in_left2right,R.anim.activity_out_left2right);
    }

    @Override
    protected void onDestroy() {
        // Unregisters before super.onDestroy so that no EventLoginSuccess is delivered to a
        // destroyed activity.
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }
}
