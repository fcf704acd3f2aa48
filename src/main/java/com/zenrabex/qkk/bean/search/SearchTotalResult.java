/*
 * Search response grouping three lists: travels and videos both use SearchTravel, and users use
 * SearchUser. The getters return the stored lists themselves, so callers share them and can modify
 * them, and any of the lists may be null.
 */
package com.zenrabex.qkk.bean.search;

import com.zenrabex.qkk.bean.resonse.ResponseBase;

import java.io.Serializable;
import java.util.List;

public class SearchTotalResult extends ResponseBase implements Serializable {

    private List<SearchTravel> travelList; // 轨迹信息
    private List<SearchTravel> videoList; // 视频轨迹信息
    private List<SearchUser> userList; // 用户信息

    public List<SearchTravel> getTravelList() {
        return travelList;
    }

    public List<SearchTravel> getVideoList() {
        return videoList;
    }

    public List<SearchUser> getUserList() {
        return userList;
    }
}
