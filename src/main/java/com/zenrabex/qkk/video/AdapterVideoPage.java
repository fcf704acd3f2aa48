/*
 * Backs a scrolling feed of video items through a header/footer RecyclerView adapter, where each
 * item shows a preview image until its video renders. Every Item0ViewHolder adds itself to
 * mHolders when created, and renderView binds it to a VideoBean by position. mPlayingHoler is the
 * state shared by all holders. startPlay stops any other holder before taking that slot, and
 * stopPlay clears it. When scrolling settles, setRecyViewScrollState starts the holder that
 * straddles a horizontal center line. During a scroll it stops the playing holder once that holder
 * moves near or past a screen edge. The full-screen button pauses the item and opens
 * ActivityFullScreenVideo at the current position.
 */
package com.zenrabex.qkk.video;

import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.zenrabex.qkk.App;
import com.zenrabex.qkk.R;
import com.zenrabex.qkk.base.ActivityBase;
import com.zenrabex.qkk.bean.VideoBean;
import com.zenrabex.qkk.glide.GlideCircleTransform;
import com.zenrabex.qkk.headerfooterrecyview.DefaultHeaderFooterRecyclerViewAdapter;
import com.zenrabex.qkk.util.DisplayUtil;
import com.zenrabex.qkk.util.LogHelper;
import com.wzx.videolib.mediacontrol.MyMdeiaContorlerList;
import com.wzx.videolib.mediacore.MyVideoPlayerListener;
import com.wzx.videolib.mediacore.MyVideoView;

import java.util.ArrayList;

import tv.danmaku.ijk.media.player.IMediaPlayer;

public class AdapterVideoPage extends DefaultHeaderFooterRecyclerViewAdapter<AdapterVideoPage.ViewHolder>
{
    private ActivityBase mContext;
    private ArrayList<VideoBean> mData=new ArrayList<VideoBean>();
    private FragmentVideoPage mVideoPage;
    /**
     * Holder started most recently. stopPlay clears it but pausePlay does not, so nowStartPlay can
     * resume a paused item.
     */
    private Item0ViewHolder mPlayingHoler;
    /**
     * Last scroll state passed to setRecyViewScrollState; autoPlayNext acts only while this is
     * idle.
     */
    private int mRecyViewScrollState=RecyclerView.SCROLL_STATE_IDLE;
    private int mCenterCenterLine;
    private int mItemW;
    /**
     * Every holder created by this adapter, added in the Item0ViewHolder constructor and never
     * removed on recycling; only clearHolder empties it. Scroll handling and autoPlayNext search
     * it by position.
     */
    private ArrayList<Item0ViewHolder> mHolders=new ArrayList<>();

    public AdapterVideoPage(ActivityBase context, ArrayList<VideoBean> data, FragmentVideoPage page)
    {
        mContext=context;
        mData=data;
        mVideoPage=page;
        mGlideCircleTransform=new GlideCircleTransform(mContext);
        // Center line is half of the screen height minus 60dp. For example, sScreenH 1920 with
        // dip2px returning 180 gives (1920-180)*0.5 = 870.
        mCenterCenterLine=(int)((App.sScreenH- DisplayUtil.dip2px(mContext,60))*0.5f);
        mItemW=App.sScreenW;
    }

    /**
     * Pauses without clearing mPlayingHoler, so a later nowStartPlay resumes the same item.
     */
    public void nowStopPlay()
    {
        if(mPlayingHoler!=null)
        {
            mPlayingHoler.pausePlay();
        }
    }

    public void nowStartPlay()
    {
        if(mPlayingHoler!=null)
        {
            mPlayingHoler.startPlay();
        }
    }

    /**
     * After this, holders already created are not in the list, so scroll handling and autoPlayNext
     * see only holders constructed afterwards.
     */
    public void clearHolder()
    {
        mHolders.clear();
    }

