/*
 * Shows videos as a vertically paged list and loads them page by page from ModelVideoPage, using
 * mSeq as the cursor. onCreateView inflates the view once and calls initView, which wires the
 * pull-to-refresh frame, the pager layout manager, the adapter and a scroll listener; it then
 * calls loadData(true) for the first page. When the list comes to rest at the bottom,
 * loadData(false) appends the next page, gated by mIsLoading and mHasMoreData. Playback is started
 * and stopped through the adapter on resume, pause, hide and page change. EventBus follow and like
 * events patch mData in place.
 */
package com.zenrabex.qkk.video;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.zenrabex.qkk.App;
import com.zenrabex.qkk.R;
import com.zenrabex.qkk.base.FragmentBase;
import com.zenrabex.qkk.bean.VideoBean;
import com.zenrabex.qkk.biz.event.EventAttention;
import com.zenrabex.qkk.biz.event.EventZanChange;
import com.zenrabex.qkk.home.ActivityMain;
import com.zenrabex.qkk.http.onDataResponseListener;
import com.zenrabex.qkk.ui.widget.recyclerView.ViewPagerLayoutManager;
import com.zenrabex.qkk.util.LogHelper;
import com.zenrabex.qkk.util.ToastManager;

import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class VideoTravelListFragment extends FragmentBase implements View.OnClickListener{


    private PtrFrameLayout mPtrFrameLayout;
    private RecyclerView mRecyView;

    private VideoListAdapter mAdapter;

    /**
     * Passed to the adapter at construction; every change made here is followed by an adapter
     * notify call.
     */
    private ArrayList<VideoBean> mData = new ArrayList<VideoBean>();
    /**
     * Set in onBegin and cleared by every result callback, so the scroll listener cannot start a
     * second page request while one is running.
     */
    private boolean mIsLoading;
    /**
     * Cleared when a request returns empty, which stops the scroll listener from asking for more
     * pages.
     */
    private boolean mHasMoreData = true;
    /**
     * Cursor sent with each request; after each success it is raised to the largest SEQ in the
     * response.
     */
    private int mSeq = 0;
    /**
     * Value that mSeq falls back to when a refresh comes back empty, failed or with a network
     * error.
     */
    private int mOldSeq = 0;
    private ViewPagerLayoutManager mManager;
    ActivityMain mActivityMain;

    boolean mHidden;

    private View mView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Later calls return the kept view, so EventBus registration and the first request happen
        // only once even when the view is created again.
        if (mView == null) {
            mView = inflater.inflate(R.layout.fragment_videopage, container, false);
            initView();
            loadData(true);
        }


        return mView;
    }

    private void initView() {
        EventBus.getDefault().register(this);
        View pLayoutLoading = mView.findViewById(R.id.layout_loading);
        View pLayoutNetError = mView.findViewById(R.id.layout_neterror);
        View pLayoutServerError = mView.findViewById(R.id.layout_neterror);
        View pLayoutNoContent = mView.findViewById(R.id.layout_nocontent);

        pLayoutLoading.setOnClickListener(this);
        pLayoutNetError.setOnClickListener(this);
        pLayoutServerError.setOnClickListener(this);
        pLayoutNoContent.setOnClickListener(this);

        setPromptLayout(pLayoutLoading, null, null, null);
        mPtrFrameLayout = mView.findViewById(R.id.ptr_refresh);

        // The pull handler requests no data; it only ends the refresh indicator 300 ms after the
        // pull starts.
        mPtrFrameLayout.setPtrHandler(new PtrDefaultHandler() {
            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                App.sMainHanlder.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        mPtrFrameLayout.refreshComplete();

                    }
                }, 300);

            }
        });


        mRecyView = mView.findViewById(R.id.recyview);
        mManager = new ViewPagerLayoutManager(mActivity, RecyclerView.VERTICAL);
        // Playback is stopped each time a new page settles; the other two callbacks do nothing.
        mManager.setOnViewPagerListener(new ViewPagerLayoutManager.OnViewPagerListener() {
            @Override
            public void onInitComplete() {

            }

            @Override
            public void onPageRelease(boolean isNext, int position) {
            }

            @Override
            public void onPageSelected(int position, boolean isBottom) {
                Log.d("=====", "========================position=" + position);
                mAdapter.nowStopPlay();


            }
        });

        mRecyView.setLayoutManager(mManager);
        mRecyView.setHasFixedSize(true);
        mAdapter = new VideoListAdapter(mActivity, mData, this);

        mRecyView.setAdapter(mAdapter);
        // Needs the host activity to be ActivityMain; any other host makes this cast throw
        // ClassCastException.
        mActivityMain = (ActivityMain) mActivity;
        mRecyView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                if (mAdapter != null) {
                    mAdapter.onScroll();
                }
            }

            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                LogHelper.d("appdebug", "videoView onScrollStateChanged newState = " + newState);
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    if (mActivity.isDestory()) return;
                    // A next page loads only when the list is idle, cannot scroll further down,
                    // more data is expected and no request is running.
                    if (mHasMoreData  &&  !mIsLoading
                            && !mRecyView.canScrollVertically(1)) {
                        loadData(false);
                        mAdapter.setFooterLoading();
                        // Keeps the end of the list in view while the next page loads.
                        mRecyView.scrollToPosition(mManager.getItemCount() - 1);
                    }
                }
            }


        });
    }

    @Override
    public void doubleClick() {
        if (mRecyView != null) {
            // Far from the top, the list first jumps to item 4 so that the smooth scroll covers
            // only a few pages, e.g. from item 30 it jumps to 4 and then glides to 0.
            if (mManager.findFirstVisibleItemPosition() > 4) {
                mRecyView.scrollToPosition(4);
            }
            mRecyView.smoothScrollToPosition(0);
        }
    }

    /**
     * Scrolls by a pixel distance; positive values move toward later items.
     */
    public void scrollToPos(int distance) {
       mRecyView.smoothScrollBy(0, distance);


    }

    /**
     * isRefresh decides whether a success replaces mData or appends to it, and whether the failure
     * paths end the pull indicator and restore mSeq.
     */
    private void loadData(final boolean isRefresh) {
        ModelVideoPage model = new ModelVideoPage();
        model.getVideoList(mActivity, mSeq, new onDataResponseListener<List<VideoBean>>() {

            @Override
            public void onBegin() {
                mIsLoading = true;
                // The full-screen loading prompt shows only when the list is empty, so paging
                // keeps the existing videos visible.
                if (0 == mData.size()) {
                    showLoadingLayout();
                }

            }

            @Override
            public void onDataSucess(final List<VideoBean> response) {
                // Results that arrive after the fragment is destroyed are dropped; every callback
                // below checks this first.
                if (mIsDestory) return;
                if (isRefresh) {
                    mData.clear();
                    mData.addAll(response);
                    mAdapter.clearHolder();
                    mAdapter.notifyDataSetChanged();
                    App.sMainHanlder.post(new Runnable() {
                        @Override
                        public void run() {
                            mPtrFrameLayout.refreshComplete();

                        }
                    });

                } else {

                    int oldCount = mData.size();
                    mData.addAll(response);
                   // Only the new range is announced, e.g. 10 items plus 5 new ones inserts
                   // positions 10 to 14.
                   mAdapter.notifyContentItemRangeInserted(oldCount, response.size());


                }

                dismissAllPromptLayout();
                mIsLoading = false;
                mAdapter.hideFooter();
                // Advances the cursor to the highest SEQ received, e.g. mSeq 10 and SEQs 12, 15, 9
                // give 15.
                for (int i = 0; i < response.size(); i++) {
                    VideoBean bean = response.get(i);
                    if (bean.SEQ > mSeq) {
                        mSeq = bean.SEQ;
                    }
                }
            }


            @Override
            public void onDataEmpty() {
                if (mIsDestory) return;
                mIsLoading = false;
                // An empty reply turns paging off for this fragment instance.
                mHasMoreData = false;
                dismissAllPromptLayout();
                mAdapter.hideFooter();
                if (isRefresh) {
                    mPtrFrameLayout.refreshComplete();
                    mSeq = mOldSeq;
                }
                // With nothing loaded, the no-content layout shows; otherwise the footer reports
                // that no more items exist.
                if (mData.size() == 0) {
                    showNoContentLayout();
                } else {
                    mAdapter.setFooterNoMore();
                }
            }

            @Override
            public void onDataFailed(String msg) {
                if (mIsDestory) return;
                mIsLoading = false;
                dismissAllPromptLayout();
                mAdapter.hideFooter();
                if (isRefresh){
                    mPtrFrameLayout.refreshComplete();
                    mSeq = mOldSeq;
                }
                // The message is always shown as a toast; the error layout appears only when no
                // videos are on screen.
                showToast(msg);
                if (mData.size() == 0) {
                    showServeErrorLayout();
                }
            }

            @Override
            public void onNetError() {
                if (mIsDestory) return;
                 mIsLoading = false;
                dismissAllPromptLayout();
                mAdapter.hideFooter();
                if (isRefresh){
                    mPtrFrameLayout.refreshComplete();
                    mSeq = mOldSeq;
                }
                ToastManager.showNeterToast(mActivity);
                if (mData.size() == 0) {
                    showNetErrorLayout();
                }
            }
        });
    }

    @Override
    public void onClick(View v) {

    }

    @Override
    public void onResume() {
        super.onResume();
        LogHelper.d("appdebug", "fragemtnvideo onResume");
        // Playback resumes only if the fragment is not hidden, because a hidden tab is also
        // resumed along with its activity.
        if (!mHidden) {
            mAdapter.nowStartPlay();
        }

    }

    public void hideStatusBar() {
        // Fullscreen immersive flags are set unless the phone brand matches either listed brand,
        // ignoring case.
        if (!"vivo".equalsIgnoreCase(App.sPhoneBrand) && !"oppo".equalsIgnoreCase(App.sPhoneBrand)) {
            mRecyView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
        }
    }


    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Stored so that onResume knows not to start playback while the fragment is hidden.
        mHidden = hidden;
        LogHelper.d("appdebug", "fragemtnvideo onHiddenChanged hidden = " + hidden);
        if (hidden) {
            mAdapter.nowStopPlay();
        } else {
            mAdapter.nowStartPlay();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        LogHelper.d("appdebug", "fragemtnvideo onPause");
        mAdapter.nowStopPlay();
    }

    @Subscribe
    public void onAttention(EventAttention eventAttention) {
        // Content position i is taken as mData index i. Every video by the matching user is
        // updated, and the event is passed as the payload so the adapter can rebind only part of
        // the item.
        for (int i = 0; i < mAdapter.getContentItemCount(); i++) {
            if (mData.get(i).UID.equals(eventAttention.userId)) {
                mData.get(i).followStatus = eventAttention.isAttention ? 1 : 0;
                mAdapter.notifyItemChanged(i, eventAttention);
            }
        }
    }

    @Subscribe
    public void onLikeTravel(EventZanChange event) {
        // Adding a like sets isLike to 1 and raises likeCount by one; removing sets it to 0 and
        // lowers it, e.g. 7 becomes 8 or 6.
        for (int i = 0; i < mAdapter.getContentItemCount(); i++) {
            if (mData.get(i).travelID.equals(event.mTravelID)) {
                mData.get(i).isLike = event.mIsAdd ? 1 : 0;
                if (event.mIsAdd) {
                    mData.get(i).likeCount++;
                } else {
                    mData.get(i).likeCount--;
                }
                mAdapter.notifyItemChanged(i, event);
            }
        }
    }

}
