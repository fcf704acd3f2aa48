/*
 * Plain data for one conversation row, with update time and read flag reached through accessors
 * and the other fields public; setIsRead lets the list mark a row as read on the spot.
 */
package com.zenrabex.qkk.bean;

/**
 * 会话列表的一项：对方的资料、最后一条消息、更新时间（秒）和已读状态
 */
public class Conversation {
    public String UID;
    public String headUrl;
    public String userName;
    public String messageContent;
    public int SEQ;
    private long updateTime;
    private int isRead; // 0:未读  1:已读

    public long getUpdateTime() {
        return updateTime;
    }

    public int getIsRead() {
        return isRead;
    }

    public void setIsRead(int isRead) {
        this.isRead = isRead;
    }
}
