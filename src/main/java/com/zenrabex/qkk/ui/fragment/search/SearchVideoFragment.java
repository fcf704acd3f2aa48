/*
 * Shows the video tab of search results with paging. Videos arrive as SearchTravel objects and are
 * tagged with the video type before they are appended to the shared list. The request cursor comes
 * from the last row: with no rows the first page is requested, and otherwise the page after that
 * row's SEQ.
 */
package com.zenrabex.qkk.ui.fragment.search;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.zenrabex.qkk.App;
import com.zenrabex.qkk.api.SearchApi;
import com.zenrabex.qkk.bean.RespListResult;
import com.zenrabex.qkk.bean.search.SearchResult;
import com.zenrabex.qkk.bean.search.SearchTravel;
import com.zenrabex.qkk.http.http2.HttpManager;
import com.zenrabex.qkk.http.http2.RequestCallback;
import com.zenrabex.qkk.ui.adapter.search.SearchResultAdapter;

import java.util.List;

public class SearchVideoFragment extends AbsSearchFragment {

    @Override
    public BaseQuickAdapter<SearchResult, BaseViewHolder> getAdapter() {
        SearchResultAdapter adapter = new SearchResultAdapter(null);
        adapter.setEnableLoadMore(true);
        return adapter;
    }

    @Override
    public void loadData(String searchContent) {
        int flag = 2;
        int seq = 0;
        // Example: after search clears the list, flag 2 and seq 0 go out. After one page ending at
        // SEQ 40, the next load asks for flag 1 and seq 40.
        if (mAdapter != null && mAdapter.getData().size() > 0) {
            flag = 1;
            SearchResult lastData = mAdapter.getData().get(mAdapter.getData().size() - 1);
            seq = ((SearchTravel) lastData).SEQ;
        }
        HttpManager.getInstance().createApi(SearchApi.class).searchVideo(searchContent, flag, seq).enqueue(new RequestCallback<RespListResult<SearchTravel>>(App.instance) {
            @Override
            public void onSucceed(RespListResult<SearchTravel> data) {
                dismissLoading();
                handleData(data.getList());
            }

            @Override
            public void onFailed(String code, String message) {
                dismissLoading();
                showToast(message);
                // Stops the load-more footer so another scroll can retry the same page.
                mAdapter.loadMoreComplete();
            }
        });
    }

    private void handleData(List<SearchTravel> travels) {
        mAdapter.loadMoreComplete();
        if (travels != null) {
            for (SearchTravel travel : travels) {
                // The video type is the only thing that tells these rows apart from travel
                // results, which use the same class.
                travel.setType(SearchResult.TYPE_VIDEO);
            }
           searchResultList.addAll(travels);
        }
        // Fewer than 10 videos, or a null list, ends paging.
        if (travels == null || travels.size() < 10) {
            mAdapter.loadMoreEnd();
        }
        mAdapter.notifyDataSetChanged();
        // Installs the no-results layout only when no rows have been loaded at all.
        showEmptyView();
    }
}
