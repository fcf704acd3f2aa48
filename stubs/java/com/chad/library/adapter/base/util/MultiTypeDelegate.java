// Stand-in for BaseRecyclerViewAdapterHelper 2.x (com.chad.library): picks a view type per item and a layout per type.
package com.chad.library.adapter.base.util;

import android.util.SparseIntArray;

public abstract class MultiTypeDelegate<T> {
    private final SparseIntArray layouts = new SparseIntArray();

    protected abstract int getItemType(T entity);

    public MultiTypeDelegate<T> registerItemType(int type, int layoutResId) {
        layouts.put(type, layoutResId);
        return this;
    }

    public final int typeOf(T entity) {
        return getItemType(entity);
    }

    public final int layoutOf(int type) {
        return layouts.get(type);
    }
}
