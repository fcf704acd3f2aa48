/*
 * Hosts the app's main screen: a bottom bar of four fragment tabs plus an add button. Each tab's
 * fragment is created on its first visit and after that is hidden and shown rather than replaced.
 * onClick is the single switch for tab changes, and initView and the logout handler also call it
 * directly. mCurrentFragment tracks the fragment on screen and decides whether a tap switches tabs
 * or counts toward a double tap. The message tab's red dot is refreshed from a server call on
 * several tab switches and can also be set through an EventBus event. Child screens can slide the
 * bottom bar out and back through hideTabview and showTabview, which share the mChildHide and
 * mIsAnimating flags.
 */
package com.zenrabex.qkk.home;

import android.Manifest;
import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.view.View;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationListener;
import com.github.mmin18.widget.RealtimeBlurView;
import com.gyf.immersionbar.ImmersionBar;
import com.zenrabex.qkk.App;
import com.zenrabex.qkk.R;
import com.zenrabex.qkk.account.Account;
import com.zenrabex.qkk.account.LoginActivity;
import com.zenrabex.qkk.api.MsgApi;
import com.zenrabex.qkk.base.ActivityBase;
import com.zenrabex.qkk.base.FragmentBase;
import com.zenrabex.qkk.bean.msg.UserMsgStatus;
import com.zenrabex.qkk.biz.UserUtils;
import com.zenrabex.qkk.biz.event.EventLoginSuccess;
import com.zenrabex.qkk.biz.event.EventLogoutSuccess;
import com.zenrabex.qkk.biz.event.EventMsgRedDot;
import com.zenrabex.qkk.http.http2.HttpManager;
import com.zenrabex.qkk.http.http2.RequestCallback;
import com.zenrabex.qkk.maidian.HkMaidianManager;
import com.zenrabex.qkk.releasetravel.ActivityReleaseTravel;
import com.zenrabex.qkk.ui.fragment.mine.MineFragment;
import com.zenrabex.qkk.ui.fragment.msg.MsgFragment;
import com.zenrabex.qkk.usercenter.settings.ActivityBindPhone;
import com.zenrabex.qkk.util.LogHelper;
import com.zenrabex.qkk.util.StatusBarUtil;
import com.zenrabex.qkk.util.ToastManager;
import com.zenrabex.qkk.video.VideoTravelListFragment;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import q.rorbin.badgeview.QBadgeView;

import tv.danmaku.ijk.media.player.IjkMediaPlayer;

public class ActivityMain extends ActivityBase implements View.OnClickListener {

    public static final int sTabThreshold = 6;

    private View mTabHomepage;
    private View mTabTravelpage;
    private View mTabMsg;
    private View mTabMypage;
    private View mTabview;
    private FragmentManager mFragmentManager;
    /**
     * Fragment currently shown in the container. It is null only until the first onClick in
     * initView, and it is compared by identity with the four tab fields to detect a repeat tap.
     */
    private FragmentBase mCurrentFragment;
    private FragmentHomePage mHomePage;
    private VideoTravelListFragment mLookPage;
    private MineFragment mMyPage;
    private MsgFragment msgFragment;
    /**
     * True while the bottom bar is slid out. hideTabview sets it when it schedules its animation
     * and showTabview clears it, so each call only acts from the opposite state.
     */
    boolean mChildHide;
    /**
     * Set when a bar animation is scheduled and cleared in onAnimationEnd; while it is true, both
     * showTabview and hideTabview return without doing anything.
     */
    boolean mIsAnimating;
    /**
     * Uptime of the last back press that showed the exit toast; it starts at 0, so the first press
     * shows the toast.
     */
    protected long mExitTime;
    private RealtimeBlurView mBlurringView;
    private final String TAG = "ActivityMain";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Passing null instead of savedInstanceState keeps the framework from restoring fragments
        // saved by an earlier instance, so the tab fields below, which start null, stay in step
        // with the fragment container.
        super.onCreate(null);
        setContentView(R.layout.activity_main);

        StatusBarUtil.statusBarOverrideContent2(this);
        EventBus.getDefault().register(this);

        // The video player's native libraries are loaded once here. If loading throws or a library
        // is missing, the activity closes itself, and onDestroy catches the matching error from
        // native_profileEnd.
        try {
            IjkMediaPlayer.loadLibrariesOnce(null);
            IjkMediaPlayer.native_profileBegin("libijkplayer.so");
        } catch (Exception | UnsatisfiedLinkError e) {
            finish();
        }

