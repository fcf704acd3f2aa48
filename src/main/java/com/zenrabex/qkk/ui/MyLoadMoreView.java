/*
 * Supplies the footer layout and view ids that the adapter library's load-more footer switches
 * between for its loading, failed and ended states.
 */
package com.zenrabex.qkk.ui;

import com.chad.library.adapter.base.loadmore.LoadMoreView;
import com.zenrabex.qkk.R;

public class MyLoadMoreView extends LoadMoreView {
    @Override
    public int getLayoutId() {
        return R.layout.recy_footer_item_loading;

    }


    @Override
    protected int getLoadingViewId() {
        return R.id.lin_loading;
    }

    @Override
    protected int getLoadFailViewId() {
        // The failed and ended states share one hint view, so both show the same view.
        return R.id.footer_item_hint;
    }

    @Override
    protected int getLoadEndViewId() {
        return R.id.footer_item_hint;
    }
}
