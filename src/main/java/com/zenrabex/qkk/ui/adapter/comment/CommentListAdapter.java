/*
 * Binds each comment to a row of item_comment_list and, when the comment has replies, nests a
 * ReplyInCommentAdapter for them inside the row. The like and dislike icons follow the item's
 * flags, and the more button appears only on the logged-in user's own comments. Child clicks on
 * the row's views go to the adapter's child-click listener. A click inside the nested list is
 * instead passed to the ReplyClickListener as the outer comment's position.
 */
package com.zenrabex.qkk.ui.adapter.comment;

import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.zenrabex.qkk.R;
import com.zenrabex.qkk.account.Account;
import com.zenrabex.qkk.bean.comment.Comment;
import com.zenrabex.qkk.biz.UserUtils;
import com.zenrabex.qkk.util.GlideUtil;
import com.zenrabex.qkk.util.MyDateTimeUtil;

import java.util.List;

public class CommentListAdapter extends BaseQuickAdapter<Comment, BaseViewHolder> {
    /**
     * Stays null until setReplyClickListener is called, and until then clicks in nested replies
     * are dropped.
     */
    private ReplyClickListener replyClickListener;
    public CommentListAdapter(List<Comment> data) {
        super(R.layout.item_comment_list, data);
    }

    @Override
    protected void convert(BaseViewHolder helper, Comment item) {
        GlideUtil.load(mContext, item.getHeadUrl(), helper.getView(R.id.img_avatar), R.drawable.icon_defaultheader);
        helper.setText(R.id.txt_user_name, item.getUserName());
        helper.setText(R.id.txt_time, MyDateTimeUtil.translateMills(item.getCreateTime()));
        helper.setText(R.id.txt_content, item.getCommentContent());

        helper.setText(R.id.txt_like_count, String.valueOf(item.getLikeCount()));

        // Both the reply count and the loaded list must be non-empty. Rows are recycled, so the
        // else branch is needed to hide a reply section left visible by an earlier comment.
        if(item.getReplyCount() > 0 && item.getReplyList().size() > 0){
            helper.setGone(R.id.lin_reply, true);
            // The total line shows only above three replies: a count of 5 shows "共5条回复 >", while a
            // count of 3 hides it.
            helper.setGone(R.id.txt_reply_count, item.getReplyCount() > 3);
            helper.setVisible(R.id.rylView, true);
            helper.setText(R.id.txt_reply_count, "共" + item.getReplyCount() + "条回复 >");

            RecyclerView ryl = helper.getView(R.id.rylView);
            // A new nested adapter is built on every bind, so it always holds this comment's own
            // reply list.
            ReplyInCommentAdapter replyAdapter = new ReplyInCommentAdapter(item.getReplyList());
            ryl.setAdapter(replyAdapter);

            replyAdapter.setOnItemChildClickListener((adapter, view, position) -> {
                if(replyClickListener != null){
                    // The position is read when the tap happens rather than at bind time, so it
                    // stays correct after rows above are inserted or removed.
                    replyClickListener.onClick(helper.getAdapterPosition());
                }
            });

        }else{
            helper.setGone(R.id.lin_reply, false);
        }

        helper.setImageResource(R.id.img_like_icon, item.getIsLike() == 0 ? R.mipmap.icon_like : R.mipmap.icon_liked);
        helper.setImageResource(R.id.img_unlike, item.getIsDislike() == 0 ? R.mipmap.icon_unlike : R.mipmap.icon_unliked);

        // isLogin is checked first, so the uid comparison only runs for a logged-in user.
        helper.setGone(R.id.img_more, UserUtils.isLogin() && item.getUid().equals(Account.getInstance().mUID));


        helper.addOnClickListener(R.id.rootView_comment);
        helper.addOnClickListener(R.id.txt_concern);

        helper.addOnClickListener(R.id.img_like_icon);
        helper.addOnClickListener(R.id.txt_like_count);

        helper.addOnClickListener(R.id.img_unlike);
        helper.addOnClickListener(R.id.lin_reply);
        helper.addOnClickListener(R.id.rylView);
        helper.addOnClickListener(R.id.img_more);
        helper.addOnClickListener(R.id.img_avatar);
    }

    public void setReplyClickListener(ReplyClickListener replyClickListener){
        this.replyClickListener = replyClickListener;
    }

    public interface ReplyClickListener{
        void onClick(int position);
    }
}
