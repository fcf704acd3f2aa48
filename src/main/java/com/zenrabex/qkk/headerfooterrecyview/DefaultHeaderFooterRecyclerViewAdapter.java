/*
 * Adapter that joins three segments into one list: header, content and footer, in that order.
 * Subclasses report counts and view types per segment, always with positions counted from 0 within
 * the segment. This class turns them into adapter positions and encodes each segment's type in its
 * own band of 1000 values. The default footer has a three-state loading row; setFooterState
 * refreshes just the footer rows. On a GridLayoutManager, header and footer rows fill the whole
 * row. The notify helpers add the header offset, so callers pass positions within a segment.
 */
package com.zenrabex.qkk.headerfooterrecyview;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zenrabex.qkk.R;

/**
 * RecyclerView 适配器，列表分三段：头部、内容、尾部，每段的位置和 view type 都从 0 起算。
 * 默认的尾部是一行“加载更多”：setFooterLoading / setFooterNoMore / hideFooter 切换它的状态，
 * 用默认尾部的子类要实现 createMyFooterViewHolder；子类也可以重写 onCreateFooterItemViewHolder 换成自己的尾部。
 * 各段 view type 须在 0 到 TYPE_RANGE 之间。网格布局下头部和尾部占满一行。
 */
public abstract class DefaultHeaderFooterRecyclerViewAdapter<VH extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<VH> {

    /**
     * Bands of types: header 1000 to 1999, content 2000 to 2999, footer 3000 to 3999.
     */
    private static final int TYPE_RANGE = 1000;
    private static final int TYPE_HEADER = TYPE_RANGE;
    private static final int TYPE_CONTENT = TYPE_RANGE * 2;
    private static final int TYPE_FOOTER = TYPE_RANGE * 3;

    private static final int FOOTER_HIDE = 0;
    private static final int FOOTER_LOADING = 1;
    private static final int FOOTER_NO_MORE = 2;
    /**
     * Starts hidden, so a new list shows a blank footer row until loading starts.
     */
    private int mFooterState = FOOTER_HIDE;

    public DefaultHeaderFooterRecyclerViewAdapter() {
        super();
    }

    // ---------- 子类实现的三段 ----------

    protected abstract int getHeaderItemCount();

    protected abstract int getContentItemCount();

    /**
     * One footer row by default; returning 0 removes the footer, and the state setters then notify
     * nothing.
     */
    protected int getFooterItemCount() {
        return 1;
    }

    protected int getHeaderItemViewType(int position) {
        return 0;
    }

    protected int getContentItemViewType(int position) {
        return 0;
    }

    protected int getFooterItemViewType(int position) {
        return 0;
    }

    protected abstract VH onCreateHeaderItemViewHolder(ViewGroup parent, int viewType);

    protected abstract VH onCreateContentItemViewHolder(ViewGroup parent, int viewType);

