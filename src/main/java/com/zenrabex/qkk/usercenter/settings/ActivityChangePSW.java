/*
 * Lets the signed-in user change their password. Save checks that the old password and both new
 * entries are filled in and that the two new entries match, then sends the old and new passwords
 * to the server. On success it shows a toast and closes the screen; a failure or network error
 * only shows a toast and leaves the fields as typed.
 */
package com.zenrabex.qkk.usercenter.settings;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.zenrabex.qkk.R;
import com.zenrabex.qkk.base.ActivityBase;
import com.zenrabex.qkk.bean.resonse.ResponseBase;
import com.zenrabex.qkk.http.onDataResponseListener;
import com.zenrabex.qkk.userinfoedit.ModelEditUserInfo;
import com.zenrabex.qkk.util.StatusBarUtil;
import com.zenrabex.qkk.util.ToastManager;

/*
    设置-修改密码
 */


public class ActivityChangePSW extends ActivityBase implements View.OnClickListener {


    private TextView mTxtTitle;
    private TextView mBtnSave;
    private EditText mEdtOldPsw;
    private EditText mEdtNewPsw;
    private EditText mEdtNewOkPsw;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_change_psw);
        StatusBarUtil.setStatusBarBgColor(this, R.color.action_bar_fans);
        StatusBarUtil.setStatusBarTxtColorDark(this, true);

        initView();
    }

    private void initView() {
        mTxtTitle = findViewById(R.id.title);
        findViewById(R.id.back).setOnClickListener(this);
        mBtnSave = findViewById(R.id.save);
        mBtnSave.setVisibility(View.VISIBLE);

        mEdtOldPsw = findViewById(R.id.old_psw);
        mEdtNewPsw = findViewById(R.id.new_psw);
        mEdtNewOkPsw = findViewById(R.id.new_psw_ok);

        mTxtTitle.setText("修改密码");
        mBtnSave.setOnClickListener(this);
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back:
                onBackPressed();
                break;
            case R.id.save:
                saveBtnAction();
                break;

        }
    }

    @Override
    public void onBackPressed() {
        // The slide transition is requested before super finishes the activity.
        overridePendingTransition(R.anim.activity_in_left2right, R.anim.activity_out_left2right);
        super.onBackPressed();
    }

    /**
     * Reads the old and new passwords without trimming, so any leading or trailing spaces are sent
     * as typed; checkValid reads the fields again itself.
     */
    private void saveBtnAction() {

        String oldPsw = mEdtOldPsw.getText().toString();
        String newPsw = mEdtNewPsw.getText().toString();

        if (!checkValid()) {
            return;
        }
        ModelEditUserInfo.modifyUserPassword(this, oldPsw, newPsw, new onDataResponseListener<ResponseBase>() {
            @Override
            public void onBegin() {

            }

            @Override
            public void onDataSucess(ResponseBase bean) {
                ToastManager.showCenter(ActivityChangePSW.this,"保存成功");
                // Closes with finish(), so the custom back transition is not applied on success.
                finish();
            }

            @Override
            public void onDataEmpty() {

            }

            @Override
            public void onDataFailed(String error) {
                // The server's error text is dropped, and the user sees a single generic message.
                ToastManager.showCenter(ActivityChangePSW.this,"保存失败，请检查");
            }

            @Override
            public void onNetError() {
                ToastManager.showCenter(ActivityChangePSW.this,"网络错误，请检查");
            }
        });
    }

    /**
     * Checks, in order, that the old password, new password and confirmation are non-empty, then
     * that the two new entries are equal; the comparison is exact and case-sensitive. On a
     * mismatch both new fields are cleared so the user types them again, while the old password is
     * kept.
     */
    private boolean checkValid() {

        String newPsw = mEdtNewPsw.getText().toString();
        String newPswConfirm = mEdtNewOkPsw.getText().toString();
        if (TextUtils.isEmpty(mEdtOldPsw.getText().toString())) {
            ToastManager.showCenter(this, "原密码不能为空");
            return false;
        }

        if (TextUtils.isEmpty(newPsw)) {
            ToastManager.showCenter(this, "新密码不能为空");
            return false;
        }

        if (TextUtils.isEmpty(newPswConfirm)) {
            ToastManager.showCenter(this, "再次确认密码不能为空");
            return false;
        }

        if (!newPswConfirm.equals(newPsw)) {
            mEdtNewPsw.setText("");
            mEdtNewOkPsw.setText("");
            ToastManager.showCenter(this, "两次新密码不一样");
            return false;
        }

        return true;
    }
}
