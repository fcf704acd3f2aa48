// Stand-in for the com.wzx.videolib video widget's MyMediaControler: the controller over a MyVideoView,
// built in code: a loading text in the middle and a bottom bar with a play/pause button and a
// full-screen button. The play/pause button works once enabled (the app enables it on onPrepared);
// it calls the listener set with setOnPauseBtnClickListener, else toggles the player itself.
package com.wzx.videolib.mediacontrol;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.wzx.videolib.mediacore.MyVideoView;

public class MyMediaControler extends FrameLayout {
    private final TextView mLoading, mPauseBtn, mFullBtn;
    private final LinearLayout mBar;
    private final Runnable mHide;
    private MyVideoView mPlayer;
    private OnClickListener mPauseListener;

    public MyMediaControler(Context context) {
        this(context, null);
    }

    public MyMediaControler(Context context, AttributeSet attrs) {
        super(context, attrs);
        mLoading = text(context, "加载中…");
        addView(mLoading, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        mLoading.setVisibility(GONE);
        mBar = new LinearLayout(context);
        mHide = () -> mBar.setVisibility(GONE);
        mBar.setBackgroundColor(0x80000000);
        mPauseBtn = text(context, "播放");
        mPauseBtn.setEnabled(false);
        mPauseBtn.setOnClickListener(v -> {
            if (mPauseListener != null) mPauseListener.onClick(v);
            else if (mPlayer != null) {
                if (mPlayer.isPlaying()) mPlayer.pause(); else mPlayer.start();
                updatePausePlay();
            }
        });
        mBar.addView(mPauseBtn);
        mFullBtn = text(context, "全屏");
        mBar.addView(mFullBtn, new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        mFullBtn.setGravity(Gravity.END);
        addView(mBar, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
        mBar.setVisibility(GONE);
    }

    private static TextView text(Context context, String s) {
        TextView t = new TextView(context);
        t.setText(s);
        t.setTextColor(Color.WHITE);
        t.setPadding(24, 16, 24, 16);
        return t;
    }

    public void setMediaPlayer(MyVideoView player) {
        mPlayer = player;
        updatePausePlay();
    }

    public void setOnFullScreenListener(OnClickListener listener) {
        mFullBtn.setOnClickListener(listener);
    }

    public void setOnPauseBtnClickListener(OnClickListener listener) {
        mPauseListener = listener;
    }

    public void setFullScreenButtonVisible(int visibility) {
        mFullBtn.setVisibility(visibility);
    }

    public void showLoadingView() {
        mLoading.setVisibility(VISIBLE);
    }

    public void hideLoadingView() {
        mLoading.setVisibility(GONE);
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        mPauseBtn.setEnabled(enabled);
    }

    public boolean isPlaying() {
        return mPlayer != null && mPlayer.isPlaying();
    }

    public void updatePausePlay() {
        mPauseBtn.setText(isPlaying() ? "暂停" : "播放");
    }

    /** Shows the bar; it hides itself after timeout ms, or stays when timeout is 0. */
    public void show(int timeout) {
        removeCallbacks(mHide);
        updatePausePlay();
        mBar.setVisibility(VISIBLE);
        if (timeout > 0) postDelayed(mHide, timeout);
    }

    public void toogleShowingState(int timeout) {
        if (mBar.getVisibility() == VISIBLE) {
            removeCallbacks(mHide);
            mHide.run();
        } else {
            show(timeout);
        }
    }

    /** Back to the start state for a new video: no loading text, bar hidden, play/pause off. */
    public void reset() {
        removeCallbacks(mHide);
        mHide.run();
        hideLoadingView();
        setEnabled(false);
    }
}
