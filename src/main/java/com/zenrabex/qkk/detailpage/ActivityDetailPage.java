/*
 * Shows the detail page for one travel entry whose id comes from the launching Intent. onCreate
 * sets fade transitions, builds the views with an adapter that has no data yet, then loadData
 * requests the detail and hands the bean to the adapter. All taps go through one onClick: like and
 * collect need a login token and send toggle requests that post EventBus events on success, while
 * share and report open fading overlays. Vertical scrolling slides the top bar out and back
 * through hideTabview and showTabview, which share the mIsAnimating and mChildHide flags.
 * Lifecycle callbacks are forwarded to the adapter, and activity results are forwarded to the
 * share SDK.
 */
package com.zenrabex.qkk.detailpage;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.transition.Fade;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.zenrabex.qkk.App;
import com.zenrabex.qkk.R;
import com.zenrabex.qkk.account.Account;
import com.zenrabex.qkk.account.LoginActivity;
import com.zenrabex.qkk.base.ActivityBase;
import com.zenrabex.qkk.bean.resonse.ResponseBase;
import com.zenrabex.qkk.biz.UserUtils;
import com.zenrabex.qkk.biz.event.EventCollectionChange;
import com.zenrabex.qkk.biz.event.EventZanChange;
import com.zenrabex.qkk.http.onDataResponseListener;
import com.zenrabex.qkk.mycollection.ModelCollection;
import com.zenrabex.qkk.ui.activity.comment.CommentListActivity;
import com.zenrabex.qkk.util.AnimationUtil;
import com.zenrabex.qkk.util.CommonUtil;
import com.zenrabex.qkk.util.LogHelper;
import com.zenrabex.qkk.util.StatusBarUtil;
import com.zenrabex.qkk.util.ToastManager;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.media.UMWeb;

import org.greenrobot.eventbus.EventBus;

public class ActivityDetailPage extends ActivityBase implements View.OnClickListener {
    /**
     * Intent extra keys. The travel id is sent with every request and used in the share link; the
     * background URL lets a backdrop show before the detail arrives.
     */
    public static final String KEY_TRAVEL_ID = "keytid";
    public static final String KEY_BGURL = "bgurl";
    public static final String KEY_BGW = "bgw";
    public static final String KEY_BGH = "bgh";

    private RecyclerView mRecyView;
    private AdapterDetailPage mAdapter;
    private LinearLayoutManager mManager;
    private View mTopBarLayout;
    private LinearLayout linMoreOperation;
    private TravelDetailBean mData;
    private String mTravelId;
    private View mIvCollection;
    private View mIvZan;
    private View mReportLayout;
    private View mShareLayout;
    private ImageView mBgImageView;
    private String mBgUrl;
    /**
     * Kept so getSavedInstanceState can hand the restored bundle on after onCreate; it is null on
     * a first launch.
     */
    Bundle mSavedInstanceState;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mSavedInstanceState = savedInstanceState;
        setContentView(R.layout.activity_detailpage);
        StatusBarUtil.statusBarOverrideContent2(this);

        // One Fade instance is used for both enter and return; shared elements are drawn in the
        // normal view hierarchy rather than the window overlay.
        Fade fade = new Fade();
        getWindow().setEnterTransition(fade);
        getWindow().setReturnTransition(fade);
        getWindow().setSharedElementsUseOverlay(false);

        // If the extra is missing this stays null and is still sent as is in the requests and the
        // share link.
        mTravelId = getIntent().getStringExtra(KEY_TRAVEL_ID);

