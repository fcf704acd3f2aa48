/*
 * Shows the signed-in user's conversation list with pull-to-refresh and paging, and unread badges
 * on the like, follow and comment entries. Every list fetch goes through loadData, which reads the
 * shared flag and seq fields. reload sets them for a fresh first page, and the load-more listener
 * points them past the last loaded conversation. loadMsgStatus separately fetches read states,
 * which drive the badges and a red-dot event for other screens. After the first successful load,
 * returning to the screen through onResume or onHiddenChanged repeats both requests.
 */
package com.zenrabex.qkk.ui.fragment.msg;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.zenrabex.qkk.R;
import com.zenrabex.qkk.account.Account;
import com.zenrabex.qkk.api.MsgApi;
import com.zenrabex.qkk.bean.Conversation;
import com.zenrabex.qkk.bean.RespListResult;
import com.zenrabex.qkk.bean.msg.UserMsgStatus;
import com.zenrabex.qkk.bean.resonse.EmptyResult;
import com.zenrabex.qkk.biz.UserUtils;
import com.zenrabex.qkk.biz.event.EventLoginSuccess;
import com.zenrabex.qkk.biz.event.EventMsgRedDot;
import com.zenrabex.qkk.http.http2.HttpManager;
import com.zenrabex.qkk.http.http2.RequestCallback;
import com.zenrabex.qkk.ui.activity.msg.AttentionActivity;
import com.zenrabex.qkk.ui.activity.msg.ChatActivity;
import com.zenrabex.qkk.ui.activity.msg.CommentMsgActivity;
import com.zenrabex.qkk.ui.activity.msg.ZanAndCollectionActivity;
import com.zenrabex.qkk.ui.activity.person.PersonHomePageActivity;
import com.zenrabex.qkk.ui.adapter.msg.ConversationAdapter;
import com.zenrabex.qkk.ui.base.BaseFragment;

import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import q.rorbin.badgeview.QBadgeView;

/**
 * 消息UI
 */
public class MsgFragment extends BaseFragment {


    private PtrFrameLayout mPtrFrameLayout;
    private RecyclerView rylView;
    /**
     * Request mode for loadData: 2 fetches the first page and replaces the list, and 1 fetches the
     * page after seq and appends it.
     */
    private int flag = 2;
    /**
     * SEQ of the last loaded conversation, sent as the paging cursor when flag is 1; it is 0 for a
     * first page.
     */
    private int seq = 0;
    private ConversationAdapter conversationAdapter;
    /**
     * Stays true until the first successful list load, so onResume does not repeat the request
     * that initData already made.
     */
    private boolean isFirstLoad = true;
    /**
     * The three badge views are created on the first status result and reused afterwards, so each
     * entry gets only one bound badge.
     */
    private QBadgeView badgeZan;
    private QBadgeView badgeAttention;
    private QBadgeView badgeComment;

    @Override
    protected int attachLayoutId() {
        return R.layout.fragment_msg;
    }

    @Override
    protected void initView(View rootView) {
        ((TextView) rootView.findViewById(R.id.title)).setText("消息");
        setTitlePadding(rootView.findViewById(R.id.action_bar_ly));
        rootView.findViewById(R.id.back).setVisibility(View.GONE);
        mPtrFrameLayout = rootView.findViewById(R.id.ptr_refresh);
        rylView = rootView.findViewById(R.id.rylView);
        // Starts with no rows; data arrives only through loadData's callbacks.
        conversationAdapter = new ConversationAdapter(null);
        initRvSwipe();
        rylView.setAdapter(conversationAdapter);
        setListener();
    }

    private void setListener() {
        mPtrFrameLayout.setPtrHandler(new PtrDefaultHandler() {
            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                reload();
            }
        });

        // The like/collection and follow entries both open for the current account's UID.
        mRootView.findViewById(R.id.txtCollection).setOnClickListener(view ->
                ZanAndCollectionActivity.start(getContext(), Account.getInstance().mUID,2));

        mRootView.findViewById(R.id.txtAttention).setOnClickListener(view ->
                AttentionActivity.start(getContext(), Account.getInstance().mUID, 2));

        mRootView.findViewById(R.id.txtComment).setOnClickListener(view ->
                CommentMsgActivity.start(getContext()));

        // With an empty list, the previous flag and seq are kept. Example: 20 rows loaded, the
        // last with SEQ 57, give flag 1 and seq 57 for the next request.
        conversationAdapter.setOnLoadMoreListener(() -> {
            int size = conversationAdapter.getData().size();
            if (size > 0) {
                flag = 1;
                seq = conversationAdapter.getData().get(size - 1).SEQ;
            }
            loadData();
        }, rylView);

        // Marks the row read only in the local item, so it redraws at once; no read state is sent
        // from here.
        conversationAdapter.setOnItemClickListener((adapter, view, position) -> {
            ChatActivity.start(getContext(), conversationAdapter.getItem(position).UID, conversationAdapter.getItem(position).userName);
            conversationAdapter.getItem(position).setIsRead(1);
            conversationAdapter.notifyItemChanged(position);
        });

