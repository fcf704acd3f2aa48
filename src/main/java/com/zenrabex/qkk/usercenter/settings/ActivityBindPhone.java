/*
 * Binds a phone number to the signed-in account in two server steps, guarded by a captcha image
 * drawn on the device. Sending a code first validates the input and starts a 90-second countdown
 * on the send button. It then asks the server for a token and uses that token to request an SMS
 * for the chosen country code and number; a failure in either step resets the button. Saving
 * validates everything again, submits the phone and SMS code, and on success stores the number in
 * Account and returns it to the caller under BIND_PHONE. The country code lives only in the label
 * text, which is set from Account or CountryCodeActivity and read back by removing the plus sign.
 */
package com.zenrabex.qkk.usercenter.settings;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenrabex.qkk.R;
import com.zenrabex.qkk.account.Account;
import com.zenrabex.qkk.account.CountryCodeActivity;
import com.zenrabex.qkk.base.ActivityBase;
import com.zenrabex.qkk.bean.resonse.ResponseBase;
import com.zenrabex.qkk.bean.resonse.ResponseUserCode;
import com.zenrabex.qkk.http.onDataResponseListener;
import com.zenrabex.qkk.userinfoedit.ModelEditUserInfo;
import com.zenrabex.qkk.util.CodeUtils;
import com.zenrabex.qkk.util.StatusBarUtil;
import com.zenrabex.qkk.util.TimerCountUtil;
import com.zenrabex.qkk.util.ToastManager;
import com.umeng.socialize.UMShareAPI;

/*
    绑定手机号码
 */


public class ActivityBindPhone extends ActivityBase implements View.OnClickListener {

    /**
     * Extra key used in both directions: a value passed in prefills the phone field, and on
     * success the bound number is returned under the same key.
     */
    public static final String BIND_PHONE = "acount_bind_phone";
    private EditText mEdtPhone;
    private EditText mEdtVerifiCode;
    private EditText mEdtSMSCode;

    /**
     * Number passed in by the caller; it is used only to prefill the phone field.
     */
    private String mBindPhone;

    /**
     * Countdown of 90 000 ms with 1000 ms ticks that controls the send button's label and whether
     * it can be clicked; it is cancelled in onDestroy.
     */
    private final TimerCount mTimerCount = new TimerCount(90 * 1000, 1000);
    private TextView mBtnSendSms;
    private TextView mTitle;
    private TextView mSubmitBtn;

