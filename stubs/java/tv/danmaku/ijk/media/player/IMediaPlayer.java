// Stand-in for ijkplayer's IMediaPlayer: the player handed to the video listener.
package tv.danmaku.ijk.media.player;

public interface IMediaPlayer {
    int getVideoWidth();

    int getVideoHeight();
}
