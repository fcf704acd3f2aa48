/*
 * Forwards total duration and tick interval, both in milliseconds, to CountDownTimer; callers then
 * call start.
 */
package com.zenrabex.qkk.util;

import android.os.CountDownTimer;

/**
 * 倒计时(如短信验证码的重发等待), 子类实现onTick和onFinish
 */
public abstract class TimerCountUtil extends CountDownTimer {

    public TimerCountUtil(long millisInFuture, long countDownInterval) {
        super(millisInFuture, countDownInterval);
    }
}
