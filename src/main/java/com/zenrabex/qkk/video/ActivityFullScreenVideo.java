/*
 * Plays a single video full screen from a path given in the launching Intent, together with a
 * start position and a preview image path. onCreate reads the extras and closes the screen when
 * the path is empty; otherwise it loads the ijk native libraries and calls initview. initview
 * binds a MyMediaControler to a MyVideoView, starts playback and seeks to the passed position.
 * mCurrentPos is kept across the lifecycle: onStop records it, and onRestart reopens the same path
 * and returns there. Player callbacks and taps on the video drive the controller's loading view
 * and visibility.
 */
package com.zenrabex.qkk.video;

import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

import com.zenrabex.qkk.R;
import com.zenrabex.qkk.base.ActivityBase;
import com.zenrabex.qkk.util.StatusBarUtil;
import com.zenrabex.qkk.util.ToastManager;
import com.wzx.videolib.mediacontrol.MyMediaControler;
import com.wzx.videolib.mediacore.MyVideoPlayerListener;
import com.wzx.videolib.mediacore.MyVideoView;

import tv.danmaku.ijk.media.player.IMediaPlayer;
import tv.danmaku.ijk.media.player.IjkMediaPlayer;

public class ActivityFullScreenVideo extends ActivityBase
{
    /**
     * Intent extra keys read in onCreate. Only the url is required; a missing pos falls back to 0
     * and the preview path is stored but not read again in this class.
     */
    public static final String KEY_INTENT_POS="pos";
    public static final String KEY_INTENT_URL="url";
    public static final String KEY_INTENT_PREIMAGE="preview";

