/*
 * Reply from the tracking endpoint: initUser treats a result of "1" as success and logs msg
 * otherwise.
 */
package com.zenrabex.qkk.maidian;

public class HkMaidianResponse {
    public String msg;
    public String result;
}
