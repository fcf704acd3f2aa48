/*
 * Lets the user submit an account name for password recovery. The submit button calls submit,
 * which checks the trimmed input and hands it to ModelForgetPswd. The listener's callbacks then
 * drive the loading layout and toasts. onBegin shows the loading layout and every other callback
 * hides it. Only success closes the page, with the same left-to-right exit animation as the back
 * button.
 */
package com.zenrabex.qkk.account;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.zenrabex.qkk.R;
import com.zenrabex.qkk.base.ActivityBase;
import com.zenrabex.qkk.bean.resonse.ResponseLogin;
import com.zenrabex.qkk.http.onDataResponseListener;
import com.zenrabex.qkk.util.CommonUtil;
import com.zenrabex.qkk.util.StatusBarUtil;

/**
 * 忘记密码：填账号提交给服务器（ModelForgetPswd），显示服务器的答复，成功后关闭
 */
public class ActivityForgetPswd extends ActivityBase implements View.OnClickListener {
    private EditText mEtAccount;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_forgetpswd);
        StatusBarUtil.setStatusBarBgColor(this, R.color.action_bar_fans);
        StatusBarUtil.setStatusBarTxtColorDark(this, true);
        View loading = findViewById(R.id.layout_loading);
        // Clicks on the loading overlay are taken by this activity; onClick has no case for that
        // ID, so they are swallowed and do not reach the views behind.
        loading.setOnClickListener(this);
        setPromptLayout(loading, null, null, null);
        ((TextView) findViewById(R.id.title)).setText("找回密码");
        findViewById(R.id.back).setOnClickListener(this);
        findViewById(R.id.tv_submit).setOnClickListener(this);
        mEtAccount = findViewById(R.id.et_account);
    }

    @Override
    public void onClick(View v) {
        // Rapid repeated taps are dropped here, so one tap sends one request.
        if (CommonUtil.isQuickClick()) {
            return;
        }
        switch (v.getId()) {
            case R.id.back:
                onBackPressed();
                break;
            case R.id.tv_submit:
                submit();
                break;
        }
    }

    private void submit() {
        // Trimmed first, so input of only spaces counts as empty and is rejected.
        String account = mEtAccount.getText().toString().trim();
        if (TextUtils.isEmpty(account)) {
            showToast("账号不能为空");
            return;
        }
        new ModelForgetPswd().login(this, account, new onDataResponseListener<ResponseLogin>() {
            @Override
            public void onBegin() {
                showLoadingLayout();
            }

            @Override
            public void onDataSucess(ResponseLogin response) {
                dismissAllPromptLayout();
                // Shows the server's message when there is one, otherwise a generic confirmation.
                showToast(TextUtils.isEmpty(response.msg) ? "已提交" : response.msg);
                onBackPressed();
            }

            @Override
            public void onDataEmpty() {
                // An empty answer only hides the loading layout; no toast is shown and the page
                // stays open.
                dismissAllPromptLayout();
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

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Must come right after super.onBackPressed so it replaces the default transition of the
        // finishing activity.
        overridePendingTransition(R.anim.activity_in_left2right, R.anim.activity_out_left2right);
    }
}
