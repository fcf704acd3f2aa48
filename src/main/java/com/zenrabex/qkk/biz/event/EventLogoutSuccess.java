/*
 * Marker class with no fields; only the type carries meaning to receivers.
 */
package com.zenrabex.qkk.biz.event;

public class EventLogoutSuccess {
    // 退出登录成功
}
