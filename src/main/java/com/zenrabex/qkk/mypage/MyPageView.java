/*
 * Shows the user's travel entries from ModelMyPage in a two-column grid and keeps them in step
 * with login, logout, release and delete events. initView connects the RecyclerView to the mData
 * list, registers with EventBus and starts the first load. loadData refills mData and shows a
 * prompt layout (loading, empty, server error or network error) only while mData is empty. A
 * delete goes through a confirmation dialog and a server call, then posts EventDeleteTravel; this
 * view removes the item only when it receives that event back. onDestory unregisters from
 * EventBus, which pairs with the registration in initView.
 */
package com.zenrabex.qkk.mypage;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zenrabex.qkk.R;
import com.zenrabex.qkk.base.BaseCustomView;
import com.zenrabex.qkk.bean.MyPageTravelBean;
import com.zenrabex.qkk.bean.resonse.ResponseBase;
import com.zenrabex.qkk.bean.resonse.ResponseMyPage;
import com.zenrabex.qkk.biz.event.EventDeleteTravel;
import com.zenrabex.qkk.biz.event.EventLoginSuccess;
import com.zenrabex.qkk.biz.event.EventLogoutSuccess;
import com.zenrabex.qkk.biz.event.EventReleaseTravelSuccess;
import com.zenrabex.qkk.home.ActivityMain;
import com.zenrabex.qkk.http.onDataResponseListener;
import com.zenrabex.qkk.util.LogHelper;
import com.zenrabex.qkk.util.ToastManager;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class MyPageView extends BaseCustomView implements AdapterMyPage.onDeleteListener {

    private RecyclerView mRecyView;
    private AdapterMyPage mAdapter;
    private LinearLayoutManager mManager;
    /**
     * Given to the adapter in initView; the code changes this list in place and then calls
     * notifyDataSetChanged, so every change must be followed by that call.
     */
    private ArrayList<MyPageTravelBean> mData = new ArrayList<>();
    private ActivityMain mActivityMain;

    public MyPageView(Context context) {
        this(context, null);
    }

    public MyPageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MyPageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Attaches the inflated layout to this view, so the findViewById calls in initView search
        // that tree.
        LayoutInflater.from(context).inflate(R.layout.fragment_mypage, this, true);
    }

    /**
     * Must run exactly once, before loadData or any event handler, because mActivityMain, mManager
     * and mAdapter are null until here and EventBus rejects a second registration of the same
     * subscriber.
     */
    public void initView(ActivityMain activityMain) {
        mActivityMain = activityMain;
        EventBus.getDefault().register(this);

        View layout_loading = findViewById(R.id.layout_loading);
        View layout_neterror = findViewById(R.id.layout_neterror);
        View layout_nocontent = findViewById(R.id.layout_nocontent);

        setPromptLayout(layout_loading, layout_neterror, layout_neterror, layout_nocontent);

        mRecyView = findViewById(R.id.recyview);
        // GridLayoutManager extends LinearLayoutManager, so it fits mManager; the 2 gives two
        // columns, and positions in doubleClick count items, not rows.
        mManager = new GridLayoutManager(mActivityMain, 2);
        mManager.setOrientation(LinearLayoutManager.VERTICAL);
        mRecyView.setLayoutManager(mManager);
        mRecyView.setHasFixedSize(true);
        mRecyView.setItemAnimator(new DefaultItemAnimator());
        mAdapter = new AdapterMyPage(mActivityMain, mData);
        mRecyView.setAdapter(mAdapter);
        mAdapter.setOnDeleteListener(this);

        loadData();
    }

    /**
     * Scrolls back to the top; when far down, jumps near the top first.
     */
    public void doubleClick() {
        if (mRecyView != null) {
            // Example: with item 30 first on screen, the list jumps to item 4 (the grid's third
            // row) and then animates only the short way to item 0.
            if (mManager.findFirstVisibleItemPosition() > 4) {
                mRecyView.scrollToPosition(4);
            }
            mRecyView.smoothScrollToPosition(0);
        }
    }


    public void loadData() {
        // A new ModelMyPage is created for each request; every result callback below returns early
        // when mIsDestory is set, so a late reply touches no views.
        new ModelMyPage().getUserTravelList(mActivityMain, new onDataResponseListener<ResponseMyPage>() {
            @Override
            public void onBegin() {
                showLoadingLayout();
            }

            @Override
            public void onDataSucess(ResponseMyPage response) {
                if (mIsDestory) {
                    return;
                }

                dismissAllPromptLayout();

                List<MyPageTravelBean> list = response.list;
                // A null or empty list goes to onDataEmpty, which keeps what mData already holds:
                // with 3 items shown and an empty reply, the 3 stay and no empty layout appears.
                if (list == null || list.size() == 0) {
                    onDataEmpty();
                    return;
                }

                // Replaces the list instead of appending to it, so the reloads after login or
                // release do not duplicate entries.
                mData.clear();
                mData.addAll(list);
                mAdapter.notifyDataSetChanged();

            }

            @Override
            public void onDataEmpty() {
                if (mIsDestory) {
                    return;
                }
                dismissAllPromptLayout();

                // Prompt layouts cover only the no-data case; when items are already shown, the
                // current list stays visible with no prompt.
                if (mData.size() == 0) {
                    showNoContentLayout();
                }
            }

            @Override
            public void onDataFailed(String errMsg) {
                if (mIsDestory) {
                    return;
                }

                dismissAllPromptLayout();

                if (mData.size() == 0) {
                    // errMsg is not shown; a server failure with nothing loaded only swaps in the
                    // server-error layout.
                    showServeErrorLayout();
                }
            }

            @Override
            public void onNetError() {
                if (mIsDestory) {
                    return;
                }

                dismissAllPromptLayout();

                if (mData.size() == 0) {
                    showNetErrorLayout();
                }
            }
        });
    }

    @Override
    public void onShow() {

    }

    @Override
    public void onHide() {

    }

    @Subscribe
    public void onEvent(EventLoginSuccess event) {
        loadData();
    }

    @Subscribe
    public void onEvent(EventLogoutSuccess event) {
        // Clears the list locally without a server call and always ends on the no-content layout.
        mData.clear();
        mAdapter.notifyDataSetChanged();
        showNoContentLayout();
    }

    @Subscribe
    public void onEvent(EventReleaseTravelSuccess event) {
        loadData();
    }

    @Subscribe
    public void onEvent(EventDeleteTravel event) {
        // Linear search for the first bean whose travelID matches; each bean's travelID must be
        // non-null, or equals throws.
        String travelID = event.mTravelID;
        MyPageTravelBean deleteBean = null;
        for (int i = 0; i < mData.size(); i++) {
            MyPageTravelBean bean = mData.get(i);
            if (bean.travelID.equals(travelID)) {
                deleteBean = bean;
                break;
            }
        }

        // An ID not found in mData, or an event that arrives before initView set mAdapter, changes
        // nothing; removing the last item switches to the no-content layout.
        if (deleteBean != null && mAdapter != null) {
            mData.remove(deleteBean);
            mAdapter.notifyDataSetChanged();
            if (mData.size() == 0) {
                showNoContentLayout();
            }
        }

    }

    @Override
    public boolean onBackPress() {
        return false;
    }

    @Override
    public void onDestory() {
        super.onDestory();
        // Removes the registration made in initView so the bus stops delivering events to this
        // destroyed view.
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onDelete(final MyPageTravelBean deleteBean) {
        new AlertDialog.Builder(mActivityMain).setNegativeButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

            }
        }).setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Progress and errors use the activity's prompt layouts and toasts rather than
                // this view's, and these callbacks do not check mIsDestory.
                new ModelMyPage().deleteTravel(mActivityMain, deleteBean.getTravelID(), new onDataResponseListener<ResponseBase>() {
                    @Override
                    public void onBegin() {
                        mActivityMain.showLoadingLayout();
                    }

                    @Override
                    public void onDataSucess(ResponseBase baseEntity) {
                        mActivityMain.dismissAllPromptLayout();
                        LogHelper.d("devtag","mypage delete onDataSucess");
                        // The local removal happens when this event comes back through the bus to
                        // onEvent(EventDeleteTravel), which also reaches every other subscriber to
                        // that event.
                        EventBus.getDefault().post(new EventDeleteTravel(deleteBean.travelID));
                    }

                    @Override
                    public void onDataEmpty() {
                        mActivityMain.dismissAllPromptLayout();
                        ToastManager.showShort(mActivityMain, "onDataEmpty");
                    }

                    @Override
                    public void onDataFailed(String errMsg) {
                        mActivityMain.dismissAllPromptLayout();
                        ToastManager.showShort(mActivityMain, errMsg);
                    }

                    @Override
                    public void onNetError() {
                        mActivityMain.dismissAllPromptLayout();
                        ToastManager.showNeterToast(mActivityMain);
                    }
                });
            }
        }).setTitle("删除此行程").setMessage(deleteBean.getTitle()).create().show();
    }
}
