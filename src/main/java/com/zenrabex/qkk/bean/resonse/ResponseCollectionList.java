/*
 * Response whose public list holds travel items; it stays null unless filled.
 */
package com.zenrabex.qkk.bean.resonse;

import com.zenrabex.qkk.travels.TravelPageTravelBean;

import java.util.List;

/**
 * 用户收藏列表
 */
public class ResponseCollectionList extends ResponseBase {

    public List<TravelPageTravelBean> list;


}
