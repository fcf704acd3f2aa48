/*
 * Renders one mixed search result list in which section headers and entries share a single
 * adapter, and each view type is tied to a layout in the constructor. convert dispatches on the
 * holder's view type. The three header types share one layout and only change their label, travel
 * and video entries share the travel layout, and user entries use their own. Entry items are cast
 * to SearchTravel or SearchUser, so each item's type must match its class. Clickable children are
 * registered so the host can handle them through the child-click listener.
 */
package com.zenrabex.qkk.ui.adapter.search;

import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.chad.library.adapter.base.BaseMultiItemQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.zenrabex.qkk.R;
import com.zenrabex.qkk.bean.search.SearchResult;
import com.zenrabex.qkk.bean.search.SearchTravel;
import com.zenrabex.qkk.bean.search.SearchUser;
import com.zenrabex.qkk.util.GlideUtil;

import java.util.List;

public class SearchResultAdapter extends BaseMultiItemQuickAdapter<SearchResult, BaseViewHolder> {

    /**
     * Every item must report one of the six types registered here, because the library picks the
     * layout from that type.
     */
    public SearchResultAdapter(List<SearchResult> data) {
        super(data);
        addItemType(SearchResult.TYPE_TRAVEL_TITLE, R.layout.item_search_data_type);
        addItemType(SearchResult.TYPE_TRAVEL, R.layout.item_search_travel);
        addItemType(SearchResult.TYPE_VIDEO_TITLE, R.layout.item_search_data_type);
        addItemType(SearchResult.TYPE_VIDEO, R.layout.item_search_travel);
        addItemType(SearchResult.TYPE_USER_TITLE, R.layout.item_search_data_type);
        addItemType(SearchResult.TYPE_USER, R.layout.item_search_user);
    }

    @Override
    protected void convert(BaseViewHolder helper, SearchResult item) {
        // Dispatch reads the holder's view type rather than the item. A type not listed here falls
        // through and the row is left unbound.
        if (helper.getItemViewType() == SearchResult.TYPE_TRAVEL_TITLE
                || helper.getItemViewType() == SearchResult.TYPE_VIDEO_TITLE
                || helper.getItemViewType() == SearchResult.TYPE_USER_TITLE) {
            convertTypeName(helper);
        } else if (helper.getItemViewType() == SearchResult.TYPE_TRAVEL) {
            convertTravel(helper, item);
        } else if (helper.getItemViewType() == SearchResult.TYPE_VIDEO) {
            convertVideo(helper, item);
        } else if (helper.getItemViewType() == SearchResult.TYPE_USER) {
            convertUser(helper, item);
        }

    }

    private void convertTypeName(BaseViewHolder helper) {
        // The label comes from the view type. The final empty string only covers types that are
        // not headers, and this method is only called for the three header types.
        helper.setText(R.id.txtTypeName, helper.getItemViewType() == SearchResult.TYPE_TRAVEL_TITLE ? "游记"
                : helper.getItemViewType() == SearchResult.TYPE_VIDEO_TITLE ? "视频"
                : helper.getItemViewType() == SearchResult.TYPE_USER_TITLE ? "用户" : "");
        helper.addOnClickListener(R.id.txtTypeName);
    }

    /**
     * This cast requires every TYPE_TRAVEL or TYPE_VIDEO item to be a SearchTravel; any other
     * class throws ClassCastException.
     */
    private void convertTravel(BaseViewHolder helper, SearchResult item) {
        SearchTravel searchTravel = (SearchTravel) item;
        ImageView imgTravel = helper.getView(R.id.imgTravel);
        Glide.with(mContext)
                .load("https://cdn.images.example/" + searchTravel.picUrl)
                .into(imgTravel);
        helper.setText(R.id.txtTravelName, searchTravel.title);
        // Example: userName "Ann", visitCount 12 and likeCount 3 give "Ann | 12views 3likes"; the
        // words follow the numbers with no space.
        helper.setText(R.id.txtInfo, searchTravel.userName + " | " + searchTravel.visitCount + "views " + searchTravel.likeCount + "likes");

        helper.addOnClickListener(R.id.linTravelRoot);
    }

    /**
     * This reuses the whole travel binding (image, title and click registration) and then
     * overwrites txtInfo with the play-count text. The order matters: binding travel last would
     * bring back the travel info line.
     */
    private void convertVideo(BaseViewHolder helper, SearchResult item) {
        convertTravel(helper, item);
        SearchTravel searchTravel = (SearchTravel) item;
        helper.setText(R.id.txtInfo, searchTravel.userName + " | " + searchTravel.visitCount + "播放");
    }

    private void convertUser(BaseViewHolder helper, SearchResult item) {
        SearchUser user = (SearchUser) item;
        GlideUtil.load(mContext
                , user.getHeadUrl()
                , helper.getView(R.id.imgAvatar)
                , R.drawable.icon_defaultheader);
        helper.setText(R.id.txtUserName, user.getUserName());
        helper.setText(R.id.txtSign, user.getUserSign());

        // Same follow convention as the recommended user rows: 0 means not followed, and any other
        // value means followed.
        helper.setImageResource(R.id.imgAttention, user.getFollowStatus() == 0 ? R.mipmap.icon_search_user_add : R.mipmap.icon_search_user_added);
        helper.setBackgroundRes(R.id.imgAttention, user.getFollowStatus() == 0 ? R.drawable.shape_41b0af_10 : R.drawable.shape_gray_dc_10);

        helper.addOnClickListener(R.id.relUserRoot);
        helper.addOnClickListener(R.id.imgAttention);
    }
}
