/*
 * Shows the combined search tab. One request returns travel, video and user lists, which are
 * merged into a single list with a title row before each non-empty section. Load more is turned
 * off, so each search replaces the whole list at once.
 */
package com.zenrabex.qkk.ui.fragment.search;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.zenrabex.qkk.App;
import com.zenrabex.qkk.api.SearchApi;
import com.zenrabex.qkk.bean.search.SearchResult;
import com.zenrabex.qkk.bean.search.SearchTotalResult;
import com.zenrabex.qkk.bean.search.SearchTravel;
import com.zenrabex.qkk.bean.search.SearchUser;
import com.zenrabex.qkk.http.http2.HttpManager;
import com.zenrabex.qkk.http.http2.RequestCallback;
import com.zenrabex.qkk.ui.adapter.search.SearchResultAdapter;

public class SearchTotalFragment extends AbsSearchFragment {

    @Override
    public BaseQuickAdapter<SearchResult, BaseViewHolder> getAdapter() {
        SearchResultAdapter adapter = new SearchResultAdapter(null);
        adapter.setEnableLoadMore(false);
        return adapter;
    }

    @Override
    public void loadData(String searchContent) {
        HttpManager.getInstance().createApi(SearchApi.class).search(searchContent).enqueue(new RequestCallback<SearchTotalResult>(App.instance) {
            @Override
            public void onSucceed(SearchTotalResult data) {
                dismissLoading();
                handleSearchData(data);
            }

            @Override
            public void onFailed(String code, String message) {
                showToast(message);
                dismissLoading();
            }
        });
    }

    private void handleSearchData(SearchTotalResult searchTotalResult) {
        // Clearing first makes each response replace the previous results rather than add to them.
        searchResultList.clear();
        // Sections appear in the order travel, video, user, and a null or empty list gets no
        // title. Example: 2 travels, no videos and 1 user give 5 rows: travel title, two travels,
        // user title, one user.
        if (searchTotalResult.getTravelList() != null && !searchTotalResult.getTravelList().isEmpty()) {
            searchResultList.add(new SearchResult(SearchResult.TYPE_TRAVEL_TITLE));
            for (SearchTravel searchTravel : searchTotalResult.getTravelList()) {
                // Each item is tagged with its section type before it joins the shared list.
                searchTravel.setType(SearchResult.TYPE_TRAVEL);
            }
            searchResultList.addAll(searchTotalResult.getTravelList());
        }
        if (searchTotalResult.getVideoList() != null && !searchTotalResult.getVideoList().isEmpty()) {
            searchResultList.add(new SearchResult(SearchResult.TYPE_VIDEO_TITLE));
            // Videos also arrive as SearchTravel objects; only the type set here tells them apart
            // from travel rows.
            for (SearchTravel searchTravel : searchTotalResult.getVideoList()) {
                searchTravel.setType(SearchResult.TYPE_VIDEO);
            }
            searchResultList.addAll(searchTotalResult.getVideoList());
        }
        if (searchTotalResult.getUserList() != null && !searchTotalResult.getUserList().isEmpty()) {
            searchResultList.add(new SearchResult(SearchResult.TYPE_USER_TITLE));
            for (SearchUser searchUser : searchTotalResult.getUserList()) {
                searchUser.setType(SearchResult.TYPE_USER);
            }
            searchResultList.addAll(searchTotalResult.getUserList());
        }
        mAdapter.notifyDataSetChanged();
        // Shows the no-results layout when all three lists were null or empty.
        showEmptyView();
    }
}
