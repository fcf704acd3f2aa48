/*
 * Holds a single data string as an upload payload.
 */
package com.zenrabex.qkk.maidian;

public class HkMaidianUpBean {
    public String data;//数据
}
