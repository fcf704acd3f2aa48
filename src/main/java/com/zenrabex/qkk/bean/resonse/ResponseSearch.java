/*
 * Response wrapping a single list of search-page travel items in a public field.
 */
package com.zenrabex.qkk.bean.resonse;

import com.zenrabex.qkk.bean.SearchPageTravelBean;

import java.util.List;

/**
 * 搜索页面固定数据
 */
public class ResponseSearch extends ResponseBase {

    public List<SearchPageTravelBean> list;


}
