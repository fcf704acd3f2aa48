/*
 * Binds each comment notification to a row with the commenter's avatar and name, the commented
 * travel picture, the comment text and a relative time from MyDateTimeUtil. Taps on the avatar,
 * the picture and the reply button are all reported to the adapter's child-click listener, which
 * decides what they do.
 */
package com.zenrabex.qkk.ui.adapter.msg;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.zenrabex.qkk.R;
import com.zenrabex.qkk.bean.msg.CommentMsg;
import com.zenrabex.qkk.util.GlideUtil;
import com.zenrabex.qkk.util.MyDateTimeUtil;

import java.util.List;

public class CommentMsgAdapter extends BaseQuickAdapter<CommentMsg, BaseViewHolder> {
    public CommentMsgAdapter(List<CommentMsg> data) {
        super(R.layout.item_msg_comment, data);
    }

    @Override
    protected void convert(BaseViewHolder helper, CommentMsg item) {
        GlideUtil.load(mContext, item.getHeadUrl(), helper.getView(R.id.img_avatar), R.drawable.icon_defaultheader);
        GlideUtil.load(mContext, item.getPicUrl(), helper.getView(R.id.img_travel));

        helper.setText(R.id.txt_user_name, item.getUserName());
        helper.setText(R.id.txt_content, item.getCommentContent());
        helper.setText(R.id.txt_time, MyDateTimeUtil.translateMills(item.getCreateTime()));

        helper.addOnClickListener(R.id.img_avatar);
        helper.addOnClickListener(R.id.img_travel);
        helper.addOnClickListener(R.id.txt_reply);
    }
}
