/*
 * A comment with its author, text, like and dislike flags, counters and the replies beneath it,
 * serializable through Java serialization and mapped by Gson, where the JSON key UID fills uid.
 * Getters expose the state. Setters let callers update the like, dislike, count and reply-list
 * fields after an action, and insertReply prepends a new reply while keeping replyCount in step.
 */
package com.zenrabex.qkk.bean.comment;

import com.google.gson.annotations.SerializedName;
import com.zenrabex.qkk.bean.resonse.ResponseBase;

import java.io.Serializable;
import java.util.List;

public class Comment extends ResponseBase implements Serializable {
    private String commentID;
    private String commentContent;
    private int likeCount;
    private int replyCount;
    @SerializedName("UID")
    private String uid;
    private String userName;
    private String headUrl;
    private int isLike;
    private int isDislike;
    private List<CommentReply> replyList;
    private long createTime;
    private int SEQ;

    public int getSEQ() {
        return SEQ;
    }

    public long getCreateTime() {
        return createTime;
    }

    public int getReplyCount() {
        return replyCount;
    }

    public int getLikeCount() {
        return likeCount;
    }

    public List<CommentReply> getReplyList() {
        return replyList;
    }

    public int getIsLike() {
        return isLike;
    }

    public String getUid() {
        return uid;
    }

    public String getUserName() {
        return userName;
    }

    public String getHeadUrl() {
        return headUrl;
    }

    public String getCommentContent() {
        return commentContent;
    }

    public String getCommentID() {
        return commentID;
    }

    public void setIsLike(int isLike) {
        this.isLike = isLike;
    }

    /**
     * Setters do not keep likeCount and isLike consistent with each other; callers must update
     * both.
     */
    public void setLikeCount(int likeCount) {
        this.likeCount = likeCount;
    }

    public void setReplyCount(int replyCount) {
        this.replyCount = replyCount;
    }

    public void setReplyList(List<CommentReply> replyList) {
        this.replyList = replyList;
    }

    /**
     * Puts the reply at index 0 so it is listed first, then adds one to replyCount. replyList must
     * be non-null and mutable, otherwise add throws and the count is left unchanged.
     */
    public void insertReply(CommentReply reply) {
        replyList.add(0, reply);
        replyCount++;
    }

    public int getIsDislike() {
        return isDislike;
    }

    public void setIsDislike(int isDislike) {
        this.isDislike = isDislike;
    }
}
