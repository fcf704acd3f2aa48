/*
 * Binds MyPageTravelBean items into rows that show a picture and a title, with optional edit and
 * delete buttons. It plugs into DefaultHeaderFooterRecyclerViewAdapter: the header count is zero,
 * content rows use Item0ViewHolder, and the footer uses the plain ViewHolder, whose renderView
 * does nothing. Each row keeps the bean it last rendered. Its click handler opens the detail page
 * or the edit page, or hands the bean to the onDeleteListener set by the owner.
 */
package com.zenrabex.qkk.mypage;

import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.zenrabex.qkk.R;
import com.zenrabex.qkk.base.ActivityBase;
import com.zenrabex.qkk.bean.MyPageTravelBean;
import com.zenrabex.qkk.detailpage.ActivityDetailPage;
import com.zenrabex.qkk.headerfooterrecyview.DefaultHeaderFooterRecyclerViewAdapter;
import com.zenrabex.qkk.releasetravel.ActivityReleaseTravel;
import com.zenrabex.qkk.util.CommonUtil;

import java.util.ArrayList;

public class AdapterMyPage extends DefaultHeaderFooterRecyclerViewAdapter<AdapterMyPage.ViewHolder>{
    private ActivityBase mContext;
    /**
     * Both constructors replace this with the caller's list, and the adapter reads that same list,
     * so the owner must notify after changing it.
     */
    private ArrayList<MyPageTravelBean> mData = new ArrayList<>();
    /**
     * When true, rows show both the edit and delete buttons; the two-argument constructor leaves
     * it false.
     */
    private boolean isShowEidt=false;
    public AdapterMyPage(ActivityBase activityBase, ArrayList<MyPageTravelBean> data){
        mContext = activityBase;
        mData = data;
    }
    public AdapterMyPage(ActivityBase activityBase, ArrayList<MyPageTravelBean> data,boolean isShowEidt){
        mContext = activityBase;
        mData = data;
        this.isShowEidt = isShowEidt;
    }
    @Override
    protected AdapterMyPage.ViewHolder onCreateHeaderItemViewHolder(ViewGroup parent, int headerViewType) {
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
        View view = LayoutInflater.from(mContext).inflate(R.layout.fragment_mypage_item, parent, false);
        return new Item0ViewHolder(view);
    }

    @Override
    protected void onBindContentItemViewHolder(ViewHolder holder, int contentItemPosition) {
        // renderView uses this position directly as an index into mData.
        holder.renderView(contentItemPosition);
    }

    @Override
    protected void onBindHeaderItemViewHolder(ViewHolder holder, int headerItemPosition) {
        holder.renderView(headerItemPosition);
    }

    @Override
    public AdapterMyPage.ViewHolder createMyFooterViewHolder(View view) {
        // The footer gets the base ViewHolder, whose renderView is empty, so binding it changes
        // nothing.
        return new ViewHolder(view);
    }

    class Item0ViewHolder extends AdapterMyPage.ViewHolder implements View.OnClickListener{
        MyPageTravelBean mBean;
        ImageView mImageView;
        TextView mTvTitle;
        View mDelete;
        View mEdit;
        public Item0ViewHolder(View view) {
            super(view);
            mImageView = view.findViewById(R.id.imageview);
            mTvTitle = view.findViewById(R.id.tv_title);
            mDelete=view.findViewById(R.id.iv_delete);
            mEdit=view.findViewById(R.id.iv_edit);
            mDelete.setOnClickListener(this);
            mEdit.setOnClickListener(this);
            mImageView.setOnClickListener(this);
        }

        @Override
        public void renderView(int pos) {
            // Stores the bean so onClick acts on whichever item this recycled holder showed last.
            mBean = mData.get(pos);
            // The bean's picture path is appended to a fixed image host prefix before Glide loads
            // it into the row.
            Glide.with(mContext).load("https://cdn.travelapp.example/"+mBean.getPicUrl()).into(mImageView);
            mTvTitle.setText(mBean.getTitle());
            // Edit and delete are shown or hidden together by the same flag.
            mEdit.setVisibility(isShowEidt?View.VISIBLE:View.GONE);
            mDelete.setVisibility(isShowEidt?View.VISIBLE:View.GONE);
        }
        @Override
        public void onClick(View view) {
            // Rapid repeated clicks return early, so a quick double tap cannot open two
            // activities.
            if (CommonUtil.isQuickClick(view)) return;
            switch (view.getId()) {
                case R.id.imageview:
                    Intent intent = new Intent(mContext, ActivityDetailPage.class);
                    intent.putExtra(ActivityDetailPage.KEY_TRAVEL_ID, mBean.getTravelID());
                    mContext.startActivity(intent);
                    break;
                case R.id.iv_delete:
                    if(mOnDeleteListener!=null){
                        // Deletion itself is left to the listener; without one, the tap does
                        // nothing.
                        mOnDeleteListener.onDelete(mBean);
                    }
                    break;
                case R.id.iv_edit:
                    Intent editIntent = new Intent(mContext, ActivityReleaseTravel.class);
                    // Editing opens the release screen, keyed by the same travel ID as the detail
                    // page.
                    editIntent.putExtra(ActivityReleaseTravel.KEY_TRAVEL_ID, mBean.getTravelID());
                    mContext.startActivity(editIntent);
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
     * AdapterMyPage2 declares its listener with this same interface, so one implementation serves
     * both adapters.
     */
    AdapterMyPage.onDeleteListener mOnDeleteListener;

    public void setOnDeleteListener(AdapterMyPage.onDeleteListener onDeleteListener) {
        mOnDeleteListener = onDeleteListener;
    }

    public interface onDeleteListener{
        void onDelete(MyPageTravelBean bean);
    }
}