    /**
     * Inflates the default footer layout and asks the subclass to wrap it; if
     * createMyFooterViewHolder is not overridden, this throws.
     */
    protected VH onCreateFooterItemViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.recy_footer_default, parent, false);
        return createMyFooterViewHolder(view);
    }

    protected abstract void onBindHeaderItemViewHolder(VH holder, int position);

    protected abstract void onBindContentItemViewHolder(VH holder, int position);

    /** 默认尾部按当前状态显示：加载中 / 没有更多 / 隐藏（留一行空白的高度，列表到底时仍能把尾部拉出来，触发加载更多） */
    protected void onBindFooterItemViewHolder(VH holder, int position) {
        View loading = holder.itemView.findViewById(R.id.footer_loading);
        TextView hint = holder.itemView.findViewById(R.id.footer_hint);
        // A custom footer without these IDs is left untouched, so overriding only
        // onCreateFooterItemViewHolder is enough.
        if (loading == null || hint == null) {
            return;
        }
        loading.setVisibility(mFooterState == FOOTER_LOADING ? View.VISIBLE : View.GONE);
        // INVISIBLE rather than GONE keeps the row's height while hidden.
        hint.setVisibility(mFooterState == FOOTER_HIDE ? View.INVISIBLE : View.VISIBLE);
        hint.setText(mFooterState == FOOTER_LOADING ? "正在加载..." : "没有更多了");
    }

    /** 用默认尾部时，把加载好的尾部 View 包成本适配器的 ViewHolder */
    public VH createMyFooterViewHolder(View view) {
        throw new IllegalStateException(getClass().getSimpleName() + " uses the default footer but does not override createMyFooterViewHolder");
    }

    /** 网格布局里内容项占的列数 */
    public int getSpanSize(int position) {
        // Gets the adapter position, not the position within content, because the grid lookup
        // passes it on unchanged.
        return 1;
    }

    // ---------- 默认尾部的状态 ----------

    public void setFooterLoading() {
        setFooterState(FOOTER_LOADING);
    }

    public void setFooterNoMore() {
        setFooterState(FOOTER_NO_MORE);
    }

    public void hideFooter() {
        setFooterState(FOOTER_HIDE);
    }

    private void setFooterState(int state) {
        // Setting the current state again causes no rebind.
        if (mFooterState == state) {
            return;
        }
        mFooterState = state;
        int footerCount = getFooterItemCount();
        if (footerCount > 0) {
            // The footer starts after header and content; with 1 header and 10 content rows, the
            // footer is at position 11.
            notifyItemRangeChanged(getHeaderItemCount() + getContentItemCount(), footerCount);
        }
    }

    // ---------- RecyclerView.Adapter ----------

    @Override
    public int getItemCount() {
        return getHeaderItemCount() + getContentItemCount() + getFooterItemCount();
    }

    @Override
    public int getItemViewType(int position) {
        int headerCount = getHeaderItemCount();
        if (position < headerCount) {
            // A header type of 2 is encoded as 1002; onCreateViewHolder subtracts the band again.
            return TYPE_HEADER + checkType(getHeaderItemViewType(position));
        }
        int contentCount = getContentItemCount();
        if (position < headerCount + contentCount) {
            return TYPE_CONTENT + checkType(getContentItemViewType(position - headerCount));
        }
        return TYPE_FOOTER + checkType(getFooterItemViewType(position - headerCount - contentCount));
    }

    private static int checkType(int type) {
        // A type outside 0 to 999 would spill into the next segment's band, so it is rejected.
        if (type < 0 || type >= TYPE_RANGE) {
            throw new IllegalArgumentException("view type " + type + " out of range [0, " + TYPE_RANGE + ")");
        }
        return type;
    }

    @Override
    public VH onCreateViewHolder(ViewGroup parent, int viewType) {
        // Decoding relies on the order of the bands: below 2000 is header, below 3000 content, the
        // rest footer.
        if (viewType < TYPE_CONTENT) {
            return onCreateHeaderItemViewHolder(parent, viewType - TYPE_HEADER);
        } else if (viewType < TYPE_FOOTER) {
            return onCreateContentItemViewHolder(parent, viewType - TYPE_CONTENT);
        }
        return onCreateFooterItemViewHolder(parent, viewType - TYPE_FOOTER);
    }

    @Override
    public void onBindViewHolder(VH holder, int position) {
        int headerCount = getHeaderItemCount();
        int contentCount = getContentItemCount();
        if (position < headerCount) {
            onBindHeaderItemViewHolder(holder, position);
        } else if (position < headerCount + contentCount) {
            onBindContentItemViewHolder(holder, position - headerCount);
        } else {
            // Each bind method gets a position within its segment, found by subtracting the
            // earlier segments' counts.
            onBindFooterItemViewHolder(holder, position - headerCount - contentCount);
        }
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        RecyclerView.LayoutManager manager = recyclerView.getLayoutManager();
        // Span sizes are set only for grids; other layout managers are left as they are.
        if (manager instanceof GridLayoutManager) {
            final GridLayoutManager grid = (GridLayoutManager) manager;
            grid.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                @Override
                public int getSpanSize(int position) {
                    int headerCount = getHeaderItemCount();
                    // Header and footer positions return the full span count, so they fill a whole
                    // row.
                    if (position < headerCount || position >= headerCount + getContentItemCount()) {
                        return grid.getSpanCount();
                    }
                    return DefaultHeaderFooterRecyclerViewAdapter.this.getSpanSize(position);
                }
            });
        }
    }

    // ---------- 按段通知变化（位置都是段内位置） ----------

    public void notifyHeaderItemInserted(int position) {
        // Header positions start at 0, so no offset is needed.
        notifyItemInserted(position);
    }

    public void notifyContentItemInserted(int position) {
        // Content positions are shifted by the current header count.
        notifyItemInserted(getHeaderItemCount() + position);
    }

    public void notifyContentItemRangeInserted(int positionStart, int itemCount) {
        notifyItemRangeInserted(getHeaderItemCount() + positionStart, itemCount);
    }

    public void notifyContentItemRemoved(int position) {
        notifyItemRemoved(getHeaderItemCount() + position);
    }

    public void notifyContentItemRangeRemoved(int positionStart, int itemCount) {
        notifyItemRangeRemoved(getHeaderItemCount() + positionStart, itemCount);
    }

    public void notifyContentItemMoved(int fromPosition, int toPosition) {
        // Both ends of the move are shifted by the header count.
        notifyItemMoved(getHeaderItemCount() + fromPosition, getHeaderItemCount() + toPosition);
    }
}