        // initViews must run before loadData, because the response callbacks touch the icons, the
        // prompt layouts and mAdapter.
        initViews();
        loadData();

    }

    public Bundle getSavedInstanceState() {
        return mSavedInstanceState;
    }

    private void initViews(){
        mBgImageView = findViewById(R.id.iv_bg);
        // The Intent background is shown at once so the page is not blank while the detail loads;
        // the width and height fall back to the screen size when the extras are absent.
        setBgImageView(getIntent().getStringExtra(KEY_BGURL), getIntent().getIntExtra(KEY_BGW, App.sScreenW), getIntent().getIntExtra(KEY_BGH, App.sScreenH));
        // Registers the loading, network-error, server-error and no-content layouts used by the
        // show*Layout and dismissAllPromptLayout calls below.
        setPromptLayout(findViewById(R.id.layout_loading), findViewById(R.id.layout_neterror),
                findViewById(R.id.layout_servererror), findViewById(R.id.layout_nocontent));
        mTopBarLayout = findViewById(R.id.topbar);
        linMoreOperation = findViewById(R.id.lin_more);
        mIvCollection = findViewById(R.id.iv_collect);
        mIvZan = findViewById(R.id.iv_zan);
        mRecyView = findViewById(R.id.recyview);
        mRecyView.setHasFixedSize(true);
        mRecyView.setItemAnimator(new DefaultItemAnimator());
        mManager = new LinearLayoutManager(this);
        mManager.setOrientation(RecyclerView.VERTICAL);
        mRecyView.setLayoutManager(mManager);
        // mData is still null here; the adapter gets the bean later through setData in the
        // loadData success callback.
        mAdapter = new AdapterDetailPage(this,mData);
        mRecyView.setAdapter(mAdapter);
        mReportLayout = findViewById(R.id.layout_report);
        mShareLayout = findViewById(R.id.layout_share);
        setListener();
    }
    private void setListener(){
        mTopBarLayout.findViewById(R.id.iv_back).setOnClickListener(this);
        mTopBarLayout.findViewById(R.id.iv_more).setOnClickListener(this);
        mIvCollection.setOnClickListener(this);
        mIvZan.setOnClickListener(this);
        findViewById(R.id.txt_comment).setOnClickListener(this);
        findViewById(R.id.iv_share).setOnClickListener(this);
        findViewById(R.id.iv_report).setOnClickListener(this);
        mReportLayout.setOnClickListener(this);
        mReportLayout.findViewById(R.id.tv_cancel).setOnClickListener(this);
        mReportLayout.findViewById(R.id.tv_report).setOnClickListener(this);
        mShareLayout.setOnClickListener(this);
        mShareLayout.findViewById(R.id.txt_share_qq).setOnClickListener(this);
        mShareLayout.findViewById(R.id.share_weixin).setOnClickListener(this);
        mShareLayout.findViewById(R.id.share_weixin_circle).setOnClickListener(this);
        mShareLayout.findViewById(R.id.sahre_cancel).setOnClickListener(this);

        mRecyView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            // The 6 px threshold ignores small jitter. For example, dy = 10 hides the bar, dy = -8
            // shows it, and dy = -3 does nothing.
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                // hide the top bar when scrolling down, show it when scrolling up
                if (dy > 6) {
                    hideTabview(true);
                } else if (dy < -6) {
                    showTabview(true);
                }
            }

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // The more-operation strip is shown again once scrolling stops. While dragging or
                // settling it is hidden, but only if it is visible, so the hide animation is not
                // restarted on each state change.
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    linMoreOperation.setAnimation(AnimationUtil.makeRightOutAnimation());
                    linMoreOperation.setVisibility(View.VISIBLE);
                } else {
                    if (linMoreOperation.getVisibility() == View.VISIBLE) {
                        linMoreOperation.setAnimation(AnimationUtil.makeRightInAnimation());
                        linMoreOperation.setVisibility(View.INVISIBLE);
                    }
                }

            }
        });
    }

    /**
     * An empty URL, or one equal to the URL already loaded, is skipped. This stops the detail
     * picture from reloading when it matches the Intent background. Glide sizes the image to the
     * screen and center-crops it.
     */
    private void setBgImageView(String bgUrl,int w ,int h){
        if(!TextUtils.isEmpty(bgUrl)){
            if(!bgUrl.equals(mBgUrl)){
                mBgUrl = bgUrl;
                RequestOptions options = new RequestOptions().override(App.sScreenW,App.sScreenH).centerCrop();
                Glide.with(this).load(bgUrl).apply(options).into(mBgImageView);
            }
        }
    }

    /**
     * onBegin shows the loading layout. Every other callback returns early once mIsDestory is set,
     * so no view is touched after the activity is destroyed.
     */
    private void loadData(){
        LogHelper.d("detaildev","mTravelId = " + mTravelId);
        new ModelDetailPage().getDetailPage(this, mTravelId, new onDataResponseListener<TravelDetailBean>() {
            @Override
            public void onBegin() {
                showLoadingLayout();
            }

            @Override
            public void onDataSucess(TravelDetailBean bean) {
                if (mIsDestory) {
                    return;
                }

                mData = bean;
                if(mData.picUrl != null){
                    // A picUrl that does not start with "http" is treated as a relative path and
                    // prefixed with the fixed base address. For example, "a/b.jpg" becomes base +
                    // "a/b.jpg", while a full http or https URL is used unchanged.
                    String picUrl = mData.picUrl.startsWith("http")?bean.picUrl:"https://cdn.app.example/" + bean.picUrl;
                    setBgImageView(picUrl,mData.picWidth,mData.picHeight);
                }
                // A flag or isLike value of 1 selects the icon, and any other value clears it.
                // These selection states later decide which way collect and zanTravel toggle.
                mIvCollection.setSelected(mData.flag == 1);
                mIvZan.setSelected(mData.isLike == 1);
                // The prompt layouts are dismissed before the adapter is refreshed, so the list is
                // not left hidden behind the loading view.
                dismissAllPromptLayout();
                mAdapter.setData(mData);
                mAdapter.notifyDataSetChanged();
            }

            @Override
            public void onDataEmpty() {
                if (mIsDestory) {
                    return;
                }
                showNoContentLayout();
            }

            @Override
            public void onDataFailed(String errorMessage) {
                if (mIsDestory) {
                    return;
                }
                showServeErrorLayout();
                showToast(errorMessage);
            }

            @Override
            public void onNetError() {
                if (mIsDestory) {
                    return;
                }
                showNetErrorLayout();
                ToastManager.showNeterToast(ActivityDetailPage.this);
            }
        });
    }


    @Override
    public void onClick(View v) {
        // Rapid repeat taps are dropped so a double tap cannot send two toggle or report requests.
        if (CommonUtil.isQuickClick(v))
            return;
        switch (v.getId()){
            case R.id.iv_back:
                onBackPressed();
                break;
            // The more button has no action.
            case R.id.iv_more:
                break;
            case R.id.iv_collect:
                // Collecting needs a login token. With an empty token the login screen opens with
                // a slide animation instead, and the tap is not replayed after login.
                if (TextUtils.isEmpty(Account.getInstance().mToken)) {
                    startActivity(new Intent(this, LoginActivity.class));
                    overridePendingTransition(R.anim.activity_in_right2left, R.anim.activity_out_right2left);
                }else {
                    collect(v);
                }
                break;
            case R.id.iv_report:
                showReportLayout();
                break;
            case R.id.iv_share:
                showShareLayout();
                break;
            case R.id.txt_share_qq:
                shareTo(SHARE_MEDIA.QQ);
                hideShareLayout();
                break;
            case R.id.share_weixin:
                shareTo(SHARE_MEDIA.WEIXIN);
                hideShareLayout();
                break;

            case R.id.share_weixin_circle:
                shareTo(SHARE_MEDIA.WEIXIN_CIRCLE);
                hideShareLayout();
                break;

            // Tapping the dimmed share overlay itself closes it, the same as the cancel button.
            case R.id.layout_share:
            case R.id.sahre_cancel:
                hideShareLayout();
                break;
            case R.id.iv_zan:
                if (TextUtils.isEmpty(Account.getInstance().mToken)) {
                    startActivity(new Intent(this, LoginActivity.class));
                    overridePendingTransition(R.anim.activity_in_right2left, R.anim.activity_out_right2left);
                }else {
                    zanTravel(v);
                }

                break;
            case R.id.txt_comment:
                // The comment list opens only when UserUtils.goLogin returns true; the id is
                // passed under the "travelId" key.
                if(UserUtils.goLogin(this)) {
                    Intent intent = new Intent(this, CommentListActivity.class);
                    intent.putExtra("travelId", mTravelId);
                    startActivityAnim(intent);
                }
                break;
            // Tapping the report overlay background or its cancel button closes it.
            case R.id.layout_report:
            case R.id.tv_cancel:
                hideReportLayout();
                break;
            case R.id.tv_report:
                // The report request is fired and the overlay closes at once. The confirmation
                // toast appears 400 ms later on the main handler, whatever the request's outcome.
                report();
                hideReportLayout();
                App.sMainHanlder.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        showToast("已举报");
                    }
                },400);
                break;
        }
    }

    /**
     * Share outcomes only produce toasts. On success hideShareLayout does nothing, because onClick
     * already hid the overlay and the method checks visibility first.
     */
    private UMShareListener mUMShareListener=new UMShareListener() {
        @Override
        public void onStart(SHARE_MEDIA share_media) {

        }

        @Override
        public void onResult(SHARE_MEDIA platform) {
            showToast("已分享");
            hideShareLayout();

        }

        @Override
        public void onError(SHARE_MEDIA platform, Throwable t) {
            showToast("分享失败");
            LogHelper.d("share","分享失败:"+t);

        }

        @Override
        public void onCancel(SHARE_MEDIA platform) {
            showToast("分享取消");

        }
    };

    private void shareTo(SHARE_MEDIA plat){
        // Sharing does nothing until the detail has loaded, because the title, description and
        // thumbnail come from mData.
        if(mData == null) return;
        String shareJumpUrl = "https://share.app.example/index.html?travelID=" + mTravelId;
        if(TextUtils.isEmpty(shareJumpUrl)){
            ToastManager.showShort(this, "无分享链接");
            return;
        }

        UMWeb web = new UMWeb(shareJumpUrl);
        web.setTitle(mData.title);//标题
        web.setDescription(mData.describe);//描述
        // sharePicUrl is always prefixed with the base address, unlike picUrl, which is first
        // checked for "http".
        UMImage thumb = new UMImage(this, "https://cdn.app.example/" + mData.sharePicUrl);
        web.setThumb(thumb);  //缩略图
        // The outcome arrives in mUMShareListener; onActivityResult below passes results back to
        // UMShareAPI so these callbacks can fire.
        new ShareAction(this)
                .setPlatform(plat)//传入平台
                .withMedia(web)
                .setCallback(mUMShareListener)//回调监听器
                .share();
    }

    private void showShareLayout(){
        // The visibility check makes repeated show calls harmless; the fade-in only starts when
        // the overlay is not already visible.
        if(mShareLayout.getVisibility() != View.VISIBLE){
            mShareLayout.setVisibility(View.VISIBLE);
            Animation anim = AnimationUtils.loadAnimation(this, R.anim.fade_in);
            mShareLayout.startAnimation(anim);
        }
    }

    private void hideShareLayout(){
        // Hiding only happens when the overlay is visible, so a second call, such as from the
        // share success callback, is a no-op.
        if(mShareLayout.getVisibility() == View.VISIBLE){
            Animation anim = AnimationUtils.loadAnimation(this, R.anim.fade_out);
            mShareLayout.startAnimation(anim);
            mShareLayout.setVisibility(View.GONE);
        }
    }
    private void showReportLayout(){
        if(mReportLayout.getVisibility() != View.VISIBLE){
            mReportLayout.setVisibility(View.VISIBLE);
            Animation anim = AnimationUtils.loadAnimation(this, R.anim.fade_in);
            mReportLayout.startAnimation(anim);
        }
    }

    private void hideReportLayout(){
        if(mReportLayout.getVisibility() == View.VISIBLE){
            Animation anim = AnimationUtils.loadAnimation(this, R.anim.fade_out);
            mReportLayout.startAnimation(anim);
            mReportLayout.setVisibility(View.GONE);
        }
    }

    /**
     * On success the report only logs. An empty or failed response switches the page to the
     * no-content or server-error layout, and a network error shows a toast.
     */
    private void report(){
        LogHelper.d("detaildev","mTravelId = " + mTravelId);
        new ModelDetailPage().reprotTravel(this, mTravelId, new onDataResponseListener<ResponseBase>() {
            @Override
            public void onBegin() {
            }

            @Override
            public void onDataSucess(ResponseBase bean) {
                if (mIsDestory) {
                    return;
                }
                LogHelper.d("detaildev","report success");

            }

            @Override
            public void onDataEmpty() {
                if (mIsDestory) {
                    return;
                }
                showNoContentLayout();
                LogHelper.d("detaildev","report onDataEmpty");
            }

            @Override
            public void onDataFailed(String errorMessage) {
                if (mIsDestory) {
                    return;
                }
                showServeErrorLayout();
                showToast(errorMessage);
                LogHelper.d("detaildev","report onDataFailed errmsg = " + errorMessage);
            }

            @Override
            public void onNetError() {
                if (mIsDestory) {
                    return;
                }
                ToastManager.showNeterToast(ActivityDetailPage.this);
            }
        });
    }
    /**
     * flag is the target state: "1" when the icon is unselected, "0" when it is selected. The icon
     * changes only on success. For example, an unselected icon sends "1", then becomes selected on
     * success, and EventZanChange is posted with true so other screens can update.
     */
    private void zanTravel(final View view){
        final String flag = !view.isSelected()?"1":"0";
        new ModelDetailPage().zanTravel(this, mTravelId, flag, new onDataResponseListener<ResponseBase>() {
            @Override
            public void onBegin() {
            }

            @Override
            public void onDataSucess(ResponseBase bean) {
                if (mIsDestory) {
                    return;
                }
                LogHelper.d("detaildev","zanTravel success");
                view.setSelected("1".equals(flag));
                EventBus.getDefault().post(new EventZanChange(mTravelId, "1".equals(flag)));
            }

            @Override
            public void onDataEmpty() {
                if (mIsDestory) {
                    return;
                }
                // An empty or failed response replaces the page with the no-content or
                // server-error layout, even though the detail itself had loaded.
                showNoContentLayout();
                LogHelper.d("detaildev","zanTravel onDataEmpty");
            }

            @Override
            public void onDataFailed(String errorMessage) {
                if (mIsDestory) {
                    return;
                }
                showServeErrorLayout();
                showToast(errorMessage);
                LogHelper.d("detaildev","zanTravel onDataFailed errmsg = " + errorMessage);
            }

            @Override
            public void onNetError() {
                if (mIsDestory) {
                    return;
                }
                ToastManager.showNeterToast(ActivityDetailPage.this);
            }
        });
    }

    /**
     * Works the same as zanTravel but through ModelCollection: flag "1" collects and "0" removes.
     * The icon is updated and EventCollectionChange is posted only after success.
     */
    private void collect(final View view){
        final String flag = !view.isSelected()?"1":"0";
        new ModelCollection().collectTravel(this, mTravelId, flag, new onDataResponseListener<ResponseBase>() {
            @Override
            public void onBegin() {
            }

            @Override
            public void onDataSucess(ResponseBase bean) {
                if (mIsDestory) {
                    return;
                }
                LogHelper.d("detaildev","collectTravel success");
                view.setSelected("1".equals(flag));
                EventBus.getDefault().post(new EventCollectionChange(mTravelId, "1".equals(flag)));
            }

            @Override
            public void onDataEmpty() {
                if (mIsDestory) {
                    return;
                }
                showNoContentLayout();
                LogHelper.d("detaildev","collectTravel onDataEmpty");
            }

            @Override
            public void onDataFailed(String errorMessage) {
                if (mIsDestory) {
                    return;
                }
                showServeErrorLayout();
                showToast(errorMessage);
                LogHelper.d("detaildev","collectTravel onDataFailed errmsg = " + errorMessage);
            }

            @Override
            public void onNetError() {
                if (mIsDestory) {
                    return;
                }
                ToastManager.showNeterToast(ActivityDetailPage.this);
            }
        });
    }
    /**
     * mIsAnimating blocks a new top-bar animation while one is running. mChildHide records whether
     * the bar is hidden or moving toward hidden. So hide runs only when the bar is shown and idle,
     * show runs only when it is hidden and idle, and scrolls during the 250 ms are ignored.
     */
    boolean mIsAnimating;
    boolean mChildHide;
    public void showTabview(boolean hasStatusBar) {
        if(!mIsAnimating && mChildHide) {
            // The height is read once when the animation starts. The translation goes from -height
            // to 0 as value goes from 0 to 1; for a height of 120, a value of 0.5 gives -60.
            final int height = mTopBarLayout.getHeight();
            final ValueAnimator valueAnimator = ValueAnimator.ofFloat(0, 1);
            valueAnimator.setDuration(250);
            valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    float value = (float) animation.getAnimatedValue();
                    mTopBarLayout.setTranslationY(height * (value - 1));
                }
            });
            valueAnimator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    mIsAnimating = false;
                }
            });
            // The flags are set before the posted start, so scroll events arriving before the
            // animator runs are already rejected.
            mIsAnimating = true;
            mChildHide = false;
            // The start is posted to the main handler. When hasStatusBar is true and
            // App.sPhoneBrand is neither of the two listed brands, the status bar is kept with the
            // layout drawn full screen.
            App.sMainHanlder.post(new Runnable() {
                @Override
                public void run() {
                    if(hasStatusBar && !"vivo".equalsIgnoreCase(App.sPhoneBrand) && !"oppo".equalsIgnoreCase(App.sPhoneBrand))
                        mTopBarLayout.setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
                    valueAnimator.start();
                }
            });

        }
    }

    public void hideTabview(boolean hasStatusBar) {
        if(!mIsAnimating && !mChildHide) {
            // The mirror of showTabview: the translation goes from 0 to -height. For a height of
            // 120, a value of 0.25 gives -30.
            final int height = mTopBarLayout.getHeight();
            final ValueAnimator valueAnimator = ValueAnimator.ofFloat(0, 1);
            valueAnimator.setDuration(250);
            valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    float value = (float) animation.getAnimatedValue();
                    mTopBarLayout.setTranslationY(-height * value);
                }
            });
            valueAnimator.addListener(new AnimatorListenerAdapter() {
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
                    // On hiding, FULLSCREEN hides the status bar as well, under the same brand and
                    // hasStatusBar condition as in showTabview.
                    if(hasStatusBar && !"vivo".equalsIgnoreCase(App.sPhoneBrand) && !"oppo".equalsIgnoreCase(App.sPhoneBrand))
                        mTopBarLayout.setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_FULLSCREEN);
                    valueAnimator.start();
                }
            });
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // The exit animation is applied after super, which starts finishing the activity.
        closeActivityAnim();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The adapter receives resume, pause, save and destroy in step with the activity; the null
        // checks cover calls before initViews has created it.
        if(mAdapter != null)
            mAdapter.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        if(mAdapter != null)
            mAdapter.onPause();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if(mAdapter != null){
            mAdapter.onSaveInstanceState(outState);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The share SDK needs the returning result to deliver callbacks to mUMShareListener.
        UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if(mAdapter != null)
            mAdapter.onDestroy();
    }
}
