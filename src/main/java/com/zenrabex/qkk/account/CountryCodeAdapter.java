/*
 * Supplies the IndexableLayout with two kinds of rows: index title headers and country rows. The
 * library calls the create and bind hooks, and each pair uses its own holder type, IndexVH or
 * ContentVH. The inflater is taken once from the constructor's context and reused for every row.
 */
package com.zenrabex.qkk.account;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.zenrabex.qkk.R;

import me.yokeyword.indexablerv.IndexableAdapter;

/**
 * This is the simplest IndexableAdapter implements
 */
public class CountryCodeAdapter extends IndexableAdapter<CountryCode> {

    private LayoutInflater mInflater;

    public CountryCodeAdapter(Context context) {
        mInflater = LayoutInflater.from(context);
    }

    @Override
    public RecyclerView.ViewHolder onCreateTitleViewHolder(ViewGroup parent) {
        View view = mInflater.inflate(R.layout.item_countrycode_index, parent, false);
        // onBindTitleViewHolder casts its holder back to IndexVH, so this method must keep
        // returning that type.
        return new IndexVH(view);
    }

    @Override
    public RecyclerView.ViewHolder onCreateContentViewHolder(ViewGroup parent) {
        View view = mInflater.inflate(R.layout.item_countrycode, parent, false);
        // onBindContentViewHolder casts its holder back to ContentVH, so this method must keep
        // returning that type.
        return new ContentVH(view);
    }

    @Override
    public void onBindTitleViewHolder(RecyclerView.ViewHolder holder, String indexTitle) {
        IndexVH vh = (IndexVH) holder;
        vh.tv.setText(indexTitle);
    }

    @Override
    public void onBindContentViewHolder(RecyclerView.ViewHolder holder, CountryCode entity) {
        ContentVH vh = (ContentVH) holder;
        vh.tvName.setText(entity.getName());
        // Codes are stored without a plus sign, so it is added here for display; for example, a
        // code of "86" is shown as "+86".
        vh.txtCode.setText("+" + entity.getCode());
    }

    private class ContentVH extends RecyclerView.ViewHolder {
        TextView tvName;
        TextView txtCode;

        public ContentVH(View itemView) {
            super(itemView);
            tvName = itemView.findViewById(R.id.tv_name);
            txtCode = itemView.findViewById(R.id.txt_code);
        }
    }

    private class IndexVH extends RecyclerView.ViewHolder {
        TextView tv;

        public IndexVH(View itemView) {
            super(itemView);
            tv = itemView.findViewById(R.id.tv_index);
        }

    }
}
