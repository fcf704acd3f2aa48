/*
 * Shows the account name, nickname, head image and app version taken from the Account singleton,
 * and lets the user log out, rename, or replace the head image. Replacing the image is a chain of
 * callbacks: onClick checks storage permissions, afterPermission opens a picker, and
 * onActivityResult passes the chosen Uri to a clipper. The clipper writes into the file made by
 * createClipFile and kept in mClipFile, and the clip result then uploads that file. Successful
 * nickname and head changes are saved into Account and posted on the default EventBus so that
 * subscribers can refresh.
 */
package com.zenrabex.qkk.userinfoedit;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;

import com.bumptech.glide.Glide;
import com.zenrabex.qkk.R;
import com.zenrabex.qkk.account.Account;
import com.zenrabex.qkk.base.ActivityBase;
import com.zenrabex.qkk.bean.resonse.ResponseBase;
import com.zenrabex.qkk.biz.event.EditHeadUrlSuccessEvent;
import com.zenrabex.qkk.biz.event.EventEditNickNameSuccess;
import com.zenrabex.qkk.biz.event.EventLogoutSuccess;
import com.zenrabex.qkk.http.onDataResponseListener;
import com.zenrabex.qkk.util.CommonUtil;
import com.zenrabex.qkk.util.FileUtil;
import com.zenrabex.qkk.util.LogHelper;
import com.zenrabex.qkk.util.SelectImageUtil;
import com.zenrabex.qkk.util.StatusBarUtil;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;

/**
 * @Package: com.zenrabex.qkk.userinfoedit
 * @Description: 个人信息
 */
public class ActivityEditUserInfo extends ActivityBase implements View.OnClickListener {

    private ImageView mIvPortrait;
    private TextView mNickName;
    private TextView mAccountName;
    private TextView mVerson;

    /**
     * 选择图片的code
     */
    private final static int CODE_ACTIVITY_SELECTIMG = 101;
    /**
     * 裁剪图片的code
     */
    private final static int CODE_ACTIVITY_CLIPIMG = 102;

    /**
     * Request code for the runtime storage request; onRequestPermissionsResult matches it to
     * resume the image pick.
     */
    private final static int CODE_PERMISSION_STORAGE = 201;


