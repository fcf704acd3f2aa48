/*
 * Paged list reply that adds a generic list to the common result and message fields.
 */
package com.zenrabex.qkk.bean.comment;

import com.zenrabex.qkk.bean.resonse.ResponseBase;

import java.util.List;

/**
 * 评论/回复分页列表
 */
public class CommentListResult<T> extends ResponseBase {
    private List<T> list;

    public List<T> getList() {
        return list;
    }
}
