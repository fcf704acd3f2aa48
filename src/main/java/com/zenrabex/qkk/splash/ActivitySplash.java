/*
 * Runs the launch screen. It waits until the user has accepted a protocol dialog, remembered as a
 * preference flag, and then opens the home screen after a fixed delay. If the launching link
 * carries a travel id, it opens a detail page on top of home. onCreate chooses between initData
 * and the dialog, and the dialog's positive button saves the flag and calls initData. Both
 * outcomes of the storage-permission path also end in initData. launcherHome checks and sets the
 * base class's mIsDestory flag, so the navigation runs at most once.
 */
package com.zenrabex.qkk.splash;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.zenrabex.qkk.App;
import com.zenrabex.qkk.R;
import com.zenrabex.qkk.base.ActivityBase;
import com.zenrabex.qkk.detailpage.ActivityDetailPage;
import com.zenrabex.qkk.home.ActivityMain;
import com.zenrabex.qkk.util.CommonUtil;
import com.zenrabex.qkk.util.PreferencesUtils;
import com.zenrabex.qkk.util.StatusBarUtil;

public class ActivitySplash extends ActivityBase implements View.OnClickListener {

    public static final String TAG = "SplashActivity";
    /**
     * Delay in milliseconds between initData and launcherHome.
     */
    private long mStayTime = 1000;
    /**
     * Request code matched in onRequestPermissionsResult to recognise the storage request.
     */
    private static final int REQUEST_CODE_PERMISSION_STORAGE = 0xc9;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
        StatusBarUtil.setStatusBarTransparnet(this);
        // If the user already accepted, go straight to the delayed launch; otherwise initData
        // waits for the dialog's positive button.
        if (isAgreeProtocol()) {
            initData();
        } else {
            showProtocolDialog();//显示给用户的认证协议
        }

    }


    // 检测存储权限
    public void checkStoragePermission() {
        // Runtime permission requests exist only from API 23 up; on older versions the flow
        // proceeds at once.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (ContextCompat.checkSelfPermission(ActivitySplash.this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(ActivitySplash.this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                        REQUEST_CODE_PERMISSION_STORAGE);
            } else {
                // 如果已经被授予，不再申请
                onPermissionGranted();
            }
        } else {
            // 低于6.0版本，不再申请
            onPermissionGranted();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        switch (requestCode) {
            case REQUEST_CODE_PERMISSION_STORAGE:
                // With an empty result array neither callback runs, so no launch is posted from
                // here.
                if (grantResults.length > 0) {
                    if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                        onPermissionGranted();
                    } else {
                        if (permissions[0].equals(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                            onPermissionDeny();
                        }
                    }
                }
                break;
        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }


    public void onPermissionGranted() {
        initData();
    }

    /**
     * A denial leads to the same delayed launch as a grant, so the app still opens.
     */
    public void onPermissionDeny() {
        initData();
    }


    /**
     * Kept in a field so the same instance is posted each time.
     */
    private Runnable mLaunchHomeRunnable = new Runnable() {
        @Override
        public void run() {
            launcherHome();
        }
    };

    public void initData() {
        // Schedules launcherHome on the shared main handler after mStayTime milliseconds. Each
        // call posts another run, and the mIsDestory check turns any later run into a no-op.
        App.sMainHanlder.postDelayed(mLaunchHomeRunnable, mStayTime);
    }


    @Override
    public void onClick(View v) {
        CommonUtil.isQuickClick();
    }

    public void launcherHome() {
        // mIsDestory is set before navigating, so a second posted run returns here without
        // starting home again.
        if (mIsDestory) {
            return;
        }
        mIsDestory = true;
        Intent mainIntent = new Intent(ActivitySplash.this, ActivityMain.class);
        Intent splashIntent = getIntent();
        Uri data = splashIntent.getData();
        // A link path of /travelDetail takes the travelId query value, while /index.html takes
        // travelID (the case differs). Any other path, or an empty id, opens only the home screen.
        if (data != null) {
            String tid = null;
            // take the travel id from the opening link
            if ("/travelDetail".equals(data.getPath())) {
                tid = data.getQueryParameter("travelId");
            } else if ("/index.html".equals(data.getPath())) {
                tid = data.getQueryParameter("travelID");
            }
            if (!TextUtils.isEmpty(tid)) {
                Intent detailPageIntent = new Intent(ActivitySplash.this, ActivityDetailPage.class);
                detailPageIntent.putExtra(ActivityDetailPage.KEY_TRAVEL_ID, tid);
                // Starting both together puts home beneath the detail page, so backing out of the
                // detail lands on home.
                Intent[] intents = new Intent[]{mainIntent, detailPageIntent};
                startActivities(intents);
            } else {
                startActivity(mainIntent);
            }
        } else {
            startActivity(mainIntent);
        }
        // Finishes the splash so it leaves the back stack, then applies the slide animation to
        // this transition.
        finish();
        overridePendingTransition(R.anim.activity_in_right2left, R.anim.activity_out_right2left);
    }

    private void showProtocolDialog() {
        ProtocolDialog dialog = new ProtocolDialog(this);
        dialog.show();
        // Declining closes the splash; the dialog has already dismissed itself before this
        // listener runs.
        dialog.setNegativeOnClickListener((v) -> {
            finish();
        });
        dialog.setPositiveOnClickListener((v) -> {
            dialog.dismiss();
            // Lazy app initialisation runs only after acceptance, before the flag is stored and
            // the launch is scheduled.
            App.instance.lazyInit();
            saveAgreeProtocol();
            initData();
        });
    }

    private boolean isAgreeProtocol() {
        // The same key string is written by saveAgreeProtocol, so the two must change together.
        return PreferencesUtils.getBoolean(this, "is_agree_protocol_20211010");
    }

    private void saveAgreeProtocol() {
        PreferencesUtils.putBoolean(this, "is_agree_protocol_20211010", true);
    }
}
