/*
 * Shows the user-center screen: the account's nickname and avatar, counts of travels, collections
 * and likes, and three pages that the user can switch between. onCreateView inflates the layout
 * once and calls initView, which wires the click listeners, fills in the account header, selects
 * the second tab and requests the counts. onClick either routes to the login or settings screen or
 * switches the visible page, which it tracks in mCurrentPage and creates lazily on first
 * selection. EventBus events re-read the account, refetch the counts or adjust the cached counts
 * in place. Registration happens in onCreateView and is undone in onDestroyView.
 */
package com.zenrabex.qkk.usercenter;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.google.android.material.appbar.AppBarLayout;
import com.zenrabex.qkk.R;
import com.zenrabex.qkk.account.Account;
import com.zenrabex.qkk.account.LoginActivity;
import com.zenrabex.qkk.base.BaseCustomView;
import com.zenrabex.qkk.base.FragmentBase;
import com.zenrabex.qkk.bean.resonse.ResponseMyPage;
import com.zenrabex.qkk.biz.event.EditHeadUrlSuccessEvent;
import com.zenrabex.qkk.biz.event.EventCollectionChange;
import com.zenrabex.qkk.biz.event.EventDeleteTravel;
import com.zenrabex.qkk.biz.event.EventEditNickNameSuccess;
import com.zenrabex.qkk.biz.event.EventLoginSuccess;
import com.zenrabex.qkk.biz.event.EventLogoutSuccess;
import com.zenrabex.qkk.biz.event.EventReleaseTravelSuccess;
import com.zenrabex.qkk.glide.GlideCircleBorderTransform;
import com.zenrabex.qkk.home.ActivityMain;
import com.zenrabex.qkk.http.onDataResponseListener;
import com.zenrabex.qkk.mycollection.MyCollectionView;
import com.zenrabex.qkk.mypage.ModelMyPage;
import com.zenrabex.qkk.mypage.MyPageView;
import com.zenrabex.qkk.mypage.MyPageView2;
import com.zenrabex.qkk.usercenter.settings.ActivityBindPhone;
import com.zenrabex.qkk.usercenter.settings.ActivitySettings;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/**
 * Fragment that also acts as the click listener for its own header views and tabs, so onClick
 * dispatches on the view id.
 */
public class FragmentUserCenter extends FragmentBase implements View.OnClickListener {
    private View mView;
    private AppBarLayout mAppBarLayout;
    private ActivityMain mActivityMain;
    private View mContainerView;
    private View mTab1MyPage;
    private View mTab2MyPage;
    private View mTab3MyCollection;
    private MyPageView mMyPage1;
    private MyPageView2 mMyPage2;
    private MyCollectionView mMyCollectionPage;
    /**
     * The page that is visible now. It stays null until initView selects the second tab. onClick
     * uses it to ignore a tap on the already open tab and to hide the previous page.
     */
    private BaseCustomView mCurrentPage;
    private TextView mTvTravelCount,mTvCollectCount,mTvZanCount,mTvName;
    private ImageView mIvProtrait;
    /**
     * These counts are cached so that collection and delete events can change them by one without
     * a network call. getCount overwrites all three.
     */
    private int mTravelCount,mCollectCount,mZanCount;

