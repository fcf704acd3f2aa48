/*
 * Message-page response that adds four read-only int counters to the inherited result and msg
 * status fields. No setters exist, so each counter stays 0 unless filled from outside.
 */
package com.zenrabex.qkk.bean.msg;

import com.zenrabex.qkk.bean.resonse.ResponseBase;

/**
 * 我的消息页面数据
 */
public class UserMsgStatus extends ResponseBase {

    private int menuIsRead; // 系统菜单消息
    private int likeIsRead; // 未读点赞数
    private int followIsRead; // 未读关注数
    private int commentIsRead; // 未读评论数

    public int getMenuIsRead() {
        return menuIsRead;
    }

    public int getLikeIsRead() {
        return likeIsRead;
    }

    public int getFollowIsRead() {
        return followIsRead;
    }

    public int getCommentIsRead() {
        return commentIsRead;
    }
}
