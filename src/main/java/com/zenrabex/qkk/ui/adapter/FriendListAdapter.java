/*
 * Binds each user to a friend row showing the avatar, the name and a follow button whose text and
 * background come from the follow status. Taps on the button and the avatar go to the adapter's
 * child-click listener.
 */
package com.zenrabex.qkk.ui.adapter;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.zenrabex.qkk.R;
import com.zenrabex.qkk.bean.msg.User;
import com.zenrabex.qkk.util.GlideUtil;

import java.util.List;

public class FriendListAdapter extends BaseQuickAdapter<User, BaseViewHolder> {
    public FriendListAdapter(List<User> data) {
        super(R.layout.item_person_friend, data);
    }

    @Override
    protected void convert(BaseViewHolder helper, User item) {
        GlideUtil.load(mContext, item.getHeadUrl(), helper.getView(R.id.img_avatar), R.drawable.icon_defaultheader);
        helper.setText(R.id.txt_user_name, item.getUserName());

        // Status 0 shows the follow prompt, 1 shows the already-following text, and any other
        // value shows the mutual-follow text.
        if(item.getFollowStatus() == 0){
            helper.setText(R.id.txt_attention_status,"关注");
        }else if (item.getFollowStatus() == 1){
            helper.setText(R.id.txt_attention_status,"已关注");
        }else{
            helper.setText(R.id.txt_attention_status,"互粉");
        }
        // Only status 0 gets the primary background; status 1 and every other status share the d8
        // shape.
        helper.setBackgroundRes(R.id.txt_attention_status, item.getFollowStatus() == 0 ? R.drawable.shape_primary_6 : R.drawable.shape_d8_6);

        helper.addOnClickListener(R.id.txt_attention_status);
        helper.addOnClickListener(R.id.img_avatar);

    }
}