    private MyMediaControler mMediaController;
    private String mVideoPath;
    private String mPreImagePath;
    /**
     * Resume point, first taken from the pos extra and later overwritten by onStop with the
     * player's current position.
     */
    private int mCurrentPos;
    private MyVideoView mMyVideoView;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fullscreenvideo);
        StatusBarUtil.setStatusBarTransparnet(this);
        hideNavigation();
        mVideoPath=getIntent().getStringExtra(KEY_INTENT_URL);
        // A missing pos gives 0, which initview treats as "start from the beginning" and skips the
        // seek.
        mCurrentPos=getIntent().getIntExtra(KEY_INTENT_POS,0);
        mPreImagePath=getIntent().getStringExtra(KEY_INTENT_PREIMAGE);
        // Returning here leaves mMyVideoView null, so onStop and onRestart do nothing while the
        // activity finishes.
        if(TextUtils.isEmpty(mVideoPath))
        {
            ToastManager.showShort(this,"视频地址为空");
            finish();
            return;
        }

        try
        {
            // The Once variant lets a second opening of this screen reuse libraries that are
            // already loaded instead of loading them again.
            IjkMediaPlayer.loadLibrariesOnce(null);
            IjkMediaPlayer.native_profileBegin("libijkplayer.so");
        }catch (Exception e)
        {
            finish();
        }
        initview();
    }

    /**
     * ORs the flags into the current visibility so flags set earlier, such as by the transparent
     * status bar call, are kept. IMMERSIVE keeps the navigation bar hidden after the user touches
     * the screen; it returns only on an edge swipe.
     */
    public void hideNavigation()
    {
        View decorView = getWindow().getDecorView();
        int uiOptions = decorView.getSystemUiVisibility() | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_IMMERSIVE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN;
        decorView.setSystemUiVisibility(uiOptions);
    }

    @Override
    protected void onStop()
    {
        super.onStop();
        Log.i("VideoDebug","Video onStop");
        if(mMyVideoView!=null)
        {
            // Playback stops whenever the activity is no longer visible, so audio does not keep
            // running behind other screens; onRestart starts it again where it stopped.
            mCurrentPos=mMyVideoView.getCurrentPosition();
            mMyVideoView.stopPlayback();
        }
    }

    @Override
    protected void onRestart()
    {
        super.onRestart();
        if(mMyVideoView!=null)
        {
            // stopPlayback in onStop released the stream, so the path must be set again before
            // start. The seek comes after start so it applies to the newly opened stream.
            mMyVideoView.setVideoPath(mVideoPath);
            mMyVideoView.start();
            mMyVideoView.seekTo(mCurrentPos);
        }
    }

    @Override
    protected void onDestroy()
    {
        // This pairs with native_profileBegin in onCreate. It is skipped after the early finish()
        // for an empty URL, where the native libraries may never have been loaded.
        if(!TextUtils.isEmpty(mVideoPath))
        {
            IjkMediaPlayer.native_profileEnd();
        }
        super.onDestroy();
    }

    private void initview()
    {
        mMyVideoView=findViewById(R.id.videoview);
        mMediaController= findViewById(R.id.mediacontorller);
        mMediaController.showLoadingView();
        // Toggles the requested orientation from the current one: portrait requests landscape, and
        // any other orientation requests portrait.
        mMediaController.setOnFullScreenListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                if (getResources().getConfiguration().orientation ==
                        Configuration.ORIENTATION_PORTRAIT)
                {
                    //横屏
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                } else
                {
                    //竖屏
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                }
            }
        });
        mMediaController.setMediaPlayer(mMyVideoView);
        mMyVideoView.setMyVideoPlayerListener(new MyVideoPlayerListener()
        {
            @Override
            public void onCompletion(IMediaPlayer iMediaPlayer)
            {
                //播放完成后显示控制栏
                mMediaController.show(0);
                Log.i("VideoDebug","mMyVideoView onCompletion");
            }

            @Override
            public void onRenderStart(IMediaPlayer iMediaPlayer)
            {
                mMediaController.hideLoadingView();
                // The loading view shown in initview stays up until the first frame is drawn. The
                // controls then show with the same 3000 value that tap toggling uses.
                mMediaController.show(3000);
            }

            @Override
            public boolean onError(IMediaPlayer iMediaPlayer, int what, int extra)
            {
                Log.i("VideoDebug","mMyVideoView onError what = "+what+", extra = "+extra);
                // Returning false reports the error as not consumed by this listener.
                return false;
            }

            @Override
            public boolean onInfo(IMediaPlayer iMediaPlayer, int what, int extra)
            {
                return false;
            }

            @Override
            public void onPrepared(IMediaPlayer iMediaPlayer)
            {
                Log.i("VideoDebug","mMyVideoView ***onPrepared***");
                // The controller is enabled only once the player is prepared.
                mMediaController.setEnabled(true);
            }

            @Override
            public void onSeekComplete(IMediaPlayer iMediaPlayer)
            {
                Log.i("VideoDebug","mMyVideoView onSeekComplete");
            }

            @Override
            public void onBufferingUpdate(IMediaPlayer iMediaPlayer, int percent)
            {
                Log.i("VideoDebug","mMyVideoView onBufferingUpdate percent = "+percent);
            }

            @Override
            public void onVideoSizeChanged(IMediaPlayer iMediaPlayer, int width, int height, int sarNum, int sarDen)
            {
                Log.i("VideoDebug","mMyVideoView onVideoSizeChanged width = "+width+", height = "+height+", sarNum = "+sarNum+", sarDen = "+sarDen);
                Log.i("VideoDebug","mMyVideoView onVideoSizeChanged w = "+iMediaPlayer.getVideoWidth()+", h = "+iMediaPlayer.getVideoHeight());
            }

            @Override
            public void onBufferStart()
            {
                mMediaController.showLoadingView();
            }

            @Override
            public void onBufferEnd()
            {
                mMediaController.hideLoadingView();
            }
        });
        mMyVideoView.setOnTouchListener(new View.OnTouchListener()
        {
            @Override
            public boolean onTouch(View v,MotionEvent event)
            {
                // Only ACTION_DOWN toggles, so each tap toggles the controls once. Returning false
                // leaves the rest of the gesture to the view's normal handling.
                if(event.getAction()==MotionEvent.ACTION_DOWN)
                {
                    mMediaController.toogleShowingState(3000);
                }
                return false;
            }
        });
        Log.i("VideoDebug","mMyVideoView setVideoPath mVideoPath = "+mVideoPath);
        mMyVideoView.setVideoPath(mVideoPath);
        mMyVideoView.start();
        // A nonzero resume point is applied right after start; a position of 0 needs no seek.
        if(mCurrentPos!=0)
        {
            mMyVideoView.seekTo(mCurrentPos);
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig)
    {
        super.onConfigurationChanged(newConfig);
    }
}
