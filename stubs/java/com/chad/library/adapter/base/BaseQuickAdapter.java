// Stand-in for BaseRecyclerViewAdapterHelper 2.x (com.chad.library): a RecyclerView adapter that binds
// items through convert(), with header views, an empty view, item / child click listeners and a
// load-more footer (loading, failed: tap to retry, end) that asks its listener for the next page when
// it comes into view.
package com.chad.library.adapter.base;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.loadmore.LoadMoreView;
import com.chad.library.adapter.base.loadmore.SimpleLoadMoreView;
import com.chad.library.adapter.base.util.MultiTypeDelegate;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

import static com.chad.library.adapter.base.loadmore.LoadMoreView.*;

public abstract class BaseQuickAdapter<T, K extends BaseViewHolder> extends RecyclerView.Adapter<K> {
    private static final int HEADER = 0x7f0f0001, EMPTY = 0x7f0f0002, FOOTER = 0x7f0f0003;

    protected Context mContext;
    protected int mLayoutResId;
    protected List<T> mData;
    final List<View> headers = new ArrayList<>();
    private View emptyView;
    private MultiTypeDelegate<T> multiTypeDelegate;
    private OnItemClickListener itemClickListener;
    private OnItemChildClickListener childClickListener;
    private OnItemChildLongClickListener childLongClickListener;

