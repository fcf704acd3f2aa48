/*
 * Binds MyPageTravelBean items into card rows showing a picture, a title, a destination and an
 * info line with time, days, visit count and like count. Like AdapterMyPage, it has no header
 * rows, builds content rows with Item0ViewHolder and footer rows with an empty ViewHolder, and
 * reads the caller's list directly. The adapter never changes the visibility of the delete and
 * edit buttons. Delete is passed to an AdapterMyPage.onDeleteListener, while the picture and edit
 * buttons open the detail and release screens with transitions.
 */
package com.zenrabex.qkk.mypage;

import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.zenrabex.qkk.R;
import com.zenrabex.qkk.base.ActivityBase;
import com.zenrabex.qkk.bean.MyPageTravelBean;
import com.zenrabex.qkk.detailpage.ActivityDetailPage;
import com.zenrabex.qkk.headerfooterrecyview.DefaultHeaderFooterRecyclerViewAdapter;
import com.zenrabex.qkk.releasetravel.ActivityReleaseTravel;
import com.zenrabex.qkk.util.CommonUtil;
import com.zenrabex.qkk.util.MyDateTimeUtil;

import java.util.ArrayList;

public class AdapterMyPage2 extends DefaultHeaderFooterRecyclerViewAdapter<AdapterMyPage2.ViewHolder>{
    private ActivityBase mContext;
    /**
     * The constructor overwrites this with the caller's list, so later changes to that list need
     * an adapter notify.
     */
    private ArrayList<MyPageTravelBean> mData = new ArrayList<>();
    public AdapterMyPage2(ActivityBase activityBase, ArrayList<MyPageTravelBean> data){
        mContext = activityBase;
        mData = data;
    }
    @Override
    protected AdapterMyPage2.ViewHolder onCreateHeaderItemViewHolder(ViewGroup parent, int headerViewType) {
        return null;
    }

    @Override
    protected int getContentItemCount() {
        return mData.size();
    }

    @Override
    protected int getHeaderItemCount() {
        return 0;
    }

    @Override
    protected ViewHolder onCreateContentItemViewHolder(ViewGroup parent, int contentViewType) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.fragment_mypage2_item, parent, false);
        return new Item0ViewHolder(view);
    }

    @Override
    protected void onBindContentItemViewHolder(ViewHolder holder, int contentItemPosition) {
        // renderView uses the position directly as an index into mData.
        holder.renderView(contentItemPosition);
    }

    @Override
    protected void onBindHeaderItemViewHolder(ViewHolder holder, int headerItemPosition) {
        holder.renderView(headerItemPosition);
    }

    @Override
    public AdapterMyPage2.ViewHolder createMyFooterViewHolder(View view) {
        // The footer gets the base ViewHolder, whose empty renderView leaves it unchanged on bind.
        return new ViewHolder(view);
    }

    class Item0ViewHolder extends AdapterMyPage2.ViewHolder implements View.OnClickListener{
        public ImageView mImageView;
        public ImageView mIvDelete;
        public ImageView mIvEdit;
        public TextView mTvInfo;
        public TextView mTvTitle;
        public TextView mTvLocation;
        public CardView mCardView;
        private MyPageTravelBean mBean;

        public Item0ViewHolder(View view) {
            super(view);
            mImageView = view.findViewById(R.id.imageview);
            mIvDelete=view.findViewById(R.id.iv_delete);
            mIvEdit=view.findViewById(R.id.iv_edit);
            mTvInfo=view.findViewById(R.id.tv_info);
            mTvTitle=view.findViewById(R.id.tv_title);
            mTvLocation=view.findViewById(R.id.tv_location);
            mImageView.setOnClickListener(this);
            mIvDelete.setOnClickListener(this);
            mIvEdit.setOnClickListener(this);
        }

        @Override
        public void renderView(int pos) {
            // The bean is kept so a later click acts on the item this recycled holder last showed.
            mBean = mData.get(pos);
            // The picture path is appended to a fixed image host prefix before Glide loads it.
            Glide.with(mContext).load("https://cdn.travelapp.example/"+mBean.getPicUrl()).into(mImageView);
            mTvTitle.setText(mBean.title);
            mTvLocation.setText(mBean.dest);
            // The formatted time is cached on the bean itself: it is computed from updateTime only
            // while timeString is empty, so rebinding the same item reuses the text.
            if(TextUtils.isEmpty(mBean.timeString)){
                mBean.timeString = MyDateTimeUtil.translateDate(mBean.updateTime);
            }
            setExtrInfo();
        }

        public void setExtrInfo() {
            // homepage_iteminfo receives four arguments in this order: time text, days, visit
            // count, like count; if the resource's placeholders change, this order must change
            // with them.
            String info = mContext.getResources().getString(
                    R.string.homepage_iteminfo,
                    mBean.timeString, mBean.days, mBean.visitCount,
                    mBean.likeCount);
            mTvInfo.setText(info);
        }
        @Override
        public void onClick(View view) {
            // Rapid repeated clicks return early, so one tap cannot start two screens.
            if (CommonUtil.isQuickClick(view)) return;
            switch (view.getId()) {
                case R.id.imageview:
                    Intent intent = new Intent(mContext, ActivityDetailPage.class);
                    intent.putExtra(ActivityDetailPage.KEY_TRAVEL_ID, mBean.travelID);
                    mContext.startActivity(intent);
                    mContext.startActivityAnim();
                    break;
                case R.id.iv_delete:
                    if(mOnDeleteListener!=null){
                        // Deletion is handed to the listener; with none set, the tap does nothing.
                        mOnDeleteListener.onDelete(mBean);
                    }
                    break;
                case R.id.iv_edit:
                    Intent editIntent = new Intent(mContext, ActivityReleaseTravel.class);
                    editIntent.putExtra(ActivityReleaseTravel.KEY_TRAVEL_ID, mBean.getTravelID());
                    mContext.startActivity(editIntent);
                    // overridePendingTransition must follow startActivity so that it animates this
                    // launch.
                    mContext.overridePendingTransition(R.anim.activity_in_right2left,R.anim.activity_out_right2left);
                    break;
            }
        }
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        public ViewHolder(View view) {
            super(view);
        }

        public void renderView(int position) {

        }

    }
    /**
     * Typed with AdapterMyPage's interface, so one listener implementation can serve both
     * adapters.
     */
    AdapterMyPage.onDeleteListener mOnDeleteListener;

    public void setOnDeleteListener(AdapterMyPage.onDeleteListener onDeleteListener) {
        mOnDeleteListener = onDeleteListener;
    }

}
