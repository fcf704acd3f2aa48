/*
 * Binds each reply to a full row, reusing the comment layout item_comment_list with its nested
 * reply section always hidden. The avatar, name, time, like count and the like and dislike icons
 * come from the reply. The more button shows only for the logged-in user's own replies. Taps on
 * the row's views, including the content text, go to the adapter's child-click listener.
 */
package com.zenrabex.qkk.ui.adapter.comment;

import androidx.core.content.ContextCompat;

import com.blankj.utilcode.util.SpanUtils;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.zenrabex.qkk.R;
import com.zenrabex.qkk.account.Account;
import com.zenrabex.qkk.bean.comment.CommentReply;
import com.zenrabex.qkk.biz.UserUtils;
import com.zenrabex.qkk.util.GlideUtil;
import com.zenrabex.qkk.util.MyDateTimeUtil;

import java.util.List;

public class ReplyListAdapter extends BaseQuickAdapter<CommentReply, BaseViewHolder> {
    public ReplyListAdapter(List<CommentReply> data) {
        super(R.layout.item_comment_list, data);
    }

    @Override
    protected void convert(BaseViewHolder helper, CommentReply item) {
        GlideUtil.load(mContext, item.getHeadUrl(), helper.getView(R.id.img_avatar), R.drawable.icon_defaultheader);
        helper.setText(R.id.txt_user_name, item.getUserName());
        helper.setText(R.id.txt_time, MyDateTimeUtil.translateMills(item.getCreateTime()));

        // Type 1 shows the bare text. Any other type is prefixed as "回复 @target :", e.g. "回复 @Bo
        // :ok", with only "@Bo" in blue.
        if(item.getReplyType() == 1){
            helper.setText(R.id.txt_content, item.getReplyContent());
        }else{
            SpanUtils spanutil = new SpanUtils();
            spanutil.append("回复 ").append("@" + item.getTargetUserName()).setForegroundColor(ContextCompat.getColor(mContext, R.color.liji_c_blue))
                    .append(" :").append(item.getReplyContent());
            helper.setText(R.id.txt_content, spanutil.create());
        }
        helper.setText(R.id.txt_like_count, String.valueOf(item.getLikeCount()));

        // The shared layout has a reply section that replies never use, so it is hidden on every
        // bind.
        helper.setGone(R.id.lin_reply, false);

        helper.setImageResource(R.id.img_like_icon, item.getIsLike() == 0 ? R.mipmap.icon_like : R.mipmap.icon_liked);
        helper.setImageResource(R.id.img_unlike, item.getIsDislike() == 0 ? R.mipmap.icon_unlike : R.mipmap.icon_unliked);

        // Uses the same rule as for comments, but the reply's owner comes from getUserId. isLogin
        // is tested first, so the comparison runs only when a user is logged in.
        helper.setGone(R.id.img_more, UserUtils.isLogin() && item.getUserId().equals(Account.getInstance().mUID));

        helper.addOnClickListener(R.id.rootView_comment);
        helper.addOnClickListener(R.id.img_avatar);
        helper.addOnClickListener(R.id.txt_content);
        helper.addOnClickListener(R.id.txt_concern);

        helper.addOnClickListener(R.id.img_like_icon);
        helper.addOnClickListener(R.id.txt_like_count);

        helper.addOnClickListener(R.id.img_unlike);
        helper.addOnClickListener(R.id.lin_reply);
        helper.addOnClickListener(R.id.img_more);
    }
}
