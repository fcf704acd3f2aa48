/*
 * Registration screen that checks an account name and a password typed twice, then creates the
 * account through ModelRegist.regist. On success it fills the Account singleton from the response,
 * persists it, and posts EventLoginSuccess for subscribers such as the login screen. After a short
 * delay it shows a confirmation and closes itself. It never registers with EventBus itself, so it
 * only posts the event.
 */
package com.zenrabex.qkk.account;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.zenrabex.qkk.App;
import com.zenrabex.qkk.R;
import com.zenrabex.qkk.base.ActivityBase;
import com.zenrabex.qkk.bean.resonse.ResponseRegist;
import com.zenrabex.qkk.biz.event.EventLoginSuccess;
import com.zenrabex.qkk.http.onDataResponseListener;
import com.zenrabex.qkk.util.CommonUtil;
import com.zenrabex.qkk.util.LogHelper;
import com.zenrabex.qkk.util.StatusBarUtil;

import org.greenrobot.eventbus.EventBus;

public class ActivityRegist extends ActivityBase implements View.OnClickListener {
    private EditText mEtAccount;
    private EditText mEtPswd;
    private EditText mEtPswd2;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_regist);
        StatusBarUtil.setStatusBarTransparnet(this);
        initView();
    }

    private void initView() {
        View v = findViewById(R.id.layout_loading);
        v.setOnClickListener(this);
        setPromptLayout(v, null, null, null);
        findViewById(R.id.back).setOnClickListener(this);
        findViewById(R.id.tv_regist).setOnClickListener(this);
        mEtAccount = findViewById(R.id.et_account);
        mEtPswd = findViewById(R.id.et_pswd);
        mEtPswd2 = findViewById(R.id.et_pswd2);
    }

    @Override
    public void onClick(View v) {
        // Taps for which CommonUtil.isQuickClick returns true are dropped before any branch runs.
        if (CommonUtil.isQuickClick()) {
            return;
        }
        switch (v.getId()) {
            case R.id.back: {
                onBackPressed();
            }
            break;
            case R.id.tv_regist: {
                // The checks run in order: empty account, then empty password, then mismatch, and
                // the first failure shows its toast and stops. An empty confirmation with a
                // non-empty password fails the equality check.
                final String accountName = mEtAccount.getText().toString();
                if (TextUtils.isEmpty(accountName)) {
                    showToast("账号不能为空");
                    return;
                }
                String pswd = mEtPswd.getText().toString();
                if (TextUtils.isEmpty(pswd)) {
                    showToast("密码不能为空");
                    return;
                }
                String pswd2 = mEtPswd2.getText().toString();
                if (!pswd.equals(pswd2)) {
                    showToast("两次密码输入不一致");
                    return;
                }
                // onBegin shows the loading layout, and each failure callback hides it before
                // toasting.
                new ModelRegist().regist(this, accountName, pswd, new onDataResponseListener<ResponseRegist>() {
                    @Override
                    public void onBegin() {
                        showLoadingLayout();
                    }

                    @Override
                    public void onDataSucess(ResponseRegist data) {
                        Account account = Account.getInstance();
                        account.mToken = data.token;
                        account.mHeadUrl = data.headUrl;
                        account.mNickName = data.userName;
                        account.mUID = data.UID;
                        account.mAccountName = accountName;
                        account.storeAll(ActivityRegist.this);
                        // Delivered at once to registered subscribers; an open ActivityLogin
                        // receives it and closes itself before the delayed block below runs.
                        EventBus.getDefault().post(new EventLoginSuccess());
                        LogHelper.d("regist", account.toString());
                        // 300 ms later the toast, the hiding of the loading layout and the closing
                        // of this screen run together, so the loading layout stays visible until
                        // then.
                        App.sMainHanlder.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                showToast("注册成功");
                                dismissAllPromptLayout();
                                onBackPressed();
                            }
                        }, 300);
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
            // The switch has no default, so ids other than back and tv_regist, including the
            // loading layout this activity listens to, do nothing.
            break;
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // The animation is set after super so that it applies to the finish of this screen.
        overridePendingTransition(R.anim.activity_in_left2right,R.anim.activity_out_left2right);
    }
}