    GlideCircleTransform mGlideCircleTransform;
    /**
     * When scrolling becomes idle, scans holders in creation order and starts the first whose top
     * is above the center line and whose bottom is at or below it. With the line at 870, an item
     * spanning 500 to 1200 is picked. During a scroll, the playing holder is stopped once its top
     * reaches sScreenH-60 or its bottom falls below 60. With sScreenH 1920, a top of 1860 or more
     * triggers the stop.
     */
    public void setRecyViewScrollState(int state)
    {
        mRecyViewScrollState=state;
        if(mRecyViewScrollState==RecyclerView.SCROLL_STATE_IDLE)
        {
            int top=0;
            int bottom=0;
            for (int i=0;i<mHolders.size();i++)
            {
                Item0ViewHolder holder=mHolders.get(i);
                top=holder.itemView.getTop();
                bottom=holder.itemView.getBottom();
                LogHelper.d("VideoDebug","onScroll top = "+top+", bottom = "+bottom+", mCenterCenterLine = "+mCenterCenterLine);
                if(top<mCenterCenterLine&&bottom>=mCenterCenterLine)
                {
                    LogHelper.d("VideoDebug","onScroll top holder = "+holder.mPos);
                    holder.startPlay();
                    // The break means at most one holder is started per idle event.
                    break;
                }
            }
        }else
        {
            if(mPlayingHoler!=null)
            {
                int top=mPlayingHoler.itemView.getTop();
                int bottom=mPlayingHoler.itemView.getBottom();
                LogHelper.d("VideoDebug","onScroll top = "+top+", bottom = "+bottom);
                if(top>=App.sScreenH-60||bottom<60)
                {
                    // stopPlay rather than pausePlay brings the preview image back and clears
                    // mPlayingHoler, so the next idle pass can choose a different item.
                    mPlayingHoler.stopPlay();
                }
            }
        }
    }

    @Override
    protected int getContentItemCount()
    {
        return mData.size();
    }


    @Override
    protected ViewHolder onCreateContentItemViewHolder(ViewGroup parent, int contentItemIndex)
    {
        final View content = LayoutInflater.from(mContext).inflate(R.layout.fragment_videopage_item,parent,false);
        // The constructor registers the new holder in mHolders, which is how scroll handling later
        // finds it.
        Item0ViewHolder holder=new Item0ViewHolder(content);
        LogHelper.d("VideoDebug","开始播放下一个 onCreateContentItemViewHolder mHolders.size = "+mHolders.size());
        return holder;
    }

    @Override
    protected void onBindContentItemViewHolder(ViewHolder holder,int contentItemIndex)
    {
        holder.renderView(contentItemIndex);
    }

    @Override
    protected void onBindHeaderItemViewHolder(ViewHolder holder,int headerItemIndex)
    {
        holder.renderView(headerItemIndex);
    }

    @Override
    public ViewHolder createMyFooterViewHolder(View footer)
    {
        return new ViewHolder(footer);
    }


    @Override
    protected void onBindFooterItemViewHolder(ViewHolder viewHolder,int footerItemIndex)
    {
        ViewGroup.LayoutParams lp = viewHolder.itemView.getLayoutParams();
        // With a staggered grid, the footer spans every column instead of taking a single cell.
        if(lp!=null && lp instanceof StaggeredGridLayoutManager.LayoutParams)
        {
            ((StaggeredGridLayoutManager.LayoutParams)viewHolder.itemView.getLayoutParams()).setFullSpan(true);
        }
        super.onBindFooterItemViewHolder(viewHolder, footerItemIndex);
    }

    @Override
    protected int getHeaderItemCount()
    {
        return 0;
    }

    @Override
    protected ViewHolder onCreateHeaderItemViewHolder(ViewGroup parent, int headerItemIndex)
    {
        return null;
    }

    public void onScroll()
    {
    }

    public void onScroll(int dx, int dy)
    {
    }

    /**
     * Base holder whose renderView does nothing; the footer uses it as is.
     */
    class ViewHolder extends RecyclerView.ViewHolder
    {
        public ViewHolder(View itemView)
        {
            super(itemView);
        }
        public void renderView(int pos)
        {
        }
    }

