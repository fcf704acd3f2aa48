// Stand-in for the com.wzx.videolib video widget's MyVideoView: a renderer shown as a black view. It
// decodes nothing: it keeps the path, the position (advancing with the clock while playing) and the
// playing state, and calls its listener on the main thread as a player would: onPrepared after
// setVideoPath (onError for an empty path), onRenderStart at the first start once prepared, and
// onSeekComplete after a seek. With no duration known it never completes.
package com.wzx.videolib.mediacore;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import tv.danmaku.ijk.media.player.IjkMediaPlayer;

public class MyVideoView extends FrameLayout {
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    /**
     * This player is never given the path or started; it only serves as the argument of the
     * listener calls.
     */
    private final IjkMediaPlayer mPlayer = new IjkMediaPlayer();
    private MyVideoPlayerListener mListener;
    private String mPath;
    private boolean mPrepared, mWantPlay, mRendered;
    private long mBasePos, mStartedAt;

    public MyVideoView(Context context) {
        this(context, null);
    }

    public MyVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        if (getBackground() == null) setBackgroundColor(Color.BLACK);
    }

    public void setMyVideoPlayerListener(MyVideoPlayerListener listener) {
        mListener = listener;
    }

    public void setVideoPath(String path) {
        mHandler.removeCallbacksAndMessages(null);
        mPath = path;
        mPrepared = mRendered = false;
        mBasePos = 0;
        mHandler.post(() -> {
            if (TextUtils.isEmpty(mPath)) {
                if (mListener != null) mListener.onError(mPlayer, 1, 0);
                return;
            }
            mPrepared = true;
            mStartedAt = SystemClock.uptimeMillis();
            if (mListener != null) mListener.onPrepared(mPlayer);
            if (mWantPlay) render();
        });
    }

    public void start() {
        if (!isPlaying()) mStartedAt = SystemClock.uptimeMillis();
        mWantPlay = true;
        if (mPrepared) render();
    }

    private void render() {
        if (mRendered) return;
        mRendered = true;
        mHandler.post(() -> {
            if (mListener != null) mListener.onRenderStart(mPlayer);
        });
    }

    public void pause() {
        mBasePos = getCurrentPosition();
        mWantPlay = false;
    }

    public boolean isPlaying() {
        return mPrepared && mWantPlay;
    }

    public int getCurrentPosition() {
        return (int) (mBasePos + (isPlaying() ? SystemClock.uptimeMillis() - mStartedAt : 0));
    }

    public void seekTo(int msec) {
        mBasePos = msec;
        mStartedAt = SystemClock.uptimeMillis();
        if (mPrepared) mHandler.post(() -> {
            if (mListener != null) mListener.onSeekComplete(mPlayer);
        });
    }

    public void stopPlayback() {
        mHandler.removeCallbacksAndMessages(null);
        mPrepared = mWantPlay = mRendered = false;
        mBasePos = 0;
    }
}
