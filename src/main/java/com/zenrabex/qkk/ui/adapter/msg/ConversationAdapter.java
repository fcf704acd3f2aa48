/*
 * Binds each conversation to a list row with the partner's avatar and name, the last message text,
 * its time and an unread marker. Taps on the avatar, the delete button and the content area go to
 * the child-click listener.
 */
package com.zenrabex.qkk.ui.adapter.msg;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.zenrabex.qkk.R;
import com.zenrabex.qkk.bean.Conversation;
import com.zenrabex.qkk.util.DateUtil;
import com.zenrabex.qkk.util.GlideUtil;

import java.util.List;

public class ConversationAdapter extends BaseQuickAdapter<Conversation, BaseViewHolder> {
    public ConversationAdapter(List<Conversation> data) {
        super(R.layout.item_msg_conversation, data);
    }

    @Override
    protected void convert(BaseViewHolder helper, Conversation item) {
        GlideUtil.load(mContext, item.headUrl, helper.getView(R.id.img_avatar), R.drawable.icon_defaultheader);
        helper.setText(R.id.txt_user_name, item.userName);
        helper.setText(R.id.txt_content, item.messageContent);
        // updateTime is multiplied by 1000 as a long before formatting, which avoids int overflow
        // for large values.
        helper.setText(R.id.txt_time, DateUtil.wxFormatTime(item.getUpdateTime() * 1000L));

        // The marker shows only when isRead is 0. When hidden it is made invisible rather than
        // gone, so the row keeps its layout.
        helper.setVisible(R.id.view_read_status, item.getIsRead() == 0);

        helper.addOnClickListener(R.id.img_avatar);
        helper.addOnClickListener(R.id.txtDel);
        helper.addOnClickListener(R.id.content);
    }
}
