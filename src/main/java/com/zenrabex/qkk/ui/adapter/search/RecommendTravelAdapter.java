/*
 * Binds recommended travel entries into item_search_recommend rows. The cover image is loaded with
 * Glide from picUrl appended to a fixed CDN prefix, and the title and author name fill two text
 * views.
 */
package com.zenrabex.qkk.ui.adapter.search;

import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.zenrabex.qkk.R;
import com.zenrabex.qkk.bean.HomePageTravelBean;

public class RecommendTravelAdapter extends BaseQuickAdapter<HomePageTravelBean, BaseViewHolder> {

    public RecommendTravelAdapter() {
        super(R.layout.item_search_recommend);
    }

    @Override
    protected void convert(BaseViewHolder helper, HomePageTravelBean item) {
        ImageView imgTravel = helper.getView(R.id.imgTravel);
        // picUrl is used as a path under the CDN base, so it must not already hold a full URL.
        Glide.with(mContext)
                .load("https://cdn.images.example/" + item.picUrl)
                .into(imgTravel);
        helper.setText(R.id.txtTravelName, item.title);
        helper.setText(R.id.txtUserName, item.userName);
    }
}
