/*
 * One reply under a comment: the author, the user and ID it targets, its text, type, counters and
 * like and dislike flags. It is serializable and mapped by Gson, where the JSON key UID fills
 * userId. Only likeCount, isLike and isDislike have setters; the other fields have none.
 */
package com.zenrabex.qkk.bean.comment;

import com.google.gson.annotations.SerializedName;
import com.zenrabex.qkk.bean.resonse.ResponseBase;

import java.io.Serializable;

public class CommentReply extends ResponseBase implements Serializable {
    private String replyID;
    private String commentID;
    private String replyContent;
    @SerializedName("UID")
    private String userId;
    private String userName;
    private String targetUID;
    private String targetUserName;
    private String targetID;
    private int replyType;
    private String headUrl;
    /**
     * createTime is a boxed Long, so it stays null when no value is set, and getCreateTime then
     * returns null; unboxing that result to a long throws.
     */
    private Long createTime;
    private int likeCount;
    private int isLike;
    private int isDislike;
    private int SEQ;

    public int getReplyType() {
        return replyType;
    }

    public String getTargetID() {
        return targetID;
    }

    public String getTargetUserName() {
        return targetUserName;
    }

    public String getCommentID() {
        return commentID;
    }

    public String getReplyContent() {
        return replyContent;
    }

    public String getUserId() {
        return userId;
    }

    public String getUserName() {
        return userName;
    }

    public String getTargetUID() {
        return targetUID;
    }

    public String getReplyID() {
        return replyID;
    }

    public String getHeadUrl() {
        return headUrl;
    }

    public Long getCreateTime() {
        return createTime;
    }

    public int getLikeCount() {
        return likeCount;
    }

    public int getIsLike() {
        return isLike;
    }

    public void setLikeCount(int likeCount) {
        this.likeCount = likeCount;
    }

    public void setIsLike(int isLike) {
        this.isLike = isLike;
    }

    public int getIsDislike() {
        return isDislike;
    }

    public void setIsDislike(int isDislike) {
        this.isDislike = isDislike;
    }

    public int getSEQ() {
        return SEQ;
    }
}
