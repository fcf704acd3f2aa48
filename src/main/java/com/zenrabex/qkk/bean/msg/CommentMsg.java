/*
 * Read-only record of one comment plus the picture, title and travel it refers to. Fields are
 * private and no constructor assigns them, so values can only reach them from outside the normal
 * API, such as through reflection. targetID is the one field a caller can change afterwards.
 * picWidth and picHeight are strings, so parse them before doing any size arithmetic.
 */
package com.zenrabex.qkk.bean.msg;

/**
 * 评论字段
 */
public class CommentMsg {

    private String commentID;
    private String headUrl;
    private String UID;
    private String userName;
    private String commentContent;
    private long createTime;
    private int commentType; // 	1轨迹，2视频，3群聊消息
    private String targetID;
    private int SEQ;

    private String picWidth;
    private String picHeight;
    private String title;
    private String travelID;
    private String picUrl;

    public String getTravelID() {
        return travelID;
    }

    public String getTitle() {
        return title;
    }

    public String getPicUrl() {
        return picUrl;
    }

    public String getPicWidth() {
        return picWidth;
    }

    public String getPicHeight() {
        return picHeight;
    }

    public String getCommentID() {
        return commentID;
    }

    public String getHeadUrl() {
        return headUrl;
    }

    public String getUID() {
        return UID;
    }

    public String getUserName() {
        return userName;
    }

    public String getCommentContent() {
        return commentContent;
    }

    public long getCreateTime() {
        return createTime;
    }

    public int getCommentType() {
        return commentType;
    }

    public int getSEQ() {
        return SEQ;
    }

    public String getTargetID() {
        return targetID;
    }

    /**
     * Lets the comment be pointed at another target without rebuilding the object; no null check
     * is made.
     */
    public void setTargetID(String targetID){
        this.targetID = targetID;
    }
}
