/*
 * Binds each travel post to a row of item_person_dynamic: the author's avatar and name, a
 * formatted time, the cover picture, the title, and the like, comment and view counts. The like
 * count label also carries an icon chosen from the item's like flag. Taps on that label, the
 * avatar and the cover picture are not handled here; they are reported to the adapter's
 * child-click listener.
 */
package com.zenrabex.qkk.ui.adapter;

import android.graphics.drawable.Drawable;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.zenrabex.qkk.R;
import com.zenrabex.qkk.travels.TravelPageTravelBean;
import com.zenrabex.qkk.util.DateUtil;
import com.zenrabex.qkk.util.GlideUtil;

import java.util.List;

public class DynamicListAdapter extends BaseQuickAdapter<TravelPageTravelBean, BaseViewHolder> {
    public DynamicListAdapter(List<TravelPageTravelBean> data) {
        super(R.layout.item_person_dynamic, data);
    }

    @Override
    protected void convert(BaseViewHolder helper, TravelPageTravelBean item) {
        GlideUtil.load(mContext, item.headUrl, helper.getView(R.id.img_avatar), R.drawable.icon_defaultheader);
        helper.setText(R.id.txt_user_name, item.userName);
        // The stored time is multiplied by 1000 as a long, so a value such as 3,000,000 becomes
        // 3,000,000,000 without overflowing int arithmetic.
        helper.setText(R.id.txt_time, DateUtil.wxFormatTime(item.updateTime * 1000L));
        GlideUtil.load(mContext, item.picUrl, helper.getView(R.id.img_travel));
        helper.setText(R.id.txt_title, item.title);
        helper.setText(R.id.txt_like_count, String.valueOf(item.likeCount));
        helper.setText(R.id.txt_comment_count, String.valueOf(item.commentCount));
        helper.setText(R.id.txt_view_count, String.valueOf(item.visitCount));

        //设置点赞drawableleft icon
        int likeImgId = item.isLike == 0 ? R.mipmap.icon_dynamic_like_normal : R.mipmap.icon_dynamic_like_selected;
        Drawable drawable = mContext.getDrawable(likeImgId);
        // setCompoundDrawables draws with the drawable's own bounds, which start empty, so without
        // this step the icon would not appear.
        drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
        TextView likeCount = helper.getView(R.id.txt_like_count);
        likeCount.setCompoundDrawables(drawable, null, null, null);
        helper.addOnClickListener(R.id.txt_like_count);

        helper.addOnClickListener(R.id.img_avatar);
        helper.addOnClickListener(R.id.img_travel);
    }
}
