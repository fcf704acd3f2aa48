/*
 * Plain data holder for one video entry, with author, media link, counters, picture size and int
 * flags such as isLike and followStatus.
 */
package com.zenrabex.qkk.bean;

public class VideoBean {
    public int SEQ;
    public int updateTime;
    public String travelID;
    public String UID;
    public String title;
    public String picUrl;
    public String userName;
    public String headUrl;
    public int likeCount;
    public String videoUrl;
    public int videoStatus;
    public String videoDescribe;
    public int visitCount;
    public int commentCount;
    public int forwardCount;
    public int picWidth;
    public int picHeight;

    public int mItemW;
    public int mItemH;

    public int isLike;

    /**
     * createTime is an int here, while Comment stores it as a long.
     */
    public int createTime;

    public int followStatus;

    public int TVID;
}
