// Stand-in for BaseRecyclerViewAdapterHelper 2.x (com.chad.library): the load-more footer, a layout with
// a loading, a failed and an end view, one of which is shown per state.
package com.chad.library.adapter.base.loadmore;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public abstract class LoadMoreView {
    public static final int STATUS_DEFAULT = 1, STATUS_LOADING = 2, STATUS_FAIL = 3, STATUS_END = 4;

    public abstract int getLayoutId();

    protected abstract int getLoadingViewId();

    protected abstract int getLoadFailViewId();

    protected abstract int getLoadEndViewId();

    public View createView(ViewGroup parent) {
        return LayoutInflater.from(parent.getContext()).inflate(getLayoutId(), parent, false);
    }

    /** Shows the view of the state (the loading view while idle or loading); fail and end may share one view. */
    public void show(View root, int status) {
        show(root, getLoadingViewId(), false);
        show(root, getLoadFailViewId(), false);
        show(root, getLoadEndViewId(), false);
        // Idle shows the loading view here; the library's LoadMoreView hides all three views while
        // idle.
        show(root, status == STATUS_FAIL ? getLoadFailViewId() : status == STATUS_END ? getLoadEndViewId() : getLoadingViewId(), true);
    }

    private static void show(View root, int id, boolean on) {
        View v = root.findViewById(id);
        if (v != null) v.setVisibility(on ? View.VISIBLE : View.GONE);
    }
}
