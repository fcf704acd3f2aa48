/*
 * Describes a user in a list. It is read-only except for followStatus, so a shown follow state can
 * be updated in place without replacing the record.
 */
package com.zenrabex.qkk.bean.msg;

/**
 * 用户字段
 */
public class User {

    private String UID;
    private String headUrl;
    private String userName;
    private String userSign;
    private int followStatus; // 0:未关注  1:已关注
    private long createTime;
    private int SEQ;

    public String getUID() {
        return UID;
    }

    public String getHeadUrl() {
        return headUrl;
    }

    public String getUserName() {
        return userName;
    }

    public String getUserSign() {
        return userSign;
    }

    public int getFollowStatus() {
        return followStatus;
    }

    public long getCreateTime() {
        return createTime;
    }

    public int getSEQ() {
        return SEQ;
    }

    /**
     * Stores any int without a range check, though the field comment defines only 0 and 1.
     */
    public void setFollowStatus(int followStatus) {
        this.followStatus = followStatus;
    }
}
