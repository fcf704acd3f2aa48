/*
 * Shows the travel entries a user has collected, in a two-column staggered grid. initView reads
 * the userId argument and wires up the prompt layouts and the adapter. initData then fetches the
 * first batch through loadData, and each result callback updates mData, which the adapter
 * displays, and picks which prompt layout to show. EventBus events clear the list on logout, or
 * reload it when collections change on the viewer's own page.
 */
package com.zenrabex.qkk.ui.fragment.mine;

import android.text.TextUtils;
import android.view.View;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.zenrabex.qkk.R;
import com.zenrabex.qkk.account.Account;
import com.zenrabex.qkk.base.ActivityBase;
import com.zenrabex.qkk.biz.event.EventCollectionChange;
import com.zenrabex.qkk.biz.event.EventLogoutSuccess;
import com.zenrabex.qkk.http.onDataResponseListener;
import com.zenrabex.qkk.mycollection.ModelCollection;
import com.zenrabex.qkk.travels.AdapterTravelPage;
import com.zenrabex.qkk.travels.TravelPageTravelBean;
import com.zenrabex.qkk.ui.base.BaseFragment;
import com.zenrabex.qkk.util.LogHelper;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class MyCollectionTravelFragment extends BaseFragment{
    protected RecyclerView mRecyView;
    protected StaggeredGridLayoutManager mManager;
    protected AdapterTravelPage mAdapter;
    protected boolean mIsLoading;

    /**
     * Starts true and becomes false once a request comes back empty.
     */
    protected boolean mHasMoreData=true;//是否还有分页


    /**
     * Backing list handed to mAdapter; every change to it is followed by a notify call so the grid
     * stays in step with it.
     */
    protected ArrayList<TravelPageTravelBean> mData=new ArrayList<>();
    private boolean mFirstShow=true; //是否第一次展示
    private String userId;

    @Override
    protected int attachLayoutId() {
        return R.layout.fragment_my_travel;
    }

    @Override
    protected void initView(View root) {
        EventBus.getDefault().register(this);

        // Expects an arguments Bundle carrying a "userId" string; it selects whose collection is
        // fetched and is compared with the current account when a collection change event arrives.
        userId = getArguments().getString("userId");

        View mLodingPB = mRootView.findViewById(R.id.layout_loading);
        View mTimeOutView = mRootView.findViewById(R.id.layout_neterror);
        // The net-error view fills two of the four prompt slots, so those two prompts share one
        // layout.
        setPromptLayout(mLodingPB,mTimeOutView,mTimeOutView,mRootView.findViewById(R.id.layout_nocontent));
        mRecyView=mRootView.findViewById(R.id.rylView);
        mManager=new StaggeredGridLayoutManager(2,StaggeredGridLayoutManager.VERTICAL);
        // 设置StaggeredGridLayoutManager的gap策略
        // 可能的值 GAP_HANDLING_MOVE_ITEMS_BETWEEN_SPANS 重新排列
        // GAP_HANDLING_NONE 不处理
        mManager.setGapStrategy(StaggeredGridLayoutManager.GAP_HANDLING_NONE);
        mRecyView.setLayoutManager(mManager);
        mRecyView.setHasFixedSize(true);
        mRecyView.setItemAnimator(new DefaultItemAnimator());
        mAdapter=new AdapterTravelPage((ActivityBase) getActivity(),mData);
        mRecyView.setAdapter(mAdapter);
    }

    @Override
    protected void initData() throws NullPointerException {
        // The first load appends (refresh=false); with mData still empty, this simply fills the
        // list.
        loadData(false);
    }

    /**
     * refresh=true replaces the current list with the response, while false appends to it. Each
     * request sends only the context and userId, so it carries no page position.
     */
    protected void loadData(final boolean refresh){
        ModelCollection modelCollection=new ModelCollection();
        modelCollection.getCollectTravelList(getActivity(), userId,
                new onDataResponseListener<List<TravelPageTravelBean>>() {
                    @Override
                    public void onBegin() {
                        mIsLoading=true;
                        // The full-screen loading layout appears only when nothing is listed yet,
                        // so a reload keeps existing items visible.
                        if (mData.size()==0){
                            showLoadingLayout();
                        }
                    }

                    @Override
                    public void onDataSucess(List<TravelPageTravelBean> data) {
                        // Callbacks that arrive after the fragment is destroyed return before
                        // touching views or data.
                        if (mIsDestory){
                            return;
                        }
                        LogHelper.d("mycollection", "loadData success = " + data.size());
                        if (refresh){
                            mData.clear();
                            mData.addAll(data);
                            mAdapter.notifyDataSetChanged();

                        }else{
                            // Example: with 10 items listed and 5 received, start is 10 and the
                            // adapter is told that 5 items were inserted at position 10, instead
                            // of redrawing the whole list.
                            int start=mData.size();
                            mData.addAll(data);
                            mAdapter.notifyContentItemRangeInserted(start,data.size());
                        }


                        dismissAllPromptLayout();
                        mAdapter.hideFooter();
                        mIsLoading=false;
                    }

                    @Override
                    public void onDataEmpty() {
                        if (mIsDestory){
                            return;
                        }
                        LogHelper.d("mycollection", "loadData onDataEmpty");
                        mIsLoading=false;
                        // An empty response marks the end of the data. Items already listed stay,
                        // unless it answers a refresh; the empty layout appears when nothing is left.
                        mHasMoreData=false;
                        dismissAllPromptLayout();
                        mAdapter.hideFooter();
                        if (refresh){
                            mData.clear();
                            mAdapter.notifyDataSetChanged();
                        }
                        if (mData.size()==0){//没有数据，显示为空白布局
                            showNoContentLayout();
                        }
                    }

                    @Override
                    public void onDataFailed(String msg) {
                        if (mIsDestory){
                            return;
                        }
                        mIsLoading=false;
                        dismissAllPromptLayout();
                        mAdapter.hideFooter();
                        // A failure leaves any listed items in place, even on a refresh; the error
                        // layout shows only over an empty list.
                        if (mData.size()==0){//没有数据，显示为服务器异常
                            showServeErrorLayout();
                        }
                    }

                    @Override
                    public void onNetError() {
                        if (mIsDestory){
                            return;
                        }
                        mIsLoading=false;
                        dismissAllPromptLayout();
                        mAdapter.hideFooter();
                        if (mData.size()==0){//没有数据，显示为网络异常
                            showNetErrorLayout();
                        }
                    }
                });
    }

    /**
     * 退出成功
     */
    @Subscribe
    public void onEvent(EventLogoutSuccess event) {
        // Logout empties the list and shows the empty layout without sending a request.
        mData.clear();
        mAdapter.notifyDataSetChanged();
        showNoContentLayout();
    }

    @Subscribe
    public void onEvent(EventCollectionChange event) {
        //自己的我的页面才需要刷新
        if (!TextUtils.isEmpty(userId)&&userId.equals(Account.getInstance().mUID)){
            // Reloads with refresh=true so the list is replaced rather than appended to, which
            // drops entries that are no longer collected.
            loadData(true);
        }
    }



}