    class Item0ViewHolder extends ViewHolder
    {
        public VideoBean mBean;
        public int mPos=-1;
        /**
         * Set once the video path has been handed to the video view since the last bind, so
         * startPlay sets the path only once per bound item.
         */
        public boolean mHasSetViedoUrl = false;
        /**
         * Set by onRenderStart when the first frame appears. It decides whether startPlay shows
         * the loading view and whether taps toggle the controls.
         */
        public boolean mHasRender = false;
        public View mVideLayout;
        public ImageView mImageView;
        public MyVideoView mVideoView;
        public ImageView mIvProtrait;
        public TextView mTvName;
        public TextView mTvDesc;
        MyMdeiaContorlerList mMediaController;
        public Item0ViewHolder(View view)
        {
            super(view);
            mHolders.add(this);
            mPos=-1;
            mVideLayout=view.findViewById(R.id.videolayout);
            mImageView=view.findViewById(R.id.image);
            mIvProtrait=view.findViewById(R.id.iv_portrait);
            mVideoView=view.findViewById(R.id.videoview);
            mTvName=view.findViewById(R.id.tv_name);
            mTvDesc=view.findViewById(R.id.tv_desc);

            mMediaController = view.findViewById(R.id.mediacontorller);

            // Pauses the inline player first, then passes its current position so the full-screen
            // screen continues from the same point.
            mMediaController.setOnFullScreenListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    pausePlay();
                    Intent intent=new Intent(mContext, ActivityFullScreenVideo.class);
                    intent.putExtra(ActivityFullScreenVideo.KEY_INTENT_URL, "https://cdn.example/"+mBean.videoUrl);
                    intent.putExtra(ActivityFullScreenVideo.KEY_INTENT_POS,mVideoView.getCurrentPosition());
                    intent.putExtra(ActivityFullScreenVideo.KEY_INTENT_PREIMAGE, "https://cdn.example/"+mBean.picUrl);
                    try
                    {
                        mContext.startActivity(intent);
                    }catch (Exception e)
                    {
                        e.printStackTrace();
                    }
                }
            });
            mMediaController.setOnPauseBtnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    // The pause button toggles by the controller's own isPlaying report.
                    if(mMediaController.isPlaying())
                    {
                        pausePlay();
                    }else
                    {
                        startPlay();
                    }
                }
            });
            mMediaController.setMediaPlayer(mVideoView);
            mMediaController.hideLoadingView();
            mVideoView.setMyVideoPlayerListener(new MyVideoPlayerListener()
            {
                @Override
                public void onCompletion(IMediaPlayer iMediaPlayer)
                {
                    LogHelper.d("VideoDebug","playvideo onCompletion");
                    // Completion uses stopPlay, so the preview returns and mPlayingHoler is
                    // cleared.
                    stopPlay();
                }

                @Override
                public boolean onError(IMediaPlayer iMediaPlayer,int what,int extra)
                {
                    LogHelper.d("VideoDebug","playvideo onError waht, extra = "+what+", "+extra);
                    return false;
                }

                @Override
                public boolean onInfo(IMediaPlayer iMediaPlayer,int what,int extra)
                {
                    return false;
                }

                @Override
                public void onPrepared(IMediaPlayer iMediaPlayer)
                {
                    mMediaController.setEnabled(true);
                }

                @Override
                public void onSeekComplete(IMediaPlayer iMediaPlayer)
                {
                }

                @Override
                public void onBufferingUpdate(IMediaPlayer iMediaPlayer,int percent)
                {
                }

                @Override
                public void onVideoSizeChanged(IMediaPlayer iMediaPlayer,int width,int height,int sarNum,int sarDen)
                {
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

                @Override
                public void onRenderStart(IMediaPlayer iMediaPlayer)
                {
                    // Hides the preview once real frames are on screen.
                    mHasRender=true;
                    mImageView.setVisibility(View.GONE);
                    mMediaController.hideLoadingView();
                    mMediaController.show(2000);
                }
            });

            mVideLayout.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    // Taps are ignored until a path has been set and the first frame has rendered.
                    if(mHasSetViedoUrl)
                    {
                        if(mHasRender)
                        {
                            mMediaController.toogleShowingState(3000);
                        }
                    }
                }
            });
        }

        @Override
        public void renderView(int pos)
        {
            // A recycled holder that is still playing is stopped before it takes a new bean.
            // Otherwise mPlayingHoler would point at a holder showing a different item.
            if(mPlayingHoler ==this)
            {
                stopPlay();
            }
            mHasSetViedoUrl = false;
            mHasRender = false;
            mPos=pos;
            mBean=mData.get(pos);
            // Height is computed once per bean and cached in mItemH. With mItemW 1080 and a
            // 1280x720 picture, the height is 1080*720/1280 = 607. If either picture dimension is
            // 0, the item is square at 1080.
            if(mBean.mItemH==0)
            {
                if(mBean.picHeight==0||mBean.picWidth==0)
                {
                    mBean.mItemH=mItemW;
                }else
                {
                    mBean.mItemH=(int)(mItemW*((float)mBean.picHeight/(float)mBean.picWidth));
                }
            }

            ViewGroup.LayoutParams lp =mVideLayout.getLayoutParams();
            // The layout params can be null before the view has a parent, so new params are
            // created to carry the height.
            if(lp==null)
            {
                lp=new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,mBean.mItemH);
            }
            lp.height=mBean.mItemH;
            mVideLayout.setLayoutParams(lp);
            mImageView.setVisibility(View.VISIBLE);

            Glide.with(mContext).load("https://cdn.example/"+mBean.picUrl).apply(new RequestOptions().dontAnimate()).into(mImageView);

            // A head URL that already starts with "http" is loaded as is; any other value gets the
            // same prefix used for the picture.
            if(mBean.headUrl.startsWith("http"))
            {
                Glide.with(mContext).load(mBean.headUrl).apply(new RequestOptions().dontAnimate().transform(mGlideCircleTransform)).into(mIvProtrait);
            }else
            {
                Glide.with(mContext).load("https://cdn.example/"+mBean.headUrl).apply(new RequestOptions().dontAnimate().transform(mGlideCircleTransform)).into(mIvProtrait);
            }
            if(TextUtils.isEmpty(mBean.videoDescribe))
            {
                mTvDesc.setVisibility(View.GONE);
            }else
            {
                mTvDesc.setText(mBean.videoDescribe);
                mTvDesc.setVisibility(View.VISIBLE);
            }
            mTvName.setText(mBean.userName);
            // Resets the controller for the new item and hides the full-screen button, which only
            // startPlay makes visible again.
            mMediaController.reset();
            mMediaController.updatePausePlay();
            mMediaController.setFullScreenButtonVisible(View.GONE);
        }

        /**
         * Unlike pausePlay, this also hides the full-screen button, shows the preview image again
         * and releases mPlayingHoler.
         */
        public void stopPlay()
        {
            mVideoView.pause();
            mMediaController.updatePausePlay();
            mMediaController.setFullScreenButtonVisible(View.GONE);
            mMediaController.show(0);
            mImageView.setVisibility(View.VISIBLE);
            mPlayingHoler =null;
        }
        public void pausePlay()
        {
            mVideoView.pause();
            mMediaController.updatePausePlay();
            mMediaController.show(0);
        }
        /**
         * If this holder is already the current one and playing, nothing happens; if another
         * holder is current, that one is stopped first. Once frames have rendered, a still-visible
         * preview is hidden 400 ms after start instead of at once. Before the first render, the
         * loading view is shown until onRenderStart hides it.
         */
        public void startPlay()
        {
            if(mPlayingHoler !=null)
            {
                if(mPlayingHoler ==this)
                {
                    if(mPlayingHoler.mVideoView.isPlaying())
                    {
                        return;
                    }
                }else
                {
                    mPlayingHoler.stopPlay();
                    mPlayingHoler =null;
                }
            }
            if(!mHasSetViedoUrl)
            {
                mHasSetViedoUrl = true;
                mVideoView.setVideoPath("https://cdn.example/"+mBean.videoUrl);
            }
            if(mHasRender)
            {
                if(mImageView.getVisibility()==View.VISIBLE)
                {
                    App.sMainHanlder.postDelayed(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            mImageView.setVisibility(View.GONE);
                        }
                    },400);
                }
            }else
            {
                mMediaController.showLoadingView();
            }
            mVideoView.start();
            mMediaController.updatePausePlay();
            mMediaController.setFullScreenButtonVisible(View.VISIBLE);
            mMediaController.show(3000);
            mPlayingHoler =this;
        }

        /**
         * Does nothing while scrolling or for the last item. Otherwise it finds the holder bound
         * to mPos+1 among mHolders and measures how far its bottom sits below the center line,
         * less 150. After 150 ms it passes that distance to the page's scrollToPos. A next bottom
         * of 2400 with the line at 870 gives 2400-870-150 = 1380.
         */
        public void autoPlayNext()
        {
            if(mRecyViewScrollState==RecyclerView.SCROLL_STATE_IDLE)
            {
                final int nextPos=mPos+1;
                Item0ViewHolder nextHolder=null;
                if(nextPos<mData.size())
                {
                    for(int i=0;i<mHolders.size();i++)
                    {
                        Item0ViewHolder holder=mHolders.get(i);
                        if(holder.mPos==nextPos)
                        {
                            nextHolder=holder;
                            break;
                        }
                    }
                    // If the next item has no created holder in mHolders, no scroll is requested.
                    if(nextHolder!=null)
                    {
                        final int delta=nextHolder.itemView.getBottom()-mCenterCenterLine-150;
                        App.sMainHanlder.postDelayed(new Runnable()
                        {
                            @Override
                            public void run()
                            {
                                mVideoPage.scrollToPos(delta);
                            }
                        },150);
                    }
                }
            }
        }
    }
}
