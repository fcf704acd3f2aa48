/*
 * Base for search list rows. getItemType reports the stored type to a MultiItemEntity adapter,
 * which chooses the row layout from it. Each content type constant directly follows its own
 * title-row constant.
 */
package com.zenrabex.qkk.bean.search;

import com.chad.library.adapter.base.entity.MultiItemEntity;

/**
 * search多种类型通用整合类
 */

public class SearchResult implements MultiItemEntity {

    public static final int TYPE_TRAVEL_TITLE = 0;
    public static final int TYPE_TRAVEL = 1;
    public static final int TYPE_VIDEO_TITLE = 2;
    public static final int TYPE_VIDEO = 3;
    public static final int TYPE_USER_TITLE = 4;
    public static final int TYPE_USER = 5;

    private int type;

    /**
     * Leaves type at 0, which is TYPE_TRAVEL_TITLE, so an instance built this way shows as a
     * travel title row until setType is called.
     */
    public SearchResult() {
    }

    public SearchResult(int type) {
        this.type = type;
    }

    @Override
    public int getItemType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }
}
