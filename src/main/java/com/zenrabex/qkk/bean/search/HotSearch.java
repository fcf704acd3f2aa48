/*
 * Search suggestion entry with a title, subtitle, status flag and travel ID. Every field except
 * subTitle has a setter, so subTitle can only be read here.
 */
package com.zenrabex.qkk.bean.search;

/**
 * 热点推荐搜索页
 */
public class HotSearch {

    private String title;
    private String subTitle;
    private int recommendStatus; // 1推荐，2热点
    private String travelID;

    public String getTravelID() {
        return travelID;
    }

    public void setTravelID(String travelID) {
        this.travelID = travelID;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public int getRecommendStatus() {
        return recommendStatus;
    }

    /**
     * Stores any int; the field comment gives meaning only to 1 and 2.
     */
    public void setRecommendStatus(int recommendStatus) {
        this.recommendStatus = recommendStatus;
    }

    public String getSubTitle() {
        return subTitle;
    }
}
