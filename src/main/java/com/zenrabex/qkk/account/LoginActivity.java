/*
 * Login screen with two modes that the user switches between: mobile number plus SMS code (sent as
 * "phoneLogin") and email plus password ("login"). There is also WeChat sign-in through the Umeng
 * share API ("sso"), which first downloads the avatar and uploads it to OSS. Every path ends in
 * login(), which calls ModelLogin, fills and stores the Account singleton, and posts
 * EventLoginSuccess. This activity registered for that event in onCreate, receives it and closes.
 * The country code comes back from CountryCodeActivity. The last mobile number, country code and
 * email are kept in preferences and prefilled. After each sent SMS, a 60-second countdown driven
 * by mHandler and mTimeTask keeps the send button disabled.
 */
package com.zenrabex.qkk.account;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.sdk.android.oss.ClientException;
import com.alibaba.sdk.android.oss.ServiceException;
import com.alibaba.sdk.android.oss.callback.OSSCompletedCallback;
import com.alibaba.sdk.android.oss.model.PutObjectRequest;
import com.alibaba.sdk.android.oss.model.PutObjectResult;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.FutureTarget;
import com.bumptech.glide.request.target.Target;
import com.zenrabex.qkk.App;
import com.zenrabex.qkk.R;
import com.zenrabex.qkk.aliyunoss.OssManager;
import com.zenrabex.qkk.base.ActivityBase;
import com.zenrabex.qkk.bean.resonse.ResponseBase;
import com.zenrabex.qkk.bean.resonse.ResponseLogin;
import com.zenrabex.qkk.biz.event.EventLoginSuccess;
import com.zenrabex.qkk.http.onDataResponseListener;
import com.zenrabex.qkk.userinfoedit.ModelEditUserInfo;
import com.zenrabex.qkk.util.LogHelper;
import com.zenrabex.qkk.util.PreferencesUtils;
import com.zenrabex.qkk.util.StatusBarUtil;
import com.zenrabex.qkk.util.ToastManager;
import com.zenrabex.qkk.webview.ActivityWebview;
import com.umeng.message.PushAgent;
import com.umeng.message.UTrack;
import com.umeng.socialize.UMAuthListener;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.bean.SHARE_MEDIA;