        // initView has to run before loadMsgStatus, because it looks up mTabMsg, the view that
        // showRedDot binds the badge to.
        initView();
        initMaidianInfo();

        loadMsgStatus(); // 加载用户新消息状态
    }

    private void initView() {
        mFragmentManager = getSupportFragmentManager();
        mTabHomepage = findViewById(R.id.tab_homepage);
        mTabTravelpage = findViewById(R.id.tab_travel);
        mTabMsg = findViewById(R.id.tab_msg);
        mTabMypage = findViewById(R.id.tab_my);
        mTabview = findViewById(R.id.bottom_bar);
        findViewById(R.id.tab_add).setOnClickListener(this);
        mTabHomepage.setOnClickListener(this);
        mTabTravelpage.setOnClickListener(this);
        mTabMypage.setOnClickListener(this);
        mTabMsg.setOnClickListener(this);
        mBlurringView = findViewById(R.id.blurview);
        // Calling onClick directly with the home tab view creates and shows FragmentHomePage,
        // since mCurrentFragment is still null at this point.
        onClick(mTabHomepage);

        // 检查自动保存
        final SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);
        // A non-empty "autosave" entry for a logged-in user means an unfinished travel post; the
        // dialog offers to resume it in ActivityReleaseTravel.
        String autoSave = preferences.getString("autosave", "");
        if (UserUtils.isLogin() && !TextUtils.isEmpty(autoSave)) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle("提示");
            builder.setMessage("有未完成的游记，是否继续编辑?");
            // The positive button is the one labelled cancel. It discards the draft by clearing
            // both the autosave and autosave_travelId entries, so the dialog won't appear on the
            // next start; the negative button resumes editing.
            builder.setPositiveButton("取消", (dialog, which) -> {
                preferences.edit().putString("autosave", "").commit();
                preferences.edit().putString("autosave_travelId", "").commit();
            });
            builder.setNegativeButton("继续", (dialog, which) ->
                    startActivityAnim(new Intent(ActivityMain.this, ActivityReleaseTravel.class)));
            builder.create().show();
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tab_add:
                // Add is gated twice: with no token the user goes to login, and with a token but
                // no bound mobile (empty or "0") the user goes to phone binding. Only after both
                // checks does it open ActivityReleaseTravel.
                if (TextUtils.isEmpty(Account.getInstance().mToken)) {
                    startActivityAnim(new Intent(this, LoginActivity.class));
                } else {
                    final Account account = Account.getInstance();
                    if (TextUtils.isEmpty(account.mUserBindMobile) || account.mUserBindMobile.equals("0")) { // 未绑定手机，跳转绑定新手机
                        startActivityAnim(new Intent(this, ActivityBindPhone.class));
                    } else {
                        startActivityAnim(new Intent(this, ActivityReleaseTravel.class));
                    }
                }
                break;
            case R.id.tab_homepage:
                // Each tab case follows the same order. It sets the blur background, then treats a
                // tap on the tab already shown as a possible double tap and returns. Otherwise it
                // hides the current fragment, adds or shows the target in one transaction and
                // commits it at once, then updates mCurrentFragment and the selected states.
                mBlurringView.setVisibility(View.VISIBLE); // 显示模糊背景
                if (mCurrentFragment != null && mHomePage == mCurrentFragment) {
                    // Double-tap check over the two slots of mHits: shift the older time out,
                    // store now, and fire when the older one is within 500 ms. Taps at 1000 and
                    // 1300 ms leave [1000, 1300]; 1000 >= 1300 - 500 = 800, so doubleClick runs.
                    System.arraycopy(mHits, 1, mHits, 0, mHits.length - 1);
                    mHits[mHits.length - 1] = SystemClock.uptimeMillis();
                    if (mHits[0] >= (SystemClock.uptimeMillis() - 500)) {
                        mCurrentFragment.doubleClick();
                    }
                    return;
                }
                FragmentTransaction ft = mFragmentManager.beginTransaction();
                if (mCurrentFragment != null) {
                    ft.hide(mCurrentFragment);
                }
                if (mHomePage == null) {
                    mHomePage = new FragmentHomePage();
                    ft.add(R.id.fragment_container, mHomePage);
                } else {
                    ft.show(mHomePage);
                }
                // commitNowAllowingStateLoss applies the change synchronously, so the fragment is
                // in place before mCurrentFragment is updated. It also does not throw if the
                // activity state was already saved.
                ft.commitNowAllowingStateLoss();

                mCurrentFragment = mHomePage;
                mTabHomepage.setSelected(true);
                mTabTravelpage.setSelected(false);
                mTabMsg.setSelected(false);
                mTabMypage.setSelected(false);

                // The status bar styling is posted to the main handler, so it runs after the
                // current click handling returns.
                App.sMainHanlder.post(new Runnable() {
                    @Override
                    public void run() {
                        StatusBarUtil.setStatusBarTextDark(getWindow(), false);
                        StatusBarUtil.setStatusBarTransparnet(ActivityMain.this);
                    }
                });
                loadMsgStatus();
                break;
            case R.id.tab_msg:
                mBlurringView.setVisibility(View.VISIBLE); // 显示模糊背景
                // When goLogin returns false, the switch stops here; the blur background set on
                // the line above stays visible either way.
                if (!UserUtils.goLogin(this)) {
                    return;
                }
                if (mCurrentFragment != null && msgFragment == mCurrentFragment) {
                    System.arraycopy(mHits, 1, mHits, 0, mHits.length - 1);
                    mHits[mHits.length - 1] = SystemClock.uptimeMillis();
                    if (mHits[0] >= (SystemClock.uptimeMillis() - 500)) {
                        mCurrentFragment.doubleClick();
                    }
                    return;
                }
                FragmentTransaction msgFt = mFragmentManager.beginTransaction();
                if (mCurrentFragment != null) {
                    msgFt.hide(mCurrentFragment);
                }
                if (msgFragment == null) {
                    msgFragment = new MsgFragment();
                    msgFt.add(R.id.fragment_container, msgFragment);
                } else {
                    msgFt.show(msgFragment);
                }
                msgFt.commitNowAllowingStateLoss();
                mCurrentFragment = msgFragment;
                mTabHomepage.setSelected(false);
                mTabTravelpage.setSelected(false);
                mTabMsg.setSelected(true);
                mTabMypage.setSelected(false);
                ImmersionBar.with (this)
                        .statusBarDarkFont (true)
                        .init ();
                break;
            case R.id.tab_travel:
                // This tab hides the blur background, which the other three tabs show, and sets
                // light status bar text through ImmersionBar.
                mBlurringView.setVisibility(View.GONE); // 隐藏模糊背景
                if (mCurrentFragment != null && mLookPage == mCurrentFragment) {
                    System.arraycopy(mHits, 1, mHits, 0, mHits.length - 1);
                    mHits[mHits.length - 1] = SystemClock.uptimeMillis();
                    if (mHits[0] >= (SystemClock.uptimeMillis() - 500)) {
                        mCurrentFragment.doubleClick();
                    }
                    return;
                }
                FragmentTransaction fragmentTransactionlook = mFragmentManager.beginTransaction();
                if (mCurrentFragment != null) {
                    fragmentTransactionlook.hide(mCurrentFragment);
                }
                if (mLookPage == null) {
                    mLookPage = new VideoTravelListFragment();
                    fragmentTransactionlook.add(R.id.fragment_container, mLookPage);
                } else {
                    fragmentTransactionlook.show(mLookPage);
                }
                fragmentTransactionlook.commitNowAllowingStateLoss();
                mCurrentFragment = mLookPage;
                mTabHomepage.setSelected(false);
                mTabTravelpage.setSelected(true);
                mTabMsg.setSelected(false);
                mTabMypage.setSelected(false);
                ImmersionBar.with (this)
                        .statusBarDarkFont (false)
                        .init ();
                loadMsgStatus();
                break;
            case R.id.tab_my:
                mBlurringView.setVisibility(View.VISIBLE); // 显示模糊背景
                if (mCurrentFragment != null && mMyPage == mCurrentFragment) {
                    System.arraycopy(mHits, 1, mHits, 0, mHits.length - 1);
                    mHits[mHits.length - 1] = SystemClock.uptimeMillis();
                    if (mHits[0] >= (SystemClock.uptimeMillis() - 500)) {
                        mCurrentFragment.doubleClick();
                    }
                    return;
                }

                // Unlike the message tab, this case checks the token itself. A logged-out tap
                // opens LoginActivity and leaves the current tab and the red dot unchanged.
                if (TextUtils.isEmpty(Account.getInstance().mToken)) {
                    startActivity(new Intent(this, LoginActivity.class));
                    startActivityAnim();
                    return;
                } else {
                    FragmentTransaction fragmentTransactionmypage = mFragmentManager.beginTransaction();
                    if (mCurrentFragment != null) {
                        fragmentTransactionmypage.hide(mCurrentFragment);
                    }
                    if (mMyPage == null) {
                        mMyPage = new MineFragment();
                        fragmentTransactionmypage.add(R.id.fragment_container, mMyPage);
                    } else {
                        fragmentTransactionmypage.show(mMyPage);
                    }
                    fragmentTransactionmypage.commitNowAllowingStateLoss();
                    mCurrentFragment = mMyPage;
                    mTabHomepage.setSelected(false);
                    mTabTravelpage.setSelected(false);
                    mTabMsg.setSelected(false);
                    mTabMypage.setSelected(true);
                }
                loadMsgStatus();
                break;
        }
    }

    /**
     * The two most recent tap times on the current tab, in uptime milliseconds. All four tabs
     * share it, but it is only written when the tapped tab is already shown.
     */
    long[] mHits = new long[2];

    @Override
    public void onBackPressed() {
        // Back exits only when pressed again within 1500 ms. A press at 10000 ms with mExitTime 0
        // shows the toast and stores 10000; a second press at 11000 ms gives 1000 < 1500 and calls
        // super.
        if ((SystemClock.uptimeMillis() - mExitTime) >= 1500) {
            mExitTime = SystemClock.uptimeMillis();
            ToastManager.showShort(this, "再按一次退出");
        } else {
            super.onBackPressed();
        }
    }

    public void checkStoragePermission() {
        // 6.0才用动态权限
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // Request code 201 is the value onRequestPermissionsResult matches. Before M,
            // permissions are granted at install, so nothing is requested.
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 201);
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode == 201) {
            if (grantResults.length > 0) {
                int result = grantResults[0];
            }
        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    private void initMaidianInfo() {
        // 位置信息获取
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            // A single fix is taken: the listener stops the client on its first callback. Every
            // path ends in HkMaidianManager.initUser, whether the permission is missing, the
            // result is null or the error code is nonzero. Only a zero error code fills the App
            // location fields first.
            final AMapLocationClient locationClient = new AMapLocationClient(getApplicationContext());
            locationClient.setLocationListener(new AMapLocationListener() {
                @Override
                public void onLocationChanged(AMapLocation aMapLocation) {
                    locationClient.stopLocation();
                    if (null != aMapLocation) {
                        if (aMapLocation.getErrorCode() == 0) {
                            App.sLatitude = aMapLocation.getLatitude();
                            App.sLongitude = aMapLocation.getLongitude();
                            App.sCountry = aMapLocation.getCountry();
                            App.sProvince = aMapLocation.getProvince();
                            App.sCity = aMapLocation.getCity();
                            App.sStreet = aMapLocation.getStreet();
                            LogHelper.d("devuser", "getLocation = " + App.sLatitude + ", " + App.sLongitude + ", mAddress = " + aMapLocation.getAddress());
                            HkMaidianManager.initUser(ActivityMain.this);
                        } else {
                            HkMaidianManager.initUser(ActivityMain.this);
                            LogHelper.e("devuser", "getLocation Error, ErrCode:" + aMapLocation.getErrorCode() + ", errInfo:" + aMapLocation.getErrorInfo());
                        }
                    } else {
                        HkMaidianManager.initUser(ActivityMain.this);
                    }
                }
            });
            locationClient.startLocation();
        } else {
            HkMaidianManager.initUser(this);
        }
    }

    /**
     * Reverse of hideTabview: it slides the bar from one bar height below back to 0 and scales
     * otherView from 0 to 1 over 200 ms. It does nothing if an animation is running or the bar is
     * already showing.
     */
    public void showTabview(final boolean status, final View otherView) {
        if (mIsAnimating) return;
        if (mChildHide) {
            // The height is read when the call is made; if the bar has not been laid out yet, the
            // height is 0 and the bar doesn't move.
            final int height = mTabview.getHeight();
            final ValueAnimator anim = ValueAnimator.ofFloat(0, 1);
            anim.setDuration(200);
            anim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                public void onAnimationUpdate(ValueAnimator animation) {
                    float val = (Float) animation.getAnimatedValue();
                    mTabview.setTranslationY(height * (1 - val));
                    if (otherView != null) {
                        otherView.setScaleX(val);
                        otherView.setScaleY(val);
                    }
                }
            });
            anim.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    mIsAnimating = false;
                }
            });
            // The flags change before the post, so a second call that arrives before the posted
            // runnable starts is already ignored.
            mIsAnimating = true;
            mChildHide = false;
            App.sMainHanlder.post(new Runnable() {
                @Override
                public void run() {
                    // When status is set, the bar view's system UI flags are replaced with sticky
                    // immersive plus layout fullscreen. This drops the fullscreen flag that
                    // hideStatusBar set, so the status bar returns. It is skipped when
                    // App.sPhoneBrand is vivo or oppo.
                    if (status && !"vivo".equalsIgnoreCase(App.sPhoneBrand) && !"oppo".equalsIgnoreCase(App.sPhoneBrand)) {
                        mTabview.setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
                    }
                    anim.start();
                }
            });
        }
    }

    /**
     * Slides the bottom bar down out of view and shrinks otherView to zero scale over 200 ms,
     * hiding the status bar first when status is set. It is ignored while an animation runs or
     * when the bar is already hidden.
     */
    public void hideTabview(final boolean status, final View otherView) {
        if (mIsAnimating) return;
        if (!mChildHide) {
            final int height = mTabview.getHeight();
            final ValueAnimator anim = ValueAnimator.ofFloat(0, 1);
            anim.setDuration(200);
            anim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                public void onAnimationUpdate(ValueAnimator animation) {
                    // Slides the bar down by its full height while otherView shrinks.
                    float val = (Float) animation.getAnimatedValue();
                    mTabview.setTranslationY(height * val);
                    if (otherView != null) {
                        otherView.setScaleX(1 - val);
                        otherView.setScaleY(1 - val);
                    }
                }
            });
            anim.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    mIsAnimating = false;
                }
            });
            mIsAnimating = true;
            mChildHide = true;
            App.sMainHanlder.post(new Runnable() {
                @Override
                public void run() {
                    // hideStatusBar runs inside the posted runnable, so it takes effect together
                    // with the start of the slide.
                    if (status) hideStatusBar();
                    anim.start();
                }
            });
        }
    }

    public void hideStatusBar() {
        if (!"vivo".equalsIgnoreCase(App.sPhoneBrand) && !"oppo".equalsIgnoreCase(App.sPhoneBrand)) {
            mTabview.setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                    | View.SYSTEM_UI_FLAG_FULLSCREEN);
        }
    }

    /**
     * For a logged-out user the dot is cleared without a request. Otherwise a menuIsRead of 0 from
     * the server shows the dot, and a failed request leaves the dot as it was.
     */
    private void loadMsgStatus() {
        if (!UserUtils.isLogin()) {
            showRedDot(false);
            return;
        }

        HttpManager.getInstance()
                .createApi(MsgApi.class)
                .getUserMsgStatus()
                .enqueue(new RequestCallback<UserMsgStatus>(this) {
                    @Override
                    public void onSucceed(UserMsgStatus userMsgStatus) {
                        showRedDot(userMsgStatus.getMenuIsRead() == 0);
                    }

                    @Override
                    public void onFailed(String code, String msg) {

                    }
                });
    }

    /**
     * The badge is created and bound to the message tab on first use only. A badge number of -1
     * draws a plain dot without a count, and 0 hides it.
     */
    private void showRedDot(boolean isVisible) {
        if (badgeView == null) {
            badgeView = new QBadgeView(this);
            badgeView.bindTarget(mTabMsg);
            badgeView.setGravityOffset(22, 8, true);
            badgeView.setShowShadow(false);
        }

        badgeView.setBadgeNumber(isVisible ? -1 : 0);
    }

    private QBadgeView badgeView;

    /**
     * Lets other screens set the message tab dot directly; EventBus delivers the event because
     * onCreate registers this activity.
     */
    @Subscribe
    public void onMsgRedDotEvent(EventMsgRedDot event) {
        showRedDot(event.isVisible);
    }

    @Subscribe
    public void onEvent(EventLogoutSuccess event){
        // Moves to the home tab before removing mMyPage, so the current fragment is no longer the
        // mine page. The next visit to that tab creates a new MineFragment.
        onClick(mTabHomepage);
        if (mMyPage != null) {
            mFragmentManager.beginTransaction().remove(mMyPage).commitNowAllowingStateLoss();
        }
        mMyPage = null;
    }

    @Subscribe
    public void onEvent(EventLoginSuccess event){
        final Account account = Account.getInstance();
        if (TextUtils.isEmpty(account.mUserBindMobile) || account.mUserBindMobile.equals("0")) { // 未绑定手机，跳转绑定新手机
            startActivityAnim(new Intent(this, ActivityBindPhone.class));
        }
    }

    @Override
    protected void onDestroy() {
        // Unregistering here stops EventBus from delivering events to this activity once it is
        // destroyed.
        EventBus.getDefault().unregister(this);
        try {
            IjkMediaPlayer.native_profileEnd();
        } catch (UnsatisfiedLinkError e) {
            // the player's libraries did not load in onCreate, which closed the activity
        }
        super.onDestroy();
    }
}
