/*
 * Edits the user's signature. The text passed in the "signature" extra pre-fills the field, and
 * the save button sends the text to the server through the user API. On success the signature is
 * stored locally in Account, RESULT_OK is set for the caller and the screen closes. On failure the
 * server message is toasted and the screen stays open.
 */
package com.zenrabex.qkk.usercenter.settings;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.zenrabex.qkk.R;
import com.zenrabex.qkk.account.Account;
import com.zenrabex.qkk.api.UserApi;
import com.zenrabex.qkk.base.ActivityBase;
import com.zenrabex.qkk.bean.resonse.EmptyResult;
import com.zenrabex.qkk.http.http2.HttpManager;
import com.zenrabex.qkk.http.http2.RequestCallback;
import com.zenrabex.qkk.util.StatusBarUtil;

/**
 * @Package: com.zenrabex.qkk.usercenter.settings
 * @Description: 设置个性签名
 */
public class SetSignatureActivity extends ActivityBase {
    private EditText etSignature;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_set_signature);
        StatusBarUtil.setStatusBarBgColor(this, R.color.action_bar_fans);
        StatusBarUtil.setStatusBarTxtColorDark(this, true);
        initView();
    }

    private void initView() {
        TextView title = findViewById(R.id.title);
        TextView save = findViewById(R.id.save);
        etSignature = findViewById(R.id.et_signature);

        title.setText("个性签名");
        save.setText("完成");
        // If the caller passes no "signature" extra, getStringExtra returns null and the field
        // starts empty.
        etSignature.setText(getIntent().getStringExtra("signature"));

        save.setVisibility(View.VISIBLE);
        save.setOnClickListener(v -> {
            submit();
        });
        findViewById(R.id.back).setOnClickListener(v -> {
            onBackPressed();
        });
    }

    private void submit() {
        final String signature = etSignature.getText().toString();
        // Zero-length input is rejected with a toast and no request is sent; whitespace-only text
        // still passes this check.
        if (TextUtils.isEmpty(signature)) {
            showToast("请填写个性签名");
            return;
        }
        showLoading();
        HttpManager.getInstance().createApi(UserApi.class).modifySignature(signature).enqueue(new RequestCallback<EmptyResult>(this) {
            @Override
            public void onSucceed(EmptyResult emptyResult) {
                dismissLoading();
                // The local copy is updated only after the server accepts the change, and it uses
                // the captured string rather than re-reading the field.
                Account.getInstance().storeSignature(SetSignatureActivity.this, signature);
                // The result must be set before onBackPressed finishes the activity, or the caller
                // would not receive RESULT_OK.
                setResult(Activity.RESULT_OK);
                onBackPressed();
            }

            @Override
            public void onFailed(String errCode, String errMsg) {
                dismissLoading();
                showToast(errMsg);
            }
        });
    }
}
