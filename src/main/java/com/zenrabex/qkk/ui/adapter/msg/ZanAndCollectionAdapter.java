/*
 * Binds each like-or-collect notification to a row showing the user's avatar and name, the travel
 * picture, a line saying what they did and a relative time. Taps on the avatar and the picture go
 * to the child-click listener.
 */
package com.zenrabex.qkk.ui.adapter.msg;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.zenrabex.qkk.R;
import com.zenrabex.qkk.bean.msg.ZanAndCollection;
import com.zenrabex.qkk.util.GlideUtil;
import com.zenrabex.qkk.util.MyDateTimeUtil;

import java.util.List;

public class ZanAndCollectionAdapter extends BaseQuickAdapter<ZanAndCollection, BaseViewHolder> {
    public ZanAndCollectionAdapter(List<ZanAndCollection> data) {
        super(R.layout.item_zan_and_collection, data);
    }

    @Override
    protected void convert(BaseViewHolder helper, ZanAndCollection item) {
        GlideUtil.load(mContext, item.getHeadUrl(), helper.getView(R.id.img_avatar), R.drawable.icon_defaultheader);
        GlideUtil.load(mContext, item.getPicUrl(), helper.getView(R.id.img_travel));

        helper.setText(R.id.txt_user_name, item.getUserName());
        // Like status 1 shows the travel note as liked ("赞了你的游记"); every other value shows it as
        // collected ("收藏了你的游记").
        if(item.getLikeStatus() == 1){
            helper.setText(R.id.txt_desc, "赞了你的游记");
        }else{
            helper.setText(R.id.txt_desc, "收藏了你的游记");
        }

        helper.setText(R.id.txt_time, MyDateTimeUtil.translateMills(item.getCreateTime()));

        helper.addOnClickListener(R.id.img_avatar);
        helper.addOnClickListener(R.id.img_travel);
    }
}
