/*
 * Search-result user row built on SearchResult, so it also carries a row type. Only followStatus
 * can change after creation, which lets a follow toggle update the row in place.
 */
package com.zenrabex.qkk.bean.search;

/**
 * 搜索结果中的用户
 */
public class SearchUser extends SearchResult{

    private String UID;
    private String userName;
    private String userSign;
    private String headUrl; // 头像
    private int SEQ;
    private int followStatus; // 0未关注，1已关注

    public String getUID() {
        return UID;
    }

    public String getUserName() {
        return userName;
    }

    public String getUserSign() {
        return userSign;
    }

    public String getHeadUrl() {
        return headUrl;
    }

    public int getSEQ() {
        return SEQ;
    }

    public int getFollowStatus() {
        return followStatus;
    }

    /**
     * Accepts any int without checking it against the 0/1 values in the field comment.
     */
    public void setFollowStatus(int followStatus) {
        this.followStatus = followStatus;
    }
}