    private Bitmap mCodeBitmap;
    private ImageView mVerCodeImg;
    /**
     * Upper-cased text of the current captcha image. Both send and save compare the upper-cased
     * user input against it, so the match ignores case.
     */
    private String mImgCodeValue;
    private TextView txtCountryCode;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bind_phone);
        StatusBarUtil.setStatusBarBgColor(this, R.color.action_bar_fans);
        StatusBarUtil.setStatusBarTxtColorDark(this, true);

        mBindPhone = getIntent().getStringExtra(BIND_PHONE);

        // initView must run before viewCreated, because viewCreated uses mVerCodeImg, which
        // initView binds.
        initView();
        viewCreated();
    }


    private void viewCreated() {
        // Draws a new captcha bitmap and then reads that drawing's code from the same CodeUtils
        // instance, so the read has to come after createBitmap for the value to match the image
        // shown.
        mCodeBitmap = CodeUtils.getInstance().createBitmap();
        mImgCodeValue = CodeUtils.getInstance().getCode().toUpperCase();
        mVerCodeImg.setImageBitmap(mCodeBitmap);
        // Tapping the image replaces both the picture and the expected value, so a code typed for
        // the old image no longer matches.
        mVerCodeImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mCodeBitmap = CodeUtils.getInstance().createBitmap();
                mImgCodeValue = CodeUtils.getInstance().getCode().toUpperCase();
                mVerCodeImg.setImageBitmap(mCodeBitmap);
            }
        });
    }

    private void initView() {
        mTitle = findViewById(R.id.title);
        mSubmitBtn = findViewById(R.id.save);
        txtCountryCode = findViewById(R.id.txt_country_code);
        mEdtPhone = findViewById(R.id.phone);
        mEdtVerifiCode = findViewById(R.id.verifi_code);
        mEdtSMSCode = findViewById(R.id.sms_code);
        mBtnSendSms = findViewById(R.id.send_sms_code);
        mVerCodeImg = findViewById(R.id.img_ver_code);

        // When Account has no country code, the label keeps its layout text; otherwise it shows a
        // value such as "+86".
        if (!TextUtils.isEmpty(Account.getInstance().countryCode)) {
            txtCountryCode.setText("+" + Account.getInstance().countryCode);
        }

        mTitle.setText("手机号");
        mSubmitBtn.setText("完成");
        mSubmitBtn.setVisibility(View.VISIBLE);

        findViewById(R.id.back).setOnClickListener(this);
        mSubmitBtn.setOnClickListener(this);
        mBtnSendSms.setOnClickListener(this);
        txtCountryCode.setOnClickListener(this);
        if (!TextUtils.isEmpty(mBindPhone)) {
            mEdtPhone.setText(mBindPhone);
        }

    }

    @Override
    protected void onResume() {
        super.onResume();

    }

    @Override
    protected void onDestroy() {
        // Stops the countdown so its callbacks no longer update the button once the screen is
        // destroyed.
        if (mTimerCount != null) {
            mTimerCount.cancel();
        }
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Called after super so the left-to-right slide replaces the default exit animation; the
        // success path in saveAction also leaves through here.
        overridePendingTransition(R.anim.activity_in_left2right, R.anim.activity_out_left2right);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back:
                onBackPressed();
                break;
            case R.id.save:
                saveAction();
                break;
            case R.id.send_sms_code:
                sendCode();
                break;
            case R.id.txt_country_code:
                Intent selectIntent = new Intent(this, CountryCodeActivity.class);
                // The result comes back in onActivityResult under the same request code.
                startActivityAnim(selectIntent, CountryCodeActivity.ACTIVITY_CODE);
                break;
        }
    }

    /**
     * Checks, in order, that the phone is present, the captcha is present, the captcha matches and
     * the phone format is valid. The first failure shows a toast and returns before any network
     * call or timer start.
     */
    private void sendCode() {

        String phoneNum = mEdtPhone.getText().toString().trim();
        String imgCode = mEdtVerifiCode.getText().toString().toUpperCase().trim();

        if (TextUtils.isEmpty(phoneNum)) {
            ToastManager.showCenter(this, "手机号不能为空！");
            return;
        }


        if (TextUtils.isEmpty(imgCode)) {
            ToastManager.showCenter(this, "图像验证码不能为空！");
            return;
        }

        if (!imgCode.equals(mImgCodeValue)) {
            ToastManager.showCenter(this, "图形二维码错误");
            return;
        }

        // The format check applies only when the country code is 86; see checkPhoneNum.
        if ((phoneNum.length() < 1) || !checkPhoneNum(phoneNum)) {
            ToastManager.showCenter(this, "请检查手机号格式！");
            return;
        }

        requestSMSCode();
        // The countdown starts as soon as the request is issued, before any server reply; a failed
        // request stops it again.
        mTimerCount.start();

    }

    /**
     * First step of sending: fetches an authCode from the server and, if it is non-empty, passes
     * it with the phone number to sendSmsCode. Here the phone is read from the field again without
     * trimming.
     */
    private void requestSMSCode() {
        final String phone = mEdtPhone.getText().toString();
        ModelEditUserInfo.sendUserTokeCode(this, new onDataResponseListener<ResponseUserCode>() {
            @Override
            public void onDataSucess(ResponseUserCode bean) {

                if (!TextUtils.isEmpty(bean.authCode)) {
                    sendSmsCode(bean.authCode, phone);
                }
            }

            @Override
            public void onBegin() {

            }

            @Override
            public void onDataEmpty() {

            }

            @Override
            public void onDataFailed(String error) {
                // Cancelling alone would leave the button disabled with its last tick label, so
                // onFinish is called directly to make it clickable again with the resend text.
                mTimerCount.cancel();
                mTimerCount.onFinish();
                ToastManager.showCenter(ActivityBindPhone.this, error);
            }

            @Override
            public void onNetError() {
                // A network error goes through the same reset path with a fixed message.
                onDataFailed("网络连接失败");
            }
        });
    }


    /**
     * Second step: asks the server to send a code to the phone under the current country code,
     * using the token from requestSMSCode. On success it only shows a toast, and the countdown
     * keeps running.
     */
    private void sendSmsCode(String token, String phone) {
        ModelEditUserInfo.sendUserMobileSMSCode(this, 1, token, getCountryCode(), phone, new onDataResponseListener<ResponseBase>() {
            @Override
            public void onDataSucess(ResponseBase bean) {
                ToastManager.showCenter(ActivityBindPhone.this, "验证码已发送");
            }

            @Override
            public void onBegin() {

            }

            @Override
            public void onDataEmpty() {

            }

            @Override
            public void onDataFailed(String error) {
                mTimerCount.cancel();
                mTimerCount.onFinish();
                ToastManager.showCenter(ActivityBindPhone.this, error);
            }

            @Override
            public void onNetError() {
                onDataFailed("网络连接失败");
            }
        });
    }

    /**
     * Final submit: validates with checkValid, then sends the country code, phone and SMS code to
     * the server. The server checks the SMS code; on the device only the captcha is compared
     * again.
     */
    private void saveAction() {
        final String phoneNum = mEdtPhone.getText().toString().trim();
        String imgCode = mEdtVerifiCode.getText().toString().toUpperCase().trim();
        String smsCode = mEdtSMSCode.getText().toString().trim();

        if (!checkValid(phoneNum, imgCode, smsCode)) {
            return;
        }

        ModelEditUserInfo.modifyUserBindPhone(this,
                getCountryCode(),
                phoneNum,
                smsCode, new onDataResponseListener<ResponseBase>() {
                    @Override
                    public void onBegin() {

                    }

                    @Override
                    public void onDataSucess(ResponseBase bean) {
                        ToastManager.showCenter(ActivityBindPhone.this, "绑定成功");

                        // Stores the number and country code in Account, then returns the number
                        // under BIND_PHONE with RESULT_OK. setResult must come before
                        // onBackPressed finishes the activity, or the caller gets no data.
                        Account.getInstance().storeUserBindMobile(ActivityBindPhone.this, phoneNum, getCountryCode());
                        Intent intent = new Intent();
                        intent.putExtra(BIND_PHONE, phoneNum);
                        setResult(RESULT_OK, intent);

                        onBackPressed();
                    }

                    @Override
                    public void onDataEmpty() {

                    }

                    @Override
                    public void onDataFailed(String error) {
                        // On failure the form stays filled so the user can try again.
                        ToastManager.showCenter(ActivityBindPhone.this, "绑定失败" + error);
                    }

                    @Override
                    public void onNetError() {
                        ToastManager.showCenter(ActivityBindPhone.this, "网络连接失败");
                    }
                });
    }

    /**
     * Reads the code from the label, so "+86" becomes "86"; every request and the format check use
     * this value.
     */
    private String getCountryCode() {
        return txtCountryCode.getText().toString().replace("+", "");
    }

    /**
     * Runs the same checks as sendCode plus a non-empty SMS code, but here the captcha match is
     * checked last. It returns false after showing a toast for the first problem.
     */
    private boolean checkValid(String phoneNum, String imgCode, String smsCode) {

        if (TextUtils.isEmpty(phoneNum)) {
            ToastManager.showCenter(this, "手机号不能为空！");
            return false;
        }

        if (TextUtils.isEmpty(imgCode)) {
            ToastManager.showCenter(this, "图像验证码不能为空！");
            return false;
        }

        if (TextUtils.isEmpty(smsCode)) {
            ToastManager.showCenter(this, "手机验证码不能为空！");
            return false;
        }

        if ((phoneNum.length() < 0) || !checkPhoneNum(phoneNum)) {
            ToastManager.showCenter(this, "请检查手机号格式！");
            return false;
        }

        if (!imgCode.equals(mImgCodeValue)) {
            ToastManager.showCenter(this, "图形二维码错误");
            return false;
        }

        return true;

    }

    /**
     * Only numbers under country code 86 are format-checked; any other code passes. Spaces are
     * removed, and the result must be 11 digits that start with 1 followed by a digit from 1 to 9.
     * For example, "138 0013 8000" becomes "13800138000" and passes, while "12345" fails.
     */
    public boolean checkPhoneNum(String phoneNum) {

        if (!getCountryCode().equals("86")) {
            return true;
        }
        phoneNum = phoneNum.trim().replace(" ", "");
        if (phoneNum.matches("^[1][123456789]\\d{9}$")) {
            return true;
        }
        return false;

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every result is also passed to the UMeng share SDK before the country picker result is
        // handled.
        UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
        // The chosen code arrives in the "country_code" extra.
        if (requestCode == CountryCodeActivity.ACTIVITY_CODE) {
            if (resultCode == RESULT_OK) {

                txtCountryCode.setText("+" + data.getStringExtra("country_code"));
            }
        }
    }

    /**
     * Connects TimerCountUtil's callbacks to the send button: each tick disables the button and
     * shows the seconds left, and finishing enables it again with the resend label.
     */
    class TimerCount extends TimerCountUtil {

        public TimerCount(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onFinish() {
            mBtnSendSms.setClickable(true);
            mBtnSendSms.setText("重新发送");
        }

        @Override
        public void onTick(long millisUntilFinished) {
            mBtnSendSms.setClickable(false);
            // Integer division rounds down, so 45 999 ms left displays as 45 seconds.
            mBtnSendSms.setText(millisUntilFinished / 1000 + "s后重试");
        }
    }
}
