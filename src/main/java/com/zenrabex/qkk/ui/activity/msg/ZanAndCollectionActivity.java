/*
 * Shows a paged list of like and collection messages for a given user from MsgApi.getZanList, with
 * pull-to-refresh and load-more. The caller passes userId and type as extras through start(), and
 * initData reads them into fields that every request sends along with flag and seq. refresh()
 * resets the paging fields, while load-more takes them from the last loaded item. The loadData()
 * callback replaces or appends the adapter's data depending on whether the pull-to-refresh is
 * active. Tapping an avatar or travel image opens the person page or the travel detail page.
 */
package com.zenrabex.qkk.ui.activity.msg;

import android.content.Context;
import android.content.Intent;

import androidx.recyclerview.widget.RecyclerView;

import com.zenrabex.qkk.R;
import com.zenrabex.qkk.api.MsgApi;
import com.zenrabex.qkk.base.ActivityBase;
import com.zenrabex.qkk.bean.RespListResult;
import com.zenrabex.qkk.bean.msg.ZanAndCollection;
import com.zenrabex.qkk.detailpage.ActivityDetailPage;
import com.zenrabex.qkk.http.http2.HttpManager;
import com.zenrabex.qkk.http.http2.RequestCallback;
import com.zenrabex.qkk.ui.activity.person.PersonHomePageActivity;
import com.zenrabex.qkk.ui.adapter.msg.ZanAndCollectionAdapter;
import com.zenrabex.qkk.ui.base.BaseActivity;
import com.zenrabex.qkk.ui.widget.EmptyView;

import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;

/**
 * 赞和收藏
 **/

public class ZanAndCollectionActivity extends BaseActivity {
    /**
     * Request mode: 2 for a fresh first page, 1 when continuing from the last loaded item's seq.
     */
    private int flag = 2;
    private int seq = 0;
    /**
     * Sent with every request and read in initView to pick the title. It is set from the extra in
     * initData and defaults to 1.
     */
    private int type;
    private String userId;

    private PtrFrameLayout mPtrFrameLayout;
    private RecyclerView rvList;

    private ZanAndCollectionAdapter adapter = new ZanAndCollectionAdapter(null);

    /**
     * The context must be an ActivityBase, since it is cast to one. The extra keys must match what
     * initData reads.
     */
    public static void start(Context activity ,String userId,int type) {
        Intent intent = new Intent(activity, ZanAndCollectionActivity.class);
        intent.putExtra("userId",userId);
        intent.putExtra("type",type);
        ((ActivityBase)activity).startActivityAnim(intent);
    }

    @Override
    protected int attachLayoutId() {
        return R.layout.activity_list;
    }

    @Override
    protected void initView() {
        if(type == 1){
            setTitle("获赞");
        }else {
            setTitle("赞和收藏");
        }
        mPtrFrameLayout = findViewById(R.id.ptr_refresh);
        rvList = findViewById(R.id.rylView);
        rvList.setAdapter(adapter);
        setListener();
    }



    private void setListener(){
        mPtrFrameLayout.setPtrHandler(new PtrDefaultHandler() {
            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                refresh();
            }
        });

        // Uses the last item's SEQ as the cursor; with an empty list the previous flag and seq are
        // reused, so a fresh page is requested again after a refresh.
        adapter.setOnLoadMoreListener(() -> {
            int size  = adapter.getData().size();
            if(size > 0){
                flag = 1;
                seq = adapter.getData().get(size -1).getSEQ();
            }
            loadData();
        },rvList);

        // The lambda parameter shadows the adapter field, so the field is reached through
        // this.adapter. Taps on any other child view fall through the switch with no action.
        adapter.setOnItemChildClickListener((adapter, view, position) -> {
            switch (view.getId()){
                case R.id.img_avatar:
                    PersonHomePageActivity.start(this,this.adapter.getItem(position).getUID(),this.adapter.getItem(position).getUserName());
                    break;
                case R.id.img_travel:
                    Intent intent = new Intent(mContext,
                            ActivityDetailPage.class);
                    intent.putExtra(ActivityDetailPage.KEY_TRAVEL_ID,this.adapter.getItem(position).getTravelID());
                    mContext.startActivity(intent);
                    break;

            }

        });

    }

    @Override
    protected void initData() throws NullPointerException {
        userId = getIntent().getStringExtra("userId");
        type = getIntent().getIntExtra("type",1);

        showLoading();
        loadData();
    }

    private void refresh(){
        flag = 2;
        seq = 0;
        // Ends load-more before refetching so it is not started during the refresh; success then
        // replaces the data.
        adapter.loadMoreEnd(false);
        loadData();

    }

    private void loadData(){
        HttpManager.getInstance().createApi(MsgApi.class)
                .getZanList(flag,seq,type,userId)
                .enqueue(new RequestCallback<RespListResult<ZanAndCollection>>(this) {
                    @Override
                    public void onSucceed(RespListResult<ZanAndCollection> data) {
                        dismissLoading();
                        // A running pull-to-refresh means replace. Otherwise, as on the first load
                        // or a load-more, the page is appended.
                        if(mPtrFrameLayout.isRefreshing()){
                            mPtrFrameLayout.refreshComplete();
                            adapter.setNewData(data.getList());
                        }else{
                            adapter.addData(data.getList());
                        }
                        adapter.loadMoreComplete();
                        adapter.disableLoadMoreIfNotFullPage();
                        // Fewer than 20 results ends paging. For example, 20 results keep
                        // load-more open and 19 close it.
                        if(data.getList().size() < 20){
                            adapter.loadMoreEnd();
                        }
                        // Counts all loaded items, so the empty view appears only when nothing has
                        // been loaded at all.
                        if(adapter.getData().size() == 0){
                            adapter.setEmptyView(new EmptyView(ZanAndCollectionActivity.this));
                        }
                    }

                    @Override
                    public void onFailed(String code, String message) {
                        dismissLoading();
                        // Clears both indicators, since either action may have started the failed
                        // request.
                        mPtrFrameLayout.refreshComplete();
                        adapter.loadMoreComplete();
                        showToast(message);
                    }
                });
    }
}