    private SelectImageUtil mSelectImageUtil;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edituserinfo);
        StatusBarUtil.statusBarOverrideContent(this.getWindow());
        initView();
    }

    private void initView() {
        View rootView = findViewById(R.id.layout_loading);
        // Clicks on this view reach onClick, where its id matches no case and is ignored.
        rootView.setOnClickListener(this);
        setPromptLayout(rootView, null, null, null);

        findViewById(R.id.back).setOnClickListener(this);
        findViewById(R.id.tv_logout).setOnClickListener(this);
        findViewById(R.id.tv_switchprotrait).setOnClickListener(this);
        findViewById(R.id.card_image).setOnClickListener(this);
        mIvPortrait = findViewById(R.id.iv_portrait);
        mNickName = findViewById(R.id.tv_nickname);
        mNickName.setOnClickListener(this);
        mAccountName = findViewById(R.id.tv_accountname);
        mVerson = findViewById(R.id.tv_verson);
        String version = CommonUtil.getLocalVersionName(this);
        mVerson.setText(version);

        Account account = Account.getInstance();
        mAccountName.setText(account.mAccountName);
        mNickName.setText(account.mNickName);

        // Glide runs only when a head URL is stored; otherwise the ImageView keeps whatever the
        // layout gives it.
        if (!TextUtils.isEmpty(account.mHeadUrl)) {
            Glide.with(this).load(account.mHeadUrl).into(mIvPortrait);
        }
        mSelectImageUtil = new SelectImageUtil();
    }

    @Override
    public void onClick(View v) {
        // Taps that CommonUtil.isQuickClick flags are dropped before any case runs, so a double
        // tap does not open two pickers or dialogs.
        if (CommonUtil.isQuickClick()) {
            return;
        }

        switch (v.getId()) {
            case R.id.back:
                onBackPressed();
                break;
            case R.id.tv_switchprotrait:
            case R.id.card_image:
                checkStoragePermission();
                break;
            case R.id.tv_logout:
                // Local account data is cleared before EventLogoutSuccess is posted, so
                // subscribers handling the event see the cleared state.
                Account.getInstance().clearAll(this);
                EventBus.getDefault().post(new EventLogoutSuccess());
                onBackPressed();
                showToast("已登出");
                break;
            case R.id.tv_nickname:
                AlertDialog.Builder builder = new AlertDialog.Builder(ActivityEditUserInfo.this);
                View editNameView = View.inflate(this, R.layout.activity_edituserinfo_editnameview, null);
                EditText etName = editNameView.findViewById(R.id.et_name);
                String name = mNickName.getText().toString();
                // The dialog is pre-filled with at most the first 10 UTF-16 characters of the
                // current nickname; for example, a 12-character name is cut to 10. The cursor is
                // then placed at the end.
                if (name.length() > 10) {
                    name = name.substring(0, 10);
                }
                etName.setText(name);
                etName.setSelection(name.length());

                builder.setView(editNameView);
                builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The typed name is sent exactly as entered; nothing here checks its
                        // length or whether it is empty.
                        final String newName = etName.getText().toString();
                        ModelEditUserInfo modelEditUserInfo = new ModelEditUserInfo();
                        modelEditUserInfo.modifyUserName(ActivityEditUserInfo.this, newName, new onDataResponseListener<ResponseBase>() {
                            @Override
                            public void onBegin() {
                                showLoadingLayout();
                            }

                            @Override
                            public void onDataSucess(ResponseBase response) {
                                dismissAllPromptLayout();
                                // The label, Account and EventBus are updated only on success; the
                                // empty, failed and network-error callbacks just hide the loading
                                // layout.
                                mNickName.setText(newName);
                                LogHelper.d("modifyUserName", "onDataSucess");
                                Account.getInstance().storeNickName(ActivityEditUserInfo.this, newName);
                                EventBus.getDefault().post(new EventEditNickNameSuccess());
                            }

                            @Override
                            public void onDataEmpty() {
                                dismissAllPromptLayout();
                            }

                            @Override
                            public void onDataFailed(String message) {
                                dismissAllPromptLayout();
                                showToast(message);
                            }

                            @Override
                            public void onNetError() {
                                dismissAllPromptLayout();
                                showToast("网络连接失败");
                            }
                        });

                    }
                });
                // The empty listener leaves the nickname unchanged; the button still dismisses the
                // dialog.
                builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                });
                builder.show();
                break;
            default:
                break;
        }
    }


    //按指定宽高压缩加载图片
    public static Bitmap getSmallBitmap(String filePath, int reqWidth, int reqHeight) {
        final BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        //用来解析出文件的头信息，并不分配内存
        try {
            BitmapFactory.decodeFile(filePath, options);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // The sample size comes from the bounds read by the first decode. If that decode read
        // nothing, the sample size is computed from whatever the bounds fields hold.
        options.inSampleSize = calculateInSampleSize(options, reqWidth,
                reqHeight);

        // Turning bounds-only mode off makes the second decode return real pixels, scaled down by
        // inSampleSize.
        options.inJustDecodeBounds = false;
        //按照指定的宽高对资源进行压缩转换为bitmap
        return BitmapFactory.decodeFile(filePath, options);
    }


    /**
     * Returns the smaller of the two rounded ratios, or 1 when the image already fits both
     * requested sides. Both request sizes must be positive: a zero makes the float ratio infinite,
     * and Math.round then gives Integer.MAX_VALUE.
     */
    public static int calculateInSampleSize(BitmapFactory.Options options,
                                            int reqWidth, int reqHeight) {
        // 源图片的高度和宽度
        int height = options.outHeight;
        int width = options.outWidth;
        // 计算出实际宽高和目标宽高的比率
        int heightRatio = Math.round((float) height / (float) reqHeight);
        int widthRatio = Math.round((float) width / (float) reqWidth);
        int inSampleSize = 1;

        // Example: a 3000-wide, 4000-high image with request 600x800 gives heightRatio 5 and
        // widthRatio 5, so the result is 5. A 1000x500 image with request 600x800 enters the
        // branch because the width exceeds 600, giving heightRatio round(0.625)=1 and widthRatio
        // round(1.67)=2, so the result is 1.
        if (height > reqHeight || width > reqWidth) {
            inSampleSize = heightRatio < widthRatio ? heightRatio : widthRatio;
        }
        return inSampleSize;
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // The back view, logout and the system back key all come through here, so each exit plays
        // activity_in_left2right and activity_out_left2right.
        overridePendingTransition(R.anim.activity_in_left2right, R.anim.activity_out_left2right);
    }

    public void checkStoragePermission() {
        // Runtime permissions exist only from Android 6.0 (M); on older versions the picker opens
        // directly.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            String[] permissions = getDenyPermission(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE,
                    Manifest.permission.READ_EXTERNAL_STORAGE});
            // getDenyPermission returns an empty array when both permissions are granted, so the
            // picker opens at once. Otherwise only the missing permissions are requested, and the
            // flow resumes in onRequestPermissionsResult.
            if (permissions == null || permissions.length <= 0) {
                afterPermission();
            } else {
                ActivityCompat.requestPermissions(ActivityEditUserInfo.this, permissions, CODE_PERMISSION_STORAGE);
            }
        } else {
            afterPermission();
        }
    }

    public void afterPermission() {
        // The picked image comes back to onActivityResult under CODE_ACTIVITY_SELECTIMG.
        SelectImageUtil.startChoseImgAndVideo(this, CODE_ACTIVITY_SELECTIMG);
    }

    /**
     * @param neededPermissions 检查出哪些权限是没有被授权的
     *                          返回值 拿到的就是没被授权的集合
     */
    public String[] getDenyPermission(String[] neededPermissions) {
        ArrayList<String> denyPermissionList = new ArrayList<>();
        for (int i = 0; i < neededPermissions.length; i++) {
            String permission = neededPermissions[i];
            if (ContextCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED) {
                denyPermissionList.add(permission);
            }
        }
        // The array keeps the order of neededPermissions, and an empty list gives a zero-length
        // array rather than null.
        return denyPermissionList.toArray(new String[denyPermissionList.size()]);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case CODE_PERMISSION_STORAGE:
                // Every result must be granted. An empty grantResults, as on an interrupted
                // request, or any single denial leaves the picker closed with no message shown.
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
        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        LogHelper.d("personcenter", "onActivityResult requestCode = " + requestCode + ", resultCode = " + resultCode + ", data = " + data);
        // Only RESULT_OK is handled, so cancelling the picker or the clipper changes nothing.
        if (resultCode == RESULT_OK) {
            if (requestCode == CODE_ACTIVITY_SELECTIMG) {
                // 得到所选图片的Uri
                Uri uri = data.getData();
                if (uri != null) {
                    try {
                        // createClipFile runs before startClip and sets mClipFile, which the
                        // CODE_ACTIVITY_CLIPIMG branch reads later.
                        SelectImageUtil.startClip(ActivityEditUserInfo.this, uri, CODE_ACTIVITY_CLIPIMG, createClipFile());
                    } catch (Exception e) {
                        LogHelper.d("personcenter", "startClip Exception");
                        e.printStackTrace();
                    }
                }
            } else if (requestCode == CODE_ACTIVITY_CLIPIMG) {
                // mClipFile stays null until createClipFile has run in this activity instance, and
                // in that case no upload happens.
                if (mClipFile != null) {
                    String fileLoc = mClipFile.getAbsolutePath();
                    // The clipped image is shown before the upload finishes and is not reverted if
                    // the upload fails.
                    Glide.with(this).load(fileLoc).into(mIvPortrait);
                    ModelEditUserInfo modelEditUserInfo = new ModelEditUserInfo();
                    modelEditUserInfo.modifyUserHead(this, mClipFile, new onDataResponseListener<ResponseBase>() {
                        @Override
                        public void onBegin() {
                            showLoadingLayout();
                        }

                        @Override
                        public void onDataSucess(ResponseBase response) {
                            dismissAllPromptLayout();
                            // The server's msg field is stored as the new head URL and carried in
                            // the event.
                            Account.getInstance().storeHeadUrl(ActivityEditUserInfo.this, response.msg);
                            EventBus.getDefault().post(new EditHeadUrlSuccessEvent(response.msg));
                            showToast("头像修改成功");
                        }

                        @Override
                        public void onDataEmpty() {
                            dismissAllPromptLayout();
                            showToast("onDataEmpty");
                        }

                        @Override
                        public void onDataFailed(String message) {
                            dismissAllPromptLayout();
                            showToast(message);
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
        // Every request code, handled or not, is also passed to the base class.
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * This is a field rather than a local because it is set in one callback (createClipFile,
     * before clipping) and read in a later one (the clip result).
     */
    public File mClipFile;

    /**
     * Prepares the output file the clipper writes into and returns it as a FileProvider Uri.
     */
    public Uri createClipFile() {
        File cacheDir = getExternalCacheDir();
        File clipDir = new File(cacheDir, ".clip");
        if (!clipDir.exists()) {
            clipDir.mkdirs();
        }
        // FileUtil.deleteContents is called on the .clip directory before each new target file is
        // made.
        FileUtil.deleteContents(clipDir, false);
        // The millisecond timestamp prefix gives each clip target a distinct name ending in
        // portrait.jpg.
        mClipFile = new File(clipDir, System.currentTimeMillis() + "portrait.jpg");
        try {
            // A failed createNewFile is only logged, and the Uri is still built for the path.
            mClipFile.createNewFile();
        } catch (IOException e) {
            e.printStackTrace();
        }
        // The authority must match a FileProvider declared for the app, or getUriForFile throws
        // IllegalArgumentException.
        return FileProvider.getUriForFile(this, "com.zenrabex.qkk.fileProvider", mClipFile);
    }
}