    private RequestLoadMoreListener loadMoreListener;
    private LoadMoreView loadMoreView = new SimpleLoadMoreView();
    private boolean loadMoreEnable = true, endGone;
    private int loadStatus = STATUS_DEFAULT;
    private RecyclerView recyclerView;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final RecyclerView.OnScrollListener footerWatcher = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrolled(@NonNull RecyclerView rv, int dx, int dy) {
            if (loadStatus == STATUS_DEFAULT && footerCount() > 0
                    && rv.findViewHolderForAdapterPosition(getItemCount() - 1) != null) {
                requestMore();
            }
        }
    };

    public BaseQuickAdapter(int layoutResId, List<T> data) {
        mLayoutResId = layoutResId;
        mData = data == null ? new ArrayList<>() : data;
    }

    public BaseQuickAdapter(List<T> data) {
        this(0, data);
    }

    public BaseQuickAdapter(int layoutResId) {
        this(layoutResId, null);
    }

    protected abstract void convert(K helper, T item);

    // ---- data ----
    public List<T> getData() {
        return mData;
    }

    public T getItem(int position) {
        return position >= 0 && position < mData.size() ? mData.get(position) : null;
    }

    /** Takes the list itself (later changes to it show after a notify) and starts paging afresh, load more on again. */
    public void setNewData(List<T> data) {
        mData = data == null ? new ArrayList<>() : data;
        if (loadMoreListener != null) loadMoreEnable = true;
        loadStatus = STATUS_DEFAULT;
        endGone = false;
        notifyDataSetChanged();
    }

    public void addData(T data) {
        addData(mData.size(), Collections.singletonList(data));
    }

    public void addData(int position, T data) {
        addData(position, Collections.singletonList(data));
    }

    public void addData(Collection<? extends T> data) {
        addData(mData.size(), data);
    }

    public void addData(int position, Collection<? extends T> data) {
        if (data == null || data.isEmpty()) return;
        int shape = shape();
        mData.addAll(position, data);
        if (shape != shape()) notifyDataSetChanged();
        else notifyItemRangeInserted(headers.size() + position, data.size());
    }

    public void remove(int position) {
        if (position < 0 || position >= mData.size()) return;
        int shape = shape();
        mData.remove(position);
        if (shape != shape()) notifyDataSetChanged();
        else notifyItemRemoved(headers.size() + position);
    }

    // ---- headers, empty view, view types ----
    public int addHeaderView(View header) {
        return addHeaderView(header, -1);
    }

    /**
     * Each header gets its own adapter row here, while BaseRecyclerViewAdapterHelper 2.x stacks
     * all headers in one LinearLayout row, so positions after two or more headers differ from the
     * library's.
     */
    public int addHeaderView(View header, int index) {
        if (index < 0 || index > headers.size()) index = headers.size();
        headers.add(index, header);
        notifyItemInserted(index);
        return index;
    }

    public void setEmptyView(View emptyView) {
        this.emptyView = emptyView;
        notifyDataSetChanged();
    }

    public void setMultiTypeDelegate(MultiTypeDelegate<T> delegate) {
        multiTypeDelegate = delegate;
    }

    public MultiTypeDelegate<T> getMultiTypeDelegate() {
        return multiTypeDelegate;
    }

    int itemType(int dataPosition) {
        return multiTypeDelegate == null ? 0 : multiTypeDelegate.typeOf(mData.get(dataPosition));
    }

    int layoutOf(int viewType) {
        return multiTypeDelegate == null ? mLayoutResId : multiTypeDelegate.layoutOf(viewType);
    }

    private boolean showsEmpty() {
        return emptyView != null && mData.isEmpty();
    }

    /** Changes whenever the empty view or the footer comes or goes, so a plain range notify won't do. */
    private int shape() {
        return (showsEmpty() ? 2 : 0) + footerCount();
    }

    @Override
    public int getItemCount() {
        // Headers still show beside the empty view here; in BaseRecyclerViewAdapterHelper 2.x, by
        // default only the empty view shows while the data is empty.
        return headers.size() + (showsEmpty() ? 1 : mData.size()) + footerCount();
    }

    @Override
    public int getItemViewType(int position) {
        int p = position - headers.size();
        if (p < 0) return HEADER;
        if (showsEmpty()) return EMPTY;
        return p < mData.size() ? itemType(p) : FOOTER;
    }

    @NonNull
    @Override
    @SuppressWarnings("unchecked")
    public K onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        mContext = parent.getContext();
        View view;
        if (viewType == HEADER || viewType == EMPTY) {
            RecyclerView.LayoutManager lm = parent instanceof RecyclerView ? ((RecyclerView) parent).getLayoutManager() : null;
            boolean across = lm instanceof LinearLayoutManager && ((LinearLayoutManager) lm).getOrientation() == RecyclerView.HORIZONTAL;
            int fill = ViewGroup.LayoutParams.MATCH_PARENT, wrap = viewType == EMPTY ? fill : ViewGroup.LayoutParams.WRAP_CONTENT;
            view = new FrameLayout(mContext);
            view.setLayoutParams(new RecyclerView.LayoutParams(across ? wrap : fill, across ? fill : wrap));
        } else if (viewType == FOOTER) {
            view = loadMoreView.createView(parent);
            view.setOnClickListener(v -> {
                if (loadStatus == STATUS_FAIL) {
                    loadStatus = STATUS_DEFAULT;
                    notifyItemChanged(getItemCount() - 1);
                    requestMore();
                }
            });
        } else {
            view = LayoutInflater.from(mContext).inflate(layoutOf(viewType), parent, false);
        }
        // Always a plain BaseViewHolder here, whereas the library creates the adapter's own K
        // subclass by reflection.
        K holder = (K) new BaseViewHolder(view);
        holder.adapter = this;
        return holder;
    }

    @Override
    public void onBindViewHolder(@NonNull K holder, int position) {
        int type = holder.getItemViewType();
        if (type == HEADER || type == EMPTY) {
            View content = type == HEADER ? headers.get(position) : emptyView;
            ViewGroup box = (ViewGroup) holder.itemView;
            if (content.getParent() != box) {
                if (content.getParent() != null) ((ViewGroup) content.getParent()).removeView(content);
                box.removeAllViews();
                box.addView(content);
            }
        } else if (type == FOOTER) {
            loadMoreView.show(holder.itemView, loadStatus);
            if (loadStatus == STATUS_DEFAULT) requestMore();
        } else {
            if (itemClickListener != null) holder.itemView.setOnClickListener(v -> {
                int p = holder.dataPosition();
                if (p >= 0 && itemClickListener != null) itemClickListener.onItemClick(this, v, p);
            });
            convert(holder, mData.get(position - headers.size()));
        }
    }

    // ---- clicks ----
    public void setOnItemClickListener(OnItemClickListener listener) {
        itemClickListener = listener;
    }

    public void setOnItemChildClickListener(OnItemChildClickListener listener) {
        childClickListener = listener;
    }

    public void setOnItemChildLongClickListener(OnItemChildLongClickListener listener) {
        childLongClickListener = listener;
    }

    void onChildClick(View v, int position) {
        if (childClickListener != null) childClickListener.onItemChildClick(this, v, position);
    }

    boolean onChildLongClick(View v, int position) {
        return childLongClickListener != null && childLongClickListener.onItemChildLongClick(this, v, position);
    }

    // ---- load more ----
    public void bindToRecyclerView(RecyclerView rv) {
        // Binding again just rebinds here; BaseRecyclerViewAdapterHelper 2.x throws when the
        // adapter is already bound to a RecyclerView.
        if (rv.getAdapter() != this) rv.setAdapter(this);
        recyclerView = rv;
    }

    @Override
    public void onAttachedToRecyclerView(@NonNull RecyclerView rv) {
        recyclerView = rv;
        mContext = rv.getContext();
        rv.removeOnScrollListener(footerWatcher);
        rv.addOnScrollListener(footerWatcher);
        if (rv.getLayoutManager() instanceof GridLayoutManager) {
            GridLayoutManager glm = (GridLayoutManager) rv.getLayoutManager();
            glm.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                @Override
                public int getSpanSize(int position) {
                    int t = getItemViewType(position);
                    return t == HEADER || t == EMPTY || t == FOOTER ? glm.getSpanCount() : 1;
                }
            });
        }
    }

    @Override
    public void onDetachedFromRecyclerView(@NonNull RecyclerView rv) {
        rv.removeOnScrollListener(footerWatcher);
    }

    public void setLoadMoreView(LoadMoreView view) {
        loadMoreView = view;
    }

    public void setOnLoadMoreListener(RequestLoadMoreListener listener) {
        setOnLoadMoreListener(listener, null);
    }

    /** Sets the listener and starts paging afresh: the footer shows when there is data. */
    public void setOnLoadMoreListener(RequestLoadMoreListener listener, RecyclerView rv) {
        if (rv != null) recyclerView = rv;
        setStatus(STATUS_DEFAULT, false, false, () -> loadMoreListener = listener);
    }

    public void setEnableLoadMore(boolean enable) {
        setStatus(loadStatus, endGone, false, () -> loadMoreEnable = enable);
    }

    public boolean isLoadMoreEnable() {
        return loadMoreEnable;
    }

    /** The page has arrived: the footer asks again the next time it is scrolled into view. */
    public void loadMoreComplete() {
        setStatus(STATUS_DEFAULT, false, false, null);
    }

    public void loadMoreEnd() {
        loadMoreEnd(false);
    }

    /** No more pages: the footer shows its end view, or is removed when gone is true. */
    public void loadMoreEnd(boolean gone) {
        setStatus(STATUS_END, gone, true, null);
    }

    /** The page failed: the footer shows its failed view, and a tap on it asks again. */
    public void loadMoreFail() {
        setStatus(STATUS_FAIL, false, true, null);
    }

    /** Once laid out, ends paging (footer removed) when every row fits on screen. */
    public void disableLoadMoreIfNotFullPage() {
        RecyclerView rv = recyclerView;
        if (rv == null) return;
        rv.post(new Runnable() {
            int tries;

            @Override
            public void run() {
                if ((rv.isLayoutRequested() || rv.hasPendingAdapterUpdates()) && tries++ < 10) {
                    rv.post(this);
                } else if (!rv.canScrollVertically(1) && !rv.canScrollVertically(-1)
                        && !rv.canScrollHorizontally(1) && !rv.canScrollHorizontally(-1)) {
                    setStatus(STATUS_END, true, true, null);
                }
            }
        });
    }

    private int footerCount() {
        return loadMoreListener != null && loadMoreEnable && !mData.isEmpty()
                && !(loadStatus == STATUS_END && endGone) ? 1 : 0;
    }

    private void setStatus(int status, boolean gone, boolean redraw, Runnable change) {
        int shape = shape();
        if (change != null) change.run();
        loadStatus = status;
        endGone = gone;
        if (shape != shape()) notifyDataSetChanged();
        else if (redraw && footerCount() > 0) notifyItemChanged(getItemCount() - 1);
    }

    /** Marks the footer loading and calls the listener after the current layout pass. */
    private void requestMore() {
        if (loadMoreListener == null) return;
        loadStatus = STATUS_LOADING;
        handler.post(() -> {
            if (loadStatus == STATUS_LOADING && loadMoreListener != null) loadMoreListener.onLoadMoreRequested();
        });
    }

    public interface OnItemClickListener {
        void onItemClick(BaseQuickAdapter adapter, View view, int position);
    }

    public interface OnItemChildClickListener {
        void onItemChildClick(BaseQuickAdapter adapter, View view, int position);
    }

    public interface OnItemChildLongClickListener {
        boolean onItemChildLongClick(BaseQuickAdapter adapter, View view, int position);
    }

    public interface RequestLoadMoreListener {
        void onLoadMoreRequested();
    }
}
