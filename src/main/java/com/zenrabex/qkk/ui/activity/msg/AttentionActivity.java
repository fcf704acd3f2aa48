/*
 * Shows a paged list of users from the follow-list endpoint and lets the viewer open a user's
 * profile or follow and unfollow them from the list. The list is filtered by a user id and query
 * type passed in the launching intent. Pull-to-refresh and the adapter's load-more both end in
 * loadData, which sends the shared flag and seq cursor fields. refresh resets the cursor to
 * first-page values, while load-more moves it past the last row. loadData's callbacks use the
 * refresh layout and adapter bound in initView, so those must exist before a response arrives.
 */
package com.zenrabex.qkk.ui.activity.msg;

import android.content.Context;
import android.content.Intent;

import androidx.recyclerview.widget.RecyclerView;

import com.zenrabex.qkk.R;
import com.zenrabex.qkk.account.Account;
import com.zenrabex.qkk.api.CommentApi;
import com.zenrabex.qkk.api.MsgApi;
import com.zenrabex.qkk.base.ActivityBase;
import com.zenrabex.qkk.bean.RespListResult;
import com.zenrabex.qkk.bean.msg.User;
import com.zenrabex.qkk.bean.resonse.EmptyResult;
import com.zenrabex.qkk.http.http2.HttpManager;
import com.zenrabex.qkk.http.http2.RequestCallback;
import com.zenrabex.qkk.ui.activity.person.PersonHomePageActivity;
import com.zenrabex.qkk.ui.adapter.msg.AttentionListAdapter;
import com.zenrabex.qkk.ui.base.BaseActivity;
import com.zenrabex.qkk.ui.widget.EmptyView;

import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;

public class AttentionActivity extends BaseActivity {
    private PtrFrameLayout mPtrFrameLayout;

    private RecyclerView rvList;
    private AttentionListAdapter adapter;

    private int queryType;

    /**
     * Paging cursor sent with every request: flag 2 with seq 0 asks for the first page, and flag 1
     * with the last row's SEQ asks for the page after it. Once load-more sets flag to 1, it stays
     * 1 until refresh resets both fields.
     */
    private int flag = 2;
    private int seq = 0;
    private String userId;

    /**
     * Passes the user id and query type as extras, which initData reads back. The context is cast
     * to ActivityBase so the start can use its animated launch, so callers must pass such an
     * activity.
     */
    public static void start(Context context, String uid, int type) {
        Intent intent = new Intent(context, AttentionActivity.class);
        intent.putExtra("userId", uid);
        intent.putExtra("queryType", type);
        ((ActivityBase) context).startActivityAnim(intent);
    }

    /**
     * The adapter is built here with null data so it already exists when initView attaches it to
     * the RecyclerView.
     */
    public AttentionActivity() {
        adapter = new AttentionListAdapter(null);
    }

    @Override
    protected void initView() {
        setTitle("新增关注");

        mPtrFrameLayout = findViewById(R.id.ptr_refresh);

        rvList = findViewById(R.id.rylView);
        rvList.setAdapter(adapter);
        adapter.bindToRecyclerView(rvList);

        setListener();
    }


    private void setListener() {
        mPtrFrameLayout.setPtrHandler(new PtrDefaultHandler() {
            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                refresh();
            }
        });

        adapter.setOnLoadMoreListener(() -> {
            // With rows loaded, the next page starts after the last row: rows ending at SEQ 57
            // send flag 1, seq 57. With no rows, the cursor is left as it was and the same request
            // is sent again.
            int size = adapter.getData().size();
            if (size > 0) {
                flag = 1;
                seq = adapter.getData().get(size - 1).getSEQ();

            }
            loadData();
        }, rvList);

        adapter.setOnItemChildClickListener((adapter, view, position) -> {
            if (view.getId() == R.id.img_avatar) {
                // The lambda's own adapter parameter shadows the field, so the field is reached
                // through this.adapter.
                PersonHomePageActivity.start(this, this.adapter.getItem(position).getUID(), this.adapter.getItem(position).getUserName());
            } else if (view.getId() == R.id.txt_attention_status) {
                attention(position);
            }

        });
    }

    @Override
    protected void initData() throws NullPointerException {
        userId = getIntent().getStringExtra("userId");
        // A missing queryType falls back to 1, and userId stays null if its extra is absent.
        queryType = getIntent().getIntExtra("queryType", 1);
        showLoading();
        loadData();
    }


    @Override
    protected int attachLayoutId() {
        return R.layout.activity_list;
    }


    private void refresh() {
        // Resetting the cursor here makes onSucceed see the frame refreshing, so it replaces the
        // rows instead of appending.
        flag = 2;
        seq = 0;
        adapter.loadMoreEnd(false);
        loadData();
    }

    private void loadData() {


        HttpManager.getInstance().createApi(MsgApi.class).getFollowList(flag, seq, queryType, userId).enqueue(new RequestCallback<RespListResult<User>>(this) {

            @Override
            public void onSucceed(RespListResult<User> result) {
                dismissLoading();
                // Only a pull-to-refresh replaces the rows. The first load from initData and every
                // load-more page append, and for the first load that means appending to the empty
                // list.
                if (mPtrFrameLayout.isRefreshing()) {
                    mPtrFrameLayout.refreshComplete();
                    adapter.setNewData(result.getList());
                } else {
                    adapter.addData(result.getList());
                }
                adapter.loadMoreComplete();
                adapter.disableLoadMoreIfNotFullPage();
                // A page shorter than 20 rows is taken as the last one: 13 rows ends load-more.
                // Exactly 20 leaves load-more on, and an empty next page then ends it.
                if (result.getList().size() < 20) {
                    adapter.loadMoreEnd();
                }
                // The empty view is set only when the whole list is empty, not when a single page
                // comes back empty.
                if (adapter.getData().size() == 0) {
                    adapter.setEmptyView(new EmptyView(AttentionActivity.this));
                }
            }

            @Override
            public void onFailed(String code, String message) {
                dismissLoading();
                // The refresh spinner and the load-more state are both closed, whichever one
                // started the request. The cursor is unchanged, so a retry repeats the same page.
                mPtrFrameLayout.refreshComplete();
                adapter.loadMoreComplete();
                adapter.loadMoreFail();
                showToast(message);
            }

        });

    }

    private void attention(int position) {
        User user = adapter.getItem(position);
        // The viewer's own row is refused locally, and no request is sent.
        if (Account.getInstance().mUID.equals(user.getUID())) {
            showToast("不能关注自己");
            return;
        }
        showLoading();
        //关注
        int followFlag;
        // A status of 0 sends flag 1, and any other status sends 0. On success, the local status
        // becomes 2 or 0 and only that row is redrawn, with no refetch.
        if (user.getFollowStatus() == 0) {
            followFlag = 1;
        } else {
            followFlag = 0;
        }
        HttpManager.getInstance().createApi(CommentApi.class).attention(user.getUID(), followFlag).enqueue(new RequestCallback<EmptyResult>(this) {
            @Override
            public void onSucceed(EmptyResult result) {
                dismissLoading();
                if (followFlag == 1)
                    user.setFollowStatus(2);
                else
                    user.setFollowStatus(0);
                adapter.notifyItemChanged(position);

            }

            @Override
            public void onFailed(String code, String message) {
                dismissLoading();
                showToast(message);
            }
        });
    }
}
