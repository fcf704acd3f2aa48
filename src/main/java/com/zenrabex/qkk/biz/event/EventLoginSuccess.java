/*
 * Marker class with no fields; receivers react to its type, not its content.
 */
package com.zenrabex.qkk.biz.event;

public class EventLoginSuccess {
    // 登录成功
}
