/*
 * Shows a paged list of users for the ID and query type given in the fragment arguments, with
 * pull-to-refresh, load-more and follow toggling. Refresh and load-more share the flag and seq
 * cursor. Refresh resets them and replaces the list, while load-more moves them past the last item
 * and appends. Follow changes are sent to the server, applied to the row on success and posted as
 * an EventAttention on EventBus.
 */
package com.zenrabex.qkk.ui.fragment.mine;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.zenrabex.qkk.R;
import com.zenrabex.qkk.account.Account;
import com.zenrabex.qkk.api.CommentApi;
import com.zenrabex.qkk.api.MsgApi;
import com.zenrabex.qkk.bean.RespListResult;
import com.zenrabex.qkk.bean.msg.User;
import com.zenrabex.qkk.bean.resonse.EmptyResult;
import com.zenrabex.qkk.biz.UserUtils;
import com.zenrabex.qkk.biz.event.EventAttention;
import com.zenrabex.qkk.http.http2.HttpManager;
import com.zenrabex.qkk.http.http2.RequestCallback;
import com.zenrabex.qkk.ui.activity.person.PersonHomePageActivity;
import com.zenrabex.qkk.ui.adapter.FriendListAdapter;
import com.zenrabex.qkk.ui.base.BaseFragment;
import com.zenrabex.qkk.ui.widget.EmptyView;

import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;

import org.greenrobot.eventbus.EventBus;

public class FriendListFragment extends BaseFragment {
    private int flag = 2;    // 2：刷新
    private int seq = 0;
    /**
     * Passed through to getFollowList; attention also checks it for 2, together with the viewer's
     * own ID, to pick the status after a follow.
     */
    private int queryType;
    private String userId;  // 用户ID
    private RecyclerView rvList;
    private PtrFrameLayout mPtrFrameLayout;
    private FriendListAdapter adapter = new FriendListAdapter(null);

    @Override
    protected void initView(View view) {
        mPtrFrameLayout = view.findViewById(R.id.ptr_refresh);
        rvList = view.findViewById(R.id.rylView);
        rvList.setAdapter(adapter);
        adapter.bindToRecyclerView(rvList);
        setListener();
    }

    @Override
    protected void initData() throws NullPointerException {
        // userId and queryType read here are used by every later loadData and attention call, so
        // the arguments bundle must hold both keys.
        userId = getArguments().getString("userId");
        queryType = getArguments().getInt("queryType");
        showLoading();
        loadData();
    }

    private void setListener() {
        mPtrFrameLayout.setPtrHandler(new PtrDefaultHandler() {
            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                refresh();
            }
        });

        adapter.setOnLoadMoreListener(() -> {
            int position = adapter.getData().size();
            if (position > 0) {
                flag = 1;
                // The next page starts after the SEQ of the last loaded user; with no items the
                // previous cursor is kept.
                seq = adapter.getData().get(position - 1).getSEQ();
            }
            loadData();
        }, rvList);

        adapter.setOnItemChildClickListener((adapter, view, position) -> {
            if (view.getId() == R.id.img_avatar) {
                PersonHomePageActivity.start(getContext(), this.adapter.getItem(position).getUID(), this.adapter.getItem(position).getUserName());
            } else if (view.getId() == R.id.txt_attention_status) {
                attention(position);
            }
        });
    }

    /**
     * 刷新
     */
    private void refresh() {
        // Resetting to flag 2 and seq 0 asks for the first page again, and loadMoreEnd(false)
        // stops load-more from firing while the refresh runs.
        flag = 2;
        seq = 0;
        adapter.loadMoreEnd(false);
        loadData();
    }

    private void loadData() {
        HttpManager.getInstance().createApi(MsgApi.class).getFollowList(flag, seq, queryType, userId).enqueue(new RequestCallback<RespListResult<User>>(getContext()) {
            @Override
            public void onSucceed(RespListResult<User> response) {
                dismissLoading();
                // Whether the refresh header is still active decides between replacing the list
                // with a refresh result and appending a first or load-more page.
                if (mPtrFrameLayout.isRefreshing()) {
                    mPtrFrameLayout.refreshComplete();
                    adapter.setNewData(response.getList());
                } else adapter.addData(response.getList());
                adapter.loadMoreComplete();
                adapter.disableLoadMoreIfNotFullPage();
                // A page shorter than 20 ends paging, e.g. 7 users returned means no further
                // load-more requests.
                if (response.getList().size() < 20) {
                    adapter.loadMoreEnd();
                }
                if (adapter.getData().size() == 0) {
                    adapter.setEmptyView(new EmptyView(getContext()));
                }
            }

            @Override
            public void onFailed(String errorCode, String errStr) {
                dismissLoading();
                // refreshComplete runs on every failure, so a failed refresh does not leave the
                // header spinning.
                mPtrFrameLayout.refreshComplete();
                adapter.loadMoreComplete();
                adapter.loadMoreFail();
                showToast(errStr);
            }
        });
    }

    /**
     * 关注/取消关注
     */
    private void attention(int position) {
        if (!UserUtils.goLogin(getContext())) return;
        // The viewer's own row is rejected before any request is sent.
        if (Account.getInstance().mUID.equals(adapter.getItem(position).getUID())) {
            showToast("不能关注自己");
            return;
        }
        showLoading();
        User user = adapter.getItem(position);
        // Status 0 means not followed and sends 1 (follow); any other status, such as 1 or 2,
        // sends 0 (unfollow).
        int newFlag = user.getFollowStatus() == 0 ? 1 : 0;
        HttpManager.getInstance().createApi(CommentApi.class).attention(user.getUID(), newFlag).enqueue(new RequestCallback<EmptyResult>(getContext()) {
            @Override
            public void onSucceed(EmptyResult response) {
                dismissLoading();
                // After a follow the status becomes 2 on the own fans list (they follow me),
                // otherwise 1. An unfollow always sets 0.
                if (newFlag == 1) user.setFollowStatus(queryType == 2 && userId.equals(Account.getInstance().mUID) ? 2 : 1);
                else user.setFollowStatus(0);
                // Subscribers receive this user's UID and whether it is now followed; the row is
                // then redrawn with the updated status.
                EventBus.getDefault().post(new EventAttention(user.getUID(), newFlag == 1));
                adapter.notifyItemChanged(position);
            }

            @Override
            public void onFailed(String errorCode, String errStr) {
                dismissLoading();
                showToast(errStr);
            }
        });
    }

    @Override
    protected int attachLayoutId() {
        return R.layout.layout_list;
    }
}
