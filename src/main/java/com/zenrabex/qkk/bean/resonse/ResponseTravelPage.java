/*
 * Response wrapping a list of travel items, with the same shape as ResponseCollectionList.
 */
package com.zenrabex.qkk.bean.resonse;

import com.zenrabex.qkk.travels.TravelPageTravelBean;

import java.util.List;

public class ResponseTravelPage extends ResponseBase {

    public List<TravelPageTravelBean> list;
}
