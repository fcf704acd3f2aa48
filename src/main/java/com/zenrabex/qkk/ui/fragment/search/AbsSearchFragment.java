/*
 * Serves as the base for the search result tabs. The host calls search with a query, and each
 * subclass supplies the adapter and implements loadData for its own API. All rows live in
 * searchResultList, which subclasses fill and then redraw through mAdapter. Child clicks are
 * handled here for every tab: title rows switch tabs through an event, travel and user rows open
 * their detail pages, and the follow button toggles the follow state on the server.
 */
package com.zenrabex.qkk.ui.fragment.search;

import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.zenrabex.qkk.R;
import com.zenrabex.qkk.account.Account;
import com.zenrabex.qkk.api.CommentApi;
import com.zenrabex.qkk.base.ActivityBase;
import com.zenrabex.qkk.bean.resonse.EmptyResult;
import com.zenrabex.qkk.bean.search.SearchResult;
import com.zenrabex.qkk.bean.search.SearchTravel;
import com.zenrabex.qkk.bean.search.SearchUser;
import com.zenrabex.qkk.biz.UserUtils;
import com.zenrabex.qkk.biz.event.EventAttention;
import com.zenrabex.qkk.biz.event.SwitchSearchTabEvent;
import com.zenrabex.qkk.detailpage.ActivityDetailPage;
import com.zenrabex.qkk.http.http2.HttpManager;
import com.zenrabex.qkk.http.http2.RequestCallback;
import com.zenrabex.qkk.ui.activity.person.PersonHomePageActivity;
import com.zenrabex.qkk.ui.base.BaseFragment;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

public abstract class AbsSearchFragment extends BaseFragment {

    private RecyclerView rvSearch;
    protected BaseQuickAdapter<SearchResult, BaseViewHolder> mAdapter;
    /**
     * Holds the rows every tab shows. It is handed to the adapter in initView, and subclasses
     * append to it and then notify mAdapter.
     */
    protected List<SearchResult> searchResultList = new ArrayList<>();
    /**
     * Query of the latest search call; the load-more listener reuses it to fetch further pages.
     */
    protected String searchContent;

    @Override
    protected int attachLayoutId() {
        return R.layout.fragment_search;
    }

    @Override
    protected void initView(View rootView) {
        rvSearch = rootView.findViewById(R.id.rvSearch);
        // getAdapter runs once per view creation, and its load-more setting decides below whether
        // paging is wired up.
        mAdapter = getAdapter();
        mAdapter.setNewData(searchResultList);
        mAdapter.setOnItemChildClickListener(new BaseQuickAdapter.OnItemChildClickListener() {
            @Override
            public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
                AbsSearchFragment.this.onItemChildClick(adapter, view, position);
            }
        });
        rvSearch.setAdapter(mAdapter);
        // Tabs that disable load more, such as the combined tab, get no listener and show a single
        // result set.
        if (mAdapter.isLoadMoreEnable()) {
            mAdapter.setOnLoadMoreListener(() -> loadData(searchContent), rvSearch);
        }
    }

    @Override
    protected void initData() throws NullPointerException {

    }

    public abstract BaseQuickAdapter<SearchResult, BaseViewHolder> getAdapter();

    public void search(String searchContent) {
        showLoading();
        this.searchContent = searchContent;
        // Clearing first makes the subclasses' loadData see an empty list and request the first
        // page with flag 2 and seq 0. Before the view exists mAdapter is null, so only the query
        // is stored, and the request still goes out.
        if (mAdapter != null) {
            mAdapter.getData().clear();
            mAdapter.notifyDataSetChanged();
        }
        loadData(this.searchContent);
    }

    public abstract void loadData(String searchContent);


    public void onItemChildClick(BaseQuickAdapter<SearchResult, BaseViewHolder> adapter, View view, int position) {
        if (view.getId() == R.id.txtTypeName) {
            // A title row carries its section's item type, which the search host uses to pick the
            // matching tab.
            EventBus.getDefault().post(new SwitchSearchTabEvent(searchResultList.get(position).getItemType()));
        } else if (view.getId() == R.id.linTravelRoot) {
            // The row must be a SearchTravel here. The intent carries its id, its cover image
            // address and the image size for the detail page.
            SearchTravel travel = (SearchTravel) adapter.getItem(position);
            Intent intent = new Intent(mActivity, ActivityDetailPage.class);
            intent.putExtra(ActivityDetailPage.KEY_TRAVEL_ID, travel.travelID);
            intent.putExtra("bgurl", "https://cdn.sample-app.example/" + travel.picUrl);
            intent.putExtra("bgw", travel.picWidth);
            intent.putExtra("bgh", travel.picHeight);
            ((ActivityBase) getActivity()).startActivityAnim(intent);
        } else if (view.getId() == R.id.relUserRoot) {
            SearchUser user = (SearchUser) adapter.getItem(position);
            PersonHomePageActivity.start(getContext(), user.getUID(), user.getUserName());
        } else if (view.getId() == R.id.imgAttention) {
            attention(position);
        }
    }

    private void attention(int position) {
        // Stops here when UserUtils.goLogin returns false, leaving the follow state untouched.
        if (!UserUtils.goLogin(getContext())) {
            return;
        }
        SearchUser user = (SearchUser) mAdapter.getItem(position);
        if (Account.getInstance().mUID.equals(user.getUID())) {
            showToast("不能关注自己");
            return;
        }
        showLoading();
        // Toggles the current state: any nonzero follow status sends 0 to unfollow, and 0 sends 1
        // to follow.
        int followFlag;
        // 取消关注
        if (user.getFollowStatus() != 0) {
            followFlag = 0;
        } else {
            followFlag = 1;
        }

        HttpManager.getInstance().createApi(CommentApi.class).attention(user.getUID(), followFlag).enqueue(new RequestCallback<EmptyResult>(getContext()) {
            @Override
            public void onSucceed(EmptyResult data) {
                dismissLoading();
                // The local row and EventAttention subscribers are updated only after the server
                // accepts the change.
                user.setFollowStatus(followFlag);
                EventBus.getDefault().post(new EventAttention(user.getUID(), followFlag == 1));
                mAdapter.notifyItemChanged(position);
            }

            @Override
            public void onFailed(String code, String message) {
                dismissLoading();
                showToast(message);
            }
        });
    }

    /**
     * Does nothing while results exist; otherwise it installs a no-results layout as the adapter's
     * empty view.
     */
    protected void showEmptyView() {
        if (!mAdapter.getData().isEmpty()) {
            return;
        }
        View view = LayoutInflater.from(getContext()).inflate(R.layout.layout_no_content, null);
        ((TextView) view.findViewById(R.id.title)).setText("抱歉，没有找到相关内容");
        mAdapter.setEmptyView(view);
    }

}
