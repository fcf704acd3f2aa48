/*
 * Shows a chat thread, giving each message one of four view types. The type depends on whether the
 * sender is the current account and whether the message type is text. Sent and received messages
 * use separate layouts, and non-text types reuse those layouts but show a fixed
 * unsupported-message text. Odd type codes mark received messages, and convert relies on this to
 * enable avatar taps.
 */
package com.zenrabex.qkk.ui.adapter.msg;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.chad.library.adapter.base.util.MultiTypeDelegate;
import com.zenrabex.qkk.R;
import com.zenrabex.qkk.account.Account;
import com.zenrabex.qkk.bean.msg.ChatMsg;
import com.zenrabex.qkk.util.DateUtil;
import com.zenrabex.qkk.util.GlideUtil;

import java.util.List;

public class ChatAdapter extends BaseQuickAdapter<ChatMsg, BaseViewHolder> {
    /**
     * Received codes are odd (1 and -1) and sent codes are even (2 and -2); text codes are
     * positive and unknown ones are negative.
     */
    public static final int TYPE_RECEIVE_TXT = 1;
    public static final int TYPE_RECEIVE_UNKNOW = -1;
    public static final int TYPE_SEND_TXT = 2;
    public static final int TYPE_SEND_UNKNOW = -2;

    public ChatAdapter(List<ChatMsg> data) {
        // No layout id is passed because each view type's layout is registered on the delegate
        // below.
        super(data);
        //设置条目类型
        setMultiTypeDelegate(new MultiTypeDelegate<ChatMsg>() {
            @Override
            protected int getItemType(ChatMsg entity) {
                //区分左右
                if(entity.UID.equals(Account.getInstance().mUID)){
                    //如果是发送消息
                    if(entity.messageType == 1){
                        return TYPE_SEND_TXT;
                    }else{
                        return TYPE_SEND_UNKNOW;
                    }
                }else{
                    if(entity.messageType == 1){
                        return TYPE_RECEIVE_TXT;
                    }else{
                        return TYPE_RECEIVE_UNKNOW;
                    }
                }
            }
        });
        //设置对应的布局
        getMultiTypeDelegate()
                .registerItemType(TYPE_RECEIVE_TXT, R.layout.item_chat_receive_txt)
                .registerItemType(TYPE_SEND_TXT, R.layout.item_chat_send_txt)
                .registerItemType(TYPE_RECEIVE_UNKNOW, R.layout.item_chat_receive_txt)
                .registerItemType(TYPE_SEND_UNKNOW, R.layout.item_chat_send_txt);

    }

    @Override
    protected void convert(BaseViewHolder helper, ChatMsg item) {
        GlideUtil.load(mContext, item.headUrl, helper.getView(R.id.img_avatar), R.drawable.icon_defaultheader);
        if(helper.getItemViewType() ==  TYPE_RECEIVE_UNKNOW || helper.getItemViewType() ==  TYPE_SEND_UNKNOW){
            helper.setText(R.id.txt_content, "不支持的消息类型");
        }else{
            helper.setText(R.id.txt_content, item.messageContent);
        }
        //接收的消息类型为奇数（含负数）
        if((helper.getItemViewType() % 2) != 0){
            helper.addOnClickListener(R.id.img_avatar);
        }
        helper.addOnLongClickListener(R.id.txt_content);
        helper.addOnClickListener(R.id.itemRoot);

        // isShowTime decides whether this message shows a time label. The time is multiplied by
        // 1000 in long arithmetic before formatting.
        helper.setGone(R.id.txt_time, item.isShowTime);
        helper.setText(R.id.txt_time, DateUtil.wxFormatTime(item.createTime * 1000L));
    }
}
