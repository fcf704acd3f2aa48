/*
 * Lists the travels a user has published in a two-column grid and lets the owner delete them.
 * onCreateView builds the view once, registers for EventBus events and starts loadData, which
 * replaces mData with the server's list on each call. Deleting goes through a confirmation dialog
 * and then a server request. The row is removed only when the success callback posts
 * EventDeleteTravel, which this fragment's own onEvent handles. A release event reloads the list
 * on the viewer's own page, and onDestroy unregisters from EventBus.
 */
package com.zenrabex.qkk.ui.fragment.mine;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zenrabex.qkk.R;
import com.zenrabex.qkk.account.Account;
import com.zenrabex.qkk.base.ActivityBase;
import com.zenrabex.qkk.base.FragmentBase;
import com.zenrabex.qkk.bean.MyPageTravelBean;
import com.zenrabex.qkk.bean.resonse.ResponseBase;
import com.zenrabex.qkk.bean.resonse.ResponseMyPage;
import com.zenrabex.qkk.biz.event.EventDeleteTravel;
import com.zenrabex.qkk.biz.event.EventReleaseTravelSuccess;
import com.zenrabex.qkk.http.onDataResponseListener;
import com.zenrabex.qkk.mypage.AdapterMyPage;
import com.zenrabex.qkk.mypage.ModelMyPage;
import com.zenrabex.qkk.mypage.MyPageView;
import com.zenrabex.qkk.util.LogHelper;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class MyTravelFragment extends FragmentBase implements AdapterMyPage.onDeleteListener{
    /**
     * Cached root view; a non-null value means setup, EventBus registration and the first load
     * have already run.
     */
    private View mView;
    private RecyclerView rvList;
    private LinearLayoutManager mManager;
    private AdapterMyPage mAdapter;
    private ArrayList<MyPageTravelBean> mData=new ArrayList<>();
    private String userId;
    private MyPageView mMyPage;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Setup runs once per fragment instance; when the view is requested again the cached mView
        // is returned, so EventBus registration (which throws if repeated for the same subscriber)
        // and the load are not repeated.
        if (mView==null){
            mView = inflater.inflate(R.layout.fragment_my_travel, container, false);
            EventBus.getDefault().register(this);
            initView();
            loadData();
        }



        return mView;
    }
    private void initView() {
        // Needs a non-null "userId" argument, because equals is called on it when the adapter is
        // built.
        userId = getArguments().getString("userId");

        rvList = mView.findViewById(R.id.rylView);

        View loadingView = mView.findViewById(R.id.layout_loading);
        View netErrorView = mView.findViewById(R.id.layout_neterror);
        // The net-error view fills two of the four prompt slots, so those two prompts share one
        // layout.
        setPromptLayout(loadingView,netErrorView,netErrorView,mView.findViewById(R.id.layout_nocontent));
        // GridLayoutManager extends LinearLayoutManager, so it fits the field type; 2 is the
        // column count.
        mManager=new GridLayoutManager(getActivity(),2);
        mManager.setOrientation(LinearLayoutManager.VERTICAL);
        rvList.setLayoutManager(mManager);
        rvList.setHasFixedSize(true);
        rvList.setItemAnimator(new DefaultItemAnimator());
        // The last argument tells the adapter whether this page belongs to the signed-in account.
        mAdapter=new AdapterMyPage((ActivityBase) getActivity(),mData,userId.equals(Account.getInstance().mUID));
        rvList.setAdapter(mAdapter);
        // Delete taps in the adapter come back to onDelete below.
        mAdapter.setOnDeleteListener(this);

    }

    public void loadData(){
        new ModelMyPage().getUserTravelList(getActivity(),userId,new onDataResponseListener<ResponseMyPage>() {
            @Override
            public void onBegin() {
                // The loading layout shows on every load, even when items are already listed.
                showLoadingLayout();
            }

            @Override
            public void onDataSucess(ResponseMyPage response) {
                if (mIsDestory){
                    return;
                }
                dismissAllPromptLayout();
                List<MyPageTravelBean> list = response.list;
                // A success with a null or empty list is treated as empty: the old rows are
                // cleared first, so onDataEmpty finds mData empty and shows the no-content layout.
                if (list == null || list.size() == 0) {
                    mData.clear();
                    mAdapter.notifyDataSetChanged();
                    onDataEmpty();
                } else {
                    mData.clear();
                    mData.addAll(list);
                    mAdapter.notifyDataSetChanged();
                }

            }

            @Override
            public void onDataEmpty() {
                if (mIsDestory){
                    return;
                }
                dismissAllPromptLayout();
                if (mData.size() == 0) {
                    showNoContentLayout();
                }
            }

            @Override
            public void onDataFailed(String msg) {
                if (mIsDestory){
                    return;
                }
                dismissAllPromptLayout();
                // Errors keep the last loaded list on screen; the error layout appears only if
                // nothing was loaded.
                if (mData.size() == 0) {
                    showServeErrorLayout();
                }
            }

            @Override
            public void onNetError() {
                if (mIsDestory){
                    return;
                }
                dismissAllPromptLayout();
                if (mData.size() == 0) {
                    showNetErrorLayout();
                }
            }
        });
    }




    /**
     * Asks for confirmation in a dialog titled for deletion, with the travel's title as its
     * message; cancel closes the dialog and does nothing else.
     */
    @Override
    public void onDelete(final MyPageTravelBean deleteBean) {

        //显示对话框

        AlertDialog dialog=new AlertDialog.Builder(getActivity())
                .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int which) {
                        //无任何操作
                    }
                }).setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The request carries only the travel ID; mData is not changed here.
                        new ModelMyPage().deleteTravel(getActivity(), deleteBean.getTravelID(), new onDataResponseListener<ResponseBase>() {
                            @Override
                            public void onBegin() {
                                showLoadingLayout();
                            }

                            @Override
                            public void onDataSucess(ResponseBase data) {
                                dismissAllPromptLayout();
                                LogHelper.d("lihua", "mypage delete onDataSucess");
                                // Removal from the list happens through this event, which onEvent
                                // below receives, as does any other registered subscriber.
                                EventBus.getDefault().post(new EventDeleteTravel(deleteBean.travelID));
                            }

                            @Override
                            public void onDataEmpty() {
                                dismissAllPromptLayout();
                            }

                            @Override
                            public void onDataFailed(String msg) {
                                // Only a failure shows a message; empty and network-error results
                                // just close the loading layout.
                                dismissAllPromptLayout();
                                showToast(msg);
                            }

                            @Override
                            public void onNetError() {
                                dismissAllPromptLayout();
                            }
                        });


                    }
                }).setTitle("删除此行程")
                .setMessage(deleteBean.getTitle())
                .create();
        dialog.show();

    }



    /**
     * 当界面已经加载之后，用户对我发表了一篇新的帖子时
     */
    @Subscribe
    public void onRefresh(EventReleaseTravelSuccess eventReleaseTravelSuccess) {
        //自己的我的页面才需要刷新
        if (userId.equals(Account.getInstance().mUID)){
            //刷新用户的行程
            loadData();
        }


    }

    /**
     * 删除一篇游记
     */
    @Subscribe
    public void onEvent(EventDeleteTravel eventDeleteTravel) {
        String travelID = eventDeleteTravel.mTravelID;
        MyPageTravelBean deleteTravel=null;

        //列表中删除此游记 notify
        for (int i=0;i<mData.size();i++){
            MyPageTravelBean travel=mData.get(i);
            if (travel.travelID.equals(travelID)){
                deleteTravel=travel;
                break;

            }

        }

        // Nothing changes when the ID is not in this list or the adapter has not been created yet.
        if (deleteTravel != null && mAdapter != null) {
            mData.remove(deleteTravel);
            mAdapter.notifyDataSetChanged();
            // Removing the last item switches to the empty layout.
            if (mData.size()==0){
                showNoContentLayout();
            }
        }


    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the registration done once in onCreateView.
        EventBus.getDefault().unregister(this);

    }
}
