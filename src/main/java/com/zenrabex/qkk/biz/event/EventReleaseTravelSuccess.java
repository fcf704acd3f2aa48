/*
 * Marker class with no fields; receivers match on its type alone.
 */
package com.zenrabex.qkk.biz.event;

public class EventReleaseTravelSuccess {
    // 发布轨迹成功
}
