package com.zenrabex.qkk.bean.resonse;

/**
 * 服务器返回数据空
 */
public class EmptyResult extends ResponseBase {
}
