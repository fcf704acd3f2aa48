/*
 * Binds travel cards into item_search_all_watched_travel rows: a cover from the CDN prefix plus
 * picUrl, the author's avatar with a default placeholder, name, title, destination and a formatted
 * info line. Clicks on the cover and the avatar are passed to the child-click listener.
 */
package com.zenrabex.qkk.ui.adapter.search;

import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.zenrabex.qkk.R;
import com.zenrabex.qkk.bean.HomePageTravelBean;
import com.zenrabex.qkk.util.GlideUtil;
import com.zenrabex.qkk.util.MyDateTimeUtil;

public class TravelAdapter extends BaseQuickAdapter<HomePageTravelBean, BaseViewHolder> {

    public TravelAdapter() {
        super(R.layout.item_search_all_watched_travel);
    }

    @Override
    protected void convert(BaseViewHolder helper, HomePageTravelBean item) {
        ImageView ivCover = helper.getView(R.id.imageview);
        Glide.with(mContext)
                .load("https://cdn.images.example/" + item.picUrl)
                .into(ivCover);
        GlideUtil.load(mContext
                , item.headUrl
                , helper.getView(R.id.iv_portrait)
                , R.drawable.icon_defaultheader);
        helper.setText(R.id.tv_name, item.userName);
        helper.setText(R.id.tv_title, item.title);
        helper.setText(R.id.tv_location, item.dest);
        String time = MyDateTimeUtil.translateDate(item.updateTime);
        // homepage_iteminfo takes four format arguments in this order: the translated update time,
        // days, visit count and like count. The string resource needs matching placeholders.
        helper.setText(R.id.tv_info, mContext.getResources().getString(R.string.homepage_iteminfo, time, item.days, item.visitCount, item.likeCount));
        helper.addOnClickListener(R.id.imageview);
        helper.addOnClickListener(R.id.iv_portrait);
    }
}
