/*
 * Points the adapter library's load-more footer at a layout for horizontal lists and names the ids
 * of its loading, failed and ended views, which the base class shows or hides for each load state.
 */
package com.zenrabex.qkk.ui.widget.recyclerView;

import com.chad.library.adapter.base.loadmore.LoadMoreView;
import com.zenrabex.qkk.R;

/**
 * 横向列表末尾的“加载更多”：竖排的加载中 / 加载失败 / 没有更多
 */
public class HorizontalSimpleLoadMoreView extends LoadMoreView {
    @Override
    public int getLayoutId() {
        // The three ids below must exist in this layout, because the base class looks them up
        // inside it.
        return R.layout.view_load_more_horizontal;
    }

    @Override
    protected int getLoadingViewId() {
        return R.id.h_load_more_loading;
    }

    @Override
    protected int getLoadFailViewId() {
        return R.id.h_load_more_fail;
    }

    @Override
    protected int getLoadEndViewId() {
        return R.id.h_load_more_end;
    }
}
