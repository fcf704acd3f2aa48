/*
 * Shows collected travel entries fetched through ModelCollection in a two-column staggered grid,
 * and keeps the list in step with EventBus events. initView sets up the grid, the adapter and the
 * prompt layouts and registers for events, so it must run before onShow, loadData or any event;
 * onDestory unregisters. loadData's listener callbacks change mData, which the adapter shares by
 * reference, then notify the adapter and pick a prompt layout: loading, no content, server error
 * or network error. mIsLoading and mHasMoreData carry request state across these callbacks.
 */
package com.zenrabex.qkk.mycollection;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.zenrabex.qkk.R;
import com.zenrabex.qkk.base.BaseCustomView;
import com.zenrabex.qkk.biz.event.EventCollectionChange;
import com.zenrabex.qkk.biz.event.EventLogoutSuccess;
import com.zenrabex.qkk.home.ActivityMain;
import com.zenrabex.qkk.http.onDataResponseListener;
import com.zenrabex.qkk.travels.AdapterTravelPage;
import com.zenrabex.qkk.travels.TravelPageTravelBean;
import com.zenrabex.qkk.util.LogHelper;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class MyCollectionView extends BaseCustomView{

    protected RecyclerView mRecyView;
    protected StaggeredGridLayoutManager mManager;
    protected boolean mIsLoading;
    /**
     * Starts true and is cleared only when a load reports an empty result.
     */
    protected boolean mHasMoreData = true;
    /**
     * Shared with mAdapter by reference, so every change here must be followed by an adapter
     * notify call.
     */
    protected ArrayList<TravelPageTravelBean> mData = new ArrayList<>();
    protected AdapterTravelPage mAdapter;
    private ActivityMain mActivityMain;

    public MyCollectionView(Context context) {
        this(context,null);
    }

    public MyCollectionView(Context context, AttributeSet attrs) {
        this(context, attrs,0);
    }

    public MyCollectionView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        LayoutInflater.from(context).inflate(R.layout.activity_mycollection, this,true);
    }

    /**
     * Makes sure the automatic first load happens once; it also gates EventCollectionChange
     * handling below.
     */
    private boolean mFirstShow = true;
    @Override
    public void onShow() {
        // Loads only on the first show with an empty list; later shows keep what is already
        // displayed, and later refreshes come only from events.
        if(mData.size() == 0&&mFirstShow){
            mFirstShow = false;
            loadData(true);
        }
    }

    @Override
    public void onHide() {

    }

    @Override
    public boolean onBackPress() {
        return false;
    }

    public void initView(ActivityMain activityMain){
        mActivityMain = activityMain;
        EventBus.getDefault().register(this);
        setPromptLayout(findViewById(R.id.layout_loading),findViewById(R.id.layout_neterror),findViewById(R.id.layout_neterror),findViewById(R.id.layout_nocontent));
        mRecyView = findViewById(R.id.recyview);
        mManager = new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL);
        // GAP_HANDLING_NONE keeps items in the spans they were laid out in rather than moving them
        // to close gaps after changes.
        mManager.setGapStrategy(StaggeredGridLayoutManager.GAP_HANDLING_NONE);
        mRecyView.setLayoutManager(mManager);
        // Tells RecyclerView that adapter changes do not alter its own size, so inserts and
        // removals need no relayout of the parent.
        mRecyView.setHasFixedSize(true);
        mRecyView.setItemAnimator(new DefaultItemAnimator());

        // Passes mData itself, so the callbacks in loadData only have to change the list and
        // notify.
        mAdapter = new AdapterTravelPage(mActivityMain,mData);
        mRecyView.setAdapter(mAdapter);
    }

    /**
     * Scrolls the grid back to the top; does nothing until initView has run.
     */
    public void doubleClick(){
        if(mRecyView!=null){
            mRecyView.smoothScrollToPosition(0);
        }
    }

    /**
     * When isRefresh is true the whole list is replaced; when false the result is appended after
     * the current items.
     */
    protected void loadData(final boolean isRefresh){
        ModelCollection modelCollection = new ModelCollection();
        modelCollection.getCollectTravelList(mActivityMain,new onDataResponseListener<List<TravelPageTravelBean>>() {
            @Override
            public void onBegin() {
                mIsLoading = true;
                // The full-screen loading layout appears only when nothing is shown yet; otherwise
                // the existing items stay visible.
                if(mData.size()==0){
                    showLoadingLayout();
                }
            }

            @Override
            public void onDataSucess(List<TravelPageTravelBean> data) {
                // Skips all UI work if the view was destroyed while the request was in flight.
                if(mIsDestory) return;

                LogHelper.d("mycollection", "loadData success = " + data.size());
                if(isRefresh){
                    mData.clear();
                    mData.addAll(data);
                    mAdapter.notifyDataSetChanged();
                }else{
                    // Example: with 10 items shown and 5 arriving, pos is 10 and the inserted
                    // content range is positions 10 to 14.
                    int pos = mData.size();
                    mData.addAll(data);
                    mAdapter.notifyContentItemRangeInserted(pos,data.size());
                }

                dismissAllPromptLayout();
                mAdapter.hideFooter();
                mIsLoading = false;
            }

            @Override
            public void onDataEmpty() {
				if(mIsDestory) return;

                LogHelper.d("mycollection", "loadData onDataEmpty");

                mIsLoading = false;
                // An empty reply marks that no further pages are expected.
                mHasMoreData = false;
				
                dismissAllPromptLayout();
                mAdapter.hideFooter();
                if(isRefresh){
                    mData.clear();
                    mAdapter.notifyDataSetChanged();
                }
				
                // The no-content layout shows only when the list is still empty, so an empty page
                // after existing items leaves them on screen.
                if(mData.size()==0){
                    showNoContentLayout();
                }
            }

            @Override
            public void onDataFailed(String msg) {
				if(mIsDestory) return;
				
                mIsLoading = false;
                dismissAllPromptLayout();
                mAdapter.hideFooter();

                // A server error replaces the screen only when there is nothing to show; items
                // already present are kept.
                if(mData.size()==0){
                    showServeErrorLayout();
                }
            }

            @Override
            public void onNetError() {
				if(mIsDestory) return;
				
                mIsLoading = false;
                dismissAllPromptLayout();
                mAdapter.hideFooter();

                if(mData.size()==0){
                    showNetErrorLayout();
                }
            }
        });
    }

    @Subscribe
    public void onEvent(EventLogoutSuccess eventLogoutSuccess) {
        // Logout drops the list at once without a request and shows the no-content layout.
        mData.clear();
        mAdapter.notifyDataSetChanged();
        showNoContentLayout();
    }

    @Subscribe
    public void onEvent(EventCollectionChange event) {
        // Before the first show nothing has loaded yet and onShow will fetch the list, so the
        // event is ignored.
        if(mFirstShow) return;

        loadData(true);
    }

    @Override
    public void onDestory() {
        super.onDestory();
        // Pairs with the registration in initView.
        EventBus.getDefault().unregister(this);
    }
}