    private int mOldAppBarOffset;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // onDestroyView unregisters, so every call registers with EventBus again. The view is cached,
        // so inflating and initView run only on the first call. Later calls return the same view.
        EventBus.getDefault().register(this);
        if(mView == null) {
            mView = inflater.inflate(R.layout.fragment_usercenter,container,false);
            initView();
        }
        return mView;
    }

    /**
     * The views must be looked up before initAccount and onClick run, because those write to
     * mTvName and mIvProtrait and select the tab views. The cast requires the host activity to be
     * an ActivityMain, otherwise it throws ClassCastException.
     */
    public void initView() {
        mActivityMain = (ActivityMain)mActivity;
        mContainerView = mView.findViewById(R.id.container);
        mView.findViewById(R.id.setup).setOnClickListener(this);
        mView.findViewById(R.id.tv_editinfo).setOnClickListener(this);

        mTab1MyPage = mView.findViewById(R.id.mytravel1);
        mTab1MyPage.setOnClickListener(this);
        mTab2MyPage = mView.findViewById(R.id.mytravel2);
        mTab2MyPage.setOnClickListener(this);
        mTab3MyCollection = mView.findViewById(R.id.mycollection);
        mTab3MyCollection.setOnClickListener(this);

        mTvTravelCount = mView.findViewById(R.id.tv_travel_count);
        mTvCollectCount = mView.findViewById(R.id.tv_collect_count);
        mTvZanCount = mView.findViewById(R.id.tv_zan_count);
        mIvProtrait = mView.findViewById(R.id.iv_portrait);
        mIvProtrait.setOnClickListener(this);
        mTvName = mView.findViewById(R.id.tv_name);
        mAppBarLayout = mView.findViewById(R.id.appbar);

        initAccount();
        // Opens MyPageView2 as the default page. Because mCurrentPage is still null here, no page
        // is hidden.
        onClick(mTab2MyPage);
        getCount();
    }

    /**
     * Returns null if called before initView has run.
     */
    public View getContainerView() {
        return mContainerView;
    }

    /**
     * Reads the nickname and avatar URL from the Account singleton. A non-empty URL is loaded
     * through Glide with a circular border transform; an empty one falls back to the default
     * header drawable. The login, logout, nickname and avatar events call this again so the header
     * follows account changes.
     */
    public void initAccount() {
        Account account = Account.getInstance();
        mTvName.setText(account.mNickName);
        if(!TextUtils.isEmpty(account.mHeadUrl)) {
            Glide.with(mActivity).load(account.mHeadUrl).apply(new RequestOptions().transform(new GlideCircleBorderTransform(mActivity))).into(mIvProtrait);
        } else {
            mIvProtrait.setImageResource(R.drawable.icon_defaultheader);
        }
    }

    @Override
    public void onClick(View v) {
        Intent intent = null;
        switch (v.getId()) {
            // Settings, portrait and edit-info share one branch. Without a stored token the branch
            // opens LoginActivity and returns early. With a token it opens ActivitySettings
            // instead. Both paths use the same right-to-left transition.
            case R.id.setup:
            case R.id.iv_portrait:
            case R.id.tv_editinfo:
                Account account = Account.getInstance();
                if(TextUtils.isEmpty(account.mToken)) {
                    intent = new Intent(mActivity, LoginActivity.class);
                    mActivity.startActivity(intent);
                    mActivity.overridePendingTransition(R.anim.activity_in_right2left,R.anim.activity_out_right2left);
                    return;
                }
                intent = new Intent(mActivity, ActivitySettings.class);
                mActivity.startActivity(intent);
                mActivity.overridePendingTransition(R.anim.activity_in_right2left,R.anim.activity_out_right2left);
                break;
            // Each tab branch follows the same steps: return if its page is already current,
            // create the page on first use, show it and call onShow, then hide the old page and
            // call onHide, and finally mark only its own tab as selected. Example: starting on
            // page 2, tapping collection shows the collection page and hides page 2.
            case R.id.mycollection:
                if(mMyCollectionPage != null && mMyCollectionPage == mCurrentPage) {
                    return;
                }
                if(mMyCollectionPage == null) {
                    // The page view already exists in the inflated layout. Because the field stays
                    // non-null afterwards, initView with the activity runs only once per page.
                    mMyCollectionPage = mView.findViewById(R.id.mycollectionview);
                    mMyCollectionPage.initView(mActivityMain);
                }
                mMyCollectionPage.setVisibility(View.VISIBLE);
                mMyCollectionPage.onShow();
                if(mCurrentPage != null) {
                    mCurrentPage.setVisibility(View.GONE);
                    mCurrentPage.onHide();
                }
                mCurrentPage = mMyCollectionPage;
                mTab1MyPage.setSelected(false);
                mTab2MyPage.setSelected(false);
                mTab3MyCollection.setSelected(true);
                break;
            case R.id.mytravel2:
                if(mMyPage2 != null && mMyPage2 == mCurrentPage) {
                    return;
                }
                if(mMyPage2 == null) {
                    mMyPage2 = mView.findViewById(R.id.mypageview2);
                    mMyPage2.initView(mActivityMain);
                }
                mMyPage2.setVisibility(View.VISIBLE);
                mMyPage2.onShow();
                if(mCurrentPage != null) {
                    mCurrentPage.setVisibility(View.GONE);
                    mCurrentPage.onHide();
                }
                mCurrentPage = mMyPage2;
                mTab1MyPage.setSelected(false);
                mTab2MyPage.setSelected(true);
                mTab3MyCollection.setSelected(false);
                break;
            case R.id.mytravel1:
                if(mMyPage1 != null && mMyPage1 == mCurrentPage) {
                    return;
                }
                if(mMyPage1 == null) {
                    mMyPage1 = mView.findViewById(R.id.mypageview);
                    mMyPage1.initView(mActivityMain);
                }
                mMyPage1.setVisibility(View.VISIBLE);
                mMyPage1.onShow();
                if(mCurrentPage != null) {
                    mCurrentPage.setVisibility(View.GONE);
                    mCurrentPage.onHide();
                }
                mCurrentPage = mMyPage1;
                mTab1MyPage.setSelected(true);
                mTab2MyPage.setSelected(false);
                mTab3MyCollection.setSelected(false);
                break;
        }
    }

    @Subscribe
    public void onEvent(EventLoginSuccess event) {
        initAccount();
        getCount();
        Account account = Account.getInstance();
        // After a login, the bind-phone screen opens when no bound mobile is stored or it equals "0".
        if(TextUtils.isEmpty(account.mUserBindMobile) || account.mUserBindMobile.equals("0")) {
            Intent intent =  new Intent(getActivity(), ActivityBindPhone.class);
            mActivity.startActivity(intent);
            mActivity.overridePendingTransition(R.anim.activity_in_right2left,R.anim.activity_out_right2left);
        }
    }

    @Subscribe
    public void onEvent(EventLogoutSuccess event) {
        initAccount();
    }

    @Subscribe
    public void onEvent(EventEditNickNameSuccess event) {
        initAccount();
    }

    @Subscribe
    public void onEvent(EditHeadUrlSuccessEvent event) {
        initAccount();
    }

    @Subscribe
    public void onEvent(EventReleaseTravelSuccess event) {
        getCount();
    }

    @Subscribe
    public void onEvent(EventCollectionChange event) {
        if(event.mIsAdd) {
            mCollectCount++;
            mTvCollectCount.setText(String.valueOf(mCollectCount));
        } else {
            mCollectCount--;
            if(mCollectCount < 0) {
                mCollectCount = 0;
            }
            mTvCollectCount.setText(String.valueOf(mCollectCount));
        }
    }

    @Subscribe
    public void onEvent(EventDeleteTravel event) {
        mTravelCount--;
        if(mTravelCount < 0) {
            mTravelCount = 0;
        }
        mTvTravelCount.setText(String.valueOf(mTravelCount));
    }

    /**
     * Asks ModelMyPage for the user's travel list and uses only the totals in the response. On
     * success, travelCount, focusCount and likeCount become the travel, collect and like counts,
     * so focusCount is what the collection label shows. An empty response, a failure and a network
     * error all reset the three counts to zero.
     */
    public void getCount() {
        ModelMyPage modelMyPage = new ModelMyPage();
        modelMyPage.getUserTravelList(mActivityMain, new onDataResponseListener<ResponseMyPage>() {
            @Override
            public void onBegin() {

            }

            @Override
            public void onDataSucess(ResponseMyPage entity) {
                // The reply can arrive after the fragment has been torn down. Returning here
                // avoids touching its views at that point.
                if(mIsDestory){
                    return;
                }
                // Clears any prompt layouts that the base fragment shows before the counts are
                // written.
                dismissAllPromptLayout();
                mTravelCount = entity.travelCount;
                mCollectCount = entity.focusCount;
                mZanCount = entity.likeCount;
                mTvTravelCount.setText(String.valueOf(mTravelCount));
                mTvCollectCount.setText(String.valueOf(mCollectCount));
                mTvZanCount.setText(String.valueOf(mZanCount));
            }

            @Override
            public void onDataEmpty() {
                if(mIsDestory){
                    return;
                }
                dismissAllPromptLayout();
                mTravelCount = 0;
                mCollectCount = 0;
                mZanCount = 0;
                mTvTravelCount.setText(String.valueOf(mTravelCount));
                mTvCollectCount.setText(String.valueOf(mCollectCount));
                mTvZanCount.setText(String.valueOf(mZanCount));
            }

            @Override
            public void onDataFailed(String errMessage) {
                if(mIsDestory){
                    return;
                }
                dismissAllPromptLayout();
                mTravelCount = 0;
                mCollectCount = 0;
                mZanCount = 0;
                mTvTravelCount.setText(String.valueOf(mTravelCount));
                mTvCollectCount.setText(String.valueOf(mCollectCount));
                mTvZanCount.setText(String.valueOf(mZanCount));
            }

            @Override
            public void onNetError() {
                if(mIsDestory){
                    return;
                }
                dismissAllPromptLayout();
                mTravelCount = 0;
                mCollectCount = 0;
                mZanCount = 0;
                mTvTravelCount.setText(String.valueOf(mTravelCount));
                mTvCollectCount.setText(String.valueOf(mCollectCount));
                mTvZanCount.setText(String.valueOf(mZanCount));
            }
        });

    }

    @Override
    public void doubleClick() {

    }

    @Override
    public void onDestroyView() {
        EventBus.getDefault().unregister(this);
        if(mMyPage1 != null) {
            mMyPage1.onDestory();
        }
        super.onDestroyView();
    }
}
