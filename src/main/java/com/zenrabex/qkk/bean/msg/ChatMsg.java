/*
 * Plain data holder for one chat message, with public mutable fields and no accessors or
 * validation.
 */
package com.zenrabex.qkk.bean.msg;

/**
 * 用户消息字段
 */
public class ChatMsg {

    public String messageID;
    public String headUrl;
    public String UID;
    public String userName;
    public int messageType;
    public String messageContent;
    public long createTime;
    public int SEQ;
    public boolean isShowTime;
    public int sessionType;

}
