// Stand-in for the com.wzx.videolib video widget's MyVideoPlayerListener: the player's events.
package com.wzx.videolib.mediacore;

import tv.danmaku.ijk.media.player.IMediaPlayer;

public interface MyVideoPlayerListener {
    void onCompletion(IMediaPlayer mp);

    boolean onError(IMediaPlayer mp, int what, int extra);

    boolean onInfo(IMediaPlayer mp, int what, int extra);

    void onPrepared(IMediaPlayer mp);

    void onSeekComplete(IMediaPlayer mp);

    void onBufferingUpdate(IMediaPlayer mp, int percent);

    void onVideoSizeChanged(IMediaPlayer mp, int width, int height, int sarNum, int sarDen);

    void onBufferStart();

    void onBufferEnd();

    void onRenderStart(IMediaPlayer mp);
}
