/*
 * Renders each reply inside a comment row as one styled line. It starts with the author's name in
 * blue; for reply type 2 it adds "回复 @" and the target's name; then it adds ": " and the text,
 * e.g. "Ann回复 @Bo: hi". Taps on the line go to the child-click listener, which CommentListAdapter
 * forwards as the outer comment's position.
 */
package com.zenrabex.qkk.ui.adapter.comment;

import androidx.core.content.ContextCompat;

import com.blankj.utilcode.util.SpanUtils;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.zenrabex.qkk.R;
import com.zenrabex.qkk.bean.comment.CommentReply;

import java.util.List;

public class ReplyInCommentAdapter extends BaseQuickAdapter<CommentReply, BaseViewHolder> {
    public ReplyInCommentAdapter(List<CommentReply> data) {
        super(R.layout.item_reply, data);
    }

    @Override
    protected void convert(BaseViewHolder helper, CommentReply item) {
        SpanUtils spanutil = new SpanUtils();
        spanutil.append(item.getUserName()).setForegroundColor(ContextCompat.getColor(mContext, R.color.liji_c_blue));
        if(item.getReplyType() == 2){
            // setForegroundColor applies to the most recently appended piece, so only "@name"
            // turns blue here, not "回复 ".
            spanutil.append("回复 ").append("@" + item.getTargetUserName()).setForegroundColor(ContextCompat.getColor(mContext, R.color.liji_c_blue));
        }
        spanutil.append(": ").append(item.getReplyContent());

        helper.setText(R.id.txt_content, spanutil.create());

        helper.addOnClickListener(R.id.txt_content);
    }
}
