/*
 * Shows the paged home feed: it builds the RecyclerView with AdapterHomePage over two lists it
 * owns, loads pages through ModelHomePage, and switches between loading, error and empty prompt
 * layouts. A reset load (first show, pull to refresh, retry tap, login) replaces the list, while a
 * non-reset load appends the next page when scrolling stops at the bottom. Paging is keyed by
 * mSeq, the largest SEQ seen so far; a reset sets it to zero and restores it from mOldSeq if the
 * reset fails or comes back empty. mIsLoading and mHasMoreData gate bottom loads, and EventBus
 * events for likes and login update the list or reload it.
 */
package com.zenrabex.qkk.home;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zenrabex.qkk.App;
import com.zenrabex.qkk.R;
import com.zenrabex.qkk.base.FragmentBase;
import com.zenrabex.qkk.bean.HomePageBannerBean;
import com.zenrabex.qkk.bean.HomePageTravelBean;
import com.zenrabex.qkk.bean.resonse.ResponseHomePage;
import com.zenrabex.qkk.biz.event.EventLoginSuccess;
import com.zenrabex.qkk.biz.event.EventZanChange;
import com.zenrabex.qkk.http.onDataResponseListener;
import com.zenrabex.qkk.util.CommonUtil;
import com.zenrabex.qkk.wzx_refreshlayout.WzxRefreshListener;
import com.zenrabex.qkk.wzx_refreshlayout.WzxRefrshLayout;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class FragmentHomePage extends FragmentBase implements View.OnClickListener {
    /**
     * Cached root view: a second onCreateView returns it as it is, so registration, setup and the
     * first load run only once.
     */
    private View mView;
    private AdapterHomePage mAdapter;
    /**
     * Set false once any load comes back empty, which stops bottom-of-list loading until a refresh
     * brings data again.
     */
    private boolean mHasMoreData = true;
    /**
     * 已加载数据中最大的seq,用于分页;刷新失败时回滚到mOldSeq
     */
    private int mSeq = 0;
    /**
     * Holds mSeq from before the last reset, e.g. 57, so a failed refresh goes back to paging from
     * 57.
     */
    private int mOldSeq = 0;

    private LinearLayoutManager mManager;
    /**
     * These same list objects are handed to the adapter, so they are changed in place and never
     * replaced.
     */
    private ArrayList<HomePageTravelBean> mData = new ArrayList<>();
    private ArrayList<HomePageBannerBean> mBannerData = new ArrayList<>();
    /**
     * Set in onBegin and cleared by each result callback; only the bottom-of-list trigger checks
     * it.
     */
    private boolean mIsLoading;
    private RecyclerView mRecyView;
    private ActivityMain mActivityMain;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (mView == null) {
            mView = inflater.inflate(R.layout.fragment_homepage, container,false);
            // Registered once with the view; unregistered in onDestroy.
            EventBus.getDefault().register(this);
            initView();
            loadData(true);
        }
        return mView;
    }

    public void initView() {
        View viewLoading = mView.findViewById(R.id.layout_loading);
        View viewNetError = mView.findViewById(R.id.layout_neterror);
        View viewServerError = mView.findViewById(R.id.layout_servererror);
        View viewNoContent = mView.findViewById(R.id.layout_nocontent);
        viewLoading.setOnClickListener(this);
        viewNetError.setOnClickListener(this);
        viewServerError.setOnClickListener(this);
        viewNoContent.setOnClickListener(this);
        setPromptLayout(viewLoading, viewNetError, viewServerError, viewNoContent);

        mRecyView = mView.findViewById(R.id.recyview);
        mManager = new LinearLayoutManager(mActivity);
        mManager.setOrientation(RecyclerView.VERTICAL);
        mRecyView.setLayoutManager(mManager);
        mRecyView.setHasFixedSize(true);
        mRecyView.setItemAnimator(new DefaultItemAnimator());
        // Throws ClassCastException if the host activity is not an ActivityMain.
        mActivityMain = (ActivityMain) mActivity;
        mAdapter = new AdapterHomePage(mActivity, mData, mBannerData);
        mRecyView.setAdapter(mAdapter);
        mRecyView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            }

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                switch (newState) {
                    case RecyclerView.SCROLL_STATE_IDLE: {
                        // Scroll events that arrive after the activity is destroyed start no load.
                        if (mActivity.isDestory()) {
                            return;
                        }
                        // 滑到底部时加载下一页
                        if (mHasMoreData && !mIsLoading && !recyclerView.canScrollVertically(1) ) {
                            mAdapter.setFooterLoading();
                            // Scrolls to the last row so the loading footer just shown is on
                            // screen while the page loads.
                            recyclerView.scrollToPosition(mManager.getItemCount() - 1);
                            loadData(false);
                        }
                    } break;
                }
            }
        });
        mPtrFrameLayout = mView.findViewById(R.id.ptr_refresh);
        mPtrFrameLayout.init(mRecyView, new WzxRefrshLayout.HeaderViewGetter() {
            @Override
            public View getHeaderView() {
                // Gives the banner row's view to the refresh layout, or null while no banner
                // header exists.
                if (mAdapter != null && mAdapter.getHeaderViewHolder() != null) {
                    return mAdapter.getHeaderViewHolder().itemView;
                }
                return null;
            }
        });
        mPtrFrameLayout.setWzxRefreshListener(new WzxRefreshListener() {
            @Override
            public void onRefreshBegin() {
                if (mAdapter != null && mAdapter.getHeaderViewHolder() != null) {
                    mAdapter.getHeaderViewHolder().mDefaultRefrshHeader.onRefreshBegin();
                }
                // The reset load starts 1000 ms after the pull begins.
                App.sMainHanlder.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        loadData(true);
                    }
                }, 1000);
            }

            @Override
            public void onRefreshEnd() {
                if (mAdapter != null && mAdapter.getHeaderViewHolder() != null) {
                    mAdapter.getHeaderViewHolder().mDefaultRefrshHeader.onRefreshEnd();
                }
            }

            @Override
            public void onPull(int index, int totalOffset, int headerViewHeight) {
                if (mAdapter != null && mAdapter.getHeaderViewHolder() != null) {
                    mAdapter.getHeaderViewHolder().mDefaultRefrshHeader.onPull(index, totalOffset, headerViewHeight);
                }
            }

            @Override
            public void onReset() {
                if (mAdapter != null && mAdapter.getHeaderViewHolder() != null) {
                    mAdapter.getHeaderViewHolder().mDefaultRefrshHeader.onReset();
                }
            }
        });
    }

    @Override
    public void doubleClick() {
        if (mRecyView != null) {
            // 移动到第N行的时候瞬时一下出头部
            int index = mManager.findFirstVisibleItemPosition();
            // If the first visible row is 30, the list jumps straight to row 4 and then
            // smooth-scrolls only four rows up to the top.
            if (index > 4) {
                mRecyView.scrollToPosition(4);
            }
            mRecyView.smoothScrollToPosition(0);
        }
    }

    private WzxRefrshLayout mPtrFrameLayout;

    private void loadData(final boolean isSeqReset) {
        // Only a reset saves the current seq and pages from 0; an append keeps the current mSeq to
        // fetch the next page.
        if (isSeqReset) {
            mOldSeq = mSeq;
            mSeq = 0;
        }
        ModelHomePage model = new ModelHomePage();
        // A new model per call; the callbacks capture isSeqReset to tell a refresh from an append.
        model.getHomePageJournalList(mActivity, mSeq, new onDataResponseListener<ResponseHomePage>() {

            @Override
            public void onBegin() {
                mIsLoading = true;
                // The full-screen loading layout appears only when nothing is listed yet;
                // otherwise the footer or the pull header shows progress.
                if (mData.size() == 0) {
                    showLoadingLayout();
                }
            }

            @Override
            public void onDataSucess(ResponseHomePage data) {
                // Results that arrive after the fragment is destroyed are dropped.
                if (mIsDestory) {
                    return;
                }
                // A response with an empty or null travel list counts as empty even if it carries
                // banners.
                if (data.list != null && data.list.size() != 0) {
                    List<HomePageBannerBean> bannerList = data.bannerList;
                    // Banners are taken only while none are held, so later responses never change
                    // them; the header insert makes the banner row appear.
                    if (bannerList != null && bannerList.size() > 0 && mBannerData.size() == 0) {
                        mBannerData.addAll(bannerList);
                        mAdapter.notifyHeaderItemInserted(0);

                    }
                    List<HomePageTravelBean> list = data.list;
                    // A reset replaces the whole list and allows paging again.
                    if (isSeqReset) {
                        mData.clear();
                        mData.addAll(list);
                        mHasMoreData = true;
                        mAdapter.notifyDataSetChanged();
                        mPtrFrameLayout.setRefreshEnd();
                    } else {
                        // An append notifies only the new range: 20 rows plus a page of 10 inserts
                        // at 20 with count 10.
                        int oldCount = mData.size();
                        mData.addAll(list);
                        mAdapter.notifyContentItemRangeInserted(oldCount, list.size());
                    }
                    dismissAllPromptLayout();
                    mIsLoading = false;

                    mAdapter.hideFooter();
                    // Raises mSeq to the largest SEQ in this page; after a reset it starts at 0,
                    // so SEQs 12, 9 and 15 leave it at 15.
                    for (int i = 0; i < list.size(); i++) {
                        HomePageTravelBean bean = list.get(i);
                        if (bean.SEQ > mSeq) {
                            mSeq = bean.SEQ;
                        }
                    }
                } else {
                    // Handled by the same path as an empty result from the model.
                    onDataEmpty();
                }
            }

            @Override
            public void onDataEmpty() {
                if (mIsDestory) {
                    return;
                }
                mIsLoading = false;
                // Any empty result stops bottom loading, an empty refresh too, until a successful
                // reset sets it again.
                mHasMoreData = false;
                dismissAllPromptLayout();
                mAdapter.hideFooter();
                // A reset that comes back empty also ends the pull refresh and puts back the saved
                // seq.
                if (isSeqReset){
                    mPtrFrameLayout.setRefreshEnd();
                    mSeq = mOldSeq;
                }
                // With nothing listed the no-content layout shows; otherwise the footer says there
                // is no more.
                if (mData.size() == 0) {
                    showNoContentLayout();
                } else {
                    mAdapter.setFooterNoMore();
                }
            }

            @Override
            public void onDataFailed(String failMsg) {
                if (mIsDestory) {
                    return;
                }
                mIsLoading = false;
                dismissAllPromptLayout();
                mAdapter.hideFooter();
                // A failed reset ends the pull refresh and puts back the seq saved before it.
                if (isSeqReset) {
                    mPtrFrameLayout.setRefreshEnd();
                    mSeq = mOldSeq;
                }
                showToast(failMsg);
                // Full-screen error layouts appear only when there is nothing to show; with rows
                // listed only the toast appears.
                if (mData.size() == 0) {
                    showServeErrorLayout();
                }
            }

            @Override
            public void onNetError() {
                if (mIsDestory) {
                    return;
                }
                mIsLoading = false;
                dismissAllPromptLayout();
                mAdapter.hideFooter();
                // Same rollback as a failed reset.
                if (isSeqReset) {
                    mPtrFrameLayout.setRefreshEnd();
                    mSeq = mOldSeq;
                }
                showToast("网络连接失败");
                if (mData.size() == 0) {
                    showNetErrorLayout();
                }
            }
        });
    }

    @Override
    public void onClick(View view) {
        if (CommonUtil.isQuickClick(view)) {
            return;
        }
        switch (view.getId()) {
            // Tapping the loading layout does nothing; the three other prompt layouts retry with a
            // reset load.
            case R.id.layout_loading: {

            } break;
            case R.id.layout_neterror:
            case R.id.layout_servererror:
            case R.id.layout_nocontent: {
                loadData(true);
            }
        }
    }

    /**
     * Delivered on the main thread, so the adapter can update the rows directly.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onZanChange(EventZanChange event) {
        if (mAdapter != null) {
            mAdapter.changeLikeCount(event.mTravelID, event.mIsAdd);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onLoginSuccess(EventLoginSuccess event) {
        // After a login the whole feed reloads from the first page.
        loadData(true);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Matches the registration made when the view was first created.
        EventBus.getDefault().unregister(this);
    }
}
