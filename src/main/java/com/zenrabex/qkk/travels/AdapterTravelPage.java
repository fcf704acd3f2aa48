/*
 * Feeds a staggered grid of travel cards, each an image scaled to the card width plus a title,
 * with no header items and a footer that spans the full width. Content rows inflate
 * Item0ViewHolder. It sizes the image from the bean's picture dimensions, caches the computed
 * height on the bean, loads the image with Glide and opens the detail page on tap. The data list
 * is the caller's own list, so the caller's changes show up once the adapter is notified.
 */
package com.zenrabex.qkk.travels;

import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.bumptech.glide.Glide;
import com.zenrabex.qkk.App;
import com.zenrabex.qkk.R;
import com.zenrabex.qkk.base.ActivityBase;
import com.zenrabex.qkk.detailpage.ActivityDetailPage;
import com.zenrabex.qkk.headerfooterrecyview.DefaultHeaderFooterRecyclerViewAdapter;
import com.zenrabex.qkk.util.DisplayUtil;

import java.util.ArrayList;

public class AdapterTravelPage extends DefaultHeaderFooterRecyclerViewAdapter<AdapterTravelPage.ViewHolder> {

    private ActivityBase mContext;
    private ArrayList<TravelPageTravelBean> mData = new ArrayList<>();
    private int mItemW;
    private int mDefaultItemH;

    public AdapterTravelPage(ActivityBase context, ArrayList<TravelPageTravelBean> data) {
        mContext = context;
        // Stores the caller's list reference, so getContentItemCount reflects whatever the caller
        // puts in it.
        mData = data;
        // Card width for two columns: screen width minus 27dp of padding and gaps, halved. For
        // example, a 1080px screen at 3x density gives (1080 - 81) / 2 = 499px.
        mItemW = (App.sScreenW - DisplayUtil.dip2px(context, 27)) / 2;
        // Fallback image height used when the picture size is unknown.
        mDefaultItemH = DisplayUtil.dip2px(context, 180);
    }

    @Override
    protected int getHeaderItemCount() {
        return 0;
    }

    @Override
    protected ViewHolder onCreateHeaderItemViewHolder(ViewGroup parent, int viewType) {
        return null;
    }

    @Override
    protected int getContentItemCount() {
        return mData.size();
    }

    @Override
    protected ViewHolder onCreateContentItemViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.fragment_travelpage_item, parent, false);
        return new Item0ViewHolder(view);
    }

    @Override
    protected void onBindContentItemViewHolder(ViewHolder holder, int position) {
        holder.renderView(position);
    }

    @Override
    protected void onBindHeaderItemViewHolder(ViewHolder holder, int position) {
        holder.renderView(position);
    }


    /**
     * Base holder whose renderView does nothing; footer rows use it directly and content rows use
     * Item0ViewHolder.
     */
    class ViewHolder extends RecyclerView.ViewHolder {

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
        }

        public void renderView(int position) {

        }

    }

    class Item0ViewHolder extends ViewHolder implements View.OnClickListener {

        public ImageView mImageView;
        public TextView mTvTitle;
        private TravelPageTravelBean mBean;

        public Item0ViewHolder(@NonNull View itemView) {
            super(itemView);
            mImageView = itemView.findViewById(R.id.imageview);
            mTvTitle = itemView.findViewById(R.id.tv_title);
            itemView.findViewById(R.id.card_image).setOnClickListener(this);
        }

        @Override
        public void renderView(int position) {
            TravelPageTravelBean bean = mData.get(position);
            mBean = bean;
            int itemh = 0;
            // A positive mItemH is a height already computed for this bean; zero or a negative
            // value means none yet.
            if (bean.mItemH <= 0) {
                if (bean.picWidth == 0 || bean.picHeight == 0) {
                    // The default height is not cached, so a later bind checks the picture size
                    // again.
                    itemh = mDefaultItemH;
                } else {
                    // Keeps the picture's aspect ratio at the card width. For example, an 800x1200
                    // picture on a 499px card gives 499 / 800 * 1200 = 748px. The float math keeps
                    // integer division from truncating the ratio to zero.
                    itemh = (int) (mItemW * 1.0f / bean.picWidth * bean.picHeight);
                    bean.mItemH = itemh;
                }
            } else {
                itemh = bean.mItemH;
            }

            ViewGroup.LayoutParams layoutParams = mImageView.getLayoutParams();
            // New params are built only when the view has none; in either case the height is then
            // set.
            if (layoutParams == null) {
                layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, itemh);
            }
            layoutParams.height = itemh;
            mImageView.setLayoutParams(layoutParams);
            mTvTitle.setText(bean.title);
            // The bean holds only the path; the host prefix is added here.
            String imageUrl = "https://cdn.app-site.example/" + bean.picUrl;
            // Glide ties the request to the activity's lifecycle.
            Glide.with(mContext).load(imageUrl).into(mImageView);
        }

        @Override
        public void onClick(View v) {
            int id = v.getId();
            switch (id) {
                case R.id.card_image:
                    Intent detailIntent = new Intent(mContext, ActivityDetailPage.class);
                    // Uses the bean from the last renderView, so a recycled holder opens the card
                    // it currently shows.
                    detailIntent.putExtra(ActivityDetailPage.KEY_TRAVEL_ID, mBean.travelID);
                    mContext.startActivity(detailIntent);
                    mContext.overridePendingTransition(R.anim.activity_in_right2left, R.anim.activity_out_right2left);
                    break;
            }
        }
    }

    @Override
    public ViewHolder createMyFooterViewHolder(View view) {
        return new ViewHolder(view);
    }

    @Override
    protected void onBindFooterItemViewHolder(ViewHolder holder, int position) {
        // This cast holds only under a StaggeredGridLayoutManager; full span stretches the footer
        // across both columns instead of one cell.
        StaggeredGridLayoutManager.LayoutParams layoutParams = (StaggeredGridLayoutManager.LayoutParams) holder.itemView.getLayoutParams();
        layoutParams.setFullSpan(true);
        super.onBindFooterItemViewHolder(holder, position);
    }
}
