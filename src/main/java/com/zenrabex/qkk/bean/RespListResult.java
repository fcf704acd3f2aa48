/*
 * Response carrying a generic list of items on top of the base response fields.
 */
package com.zenrabex.qkk.bean;

import com.zenrabex.qkk.bean.resonse.ResponseBase;

import java.util.List;

public class RespListResult<T> extends ResponseBase {
    public static final int DEFAULT_SIZE = 20;

    private List<T> list;

    public List<T> getList() {
        return list;
    }
}
