/*
 * Screen that lists the user's collected travel entries in a two-column staggered grid with
 * pull-to-refresh. loadData asks ModelCollection for the list, and the listener callbacks update
 * mData, which the adapter shares, and switch the prompt layouts. The loading, empty, server-error
 * and network-error layouts appear only while mData is empty. The Activity registers with EventBus
 * in onCreate and unregisters in onDestroy, and every EventCollectionChange triggers a full
 * reload. Every call to loadData in this class passes true.
 */
package com.zenrabex.qkk.mycollection;

import android.os.Bundle;
import android.view.View;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.zenrabex.qkk.App;
import com.zenrabex.qkk.R;
import com.zenrabex.qkk.base.ActivityBase;
import com.zenrabex.qkk.biz.event.EventCollectionChange;
import com.zenrabex.qkk.http.onDataResponseListener;
import com.zenrabex.qkk.travels.AdapterTravelPage;
import com.zenrabex.qkk.travels.TravelPageTravelBean;
import com.zenrabex.qkk.util.LogHelper;
import com.zenrabex.qkk.util.StatusBarUtil;

import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class ActivityMyCollection extends ActivityBase implements View.OnClickListener {

    protected PtrFrameLayout mPtrFrameLayout;
    protected RecyclerView mRecyView;
    protected StaggeredGridLayoutManager mManager;
    protected AdapterTravelPage mAdapter;
    protected boolean mHasMoreData = true;
    /**
     * True from onBegin until a listener callback that passes the mIsDestory check clears it.
     */
    protected boolean mIsLoading;
    /**
     * The adapter holds this same list instance, so it is changed in place and then notified,
     * never reassigned.
     */
    protected ArrayList<TravelPageTravelBean> mData = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mycollection);
        StatusBarUtil.setStatusBarBgColor(this, R.color.bai);
        StatusBarUtil.setStatusBarTextDark(getWindow(), true);
        // Registered before the first load so a change event during it still triggers a reload;
        // onDestroy undoes this.
        EventBus.getDefault().register(this);

        initView();
        loadData(true);
    }

    public void initView() {
        View layoutLoading = findViewById(R.id.layout_loading);
        View layoutNetError = findViewById(R.id.layout_neterror);
        View layoutServeError = findViewById(R.id.layout_servererror);
        View layoutNoContent = findViewById(R.id.layout_nocontent);
        // layout_loading has no case in onClick, so a tap on it falls to the default branch, which
        // calls onBackPressed.
        layoutLoading.setOnClickListener(this);
        layoutNetError.setOnClickListener(this);
        layoutServeError.setOnClickListener(this);
        layoutNoContent.setOnClickListener(this);
        setPromptLayout(layoutLoading, layoutNetError, layoutServeError, layoutNoContent);

        findViewById(R.id.back).setOnClickListener(this);

        mPtrFrameLayout = findViewById(R.id.ptr_refresh);
        mPtrFrameLayout.setPtrHandler(new PtrDefaultHandler() {
            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                loadData(true);
            }
        });

        mRecyView = findViewById(R.id.recyview);
        //网格布局
        mManager = new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL);
        // GAP_HANDLING_NONE keeps items from being moved between columns to fill gaps after a
        // change.
        mManager.setGapStrategy(StaggeredGridLayoutManager.GAP_HANDLING_NONE);
        mRecyView.setLayoutManager(mManager);
        // Tells RecyclerView that content changes do not change its own size, which saves a layout
        // pass.
        mRecyView.setHasFixedSize(true);
        mRecyView.setItemAnimator(new DefaultItemAnimator());
        mAdapter = new AdapterTravelPage(this, mData);
        mRecyView.setAdapter(mAdapter);
    }

    /**
     * 加载数据
     *
     * @param isRefresh 是否是刷新
     */
    protected void loadData(final boolean isRefresh) {
        ModelCollection modelCollection = new ModelCollection();
        modelCollection.getCollectTravelList(this, new onDataResponseListener<List<TravelPageTravelBean>>() {
            @Override
            public void onBegin() {
                mIsLoading = true;
                // The loading layout appears only when nothing is shown yet, so a refresh keeps
                // the current items on screen.
                if (mData.size() == 0){
                    showLoadingLayout();
                }
            }

            @Override
            public void onDataSucess(List<TravelPageTravelBean> res) {
                // The reply can arrive after the Activity is destroyed; once mIsDestory is set,
                // the views are left alone.
                if (mIsDestory) {
                    return;
                }
                LogHelper.d("mycollection", "loadData success = " + res.size());

                if (isRefresh) {
                    mData.clear();
                    mData.addAll(res);
                    mAdapter.notifyDataSetChanged();
                    // refreshComplete is posted to the main handler, so it runs after the current
                    // main-thread work.
                    App.sMainHanlder.post(new Runnable() {
                        @Override
                        public void run() {
                            mPtrFrameLayout.refreshComplete();
                        }
                    });
                } else {
                    // Appends and notifies only the new range: with 10 items shown and 6 new ones,
                    // inserts are reported at 10 with a count of 6.
                    int oldSize = mData.size();
                    mData.addAll(res);
                    mAdapter.notifyContentItemRangeInserted(oldSize, res.size());
                }
                dismissAllPromptLayout();
                mAdapter.hideFooter();
                mIsLoading = false;
            }

            @Override
            public void onDataEmpty() {
                if (mIsDestory) {
                    return;
                }
                LogHelper.d("mycollection", "loadData onDataEmpty");

                mIsLoading = false;
                // An empty reply is taken to mean there are no further items.
                mHasMoreData = false;
                dismissAllPromptLayout();
                mAdapter.hideFooter();
                if (isRefresh) {
                    mData.clear();
                    mAdapter.notifyDataSetChanged();
                    // After a refresh returns nothing, the old list is cleared, so the empty-state
                    // layout below appears.
                    mPtrFrameLayout.refreshComplete();
                }
                //空数据加载
                if (mData.size() == 0) {
                    showNoContentLayout();
                }
            }

            @Override
            public void onDataFailed(String message) {
                if (mIsDestory) {
                    return;
                }
                mIsLoading = false;
                dismissAllPromptLayout();
                mAdapter.hideFooter();
                if (isRefresh) {
                    mPtrFrameLayout.refreshComplete();
                }
                showToast(message);
                // With items already shown, a failure shows only a toast; the error layout
                // replaces an empty list only.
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
                if (isRefresh) {
                    mPtrFrameLayout.refreshComplete();
                }
                showToast("网络连接失败");
                // Uses the network-error layout, which differs from onDataFailed's server-error
                // layout.
                if (mData.size() == 0) {
                    showNetErrorLayout();
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        // Only the three error and empty layouts reload; the back button and any other view go to
        // onBackPressed.
        switch (v.getId()) {
            case R.id.layout_neterror:
            case R.id.layout_servererror:
            case R.id.layout_nocontent:
                loadData(true);
                break;
            default:
                onBackPressed();
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Runs after super, so the close animation applies to the finishing Activity.
        closeActivityAnim();
    }

    @Subscribe
    public void onEvent(EventCollectionChange e) {
        // Any change to collections reloads the whole list from the server instead of patching
        // single items.
        loadData(true);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Matches the register call in onCreate; without it, EventBus would keep delivering events
        // to a destroyed Activity.
        EventBus.getDefault().unregister(this);
    }
}
