/*
 * Callbacks that WzxRefrshLayout sends to its header on pull, refresh start, refresh end and
 * reset.
 */
package com.zenrabex.qkk.wzx_refreshlayout;

public interface WzxRefreshListener {
    void onReset();

    void onRefreshBegin();

    void onRefreshEnd();

    void onPull(int lastHeight, int height, int pullToRefrshDis);
}
