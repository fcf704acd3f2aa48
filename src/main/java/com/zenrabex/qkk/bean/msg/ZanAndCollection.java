/*
 * Read-only record of one like or favourite entry, pairing the acting user with a travel ID and
 * picture. No setter or constructor assigns the fields, so they stay null or 0 unless filled from
 * outside.
 */
package com.zenrabex.qkk.bean.msg;

/**
 * 收藏和点赞字段
 */
public class ZanAndCollection {

    private String UID;
    private String headUrl;
    private String userName;
    private int likeStatus;
    private String travelID;
    private String picUrl;
    private int SEQ;
    private long createTime;

    public String getUID() {
        return UID;
    }

    public String getHeadUrl() {
        return headUrl;
    }

    public String getUserName() {
        return userName;
    }

    public String getTravelID() {
        return travelID;
    }

    public String getPicUrl() {
        return picUrl;
    }

    public int getLikeStatus() {
        return likeStatus;
    }

    public long getCreateTime() {
        return createTime;
    }

    public int getSEQ() {
        return SEQ;
    }
}