import java.io.File;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class LoginActivity extends ActivityBase {

    /**
     * Countdown length in seconds; mTimeTask ticks once every 1000 ms.
     */
    private final int GET_SMS_CODE_INTERVAL = 60;
    private EditText etxtMobile, etxtVerifyCode, etxtEmail, etxtPwd;
    private LinearLayout linMobile, linEmail;
    private View imgClearMobile, imgClearEmail;
    private ImageView imgShowPwd;
    private TextView txtGetVerifyCode, txtLoginType, txtForgetPwd, txtCountryCode;
    private Button btnLogin;
    private View viewWechat;
    /**
     * Seconds left before another SMS may be requested; reset to GET_SMS_CODE_INTERVAL on each
     * successful send.
     */
    private int verifycodeLimitTime = GET_SMS_CODE_INTERVAL;
    private boolean isVisiblePwd = false;
    private CheckBox cbAgreeProtocol;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login2);

        StatusBarUtil.setStatusBarTransparnet(this);
        // Registered before any login can finish, so onEvent receives EventLoginSuccess;
        // unregistered in onDestroy.
        EventBus.getDefault().register(this);
        initView();
    }

    private void initView() {
        etxtMobile = findViewById(R.id.etxt_mobile);
        etxtVerifyCode = findViewById(R.id.etxt_verify_code);
        etxtEmail = findViewById(R.id.etxt_email);
        etxtPwd = findViewById(R.id.etxt_pwd);
        txtGetVerifyCode = findViewById(R.id.txt_get_verify_code);
        linMobile = findViewById(R.id.lin_mobile);
        linEmail = findViewById(R.id.lin_email);
        btnLogin = findViewById(R.id.btn_login);
        txtLoginType = findViewById(R.id.txt_switch_login_type);
        txtForgetPwd = findViewById(R.id.txt_forget_pwd);
        viewWechat = findViewById(R.id.iv_wechat);
        imgClearMobile = findViewById(R.id.img_clear_mobile);
        imgClearEmail = findViewById(R.id.img_clear_email);
        imgShowPwd = findViewById(R.id.img_show_pwd);
        txtCountryCode = findViewById(R.id.txt_country_code);
        cbAgreeProtocol = findViewById(R.id.cbAgreeProtocol);

        // The stored country value includes the plus sign, because it is saved from this label's
        // text; "+86" is used when nothing is stored.
        txtCountryCode.setText(PreferencesUtils.getString(this, "account_mobile_country", "+86"));
        etxtMobile.setText(PreferencesUtils.getString(this, "account_mobile", ""));
        etxtEmail.setText(PreferencesUtils.getString(this, "account_email", ""));

        setListener();
    }

    private void setListener() {
        findViewById(R.id.img_back).setOnClickListener(view -> onBackPressed());

        // Each watcher shows its clear icon only while its field has text.
        etxtMobile.addTextChangedListener(new MyTextWatcher(etxtMobile, imgClearMobile));
        etxtEmail.addTextChangedListener(new MyTextWatcher(etxtEmail, imgClearEmail));
        imgClearMobile.setOnClickListener(v -> {
            etxtMobile.setText("");
        });
        imgClearEmail.setOnClickListener(v -> {
            etxtEmail.setText("");
        });
        imgShowPwd.setOnClickListener(v -> {
            isVisiblePwd = !isVisiblePwd;
            if (isVisiblePwd) {
                imgShowPwd.setImageResource(R.mipmap.icon_pwd_show);
                // Changing the input type switches between shown and masked password text, and
                // isVisiblePwd records which one is active.
                etxtPwd.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
            } else {
                imgShowPwd.setImageResource(R.mipmap.icon_pwd_hidden);
                etxtPwd.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
            }
        });
        txtGetVerifyCode.setOnClickListener(v -> {
            // Only checks that the mobile field is not empty; the agreement checkbox is not needed
            // to request a code.
            if (checkMobile()) {
                getVerifyCode();
            }
        });
        txtLoginType.setOnClickListener(v -> {
            // The current mode comes from linMobile's visibility rather than a separate flag. The
            // login button handler reads the same visibility to choose a path, so the two must
            // stay in step.
            if (linMobile.getVisibility() == View.VISIBLE) {
                linMobile.setVisibility(View.GONE);
                linEmail.setVisibility(View.VISIBLE);
                txtLoginType.setText(R.string.login_by_mobile);
                txtForgetPwd.setVisibility(View.VISIBLE);
                btnLogin.setText(R.string.login);
            } else {
                linMobile.setVisibility(View.VISIBLE);
                linEmail.setVisibility(View.GONE);
                txtLoginType.setText(R.string.login_by_mail);
                txtForgetPwd.setVisibility(View.GONE);
                btnLogin.setText(R.string.quick_login);
            }
        });
        txtForgetPwd.setOnClickListener(view -> {
            // The launch is posted to App.sMainHanlder, so it runs after the current click has
            // been handled.
            App.sMainHanlder.post(() -> {
                startActivityAnim(new Intent(this, ActivityForgetPswd.class));
            });
        });
        viewWechat.setOnClickListener(view -> {
            loginByWechat();
        });

        findViewById(R.id.txt_service_protocol).setOnClickListener(view -> {
            startActivityAnim(new Intent(LoginActivity.this, ProtocolActivity.class));
        });
        findViewById(R.id.txt_privacy).setOnClickListener(view -> {
            Intent intent = new Intent(this, ActivityWebview.class);
            intent.putExtra("url", "http://www.app.example/page/privacy.html");
            startActivity(intent);
        });
        btnLogin.setOnClickListener(v -> {
            if (linMobile.getVisibility() == View.VISIBLE) {
                if (checkMobileLogin()) {
                    // The number and country code are saved before the request, so they are
                    // prefilled next time even if login fails.
                    PreferencesUtils.putString(LoginActivity.this, "account_mobile", etxtMobile.getText().toString());
                    PreferencesUtils.putString(LoginActivity.this, "account_mobile_country", txtCountryCode.getText().toString());

                    // The SMS code goes in the pwd slot, and the country code is sent without the
                    // plus sign; for example, "+86" becomes "86".
                    login(etxtMobile.getText().toString(),
                            etxtVerifyCode.getText().toString(),
                            "phoneLogin",
                            null,
                            null,
                            txtCountryCode.getText().toString().replace("+", "")
                    );
                }
            } else {
                if (checkEmail()) {
                    PreferencesUtils.putString(LoginActivity.this, "account_email", etxtEmail.getText().toString());
                    // Email login sends the password and no country code; nickname and head path
                    // are null for both of these modes.
                    login(
                            etxtEmail.getText().toString(),
                            etxtPwd.getText().toString(),
                            "login",
                            null,
                            null,
                            null
                    );
                }
            }
        });

        txtCountryCode.setOnClickListener(view -> {
            // The picked code arrives in onActivityResult under CountryCodeActivity.ACTIVITY_CODE.
            startActivityAnim(new Intent(this, CountryCodeActivity.class), CountryCodeActivity.ACTIVITY_CODE);
        });
    }

    /**
     * 获取验证码
     */
    private void getVerifyCode() {
        // The country code is sent without the plus sign, the same as for mobile login.
        ModelEditUserInfo.sendUserMobileSMSCode(this, 2, "",
                txtCountryCode.getText().toString().replace("+", ""),
                etxtMobile.getText().toString(), new onDataResponseListener<ResponseBase>() {

                    @Override
                    public void onBegin() {
                        showLoadingLayout();
                    }

                    @Override
                    public void onDataSucess(ResponseBase data) {
                        dismissAllPromptLayout();
                        ToastManager.showCenter(LoginActivity.this, "验证码已发送");
                        verifycodeLimitTime = GET_SMS_CODE_INTERVAL;
                        // The countdown starts only after the server confirms the send. The first
                        // tick, one second later, shows 59, and mTimeTask keeps reposting itself.
                        mHandler.postDelayed(mTimeTask, 1000);
                        // The button stays disabled until mTimeTask counts down to zero.
                        txtGetVerifyCode.setEnabled(false);
                    }

                    @Override
                    public void onDataEmpty() {
                        // On empty data, failure or network error, only the loading layout is
                        // hidden; the button stays enabled, so the user can try again.
                        dismissAllPromptLayout();
                    }

                    @Override
                    public void onDataFailed(String msg) {
                        dismissAllPromptLayout();
                    }

                    @Override
                    public void onNetError() {
                        dismissAllPromptLayout();
                    }
                });
    }

    private boolean checkEmail() {
        // Checks run in order and stop at the first failure, showing only that message: email,
        // then password, then the agreement checkbox.
        if (TextUtils.isEmpty(etxtEmail.getText())) {
            showToast("请输入邮箱");
            return false;
        } else if (TextUtils.isEmpty(etxtPwd.getText())) {
            showToast("请输入密码");
            return false;
        } else if (!cbAgreeProtocol.isChecked()) {
            showToast("请勾选同意下方隐私条款");
            return false;
        }
        return true;
    }

    private boolean checkMobileLogin() {
        // The mobile number is checked first, then the SMS code, then the agreement checkbox.
        if (!checkMobile())
            return false;

        if (TextUtils.isEmpty(etxtVerifyCode.getText())) {
            showToast("请输入验证码");
            return false;
        } else if (!cbAgreeProtocol.isChecked()) {
            showToast("请勾选同意下方隐私条款");
            return false;
        }
        return true;

    }

    private boolean checkMobile() {
        boolean res = true;
        // Only an empty field is rejected; the number's format is not checked.
        if (TextUtils.isEmpty(etxtMobile.getText())) {
            showToast("请输入手机号");
            res = false;
        }
        return res;
    }

    /**
     * 微信登录
     */
    private void loginByWechat() {
        UMShareAPI umShareAPI = UMShareAPI.get(this);
        // getPlatformInfo authorises with the WEIXIN platform and fetches its profile. The loading
        // layout shown in onStart stays up until the whole sign-in either finishes or fails.
        umShareAPI.getPlatformInfo(this, SHARE_MEDIA.WEIXIN, new UMAuthListener() {
            @Override
            public void onStart(SHARE_MEDIA share_media) {
                LogHelper.d("devlog", "getPlatformInfo start");
                showLoadingLayout();
            }

            @Override
            public void onComplete(SHARE_MEDIA share_media, int action, Map<String, String> map) {
                LogHelper.d("devlog", "getPlatformInfo onComplete");

                String headUrl = map.get("iconurl");  // 用户头像
                String userName = map.get("name");  //用户昵称

                String uid = map.get("uid"); //账号唯一标识
                String openId = map.get("openid"); //常用的接入方式
                String unionid = map.get("unionid"); //用于调用unionapi接口的标识

                // Only the uid, unionid, nickname and avatar URL are carried forward to the upload
                // and the server login.
                uploadHeadPhoto(headUrl, userName, uid, unionid);
            }

            @Override
            public void onError(SHARE_MEDIA share_media, int action, Throwable throwable) {
                LogHelper.d("devlog", "getPlatformInfo onError throwable = " + throwable.getMessage());
                dismissAllPromptLayout();
            }

            @Override
            public void onCancel(SHARE_MEDIA share_media, int action) {
                LogHelper.d("devlog", "getPlatformInfo onCancel");
                dismissAllPromptLayout();
            }
        });
    }

    private void uploadHeadPhoto(String headUrl, String userName, String uid, String unionid) {
        // Runs on a new thread because FutureTarget.get blocks until Glide has downloaded the
        // image at its original size.
        new Thread(() -> {
            //下载微信头像原图，上传到阿里云
            try {
                FutureTarget<File> future = Glide.with(this)
                        .load(headUrl)
                        .downloadOnly(Target.SIZE_ORIGINAL, Target.SIZE_ORIGINAL);
                File imageFile = future.get();
                // The object key is grouped by uid and made unique with the current millisecond
                // time; for uid "abc" it becomes qkk/head/abc/<millis>.jpg. The same key is sent
                // to the server as headPath.
                final String ossFileName = "qkk/head/" + uid + "/" + System.currentTimeMillis() + ".jpg";
                OssManager.getInstance().ossUpload(imageFile.getAbsolutePath(), ossFileName, false, new OSSCompletedCallback<PutObjectRequest, PutObjectResult>() {
                    @Override
                    public void onSuccess(PutObjectRequest request, PutObjectResult result) {
                        LogHelper.d("devlog", "getPlatformInfo ossUpload success");
                        // The OSS callback does not run on the main thread, so login is posted to
                        // the main handler because it updates views.
                        App.sMainHanlder.post(() -> {
                            // For "sso", the uid takes the account-name slot and the unionid takes
                            // the password slot.
                            login(
                                    uid,
                                    unionid,
                                    "sso",
                                    userName,
                                    ossFileName,
                                    null
                            );
                        });
                    }

                    @Override
                    public void onFailure(PutObjectRequest request, ClientException clientException, ServiceException serviceException) {
                        if (clientException != null) {
                            clientException.printStackTrace();
                        }
                        if (serviceException != null) {
                            LogHelper.e("modifyUserHead ErrorCode", "ErrorCode " + serviceException.getErrorCode());
                            LogHelper.e("modifyUserHead RequestId", "RequestId " + serviceException.getRequestId());
                            LogHelper.e("modifyUserHead HostId", "HostId " + serviceException.getHostId());
                            LogHelper.e("modifyUserHead RawMessage", "RawMessage " + serviceException.getRawMessage());
                        }
                        // An upload failure shows the network error message and no login is
                        // attempted.
                        App.sMainHanlder.post(() -> { dismissAllPromptLayout(); showToast("网络连接失败"); });
                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
                App.sMainHanlder.post(() -> { dismissAllPromptLayout(); showToast("网络连接失败"); });
            }
        }).start();
    }

    /**
     * Shared end point for all three login modes. The accountName passed here is what gets stored
     * as Account.mAccountName.
     */
    private void login(String accountName, String pwd, String loginType, String nickName, String headPath, String countryCode) {
        ModelLogin model = new ModelLogin();
        onDataResponseListener<ResponseLogin> listener = new onDataResponseListener<ResponseLogin>() {
            @Override
            public void onBegin() {
                showLoadingLayout();
            }

            @Override
            public void onDataSucess(ResponseLogin response) {
                Account account = Account.getInstance();

                // Binds the push alias to the UID with type "uid"; the result is only logged and
                // does not hold up the login.
                PushAgent.getInstance(LoginActivity.this).setAlias(response.UID, "uid", new UTrack.ICallBack() {
                    @Override
                    public void onMessage(boolean isSuccess, String message) {
                        Log.d("LoginActivity", "addAlias result=" + isSuccess + "; msg=" + message);
                    }
                });

                account.mToken = response.token;
                Log.d("LoginActivity", "uid=" + response.UID);

                // A head URL that does not start with "http" is treated as a relative path and
                // prefixed with the CDN base.
                if (response.headUrl.startsWith("http")) {
                    account.mHeadUrl = response.headUrl;
                } else {
                    account.mHeadUrl = "https://bscdn.example/" + response.headUrl;
                }

                account.mNickName = response.userName;
                account.mUID = response.UID;
                account.mAccountName = accountName;
                // The sex value is turned into a string by concatenating it with an empty string.
                account.mUserSex = response.userSex + "";
                account.mUserEmail = response.userEmail;
                account.mUserBindMobile = response.userMobile;
                account.countryCode = response.countryPhoneCode;
                account.signature = response.userSign;

                // The account is stored before the event is posted, so subscribers read the
                // updated data.
                account.storeAll(LoginActivity.this);
                LogHelper.d("login", account.toString());

                // The loading layout is not dismissed here; onEvent dismisses it when this event
                // arrives.
                EventBus.getDefault().post(new EventLoginSuccess());
            }

            @Override
            public void onDataEmpty() {
                dismissAllPromptLayout();
                // Shows the literal text "onDataEmpty" as the message.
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
        };

        model.login(this, accountName, pwd, loginType, nickName, headPath, countryCode, listener);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results are forwarded to UMShareAPI so the platform authorisation started in
        // loginByWechat can report back.
        UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
        if (requestCode == CountryCodeActivity.ACTIVITY_CODE) {
            if (resultCode == RESULT_OK) {
                // The code comes back without a plus sign, so it is prefixed again;
                // CountryCodeActivity returns only with RESULT_OK after a tap.
                txtCountryCode.setText("+" + data.getStringExtra("country_code"));
            }
        }
    }

    /**
     * Fires for any EventLoginSuccess posted on the default bus, including those from this
     * screen's own login, and closes the screen.
     */
    @Subscribe
    public void onEvent(EventLoginSuccess eventLoginSuccess) {
        dismissAllPromptLayout();
        onBackPressed();
    }

    /**
     * Created in a field initializer, so it is bound to the thread that builds the activity, and
     * mTimeTask runs there.
     */
    private Handler mHandler = new Handler();
    private Runnable mTimeTask = new Runnable() {
        @Override
        public void run() {
            // The counter is decremented before it is checked: starting from 60, the first tick
            // shows 59, and the 60th tick reaches 0, restores the label and re-enables the button.
            verifycodeLimitTime--;
            if (verifycodeLimitTime > 0) {
                txtGetVerifyCode.setText(verifycodeLimitTime + "秒后重新获取");
                mHandler.postDelayed(this, 1000);
            } else {
                txtGetVerifyCode.setText("获取验证码");
                txtGetVerifyCode.setEnabled(true);
            }
        }
    };

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Removes any pending tick so the countdown does not touch views after the activity is
        // destroyed.
        mHandler.removeCallbacks(mTimeTask);
        EventBus.getDefault().unregister(this);
    }

    /**
     * Keeps a clear icon in step with its field. INVISIBLE rather than GONE is used, so the row
     * layout does not shift.
     */
    private class MyTextWatcher implements TextWatcher {

        private EditText etxt;
        private View viewClear;

        public MyTextWatcher(EditText etxt, View viewClear) {
            this.etxt = etxt;
            this.viewClear = viewClear;
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable editable) {
            if (TextUtils.isEmpty(etxt.getText())) {
                viewClear.setVisibility(View.INVISIBLE);
            } else {
                viewClear.setVisibility(View.VISIBLE);
            }
        }
    }
}
