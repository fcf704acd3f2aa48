// Stand-in for ijkplayer's IjkMediaPlayer: a renderer with no native code here. Loading and profiling
// the native libraries do nothing; as a player it decodes nothing, so its video size stays 0x0.
package tv.danmaku.ijk.media.player;

public class IjkMediaPlayer implements IMediaPlayer {
    /**
     * ijkplayer loads its native libraries here, once per process.
     */
    public static void loadLibrariesOnce(Object libLoader) {
    }

    public static void native_profileBegin(String libName) {
    }

    public static void native_profileEnd() {
    }

    @Override
    public int getVideoWidth() { return 0; }

    @Override
    public int getVideoHeight() { return 0; }
}
