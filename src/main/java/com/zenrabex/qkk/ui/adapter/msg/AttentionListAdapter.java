/*
 * Binds each new follower to a row with the avatar, name, time and a follow-back button. Status 0
 * shows "回粉" and leaves the button enabled; any other status shows "已关注" and disables it. Taps on
 * the button and the avatar go to the child-click listener.
 */
package com.zenrabex.qkk.ui.adapter.msg;

import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.zenrabex.qkk.R;
import com.zenrabex.qkk.bean.msg.User;
import com.zenrabex.qkk.util.GlideUtil;
import com.zenrabex.qkk.util.MyDateTimeUtil;

import java.util.List;

public class AttentionListAdapter extends BaseQuickAdapter<User, BaseViewHolder> {
    public AttentionListAdapter(List<User> data) {
        super(R.layout.item_attention_list, data);
    }

    @Override
    protected void convert(BaseViewHolder helper, User item) {
        GlideUtil.load(mContext, item.getHeadUrl(), helper.getView(R.id.img_avatar), R.drawable.icon_defaultheader);
        helper.setText(R.id.txt_user_name, item.getUserName());
        helper.setText(R.id.txt_time, MyDateTimeUtil.translateMills(item.getCreateTime()));

        if(item.getFollowStatus() == 0){
            helper.setText(R.id.txt_attention_status,"回粉");
        }else{
            helper.setText(R.id.txt_attention_status,"已关注");
        }
        TextView txtFollowStatus = helper.getView(R.id.txt_attention_status);
        // A disabled view does not fire its click listener, so only rows with status 0 report taps
        // on the button. Setting this on every bind also resets a recycled row's earlier state.
        txtFollowStatus.setEnabled(item.getFollowStatus() == 0);

        helper.addOnClickListener(R.id.txt_attention_status);
        helper.addOnClickListener(R.id.img_avatar);

    }
}
