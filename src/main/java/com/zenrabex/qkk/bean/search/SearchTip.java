/*
 * Holds one suggestion string that can only be read; no setter or constructor assigns it.
 */
package com.zenrabex.qkk.bean.search;

/**
 * 搜索提示
 */
public class SearchTip {

    private String tipsContent; // 标签tag

    public String getTipsContent() {
        return tipsContent;
    }
}
