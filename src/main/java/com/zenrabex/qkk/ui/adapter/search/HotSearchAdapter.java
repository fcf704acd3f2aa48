/*
 * Binds hot-search entries into item_search_hot rows, filling the title and subtitle and drawing a
 * small rounded tag whose color and text depend on the entry's recommend status.
 */
package com.zenrabex.qkk.ui.adapter.search;

import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.blankj.utilcode.util.ConvertUtils;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.zenrabex.qkk.R;
import com.zenrabex.qkk.bean.search.HotSearch;

public class HotSearchAdapter extends BaseQuickAdapter<HotSearch, BaseViewHolder> {

    public HotSearchAdapter() {
        super(R.layout.item_search_hot);
    }

    @Override
    protected void convert(BaseViewHolder helper, HotSearch item) {
        // Even adapter positions (0, 2, 4) hide the divider and odd ones show it; it is set on
        // every bind because recycled rows keep the previous state.
        helper.setGone(R.id.viewDivider, (helper.getAdapterPosition() % 2) == 0);
        helper.setText(R.id.txtTravelName, item.getTitle());
        helper.setText(R.id.txtDesc, item.getSubTitle());
        TextView txtTravelTag = helper.getView(R.id.txtTravelTag);
        // A new drawable is made on each bind, so rows never share one background; the 2 dp corner
        // radius is converted to pixels for the device.
        GradientDrawable bg = new GradientDrawable();
        bg.setCornerRadius(ConvertUtils.dp2px(2));
        String text = "";
        if (item.getRecommendStatus() == 1) {
            bg.setColor(mContext.getResources().getColor(R.color.search_tag_new));
            text = "新";
        } else if (item.getRecommendStatus() == 2) {
            bg.setColor(mContext.getResources().getColor(R.color.search_tag_hot));
            text = "热";
        } else if (item.getRecommendStatus() == 3) {
            bg.setColor(mContext.getResources().getColor(R.color.search_tag_recommend));
            text = "荐";
        }
        // Any status other than 1, 2 or 3 leaves the text empty and hides the tag. Visibility is
        // set in both branches so a recycled row never shows a stale tag.
        if (TextUtils.isEmpty(text)) {
            txtTravelTag.setVisibility(View.GONE);
        } else {
            txtTravelTag.setVisibility(View.VISIBLE);
            txtTravelTag.setText(text);
            txtTravelTag.setBackground(bg);
        }
    }
}
