/*
 * Plain data holder for one travel entry on the home page: author, title, counters, pictures and a
 * preformatted time string.
 */
package com.zenrabex.qkk.bean;

public class HomePageTravelBean {
    public int SEQ;
    /**
     * updateTime is an int here, while Comment stores createTime as a long.
     */
    public int updateTime;
    public String travelID;
    public String UID;
    public String title;
    public String picUrl;
    public String userName;
    public String headUrl;
    public int likeCount;
    public int forwardCount;
    public String subTitle;
    public String flag;
    public int days;
    public String dest;
    public int visitCount;
    public int favouriteCount;
    public String picUrl2;
    public String picUrl3;
    public int picWidth;
    public int picHeight;
    public String timeString;
}
