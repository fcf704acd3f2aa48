// Stand-in for BaseRecyclerViewAdapterHelper 2.x (com.chad.library): the default load-more footer, built in code.
package com.chad.library.adapter.base.loadmore;

import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

public class SimpleLoadMoreView extends LoadMoreView {
    private final int[] ids = {View.generateViewId(), View.generateViewId(), View.generateViewId()};

    @Override
    public int getLayoutId() {
        // No layout resource here: createView builds the footer in code, where the library
        // inflates its own layout.
        return 0;
    }

    @Override
    public View createView(ViewGroup parent) {
        FrameLayout root = new FrameLayout(parent.getContext());
        int h = (int) (40 * parent.getResources().getDisplayMetrics().density);
        root.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, h));
        String[] texts = {"正在加载...", "加载失败，点击重试", "没有更多了"};
        for (int i = 0; i < 3; i++) {
            TextView t = new TextView(parent.getContext());
            t.setId(ids[i]);
            t.setText(texts[i]);
            t.setTextColor(Color.GRAY);
            t.setGravity(Gravity.CENTER);
            root.addView(t, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        }
        return root;
    }

    @Override
    protected int getLoadingViewId() {
        return ids[0];
    }

    @Override
    protected int getLoadFailViewId() {
        return ids[1];
    }

    @Override
    protected int getLoadEndViewId() {
        return ids[2];
    }
}
