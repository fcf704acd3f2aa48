/*
 * Shows the signed-in user's profile from the shared Account singleton and lets the user edit each
 * part of it, then sign out or delete the account. The first screen is painted from cached Account
 * values by initData, and loadData then asks the server for fresh values; updateAccountInfo copies
 * them into Account, saves them and repaints. Most edits either open an inline dialog that calls
 * ModelEditUserInfo, or start a child activity for a result, which onActivityResult picks out by
 * request code. The avatar goes through several steps: choose a source, get storage permission,
 * use the camera or gallery, crop, then upload, with mCameraFile carrying the current file between
 * them. Logout and account deletion both clear Account, post EventLogoutSuccess and close the
 * screen.
 */
package com.zenrabex.qkk.usercenter.settings;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;

import com.bumptech.glide.Glide;
import com.zenrabex.qkk.R;
import com.zenrabex.qkk.account.Account;
import com.zenrabex.qkk.account.ProtocolActivity;
import com.zenrabex.qkk.api.UserApi;
import com.zenrabex.qkk.base.ActivityBase;
import com.zenrabex.qkk.bean.AddressInfoBean;
import com.zenrabex.qkk.bean.resonse.EmptyResult;
import com.zenrabex.qkk.bean.resonse.ResponseBase;
import com.zenrabex.qkk.bean.resonse.ResponseUserInfo;
import com.zenrabex.qkk.biz.event.EditHeadUrlSuccessEvent;
import com.zenrabex.qkk.biz.event.EventEditNickNameSuccess;
import com.zenrabex.qkk.biz.event.EventLogoutSuccess;
import com.zenrabex.qkk.http.http2.HttpManager;
import com.zenrabex.qkk.http.http2.RequestCallback;
import com.zenrabex.qkk.http.onDataResponseListener;
import com.zenrabex.qkk.ui.activity.msg.ChatActivity;
import com.zenrabex.qkk.ui.widget.CommonConfirmDialog;
import com.zenrabex.qkk.userinfoedit.ModelEditUserInfo;
import com.zenrabex.qkk.util.CommonUtil;
import com.zenrabex.qkk.util.FileUtil;
import com.zenrabex.qkk.util.GlideUtil;
import com.zenrabex.qkk.util.LogHelper;
import com.zenrabex.qkk.util.SelectImageUtil;
import com.zenrabex.qkk.util.StatusBarUtil;
import com.zenrabex.qkk.util.ToastManager;
import com.zenrabex.qkk.webview.ActivityWebview;
import com.umeng.message.PushAgent;
import com.umeng.message.UTrack;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class ActivitySettings extends ActivityBase implements View.OnClickListener, ActivityCompat.OnRequestPermissionsResultCallback {

    private SelectImageUtil mSelectImageUtil = new SelectImageUtil();
    /**
     * Request codes for startActivityForResult and the permission request; onActivityResult and
     * onRequestPermissionsResult pick a branch by these values, so they must stay distinct. Camera
     * capture uses the literal 103, so a new code must avoid that value too.
     */
    private static final int CODE_ACTIVITY_SELECTIMG = 101;
    private static final int CODE_ACTIVITY_CLIPIMG = 102;
    private static final int CODE_PERMISSION_STORAGE = 201;
    private static final int CODE_BIND_PHONE = 301;
    public static final int CODE_EDIT_CONNECT_USERINFO = 302;
    public static final int CODE_EDIT_SIGNATURE = 303;
    // 当前头像
    private ImageView mImgHeadPrompt;
    private ImageView mImgSex;
    private TextView mTxtName, mTxtPhone, mTxtEmail;
    private TextView mTxtUserNameAdress, mTxtUserPhoneAdress, mTxtUserDetailAdress;
    private View mSelectImgLayout, mSelectSexLayout;
    /**
     * The avatar file in the current step: camera() points it at the capture target,
     * createClipFile points it at the crop output, and the crop branch of onActivityResult uploads
     * whatever it holds at that moment.
     */
    private File mCameraFile;
    /**
     * The source picked in the avatar panel, kept in a field because afterPermission may read it
     * later from the permission callback instead of straight after the click.
     */
    boolean mIsCamera;
    private TextView txtSignature;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);
        StatusBarUtil.setStatusBarBgColor(this, R.color.action_bar_fans);
        StatusBarUtil.setStatusBarTxtColorDark(this,true);
        StatusBarUtil.hideNavigation(this);
        // initView binds the views and also starts the first paint and the network load, so it has
        // to run after setContentView.
        initView();
    }

    private void initView() {
        View loadingView = findViewById(R.id.layout_loading);
        loadingView.setOnClickListener(this);
        // Hands the loading view to setPromptLayout from ActivityBase; the showLoadingLayout and
        // dismissAllPromptLayout calls in this class go through the same base class.
        setPromptLayout(loadingView, null, null, null);
        findViewById(R.id.back).setOnClickListener(this);
        findViewById(R.id.name_ly).setOnClickListener(this);
        findViewById(R.id.sex_ly).setOnClickListener(this);
        findViewById(R.id.email_ly).setOnClickListener(this);
        findViewById(R.id.phone_ly).setOnClickListener(this);
        findViewById(R.id.cl_signature).setOnClickListener(this);
        findViewById(R.id.address_ly).setOnClickListener(this);
        findViewById(R.id.password_ly).setOnClickListener(this);
        findViewById(R.id.about_ly).setOnClickListener(this);
        findViewById(R.id.cl_feedback).setOnClickListener(this);
        findViewById(R.id.cl_protocol).setOnClickListener(this);
        findViewById(R.id.cl_privacy).setOnClickListener(this);
        findViewById(R.id.about_ly).setOnClickListener(this);
        findViewById(R.id.exit_login_ly).setOnClickListener(this);

        findViewById(R.id.change_protrait).setOnClickListener(this);
        findViewById(R.id.txtUnRegister).setOnClickListener(this);
        mImgHeadPrompt = findViewById(R.id.iv_protrait);
        mImgSex = findViewById(R.id.sex_img);
        mTxtName = findViewById(R.id.txt_name);
        mTxtEmail = findViewById(R.id.email_address);
        mTxtPhone = findViewById(R.id.phone);
        txtSignature = findViewById(R.id.txt_signature);
        mTxtUserNameAdress = findViewById(R.id.address_user_name);
        mTxtUserPhoneAdress = findViewById(R.id.address_user_phone);
        mTxtUserDetailAdress = findViewById(R.id.address_user_detail);
        mImgHeadPrompt.setOnClickListener(this);

        // Both panels contain a view with id tv_cancel and both share this listener, so onClick's
        // tv_cancel case checks which panel is visible. The panels themselves also get the
        // listener; their ids have no case in onClick, so a tap on them does nothing, but it is
        // kept away from the rows underneath.
        mSelectImgLayout = findViewById(R.id.selectportraitlayout);
        mSelectImgLayout.setOnClickListener(this);
        mSelectImgLayout.findViewById(R.id.tv_cancel).setOnClickListener(this);
        mSelectImgLayout.findViewById(R.id.tv_images).setOnClickListener(this);
        mSelectImgLayout.findViewById(R.id.tv_camera).setOnClickListener(this);

        mSelectSexLayout = findViewById(R.id.selectsexlayout);
        mSelectSexLayout.setOnClickListener(this);
        mSelectSexLayout.findViewById(R.id.tv_cancel).setOnClickListener(this);
        mSelectSexLayout.findViewById(R.id.tv_man).setOnClickListener(this);
        mSelectSexLayout.findViewById(R.id.tv_woman).setOnClickListener(this);

        // Paints the cached Account values at once, so the screen is filled before loadData's
        // request comes back.
        initData();
        loadData();
    }


    /**
     * Fetches the user profile from the server. On success the values are copied into Account and
     * shown; on an empty reply, a failure or a network error the loading view is hidden and the
     * cached values are repainted, with no message to the user.
     */
    private void loadData() {
        ModelEditUserInfo model = new ModelEditUserInfo();
        model.getUserInfo(this, new onDataResponseListener<ResponseUserInfo>() {
            @Override
            public void onBegin() {
                showLoadingLayout();
            }

            @Override
            public void onDataSucess(ResponseUserInfo response) {
                dismissAllPromptLayout();
                updateAccountInfo(response);
            }

            @Override
            public void onDataEmpty() {
                dismissAllPromptLayout();
                initData();
            }

            @Override
            public void onDataFailed(String msg) {
                dismissAllPromptLayout();
                initData();
            }

            @Override
            public void onNetError() {
                dismissAllPromptLayout();
                initData();
            }
        });
    }

    /**
     * Copies the server's profile fields into Account, saves them all with storeAll, then
     * repaints. userSex goes through String.valueOf, so a numeric 1 becomes "1", the form initData
     * compares against. Nickname, head URL and signature are not set here, so they keep their
     * cached values.
     */
    private void updateAccountInfo(ResponseUserInfo response) {
        Account account = Account.getInstance();
        account.mAccountName = response.userName;
        account.mUserSex = String.valueOf(response.userSex);
        account.mUserEmail = response.userEmail;
        account.mUserBindMobile = response.userMobile;
        account.mConnectUserName = response.addrUserName;
        account.mConnectUserPhone = response.addrUserMobile;
        account.mConnectUserCity = response.addrArea;
        account.mConnectUserDetailAddr = response.addrDetail;
        account.storeAll(this);
        initData();
    }

    /**
     * Fills the views from Account. Each text view is changed only when its value is non-empty, so
     * an unset field keeps the layout's placeholder; a set field also switches to the dark
     * 0xFF262626 text color. Sex "1" shows the male icon, and any other value, such as "2", shows
     * the female icon.
     */
    private void initData() {
        Account accountUser = Account.getInstance();
        if (!TextUtils.isEmpty(accountUser.mHeadUrl)) {
            GlideUtil.load(this, accountUser.mHeadUrl, mImgHeadPrompt, R.drawable.icon_defaultheader);
        }

        if (!TextUtils.isEmpty(accountUser.mNickName)) {
            mTxtName.setText(accountUser.mNickName);
            mTxtName.setTextColor(0xFF262626);
        }
        if (accountUser.mUserSex.equals("1")) {
            mImgSex.setImageDrawable(getResources().getDrawable(R.drawable.ic_sex_men));
        } else {
            mImgSex.setImageDrawable(getResources().getDrawable(R.drawable.ic_sex_gril));
        }
        if (!TextUtils.isEmpty(accountUser.mUserEmail)) {
            mTxtEmail.setText(accountUser.mUserEmail);
            mTxtEmail.setTextColor(0xFF262626);
        }
        if (!TextUtils.isEmpty(accountUser.mUserBindMobile)) {
            mTxtPhone.setText(accountUser.mUserBindMobile);
            mTxtPhone.setTextColor(0xFF262626);
        }
        if (!TextUtils.isEmpty(accountUser.signature)) {
            txtSignature.setText(accountUser.signature);
            txtSignature.setTextColor(0xFF262626);
        }

        refreshAddrInfo();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * The overlay panels act like a back stack: a back press first closes an open panel, checking
     * the image panel before the sex panel, and only with neither open does the screen finish with
     * a left-to-right animation.
     */
    @Override
    public void onBackPressed() {
        if (mSelectImgLayout.getVisibility() == View.VISIBLE) {
            hideSelectImgLayout();
            return;
        } else if (mSelectSexLayout.getVisibility() == View.VISIBLE) {
            hideSexLayout();
            return;
        }
        super.onBackPressed();
        overridePendingTransition(R.anim.activity_in_left2right, R.anim.activity_out_left2right);

    }

    /**
     * Returns the requested permissions that are not yet granted, in their original order, or an
     * empty array (never null) when all are granted. Example: WRITE granted and READ denied gives
     * an array holding only READ.
     */
    public String[] getDenyPermission(String[] permissionArray) {
        List<String> permission = new ArrayList<String>();
        for (int i = 0; i < permissionArray.length; i++) {
            int permissionCheck = ContextCompat.checkSelfPermission(this, permissionArray[i]);
            if (permissionCheck != PackageManager.PERMISSION_GRANTED) {
                permission.add(permissionArray[i]);
            }
        }
        String[] denyPermission = new String[permission.size()];
        permission.toArray(denyPermission);
        return denyPermission;
    }

    /**
     * Only the storage request is handled. An empty grantResults, which Android can deliver when
     * the request is interrupted, does nothing; if any permission was denied the flow stops there
     * with no message, and only a full grant goes on to afterPermission.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case CODE_PERMISSION_STORAGE:
                if (grantResults.length > 0) {
                    boolean isAllGranted = true;
                    for (int i = 0; i < grantResults.length; i++) {
                        if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                            isAllGranted = false;
                        }
                    }
                    if (isAllGranted) {
                        afterPermission();
                    }
                }
                break;

            default:
                break;
        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    public void onClick(View v) {
        // Drops a click that CommonUtil.isQuickClick treats as too soon after the last one, so a
        // double tap does not open two dialogs or start a child screen twice.
        if (CommonUtil.isQuickClick()) return;
        switch (v.getId()) {
            case R.id.back:
                onBackPressed();
                break;
            case R.id.name_ly:
                // 填充数据
                editName();
                break;
            case R.id.change_protrait:
            case R.id.iv_protrait:
                showSelectImgLayout();
                break;
            case R.id.sex_ly:
                if (mSelectSexLayout.getVisibility() != View.VISIBLE) {
                    showSexLayout();
                }
                break;
            case R.id.phone_ly:
                // Passes the phone number shown on screen, trimmed, only when one is displayed, so
                // the bind screen gets no extra when no number is bound.
                Intent bindPhoneIntent = new Intent(ActivitySettings.this, ActivityBindPhone.class);
                if (!TextUtils.isEmpty(mTxtPhone.getText().toString().trim())) {
                    bindPhoneIntent.putExtra("acount_bind_phone", mTxtPhone.getText().toString().trim());
                }
                startActivityForResult(bindPhoneIntent, CODE_BIND_PHONE);
                startActivityAnim();
                break;
            case R.id.cl_signature:
                Intent signatureIntent = new Intent(this, SetSignatureActivity.class);
                // The check uses the signature in Account, but the extra sends the CharSequence
                // from the TextView, which initData and onActivityResult set from that same
                // Account value.
                if (!TextUtils.isEmpty(Account.getInstance().signature)) {
                    signatureIntent.putExtra("signature", txtSignature.getText());
                }
                startActivityAnim(signatureIntent, CODE_EDIT_SIGNATURE);
                break;
            case R.id.email_ly:
                changeEmail();
                break;
            case R.id.address_ly:
                Intent addressIntent = new Intent(ActivitySettings.this, ActivityEditAdressInfo.class);
                AddressInfoBean addressInfoBean = new AddressInfoBean();
                // The contact name serves as the sign that an address exists; refreshAddrInfo uses
                // the same test, so a saved address is sent to the edit screen only when it has a
                // name.
                if (!TextUtils.isEmpty(Account.getInstance().mConnectUserName)) {
                    Account account = Account.getInstance();
                    addressInfoBean.addrUserName = account.mConnectUserName;
                    addressInfoBean.addrUserMobile = account.mConnectUserPhone;
                    addressInfoBean.addrArea = account.mConnectUserCity;
                    addressInfoBean.addrDetail = account.mConnectUserDetailAddr;
                    addressIntent.putExtra("extras_address_info", addressInfoBean);
                }
                startActivityForResult(addressIntent, CODE_EDIT_CONNECT_USERINFO);
                startActivityAnim();
                break;
            case R.id.password_ly:
                Intent passwordIntent = new Intent(ActivitySettings.this, ActivityChangePSW.class);
                startActivity(passwordIntent);
                startActivityAnim();
                break;
            case R.id.about_ly:
                Intent aboutIntent = new Intent(ActivitySettings.this, ActivityAbout.class);
                startActivity(aboutIntent);
                overridePendingTransition(R.anim.activity_in_right2left, R.anim.activity_out_right2left);
                break;
            case R.id.cl_feedback:
                ChatActivity.start(ActivitySettings.this, "354fa021eee646fca37819eaa878a00a", "意见反馈-林总");
                break;
            case R.id.cl_protocol:
                Intent intentProtocol = new Intent(this, ProtocolActivity.class);
                intentProtocol.putExtra("content_key", "protocol");
                startActivity(intentProtocol);
                break;
            case R.id.cl_privacy:
                Intent intentPrivacy = new Intent(this, ActivityWebview.class);
                intentPrivacy.putExtra("url", "http://www.appmaker.example/page/privacy.html");
                startActivity(intentPrivacy);
                break;
            case R.id.exit_login_ly:
                logout();
                break;
            // Both panels have a cancel view with this id, so each panel is closed only if it is
            // visible.
            case R.id.tv_cancel:
                if (mSelectImgLayout.getVisibility() == View.VISIBLE) {
                    hideSelectImgLayout();
                }
                if (mSelectSexLayout.getVisibility() == View.VISIBLE) {
                    hideSexLayout();
                }
                break;
            // mIsCamera must be set before checkCameraPermission, because afterPermission reads it
            // either straight away or later from the permission callback.
            case R.id.tv_images:
                mIsCamera = false;
                checkCameraPermission();
                hideSelectImgLayout();
                break;
            case R.id.tv_camera:
                mIsCamera = true;
                checkCameraPermission();
                hideSelectImgLayout();
                break;
            // The icon changes before the server replies; changSex saves the value only on
            // success, so after a failed request the icon shows the new choice until initData runs
            // again.
            case R.id.tv_man:
                mImgSex.setImageDrawable(getResources().getDrawable(R.drawable.ic_sex_men));
                hideSexLayout();
                changSex("1");
                break;
            case R.id.tv_woman:
                mImgSex.setImageDrawable(getResources().getDrawable(R.drawable.ic_sex_gril));
                hideSexLayout();
                changSex("2");
                break;
            // There is no break here, so control falls into default, which only breaks.
            case R.id.txtUnRegister:
                selectLogoutOrUnRegister();
            default:
                break;
        }
    }

    /**
     * Sends the new sex to the server and saves it to Account only on success. A sex of "1" saves
     * "1" and any other value saves "2". The empty, failed and network-error callbacks do nothing,
     * so the user sees no message when the change is not stored.
     */
    private void changSex(final String sex) {
        ModelEditUserInfo.modifyUserSex(this, sex, new onDataResponseListener<ResponseBase>() {
            @Override
            public void onBegin() {

            }

            @Override
            public void onDataSucess(ResponseBase response) {
                if (sex.equals("1")){
                    Account.getInstance().storeUserSex(ActivitySettings.this,"1");
                }else {
                    Account.getInstance().storeUserSex(ActivitySettings.this,"2");
                }
            }

            @Override
            public void onDataEmpty() {

            }

            @Override
            public void onDataFailed(String msg) {

            }

            @Override
            public void onNetError() {

            }
        });
    }

    /**
     * The check covers external storage read and write, not the camera. Below API 23 (M) there are
     * no runtime permissions, so the flow goes straight to afterPermission; otherwise it asks only
     * for the permissions still denied, and the answer comes back in onRequestPermissionsResult.
     */
    public void checkCameraPermission() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            String[] denyPermission = getDenyPermission(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE});
            if (denyPermission != null && denyPermission.length > 0) {
                ActivityCompat.requestPermissions(this, denyPermission, CODE_PERMISSION_STORAGE);
            } else {
                afterPermission();
            }
        } else {
            afterPermission();
        }
    }

    /**
     * Removes the push alias keyed on the user's UID, which is read before clearAll runs. The
     * removal is asynchronous and its result is only logged, so the account is cleared and
     * EventLogoutSuccess posted without waiting for it; subscribers to that event can then react
     * to the logout before this screen closes.
     */
    private void logout() {
        Account account = Account.getInstance();
        // 解绑推送 Alias
        PushAgent pushAgent = PushAgent.getInstance(this);
        pushAgent.deleteAlias(account.mUID, "uid", new UTrack.ICallBack() {
            @Override
            public void onMessage(boolean isSuccess, String message) {
                Log.d("ActivitySetting", "deleteAlias result=" + isSuccess + "; msg=" + message);
            }
        });
        account.clearAll(this);
        EventBus.getDefault().post(new EventLogoutSuccess());
        onBackPressed();
        showToast("已登出");
    }


    /**
     * Continues the avatar flow once storage access is settled: it takes a photo when mIsCamera is
     * set, otherwise it opens the gallery picker with CODE_ACTIVITY_SELECTIMG.
     */
    public void afterPermission() {
        if (mIsCamera) {
            camera();
        } else {
            SelectImageUtil.startChoseImage(this, CODE_ACTIVITY_SELECTIMG);
        }
    }

    /**
     * Starts the camera with an output file in the app's cache .camera folder. The folder is
     * emptied first, so only the newest capture is kept, and the file is named with the current
     * time in milliseconds followed by portrait.jpg.
     */
    public void camera() {
        Intent intent = new Intent();
        intent.setAction(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        File pathDir = this.getCacheDir();
        File dir = new File(pathDir, ".camera");
        if (!dir.exists()) {
            dir.mkdirs();
        }
        FileUtil.deleteContents(dir, false);
        mCameraFile = new File(dir, System.currentTimeMillis() + "portrait.jpg");
        try {
            mCameraFile.createNewFile();
        } catch (IOException e) {
            e.printStackTrace();
        }
        //兼容7.0
        Uri uriFromFile;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            uriFromFile = FileProvider.getUriForFile(this, "com.zenrabex.qkk.fileProvider", mCameraFile);
        } else {
            uriFromFile = Uri.fromFile(mCameraFile);
        }
        intent.putExtra(MediaStore.EXTRA_OUTPUT, uriFromFile);
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        // 拍照请求码
        startActivityForResult(intent, 103);
    }

    /**
     * Only RESULT_OK results are handled, so a cancelled camera, picker, crop or child screen
     * changes nothing here, while super is still called for every result.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        Uri uri;
        LogHelper.d("personcenter", "onActivityResult requestCode = " + requestCode + ", resultCode = " + resultCode + ", data = " + data);
        if (resultCode == RESULT_OK) {
            // The camera result carries no data of use, so the Uri is rebuilt from mCameraFile the
            // same way camera() built it. createClipFile runs as an argument before startClip, and
            // it repoints mCameraFile at the crop output that the CODE_ACTIVITY_CLIPIMG branch
            // later uploads.
            if (requestCode == 103) {
                //拍出图片裁剪头像前
                try {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                        //通过FileProvider创建一个content类型的Uri
                        uri = FileProvider.getUriForFile(this, "com.zenrabex.qkk.fileProvider", mCameraFile);
                    } else {
                        uri = Uri.fromFile(mCameraFile);
                    }
                    SelectImageUtil.startClip(this, uri, CODE_ACTIVITY_CLIPIMG, createClipFile(uri));
                } catch (Exception e) {
                    LogHelper.d("personcenter", "startClip Exception");
                    e.printStackTrace();
                }
            } else if (requestCode == CODE_BIND_PHONE) {
                //绑定手机
                if (data != null) {
                    // Only the display is updated from the returned number; Account is not changed
                    // here.
                    String phoneNumber = data.getStringExtra("acount_bind_phone");
                    mTxtPhone.setText(phoneNumber);
                    mTxtPhone.setTextColor(0xFF262626);
                }
            } else if (requestCode == CODE_ACTIVITY_SELECTIMG) {
                //头像裁剪前
                uri = data.getData();
                if (uri != null) {
                    try {
                        SelectImageUtil.onResult(this, data);
                        SelectImageUtil.startClip(this, uri, CODE_ACTIVITY_CLIPIMG, createClipFile(uri));
                    } catch (Exception e) {
                        LogHelper.d("personcenter", "startClip Exception");
                        e.printStackTrace();
                    }
                }
            } else if (requestCode == CODE_EDIT_SIGNATURE) {
                // The display is refreshed from Account, not from the result intent, and the
                // posted EventEditNickNameSuccess lets other subscribers reload the profile.
                txtSignature.setText(Account.getInstance().signature);
                txtSignature.setTextColor(0xFF262626);
                EventBus.getDefault().post(new EventEditNickNameSuccess());
            } else if (requestCode == CODE_EDIT_CONNECT_USERINFO) {
                refreshAddrInfo();
            } else if (requestCode == CODE_ACTIVITY_CLIPIMG) {
                //头像裁剪后
                if (mCameraFile != null) {
                    String userHeadUrl = mCameraFile.getAbsolutePath();
                    ModelEditUserInfo model = new ModelEditUserInfo();
                    model.modifyUserHead(this, mCameraFile, new onDataResponseListener<ResponseBase>() {
                        @Override
                        public void onBegin() {
                            showLoadingLayout();
                        }

                        @Override
                        public void onDataSucess(ResponseBase response) {
                            dismissAllPromptLayout();
                            Glide.with(ActivitySettings.this).load(userHeadUrl).into(mImgHeadPrompt);
                            Account account = Account.getInstance();
                            account.storeHeadUrl(ActivitySettings.this, response.msg);
                            Log.d("HeadUrl", response.msg);
                            Log.d("HeadUrl", account.mHeadUrl);
                            Log.d("HeadUrl", "========================");

                            EventBus.getDefault().post(new EditHeadUrlSuccessEvent(response.msg));
                            showToast("头像修改成功");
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
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    private void updateAvatar(final String userHeadUrl) {
        ModelEditUserInfo model = new ModelEditUserInfo();
        model.modifyUserHead(this, userHeadUrl, new onDataResponseListener<ResponseBase>() {
            @Override
            public void onBegin() {
                showLoadingLayout();
            }

            @Override
            public void onDataSucess(ResponseBase response) {
                dismissAllPromptLayout();
                Glide.with(ActivitySettings.this).load(userHeadUrl).into(mImgHeadPrompt);
                Account account = Account.getInstance();
                account.storeHeadUrl(ActivitySettings.this, response.msg);
                Log.d("HeadUrl", response.msg);
                Log.d("HeadUrl", account.mHeadUrl);
                Log.d("HeadUrl", "========================");

                EventBus.getDefault().post(new EditHeadUrlSuccessEvent(response.msg));
                showToast("头像修改成功");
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

    /**
     * First step of a two-step confirmation for deleting the account: the red left button opens
     * showUnregisterDialog, and the right button closes this dialog.
     */
    private void selectLogoutOrUnRegister() {
        CommonConfirmDialog dialog = new CommonConfirmDialog(this);
        dialog.show();
        dialog.setTitle("提示");
        dialog.setContent("是否要删除账户？");
        dialog.setLeftTxtColor(R.color.red);
        dialog.setNegativeOnClickListener("删除账户", view -> showUnregisterDialog());
        dialog.setPositiveOnClickListener("点错了", view -> dialog.dismiss());
    }

    /**
     * Second confirmation, warning that all data will be deleted and cannot be recovered; only its
     * red left button calls unregisterAccount.
     */
    private void showUnregisterDialog() {
        CommonConfirmDialog dialog = new CommonConfirmDialog(this);
        dialog.show();
        dialog.setTitle("注销");
        dialog.setContent("注销账号后会删除所有数据并不可恢复，请谨慎操作");
        dialog.setLeftTxtColor(R.color.red);
        dialog.setNegativeOnClickListener("确认删除", view -> unregisterAccount());
        dialog.setPositiveOnClickListener("点错了", view -> dialog.dismiss());
    }

    /**
     * Asks the server to delete the account. On success it clears Account, posts
     * EventLogoutSuccess and closes the screen as logout does; on failure it shows the server's
     * message and leaves the local state unchanged.
     */
    private void unregisterAccount() {
        showLoading();
        HttpManager.getInstance().createApi(UserApi.class).delUserAccount().enqueue(new RequestCallback<EmptyResult>(this) {
            @Override
            public void onSucceed(EmptyResult response) {
                dismissLoading();
                Account.getInstance().clearAll(ActivitySettings.this);
                EventBus.getDefault().post(new EventLogoutSuccess());
                onBackPressed();
                showToast("已注销");
            }

            @Override
            public void onFailed(String errorCode, String message) {
                dismissLoading();
                showToast(message);
            }
        });
    }

    /**
     * Shows the contact address only when a contact name is stored; otherwise the views keep
     * whatever they show. The address text is the area and the detail joined with no separator,
     * for example area "Area" and detail "Road 5" give "AreaRoad 5"; an empty result is drawn in
     * gray 0xFF666666, and a non-empty one in the dark color.
     */
    private void refreshAddrInfo() {
        // 地址
        String userInfoName = Account.getInstance().mConnectUserName;
        if (TextUtils.isEmpty(userInfoName)) return;
        mTxtUserNameAdress.setText(userInfoName);
        mTxtUserPhoneAdress.setText(Account.getInstance().mConnectUserPhone);
        String address = Account.getInstance().mConnectUserCity + Account.getInstance().mConnectUserDetailAddr;
        mTxtUserDetailAdress.setText(address);
        if (TextUtils.isEmpty(address)) {
            mTxtUserDetailAdress.setTextColor(0xFF666666);
        } else {
            mTxtUserDetailAdress.setTextColor(0xFF262626);
        }
    }

    private void changePassword() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        View v = View.inflate(this, R.layout.activity_edituserinfo_editnameview, null);
        final EditText etName = v.findViewById(R.id.et_name);
        etName.setHint("请输入密码");
        builder.setView(v);
        builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                final String name = etName.getText().toString();
                ModelEditUserInfo.modifyUserEmail(ActivitySettings.this, name, new onDataResponseListener<ResponseBase>() {
                    @Override
                    public void onBegin() {
                        showLoadingLayout();
                    }

                    @Override
                    public void onDataSucess(ResponseBase response) {
                        dismissAllPromptLayout();
                        mTxtEmail.setText(name);
                        mTxtEmail.setTextColor(0xff262626);
                        LogHelper.d("modifyUserName", "onDataSucess");
                        Account.getInstance().storeUserEmail(ActivitySettings.this, name);
                    }

                    @Override
                    public void onDataEmpty() {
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
        });
        builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

            }
        });
        builder.show();
    }


    /**
     * Prefills the dialog with the email now shown and puts the cursor at its end. AlertDialog
     * closes on any button press, so when CommonUtil.isEmail rejects the input the toast appears,
     * the dialog is gone and the user has to open it again. On success the display and Account are
     * both updated.
     */
    private void changeEmail() {
        // 填充数据
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        View v = View.inflate(this, R.layout.activity_edituserinfo_editnameview, null);
        final EditText etName = v.findViewById(R.id.et_name);
        etName.setHint("请输入电子邮箱");
        String oldEmail = mTxtEmail.getText().toString();
        if (!TextUtils.isEmpty(oldEmail)) {
            etName.setText(oldEmail);
            etName.setSelection(oldEmail.length());
        }
        builder.setView(v);
        builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                final String name = etName.getText().toString();
                if (!CommonUtil.isEmail(name)) {
                    ToastManager.showCenter(ActivitySettings.this, "请检查邮箱格式");
                    return;
                }
                ModelEditUserInfo.modifyUserEmail(ActivitySettings.this, name, new onDataResponseListener<ResponseBase>() {
                    @Override
                    public void onBegin() {
                        showLoadingLayout();
                    }

                    @Override
                    public void onDataSucess(ResponseBase response) {
                        dismissAllPromptLayout();
                        mTxtEmail.setText(name);
                        mTxtEmail.setTextColor(0xff262626);
                        LogHelper.d("modifyUserName", "onDataSucess");
                        Account.getInstance().storeUserEmail(ActivitySettings.this, name);
                    }

                    @Override
                    public void onDataEmpty() {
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
        });
        builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

            }
        });
        builder.show();
    }


    public Uri createClipFile(Uri uri) {
        File pathDir = this.getExternalCacheDir();
        File dir = new File(pathDir, ".clip");
        if (dir.exists() == false) {
            dir.mkdirs();
        }
        FileUtil.deleteContents(dir, false);
        this.mCameraFile = new File(dir, System.currentTimeMillis() + "portrait.jpg");
        try {
            mCameraFile.createNewFile();
        } catch (IOException e) {
            e.printStackTrace();
        }
        Uri uriFromFile;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            //兼容10.0
            mCameraFile = SelectImageUtil.uriToFileApiQ(uri, this);
            uriFromFile = FileProvider.getUriForFile(ActivitySettings.this, getPackageName() + ".fileProvider", mCameraFile);
        } else {
            uriFromFile = Uri.fromFile(mCameraFile);
        }
        return uriFromFile;
    }


    /**
     * Opens a dialog to edit the nickname, prefilled with the name shown cut to its first 10
     * characters; for example a 12-character name opens with its first 10. On success the display
     * and Account are updated, and EventEditNickNameSuccess tells other subscribers.
     */
    private void editName() {
        // 填充数据
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        View v = View.inflate(this, R.layout.activity_edituserinfo_editnameview, null);
        final EditText etName = v.findViewById(R.id.et_name);
        String name = mTxtName.getText().toString();
        if (name.length() > 10) name = name.substring(0, 10);
        etName.setText(name);
        etName.setSelection(name.length());

        builder.setView(v);
        builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                final String name = etName.getText().toString();
                new ModelEditUserInfo().modifyUserName(ActivitySettings.this, name, new onDataResponseListener<ResponseBase>() {
                    @Override
                    public void onBegin() {
                        showLoadingLayout();
                    }

                    @Override
                    public void onDataSucess(ResponseBase response) {
                        dismissAllPromptLayout();
                        mTxtName.setText(name);
                        mTxtName.setTextColor(0xff262626);
                        LogHelper.d("modifyUserName", "onDataSucess");
                        Account.getInstance().storeNickName(ActivitySettings.this, name);
                        EventBus.getDefault().post(new EventEditNickNameSuccess());
                    }

                    @Override
                    public void onDataEmpty() {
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
        });
        builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

            }
        });
        builder.show();
    }

    /**
     * The fade-out starts and the panel is set to GONE straight after, so the panel leaves layout
     * and stops taking taps right away.
     */
    public void hideSelectImgLayout() {
        Animation outAnim = AnimationUtils.loadAnimation(this, R.anim.view_fade_out);
        mSelectImgLayout.startAnimation(outAnim);
        mSelectImgLayout.setVisibility(View.GONE);
    }

    /**
     * The panel is made visible before the fade-in starts, so the animation runs on a view that is
     * shown.
     */
    public void showSelectImgLayout() {
        mSelectImgLayout.setVisibility(View.VISIBLE);
        Animation inAnim = AnimationUtils.loadAnimation(this, R.anim.view_fade_in);
        mSelectImgLayout.startAnimation(inAnim);
    }

    public void hideSexLayout() {
        Animation outAnim = AnimationUtils.loadAnimation(this, R.anim.view_fade_out);
        mSelectSexLayout.startAnimation(outAnim);
        mSelectSexLayout.setVisibility(View.GONE);
    }

    public void showSexLayout() {
        mSelectSexLayout.setVisibility(View.VISIBLE);
        Animation inAnim = AnimationUtils.loadAnimation(this, R.anim.view_fade_in);
        mSelectSexLayout.startAnimation(inAnim);
    }
}