        conversationAdapter.setOnItemChildClickListener((adapter, view, position) -> {
            switch (view.getId()) {
                case R.id.content:
                    ChatActivity.start(getContext(), conversationAdapter.getItem(position).UID, conversationAdapter.getItem(position).userName);
                    conversationAdapter.getItem(position).setIsRead(1);
                    conversationAdapter.notifyItemChanged(position);
                    break;
                case R.id.img_avatar:
                    PersonHomePageActivity.start(getContext(), conversationAdapter.getItem(position).UID, conversationAdapter.getItem(position).userName);
                    break;
                // The row is removed only after the server confirms the delete.
                case R.id.txtDel:
                    delConversation(position);
                    break;
            }
        });
    }

    private void initRvSwipe() {

    }


    @Override
    protected void initData() throws NullPointerException {
        loadData();
        loadMsgStatus();
    }

    private void loadData() {
        // Sends the current flag and seq. Both callbacks stop the pull-to-refresh header, so it
        // stops however the request ends.
        HttpManager.getInstance().createApi(MsgApi.class).getConversationList(flag, seq).enqueue(new RequestCallback<RespListResult<Conversation>>(mContext) {
            @Override
            public void onSucceed(RespListResult<Conversation> data) {
                isFirstLoad = false;
                mPtrFrameLayout.refreshComplete();
                // A first page replaces the adapter data, and any later page is appended after the
                // rows already shown.
                if (flag == 2) {
                    conversationAdapter.setNewData(data.getList());
                } else {
                    conversationAdapter.addData(data.getList());
                }
                conversationAdapter.loadMoreComplete();
                // A page shorter than 20 rows is taken as the last one, so the footer shows its
                // end state and further load-more triggers are turned off.
                if (data.getList().size() < 20) {
                    conversationAdapter.loadMoreEnd();
                    conversationAdapter.setEnableLoadMore(false);
                }
            }

            @Override
            public void onFailed(String code, String message) {
                // On failure, both the refresh and load-more indicators are stopped so the user
                // can retry either gesture.
                showToast(message);
                mPtrFrameLayout.refreshComplete();
                conversationAdapter.loadMoreComplete();
            }
        });
    }


    private void loadMsgStatus() {
        HttpManager.getInstance().createApi(MsgApi.class).getUserMsgStatus().enqueue(new RequestCallback<UserMsgStatus>(mContext) {
            @Override
            public void onSucceed(UserMsgStatus data) {
                showBadgeView(data);
            }

            // A failed status request leaves the badges as they were.
            @Override
            public void onFailed(String code, String message) {

            }
        });
    }

    private void showBadgeView(UserMsgStatus userMsgStatus) {
        if (badgeZan == null) {
            badgeZan = new QBadgeView(getContext());
            badgeZan.bindTarget(mRootView.findViewById(R.id.txtCollection));
            badgeZan.setGravityOffset(38, 0, true);
        }
        if (badgeAttention == null) {
            badgeAttention = new QBadgeView(getContext());
            badgeAttention.bindTarget(mRootView.findViewById(R.id.txtAttention));
            badgeAttention.setGravityOffset(38, 0, true);
        }

        if (badgeComment == null) {
            badgeComment = new QBadgeView(getContext());
            badgeComment.bindTarget(mRootView.findViewById(R.id.txtComment));
            badgeComment.setGravityOffset(38, 0, true);
        }

        // An unread flag of 0 sets -1, which QBadgeView draws as a dot without a count; any other
        // value sets 0, which hides the badge.
        badgeZan.setBadgeNumber(userMsgStatus.getLikeIsRead() == 0 ? -1 : 0);
        badgeAttention.setBadgeNumber(userMsgStatus.getFollowIsRead() == 0 ? -1 : 0);
        badgeComment.setBadgeNumber(userMsgStatus.getCommentIsRead() == 0 ? -1 : 0);

        // Tells EventBus subscribers whether the menu red dot should show: true only when
        // getMenuIsRead() is 0.
        EventBus.getDefault().post(new EventMsgRedDot(userMsgStatus.getMenuIsRead() == 0));
    }

    /**
     * pos is captured when the delete starts and used again on success to remove that row from the
     * adapter.
     */
    private void delConversation(int pos) {
        showLoading();
        HttpManager.getInstance().createApi(MsgApi.class).delConversation(conversationAdapter.getItem(pos).UID).enqueue(new RequestCallback<EmptyResult>(mContext) {
            @Override
            public void onSucceed(EmptyResult data) {
                dismissLoading();
                conversationAdapter.remove(pos);
            }

            @Override
            public void onFailed(String code, String message) {
                dismissLoading();
                showToast(message);
            }
        });
    }

    @Subscribe
    public void onEvent(EventLoginSuccess event) {

    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        // Becoming visible again refreshes both the list and the badges.
        if (!hidden) {
            reload();
            loadMsgStatus();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Skipped before the first successful load and while no user is logged in.
        if (!isFirstLoad && UserUtils.isLogin()) {
            reload();
            loadMsgStatus();
        }
    }

    /**
     * Resets the paging cursor, so the next response replaces the list instead of appending to it.
     */
    private void reload() {
        flag = 2;
        seq = 0;
        loadData();
    }
}
