/*
 * Shows a user's travel posts as a paged list with like toggling. The user ID comes from the
 * fragment arguments. loadData requests a page using the shared flag and seq cursor and appends
 * it; the load-more listener first moves that cursor to the last loaded item, then calls loadData
 * again. Tapping an avatar opens that person's page, tapping the like count toggles the like, and
 * tapping the picture opens the travel detail page.
 */
package com.zenrabex.qkk.ui.fragment.mine;

import android.content.Intent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.zenrabex.qkk.R;
import com.zenrabex.qkk.api.TravelApi;
import com.zenrabex.qkk.bean.RespListResult;
import com.zenrabex.qkk.bean.resonse.ResponseBase;
import com.zenrabex.qkk.biz.UserUtils;
import com.zenrabex.qkk.detailpage.ActivityDetailPage;
import com.zenrabex.qkk.http.http2.HttpManager;
import com.zenrabex.qkk.http.http2.RequestCallback;
import com.zenrabex.qkk.travels.TravelPageTravelBean;
import com.zenrabex.qkk.ui.activity.person.PersonHomePageActivity;
import com.zenrabex.qkk.ui.adapter.DynamicListAdapter;
import com.zenrabex.qkk.ui.base.BaseFragment;
import com.zenrabex.qkk.ui.widget.EmptyView;

import in.srain.cube.views.ptr.PtrFrameLayout;

public class DynamicFragment extends BaseFragment {
    /**
     * Request mode sent with every page: it starts at 2 for the first load and becomes 1 once
     * load-more has items to page after; nothing in this class sets it back to 2.
     */
    private int flag = 2;    // 2：刷新
    /**
     * Cursor for the next page: 0 on the first request, then the SEQ of the last loaded item.
     */
    private int seq = 0;
    private String userId;  // 用户ID
    private RecyclerView rvList;
    private DynamicListAdapter adapter = new DynamicListAdapter(null);

    @Override
    protected void initView(View view) {
        // The fragment must be created with an arguments bundle holding "userId", which every
        // loadData call sends.
        userId = getArguments().getString("userId");
        PtrFrameLayout ptrFrameLayout = view.findViewById(R.id.ptr_refresh);
        ptrFrameLayout.setPullToRefresh(false);
        rvList = view.findViewById(R.id.rylView);
        rvList.setAdapter(adapter);
        try {
            adapter.bindToRecyclerView(rvList);
        } catch (Exception e) {
            e.printStackTrace();
        }
        setListener();
    }

    private void setListener() {
        adapter.setOnLoadMoreListener(() -> {
            // With an empty list the cursor is left as it is, so the request repeats the previous
            // flag and seq.
            int position = adapter.getData().size();
            if (position > 0) {
                flag = 1;
                seq = adapter.getData().get(position - 1).SEQ;
            }
            loadData();
        }, rvList);

        adapter.setOnItemChildClickListener((adapter, view, position) -> {
            if (view.getId() == R.id.img_avatar) {
                PersonHomePageActivity.start(getContext(), this.adapter.getItem(position).UID, this.adapter.getItem(position).userName);
            } else if (view.getId() == R.id.txt_like_count) {
                zanTravel(position);
            } else if (view.getId() == R.id.img_travel) {
                Intent intent = new Intent(mContext, ActivityDetailPage.class);
                intent.putExtra(ActivityDetailPage.KEY_TRAVEL_ID, this.adapter.getItem(position).travelID);
                mContext.startActivity(intent);
            }
        });
    }

    @Override
    protected void initData() throws NullPointerException {
        loadData();
    }

    private void loadData() {
        HttpManager.getInstance().createApi(TravelApi.class).getFollowTravelList(flag, seq, userId).enqueue(new RequestCallback<RespListResult<TravelPageTravelBean>>(getContext()) {
            @Override
            public void onSucceed(RespListResult<TravelPageTravelBean> response) {
                dismissLoading();
                adapter.addData(response.getList());
                adapter.loadMoreComplete();
                // A page of fewer than 20 items is taken as the last one, e.g. 12 items returned
                // ends load-more while exactly 20 keeps it open.
                adapter.disableLoadMoreIfNotFullPage();
                if (response.getList().size() < 20) {
                    adapter.loadMoreEnd();
                }
                // The empty view is set only when the list still holds no items after appending.
                if (adapter.getData().size() == 0) {
                    adapter.setEmptyView(new EmptyView(getContext()));
                }
            }

            @Override
            public void onFailed(String errorCode, String errStr) {
                dismissLoading();
                adapter.loadMoreComplete();
                adapter.loadMoreFail();
                showToast(errStr);
            }
        });
    }

    /**
     * 点赞/取消点赞
     */
    private void zanTravel(int position) {
        if (!UserUtils.goLogin(getContext())) return;
        String travelID = adapter.getItem(position).travelID;
        // Inverts the current like state for isLike values 0 and 1: 0 sends 1 (like), 1 sends 0
        // (unlike).
        int flag = 1 - adapter.getItem(position).isLike;
        HttpManager.getInstance().createApi(TravelApi.class).likeTravel(travelID, flag).enqueue(new RequestCallback<ResponseBase>(getContext()) {
            @Override
            public void onSucceed(ResponseBase response) {
                // The item and its count change only after the server accepts, so a failed request
                // leaves the row as it was.
                adapter.getItem(position).isLike = flag;
                if (flag == 1) adapter.getItem(position).likeCount += 1;
                else adapter.getItem(position).likeCount -= 1;
                adapter.notifyItemChanged(position);
            }

            @Override
            public void onFailed(String errorCode, String errStr) {
                showToast(errStr);
            }
        });
    }

    @Override
    protected int attachLayoutId() {
        return R.layout.layout_list;
    }
}
