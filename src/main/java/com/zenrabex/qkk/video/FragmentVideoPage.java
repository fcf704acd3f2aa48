/*
 * Shows a vertically scrolling list of video items that loads pages from ModelVideoPage and starts
 * or stops playback as the fragment becomes visible or hidden. loadData passes the cursor mSeq to
 * the model, whose callbacks fill mData, update the adapter and swap among the loading, empty,
 * server-error and network-error prompt layouts. A first page is requested when the view is
 * created, and further pages are requested when scrolling stops at the bottom of the list. The
 * guards mIsLoading and mHasMoreData keep pages from being requested twice or past the end, and
 * the lifecycle methods keep the adapter's playback in step with visibility.
 */
package com.zenrabex.qkk.video;

import android.graphics.Rect;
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
import com.zenrabex.qkk.bean.VideoBean;
import com.zenrabex.qkk.home.ActivityMain;
import com.zenrabex.qkk.http.onDataResponseListener;
import com.zenrabex.qkk.util.LogHelper;
import com.zenrabex.qkk.util.StatusBarUtil;
import com.zenrabex.qkk.util.ToastManager;

import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;

import java.util.ArrayList;
import java.util.List;

public class FragmentVideoPage extends FragmentBase implements View.OnClickListener{
    private PtrFrameLayout mPtrFrameLayout;
    private RecyclerView mRecyView;
    private AdapterVideoPage mAdapter;
    private LinearLayoutManager mManager;
    private View mView;
    private ArrayList<VideoBean> mData = new ArrayList<>();
    /**
     * Becomes false once a request returns no items, which stops all later load-more requests.
     */
    private boolean mHasMoreData = true;
    boolean mHidden;
    private boolean mIsLoading;
    /**
     * Paging cursor sent with each request; after a successful load it holds the largest SEQ seen
     * so far.
     */
    private int mSeq = 0;
    private int mOldSeq = 0;
    ActivityMain mActivityMain;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The inflated view is cached, so a recreated view reuses the existing list and does not
        // trigger a second initial load.
        if (mView == null){
            mView = inflater.inflate(R.layout.fragment_videopage,container,false);
            initView();
            loadData(true);
        }
        return mView;
    }

    private void initView(){
        View loadingLayout = mView.findViewById(R.id.layout_loading);
        View netErrorLayout = mView.findViewById(R.id.layout_neterror);
        View netErrorLayout1 = mView.findViewById(R.id.layout_neterror);
        View layoutNoContent = mView.findViewById(R.id.layout_nocontent);

        loadingLayout.setOnClickListener(this);
        netErrorLayout.setOnClickListener(this);
        netErrorLayout1.setOnClickListener(this);
        layoutNoContent.setOnClickListener(this);
        setPromptLayout(loadingLayout,null,null,null);
        mPtrFrameLayout = mView.findViewById(R.id.ptr_refresh);
        // Pull-to-refresh only ends the refresh header 300 ms after it starts; this handler does
        // not request data.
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
        mManager = new LinearLayoutManager(mActivity);
        mManager.setOrientation(LinearLayoutManager.VERTICAL);
        mRecyView.setLayoutManager(mManager);
        mRecyView.setHasFixedSize(true);
        mRecyView.setItemAnimator(new DefaultItemAnimator());
        // The status bar height is read once and captured, so only the first adapter position gets
        // a top inset of that height and every other row gets none.
        final int statusBarH = StatusBarUtil.getStatusBarHeigh(mActivity);
        mRecyView.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                if ( parent.getChildAdapterPosition(view) == 0) {
                    outRect.set(0, statusBarH, 0, 0);
                } else {
                    outRect.set(0, 0, 0, 0);
                }
            }
        });
        mAdapter = new AdapterVideoPage(mActivity,mData,this);
        mRecyView.setAdapter(mAdapter);
        mActivityMain = (ActivityMain)mActivity;

        mRecyView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                if (mAdapter != null) {
                    mAdapter.onScroll();
                }
            }

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                LogHelper.d("devtag", "videoView onScrollStateChanged newState = " + newState);
                // The adapter is told the scroll state on every change, not only when scrolling
                // becomes idle.
                mAdapter.setRecyViewScrollState(newState);
                if (newState == RecyclerView.SCROLL_STATE_IDLE){
                    // Stops here if the host activity is already being destroyed, so no request
                    // starts for a dead screen.
                    if (mActivity.isDestory()){
                        return;
                    }
                    // load more once the list has reached the bottom
                    if (!mHasMoreData || mIsLoading || mRecyView.canScrollVertically(1))
                        return;
                    // The footer is shown first and the list is then jumped to its last item, so
                    // the loading footer is visible while the next page is fetched.
                    mAdapter.setFooterLoading();
                    mRecyView.scrollToPosition(mManager.getItemCount() - 1);
                    loadData(false);
                }
            }
        });

    }
    @Override
    public void onClick(View v){

    }

    public void onSelected(){

    }

    public void onUnSelected(){

    }

    @Override
    public void doubleClick(){
        if (mRecyView != null){
            int firstPos = mManager.findFirstVisibleItemPosition();
            if (firstPos > 4){
                mRecyView.scrollToPosition(4);
            }
            mRecyView.smoothScrollToPosition(0);

        }
    }

    /**
     * Scrolls by a pixel offset, not to an adapter position; a negative offset scrolls up.
     */
    public void scrollToPos(int offset){
        mRecyView.smoothScrollBy(0,offset);
    }


    /**
     * Every call builds a new model and requests the page after mSeq; isRefresh chooses whether
     * results replace or extend mData and whether the refresh header is closed.
     */
    private void loadData(final boolean isRefresh){
        ModelVideoPage modelVideoPage = new ModelVideoPage();
        modelVideoPage.getVideoList(mActivity, mSeq, new onDataResponseListener<List<VideoBean>>() {
            @Override
            public void onBegin() {
                mIsLoading = true;
                // The full-screen loading layout is only shown when nothing is displayed yet; a
                // load-more request relies on the footer instead.
                if (mData.size() == 0){
                    showLoadingLayout();
                }
            }

            @Override
            public void onDataSucess(List<VideoBean> data) {
                if (mIsDestory){
                    return;
                }
                // A refresh replaces the whole list and clears the adapter's holders before
                // notifying it of the change.
                if (isRefresh){
                    mData.clear();
                    mData.addAll(data);
                    mAdapter.clearHolder();
                    mAdapter.notifyDataSetChanged();
                    // Posting to the main handler closes the refresh header after the change
                    // notification has been handled.
                    App.sMainHanlder.post(new Runnable() {
                        @Override
                        public void run() {
                            mPtrFrameLayout.refreshComplete();
                        }
                    });

                } else {
                    // The insert position is the old size; for example, with 20 items and 10 new
                    // ones, the adapter is told of 10 items inserted at 20.
                    final int pos = mData.size();
                    mData.addAll(data);
                    mAdapter.notifyContentItemRangeInserted(pos,data.size());
                }
                dismissAllPromptLayout();
                mIsLoading = false;
                mAdapter.hideFooter();
                // Advances the cursor to the largest SEQ in this page; for example, SEQ values 10,
                // 25 and 17 set mSeq to 25 when it was lower.
                for(int i = 0; i < data.size();i++ ){
                    VideoBean videoBean = data.get(i);
                    if (videoBean.SEQ > mSeq) {
                        mSeq = videoBean.SEQ;
                    }
                }
            }

            @Override
            public void onDataEmpty() {
                if (mIsDestory){
                    return;
                }
                mIsLoading = false;
                // An empty result means the end has been reached, so no further pages are
                // requested.
                mHasMoreData = false;
                dismissAllPromptLayout();
                mAdapter.hideFooter();
                if (isRefresh){
                    mPtrFrameLayout.refreshComplete();
                    // On a failed or empty refresh the cursor is restored from mOldSeq.
                    mSeq= mOldSeq;
                }
                // With no items at all the empty layout covers the screen; otherwise the footer
                // shows that there is nothing more.
                if (mData.size() == 0){
                    showNoContentLayout();
                }else {
                    mAdapter.setFooterNoMore();
                }
            }

            @Override
            public void onDataFailed(String errorTip) {
                if (mIsDestory){
                    return;
                }
                mIsLoading = false;
                dismissAllPromptLayout();
                mAdapter.hideFooter();
                if (isRefresh){
                    mPtrFrameLayout.refreshComplete();
                    mSeq = mOldSeq;

                }
                showToast(errorTip);
                // The error layout is only shown when the list is empty; otherwise the toast alone
                // reports the failure and the loaded items stay visible.
                if (mData.size() == 0){
                    showServeErrorLayout();
                }
            }

            @Override
            public void onNetError() {
                if (mIsDestory){
                    return;
                }
                mIsLoading = false;
                dismissAllPromptLayout();
                mAdapter.hideFooter();
                if (isRefresh){
                    mPtrFrameLayout.refreshComplete();
                    mSeq = mOldSeq;

                }
                ToastManager.showNeterToast(mActivity);
                if (mData.size() == 0){
                    showNetErrorLayout();
                }
            }
        });
    }

    @Override
    public void onResume(){
        super.onResume();
        LogHelper.d("devtag", "fragemtnvideo onResume");
        if (!mHidden) {
            mAdapter.nowStartPlay();
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden){
        super.onHiddenChanged(hidden);
        mHidden = hidden;
        LogHelper.d("devtag", "fragemtnvideo onHiddenChanged hidden = " + hidden);
        if (hidden){
            mAdapter.nowStopPlay();
        } else {
            mAdapter.nowStartPlay();
        }
    }

    @Override
    public void onPause(){
        super.onPause();
        LogHelper.d("devtag", "fragemtnvideo onPause");
        mAdapter.nowStopPlay();
    }
}
