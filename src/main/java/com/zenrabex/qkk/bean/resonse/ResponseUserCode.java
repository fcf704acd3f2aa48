/*
 * Response that adds one string field, authCode, to the shared status fields.
 */
package com.zenrabex.qkk.bean.resonse;

/**
 * 用户验证码
 */
public class ResponseUserCode extends ResponseBase {

    public String authCode; // 验证码
}
