/*
 * Marker type with no fields; its class alone identifies the signal.
 */
package com.zenrabex.qkk.biz.event;

public class EventEditNickNameSuccess {
    // 编辑昵称成功
}
