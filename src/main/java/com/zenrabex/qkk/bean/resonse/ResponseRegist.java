/*
 * Response holding a user's ID, avatar, name and token in public fields.
 */
package com.zenrabex.qkk.bean.resonse;

/**
 * 登录/注册
 */
public class ResponseRegist extends ResponseBase {

    public String UID;
    public String headUrl;
    public String userName;
    public String token;
}
