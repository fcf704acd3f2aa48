/*
 * result is a String, so compare status codes with equals, not ==.
 */
package com.zenrabex.qkk.bean.resonse;

public class ResponseBase {

    public String result; // 返回状态码
    public String msg; // 返回状态文字描述
}
