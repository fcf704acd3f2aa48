/*
 * Shows search suggestions with every occurrence of the current query drawn in a highlight color
 * and the rest in the normal text color. setSearchContent must be called with the query before the
 * list binds, because getSpanUtils reads it on every bind.
 */
package com.zenrabex.qkk.ui.adapter.search;

import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.blankj.utilcode.util.SpanUtils;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.zenrabex.qkk.R;
import com.zenrabex.qkk.bean.search.SearchTip;

public class SearchTipsAdapter extends BaseQuickAdapter<SearchTip, BaseViewHolder> {
    /**
     * Must hold a non-null, non-empty query whenever rows bind, since the loop in getSpanUtils
     * only moves forward past a match of at least one character.
     */
    private String searchContent;

    public SearchTipsAdapter() {
        super(R.layout.item_search_tip);
    }

    public void setSearchContent(String searchContent) {
        this.searchContent = searchContent;
    }

    @Override
    protected void convert(BaseViewHolder helper, SearchTip item) {
        TextView txtTip = helper.getView(R.id.txtTip);
        txtTip.setText(getSpanUtils(item.getTipsContent()).create());
    }

    private SpanUtils getSpanUtils(String text) {
        SpanUtils spanUtils = new SpanUtils();
        String contentLast = text;
        // Each pass appends the text before the first match in the normal color and the match in
        // the highlight color, then drops everything up to the end of the match. Example: text
        // "beach bay" with query "b" gives "" and "b", then "each " and "b", and the loop leaves
        // "ay".
        while (contentLast.contains(searchContent)) {
            int start = contentLast.indexOf(searchContent);
            int end = start + searchContent.length();
            spanUtils.append(contentLast.substring(0, start)).setForegroundColor(ContextCompat.getColor(mContext,R.color.settings_item_contentbg))
                    .append(contentLast.substring(start, end)).setForegroundColor(ContextCompat.getColor(mContext,R.color.search_tips));
            contentLast = contentLast.substring(end);
        }
        // Appends the tail after the last match, or the whole text when nothing matched, in the
        // normal color.
        spanUtils.append(contentLast).setForegroundColor(ContextCompat.getColor(mContext,R.color.settings_item_contentbg));
        return spanUtils;
    }
}
