/*
 * Binds recommended users into item_search_recommend_user rows with avatar, name, signature and a
 * follow button whose icon and background show the follow status. Clicks on the avatar and the
 * follow button go to the adapter's child-click listener, so the host screen decides what each
 * does.
 */
package com.zenrabex.qkk.ui.adapter.search;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.zenrabex.qkk.R;
import com.zenrabex.qkk.bean.search.SearchUser;
import com.zenrabex.qkk.util.GlideUtil;

public class RecommendUserAdapter extends BaseQuickAdapter<SearchUser, BaseViewHolder> {

    public RecommendUserAdapter() {
        super(R.layout.item_search_recommend_user);
    }

    @Override
    protected void convert(BaseViewHolder helper, SearchUser item) {
        GlideUtil.load(mContext
                , item.getHeadUrl()
                , helper.getView(R.id.imgAvatar)
                , R.drawable.icon_defaultheader);
        helper.setText(R.id.txtUserName, item.getUserName());
        helper.setText(R.id.txtUserTag, item.getUserSign());

        helper.addOnClickListener(R.id.imgAvatar);
        helper.addOnClickListener(R.id.imgAdd);
        // A follow status of 0 shows the add icon on the accent background. Any other value is
        // drawn as already followed.
        helper.setImageResource(R.id.imgAdd, item.getFollowStatus() == 0 ? R.mipmap.icon_search_user_add : R.mipmap.icon_search_user_added);
        helper.setBackgroundRes(R.id.imgAdd, item.getFollowStatus() == 0 ? R.drawable.shape_41b0af_max : R.drawable.shape_gray_dc_max);
    }
}
