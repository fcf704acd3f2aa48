/*
 * Shows a paged list of comment and reply messages fetched through MsgApi.getCommentMsg, with
 * pull-to-refresh and load-more. Both paths share the flag and seq fields. refresh() resets them,
 * while load-more sets them from the last loaded item before calling loadData(). The loadData()
 * callback replaces or appends the adapter's data depending on whether the pull-to-refresh is in
 * progress. Tapping an item's avatar, travel image or reply button opens the person page, the
 * travel detail page or ReplyActivity, and the last receives the item's ids as intent extras.
 */
package com.zenrabex.qkk.ui.activity.msg;

import android.content.Context;
import android.content.Intent;

import androidx.recyclerview.widget.RecyclerView;

import com.zenrabex.qkk.R;
import com.zenrabex.qkk.api.MsgApi;
import com.zenrabex.qkk.base.ActivityBase;
import com.zenrabex.qkk.bean.RespListResult;
import com.zenrabex.qkk.bean.msg.CommentMsg;
import com.zenrabex.qkk.detailpage.ActivityDetailPage;
import com.zenrabex.qkk.http.http2.HttpManager;
import com.zenrabex.qkk.http.http2.RequestCallback;
import com.zenrabex.qkk.ui.activity.person.PersonHomePageActivity;
import com.zenrabex.qkk.ui.adapter.msg.CommentMsgAdapter;
import com.zenrabex.qkk.ui.base.BaseActivity;
import com.zenrabex.qkk.ui.widget.EmptyView;

import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;

/**
 * 评论和回复
 **/

public class CommentMsgActivity extends BaseActivity {
    /**
     * Request mode sent along with seq: 2 for a fresh first page (initial load and refresh), 1
     * when continuing from the last loaded item's seq.
     */
    private int flag = 2;
    /**
     * SEQ of the last loaded item when paging, 0 for a fresh load.
     */
    private int seq = 0;

    private PtrFrameLayout mPtrFrameLayout;
    private RecyclerView rvList;
    private CommentMsgAdapter commentMsgAdapter = new CommentMsgAdapter(null);

    /**
     * The context must be an ActivityBase, since it is cast to one to start with the transition
     * animation; any other Context throws ClassCastException.
     */
    public static void start(Context activity ) {
        Intent intent = new Intent(activity, CommentMsgActivity.class);
        ((ActivityBase)activity).startActivityAnim(intent);
    }


    @Override
    protected int attachLayoutId() {
        return R.layout.activity_list;
    }

    @Override
    protected void initView() {
        setTitle("评论和回复");
        mPtrFrameLayout = findViewById(R.id.ptr_refresh);
        rvList = findViewById(R.id.rylView);
        rvList.setAdapter(commentMsgAdapter);
        commentMsgAdapter.bindToRecyclerView(rvList);
        setListener();
    }


    private void setListener(){
        mPtrFrameLayout.setPtrHandler(new PtrDefaultHandler() {
            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                refresh();
            }
        });

        // The last item's SEQ becomes the cursor. If the list is empty, flag and seq keep their
        // current values, for example 2 and 0 after a refresh, so the first page is requested
        // again.
        commentMsgAdapter.setOnLoadMoreListener(() -> {
            int size  = commentMsgAdapter.getData().size();
            if(size > 0){
                flag = 1;
                seq = commentMsgAdapter.getData().get(size -1).getSEQ();
            }
            loadData();
        },rvList);

        commentMsgAdapter.setOnItemChildClickListener((adapter, view, position) -> {
            switch (view.getId()){
                case R.id.img_avatar:
                    PersonHomePageActivity.start(this,commentMsgAdapter.getItem(position).getUID(),commentMsgAdapter.getItem(position).getUserName());
                    break;
                case R.id.img_travel:
                    Intent intent = new Intent(mContext,
                            ActivityDetailPage.class);
                    intent.putExtra(ActivityDetailPage.KEY_TRAVEL_ID,commentMsgAdapter.getItem(position).getTravelID());
                    mContext.startActivity(intent);
                    break;

                // These extra keys must match the names ReplyActivity.initData reads. targetUserId
                // carries the item's UID, and commentType decides there how commentID and targetId
                // are sent.
                case R.id.txt_reply:
                    Intent replyIntent = new Intent(mContext,ReplyActivity.class);
                    replyIntent.putExtra("travelId",commentMsgAdapter.getItem(position).getTravelID());
                    replyIntent.putExtra("commentID",commentMsgAdapter.getItem(position).getCommentID());
                    replyIntent.putExtra("targetId",commentMsgAdapter.getItem(position).getTargetID());
                    replyIntent.putExtra("targetUserId",commentMsgAdapter.getItem(position).getUID());
                    replyIntent.putExtra("commentType",commentMsgAdapter.getItem(position).getCommentType());
                    startActivityAnim(replyIntent);
                    break;
            }

        });

    }

    @Override
    protected void initData() throws NullPointerException {
        // The first load is not a pull-to-refresh, so onSucceed appends its result to the adapter,
        // which starts with no items.
        showLoading();
        loadData();
    }


    private void refresh(){
        flag = 2;
        seq = 0;
        // Marks load-more as ended before refetching so it is not triggered while the refresh is
        // in flight; the success path then replaces the data.
        commentMsgAdapter.loadMoreEnd(false);
        loadData();

    }

    private void loadData(){
        HttpManager.getInstance().createApi(MsgApi.class)
                .getCommentMsg(flag,seq)
                .enqueue(new RequestCallback<RespListResult<CommentMsg>>(this) {
                    @Override
                    public void onSucceed(RespListResult<CommentMsg> data) {
                        dismissLoading();
                        // Whether the pull-to-refresh is active decides replace or append: a
                        // refresh resets the list, while a load-more or the first load adds to it.
                        if(mPtrFrameLayout.isRefreshing()){
                            mPtrFrameLayout.refreshComplete();
                            commentMsgAdapter.setNewData(data.getList());
                        }else{
                            commentMsgAdapter.addData(data.getList());
                        }
                        commentMsgAdapter.loadMoreComplete();
                        commentMsgAdapter.disableLoadMoreIfNotFullPage();
                        // A page shorter than 20 items is taken as the last one. For example, 7
                        // results end load-more, while exactly 20 leave it open for another
                        // request.
                        if(data.getList().size() < 20){
                            commentMsgAdapter.loadMoreEnd();
                        }
                        // Checked on the whole adapter rather than the returned page, so an empty
                        // load-more page after earlier items does not show the empty view.
                        if(commentMsgAdapter.getData().size() == 0){
                            commentMsgAdapter.setEmptyView(new EmptyView(CommentMsgActivity.this));
                        }
                    }

                    @Override
                    public void onFailed(String code, String message) {
                        dismissLoading();
                        // Both indicators are reset whichever action started the request, since
                        // the failure path cannot tell which one it was.
                        mPtrFrameLayout.refreshComplete();
                        commentMsgAdapter.loadMoreComplete();
                        showToast(message);
                    }
                });

    }
}
