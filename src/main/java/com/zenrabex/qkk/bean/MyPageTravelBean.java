/*
 * Plain data for one travel note on the personal page, with public fields for the counters and
 * display text and getters for the ID, title and picture.
 */
package com.zenrabex.qkk.bean;

/**
 * 我的主页里的一篇游记
 */
public class MyPageTravelBean {
    public int SEQ;
    public int updateTime;
    public String travelID;
    public String title;
    public String picUrl;
    public String dest;
    public int days;
    public int visitCount;
    public int likeCount;
    public String timeString;

    public String getTravelID() {
        return travelID;
    }

    public String getTitle() {
        return title;
    }

    public String getPicUrl() {
        return picUrl;
    }
}
