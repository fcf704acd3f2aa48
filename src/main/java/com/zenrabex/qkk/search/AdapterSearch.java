/*
 * Binds the shared list of search results to rows that show a photo, title and author, and opens a
 * detail screen for the tapped entry. It builds on DefaultHeaderFooterRecyclerViewAdapter,
 * reporting mData's size as the content count and zero header rows; every content row uses
 * Item0ViewHolder, while footers get a plain ViewHolder whose renderView draws nothing.
 */
package com.zenrabex.qkk.search;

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
import com.zenrabex.qkk.bean.SearchPageTravelBean;
import com.zenrabex.qkk.detailpage.ActivityDetailPage;
import com.zenrabex.qkk.headerfooterrecyview.DefaultHeaderFooterRecyclerViewAdapter;

import java.util.ArrayList;

public class AdapterSearch extends DefaultHeaderFooterRecyclerViewAdapter<AdapterSearch.ViewHolder> {

    private ActivityBase mContext;
    private ArrayList<SearchPageTravelBean> mData = new ArrayList<>();


    public AdapterSearch(ActivityBase context, ArrayList<SearchPageTravelBean> data) {
        this.mContext = context;
        // Keeps the caller's list reference, replacing the field's initial empty list, so the
        // activity's edits to mData are what this adapter draws.
        this.mData = data;
    }

    @Override
    protected int getContentItemCount() {
        return mData.size();
    }

    @Override
    protected ViewHolder onCreateContentItemViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.activity_search_item, parent, false);
        // viewType is ignored, so every content row is inflated from the same layout.
        return new Item0ViewHolder(view);
    }

    @Override
    protected void onBindContentItemViewHolder(ViewHolder holder, int position) {
        holder.renderView(position);
    }

    @Override
    protected int getHeaderItemCount() {
        return 0;
    }

    @Override
    protected ViewHolder onCreateHeaderItemViewHolder(ViewGroup parent, int headerviewType) {
        return null;
    }

    @Override
    protected void onBindHeaderItemViewHolder(ViewHolder holder, int position) {
        holder.renderView(position);
    }

    @Override
    public ViewHolder createMyFooterViewHolder(View v) {
        return new ViewHolder(v);
    }

    class ViewHolder extends RecyclerView.ViewHolder {

        public ViewHolder(View itemView) {
            super(itemView);
        }

        public void renderView(int position) {

        }
    }


    class Item0ViewHolder extends ViewHolder implements View.OnClickListener {
        public ImageView mIvPhoto;
        public TextView mTvAuthor;
        public TextView mTvTitle;
        private SearchPageTravelBean mBean;

        public Item0ViewHolder(View itemView) {
            super(itemView);

            mIvPhoto = itemView.findViewById(R.id.imageview);
            mTvAuthor = itemView.findViewById(R.id.tv_author);
            mTvTitle = itemView.findViewById(R.id.tv_title);
            itemView.setOnClickListener(this);
        }

        @Override
        public void renderView(int position) {

            // Stores the bound bean so the click handler opens the entry this recycled holder
            // currently shows; position is used directly as an index into mData.
            mBean = mData.get(position);
            // The image address is a fixed base prefixed to picUrl.
            Glide.with(mContext)
                    .load("https://images.example/" + mBean.picUrl)
                    .into(mIvPhoto);
            mTvTitle.setText(mBean.title);
            mTvAuthor.setText(mBean.userName);
        }

        @Override
        public void onClick(View v) {

            Intent intent = new Intent(mContext, ActivityDetailPage.class);
            // Only travelID is passed; the detail screen is opened by that id.
            intent.putExtra(ActivityDetailPage.KEY_TRAVEL_ID, mBean.travelID);
            mContext.startActivity(intent);
            // This right-to-left animation pairs with the left-to-right one the search screen uses
            // when going back.
            mContext.overridePendingTransition(R.anim.activity_in_right2left, R.anim.activity_out_right2left);
        }
    }
}
