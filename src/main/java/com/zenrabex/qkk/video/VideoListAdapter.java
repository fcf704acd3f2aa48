/*
 * Binds a list of VideoBean items into rows, each holding a video player with a preview image,
 * author info, and follow, like and comment controls, and keeps at most one row playing at a time.
 * Every Item0ViewHolder registers itself in mHolders, and mPlayingHoler points to the row that is
 * playing; startPlay, stopPlay and renderView keep it up to date. The owning fragment reports
 * scroll state through setRecyViewScrollState. On idle it starts the row that crosses the vertical
 * center line, and while scrolling it stops a playing row that has nearly left the screen. Follow
 * and like requests update the clicked bean and refresh views only if the holder still shows that
 * bean, and partial rebinds with EventAttention or EventZanChange payloads refresh just those
 * controls.
 */
package com.zenrabex.qkk.video;

import android.content.Intent;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.zenrabex.qkk.App;
import com.zenrabex.qkk.R;
import com.zenrabex.qkk.api.CommentApi;
import com.zenrabex.qkk.api.TravelApi;
import com.zenrabex.qkk.base.ActivityBase;
import com.zenrabex.qkk.bean.VideoBean;
import com.zenrabex.qkk.bean.resonse.EmptyResult;
import com.zenrabex.qkk.bean.resonse.ResponseBase;
import com.zenrabex.qkk.biz.UserUtils;
import com.zenrabex.qkk.biz.event.EventAttention;
import com.zenrabex.qkk.biz.event.EventZanChange;
import com.zenrabex.qkk.detailpage.ActivityDetailPage;
import com.zenrabex.qkk.glide.GlideCircleTransform;
import com.zenrabex.qkk.headerfooterrecyview.DefaultHeaderFooterRecyclerViewAdapter;
import com.zenrabex.qkk.http.http2.HttpManager;
import com.zenrabex.qkk.http.http2.RequestCallback;
import com.zenrabex.qkk.ui.activity.comment.CommentListActivity;
import com.zenrabex.qkk.ui.activity.person.PersonHomePageActivity;
import com.zenrabex.qkk.util.DisplayUtil;
import com.zenrabex.qkk.util.GlideUtil;
import com.zenrabex.qkk.util.LogHelper;
import com.wzx.videolib.mediacontrol.MyMdeiaContorlerList;
import com.wzx.videolib.mediacore.MyVideoPlayerListener;
import com.wzx.videolib.mediacore.MyVideoView;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

import tv.danmaku.ijk.media.player.IMediaPlayer;

/**
 * Adapter with content rows from mData, no header rows, and footers supplied through the base
 * class.
 */
public class VideoListAdapter extends DefaultHeaderFooterRecyclerViewAdapter<VideoListAdapter.ViewHolder> {
    private VideoTravelListFragment videoListFragment;
    /**
     * Replaced in the constructor by the caller's list, so the caller's later changes to that list
     * show up on the next bind.
     */
    private ArrayList<VideoBean> mData = new ArrayList<>();
    private ActivityBase mContext;
    /**
     * Each Item0ViewHolder appends itself here when it is constructed, and only clearHolder
     * removes entries. Rows are looked up here by position or on-screen geometry.
     */
    public ArrayList<Item0ViewHolder> mHolders;
    /**
     * Vertical line used to pick the row to auto-play. With a screen height of 1920 and 60dp equal
     * to 180px, it is (1920 - 180) * 0.5 = 870.
     */
    private int mCenterCenterLine;
    /**
     * Rows are as wide as the screen, and this width is used to scale each row's height from the
     * picture's aspect ratio.
     */
    private int mItemW;
    GlideCircleTransform mGlideCircleTransform;
    /**
     * Row most recently started by startPlay, or null. stopPlay sets it back to null, but
     * pausePlay keeps it.
     */
    private Item0ViewHolder mPlayingHoler;
    /**
     * Last state passed to setRecyViewScrollState; autoPlayNext does nothing unless it is idle.
     */
    private int mRecyViewScrollState = RecyclerView.SCROLL_STATE_IDLE;


    // 用于只运行一次第一个页面的自动播放
    private volatile boolean isFirstShow = false;


    public VideoListAdapter(ActivityBase context, ArrayList<VideoBean> data, VideoTravelListFragment videoTravelListFragment) {
        mHolders = new ArrayList<>();
        mContext = context;
        mData = data;
        videoListFragment = videoTravelListFragment;

        mGlideCircleTransform = new GlideCircleTransform(mContext);
        // Computed once, so it does not follow later changes to App.sScreenH.
        mCenterCenterLine = (int) ((App.sScreenH - DisplayUtil.dip2px(mContext, 60)) * 0.5f);

        mItemW = App.sScreenW;
    }

    /**
     * Pauses without clearing mPlayingHoler, so nowStartPlay can resume the same row afterwards.
     */
    public void nowStopPlay() {
        if (mPlayingHoler != null) {
            mPlayingHoler.pausePlay();
        }
    }

    public void nowStartPlay() {
        if (mPlayingHoler != null) {
            mPlayingHoler.startPlay();
        }
    }

    public void onScroll() {
    }

    /**
     * After this call, existing holders are no longer found by setRecyViewScrollState or
     * autoPlayNext; only holders created later are tracked.
     */
    public void clearHolder() {
        mHolders.clear();
    }

    /**
     * Stores the state first, so autoPlayNext sees it, and then chooses between starting a
     * centered row and stopping an off-screen one.
     */
    public void setRecyViewScrollState(int state) {
        mRecyViewScrollState = state;
        if (state == RecyclerView.SCROLL_STATE_IDLE) {
            // 停止以后，如果中间线在一个item中，就自动播放
            for (int i = 0; i < mHolders.size(); i++) {
                Item0ViewHolder holder  = mHolders.get(i);
                int top = holder.itemView.getTop();
                int bottom = holder.itemView.getBottom();

                LogHelper.d("videolist", "onScroll top = " + top +", bottom = " + bottom  + ", mCenterCenterLine = " + mCenterCenterLine);

                // A row qualifies when its top is strictly above the line and its bottom is at or
                // below it. With the line at 870, a row from 500 to 1100 starts; because of the
                // break, the first match in mHolders order wins.
                if (top < mCenterCenterLine && bottom >= mCenterCenterLine) {
                    LogHelper.d("videolist", "onScroll top holder = " + holder.mPos);
                    holder.startPlay();
                    break;
                }
            }
        } else {
            // 开始滑动后，如果当前播放的几乎移出屏幕，就停掉
            if (mPlayingHoler != null) {
                int top = mPlayingHoler.itemView.getTop();
                int bottom = mPlayingHoler.itemView.getBottom();


                LogHelper.d("videolist", "onScroll top = " + top +", bottom = " + bottom);
                // Unlike the dp-converted 60 of mCenterCenterLine, the 60 here is raw pixels.
                // Playback stops once the item's top is within 60px of the screen bottom or its
                // bottom is less than 60px below the screen top.
                if (top >= App.sScreenH - 60 || bottom < 60) {
                    // stopPlay also clears mPlayingHoler, so later scroll events skip this check
                    // until another row starts.
                    mPlayingHoler.stopPlay();
                }
            }
        }
    }

    @Override
    protected int getContentItemCount() {
        return mData.size();
    }

    @Override
    protected ViewHolder onCreateContentItemViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.item_videopage, parent, false);
        Item0ViewHolder holder = new Item0ViewHolder(view);
        // The holder's constructor has already added it to mHolders, so the logged size includes
        // the new holder.
        LogHelper.d("videolist", "开始播放下一个 onCreateContentItemViewHolder mHolders.size = " + mHolders.size());
        return holder;
    }

    @Override
    protected void onBindContentItemViewHolder(ViewHolder holder, int position) {
        holder.renderView(position);
    }

    @Override
    public void onBindViewHolder(VideoListAdapter.ViewHolder holder, int position, List<Object> payloads) {
        // An empty payload list means a full rebind through renderView. Otherwise only the first
        // payload is examined, and other payload types or plain ViewHolders are left unchanged.
        if (payloads.isEmpty()) {
            onBindViewHolder(holder, position);
        } else {
            if (holder instanceof Item0ViewHolder) {
                if (payloads.get(0) instanceof EventAttention) {
                    ((Item0ViewHolder) holder).imgAttention.setVisibility(mData.get(position).followStatus == 1 ? View.GONE : View.VISIBLE);
                } else if (payloads.get(0) instanceof EventZanChange) {
                    Item0ViewHolder holderView = (Item0ViewHolder) holder;
                    // Reads isLike and likeCount from mData, so the bean must already hold the new
                    // values when the payload notification arrives.
                    holderView.imgLike.setImageResource(mData.get(position).isLike == 0 ? R.mipmap.icon_video_like_normal : R.mipmap.icon_video_like_selected);
                    holderView.txtLikeCount.setText(String.valueOf(mData.get(position).likeCount));
                }
            }
        }
    }

    @Override
    protected ViewHolder onCreateHeaderItemViewHolder(ViewGroup parent, int viewType) {
        return null;
    }

    @Override
    public ViewHolder createMyFooterViewHolder(View view) {
        return new ViewHolder(view);
    }

    @Override
    protected void onBindFooterItemViewHolder(ViewHolder holder, int position)
    {
        // In a StaggeredGridLayoutManager the footer is made full-span so it stretches across all
        // columns; for other layout managers the params are left as they are.
        ViewGroup.LayoutParams layoutParams = holder.itemView.getLayoutParams();
        if (layoutParams != null && layoutParams instanceof StaggeredGridLayoutManager.LayoutParams) {
            ((StaggeredGridLayoutManager.LayoutParams) holder.itemView.getLayoutParams()).setFullSpan(true);
        }
        super.onBindFooterItemViewHolder(holder, position);

    }

    @Override
    protected int getHeaderItemCount() {
        return 0;
    }

    @Override
    protected void onBindHeaderItemViewHolder(ViewHolder holder, int position) {
        holder.renderView(position);
    }

    /**
     * Row holding a video; it owns the player, its controller and the click handlers, and it
     * shares the adapter's mPlayingHoler and mHolders.
     */
    class Item0ViewHolder extends ViewHolder {
        View mVideLayout;
        ImageView mImageView;
        ImageView mIvProtrait;
        MyVideoView mVideoView;
        TextView mTvName;
        TextView mTvDesc;
        public VideoBean mBean;
        ImageView imgAttention;
        TextView txtComment;
        ImageView imgLike;
        TextView txtLikeCount;
        MyMdeiaContorlerList mMediaController;

        /**
         * Stays -1 until the first renderView, so autoPlayNext looks for position 0 and no real
         * row matches a lookup by -1.
         */
        int mPos = -1;
        /**
         * Makes sure the video path is set once per bind. renderView resets it, so a recycled
         * holder loads its new bean's URL.
         */
        boolean mHasSetViedoUrl = false;
        /**
         * Becomes true when the first frame of the current bind is drawn. startPlay uses it to
         * choose between hiding the preview after a delay and showing the loading view.
         */
        boolean mHasRender = false;


        public Item0ViewHolder(View view) {
            super(view);
            mHolders.add(this);

            mPos = -1;
            mVideLayout = view.findViewById(R.id.videolayout);
            mImageView = view.findViewById(R.id.image);
            mIvProtrait = view.findViewById(R.id.imgPortrait);
            mVideoView = view.findViewById(R.id.videoview);

            mTvName = view.findViewById(R.id.tv_name);
            mTvDesc = view.findViewById(R.id.tv_desc);
            imgAttention = view.findViewById(R.id.imgAttention);

            txtComment = view.findViewById(R.id.txtComment);
            imgLike = view.findViewById(R.id.imgLike);
            txtLikeCount = view.findViewById(R.id.txtLikeCount);

            mMediaController = view.findViewById(R.id.mediacontorller);
            // Pauses before launching, so the position read from mVideoView is where this row
            // stopped. Any exception from startActivity is only printed.
            mMediaController.setOnFullScreenListener(v -> {
                pausePlay();
                Intent intent = new Intent(mContext, ActivityFullScreenVideo.class);
                // The current playback position is passed as KEY_INTENT_POS along with the video and
                // preview URLs.
                intent.putExtra(ActivityFullScreenVideo.KEY_INTENT_URL, "https://cdn.videoapp.example/" + mBean.videoUrl);
                intent.putExtra(ActivityFullScreenVideo.KEY_INTENT_POS, mVideoView.getCurrentPosition());
                intent.putExtra(ActivityFullScreenVideo.KEY_INTENT_PREIMAGE, "https://cdn.videoapp.example/" + mBean.picUrl);
                try {
                    mContext.startActivity(intent);
                }catch (Exception e) {
                    e.printStackTrace();
                }
            });
            // The full-screen button is hidden here and again on each bind in renderView.
            mMediaController.setFullScreenButtonVisible(View.GONE); // 全屏按钮不用了

            // Toggles between pause and start based on the controller's playing state; tapping the
            // video area at mVideLayout does the same.
            mMediaController.setOnPauseBtnClickListener(v -> {
                if (mMediaController.isPlaying()) {
                    pausePlay();
                } else {
                    startPlay();
                }
            });
            // Connects the controller to this row's player, so its play/pause state and progress
            // refer to mVideoView.
            mMediaController.setMediaPlayer(mVideoView);
            mMediaController.hideLoadingView();

            mVideoView.setMyVideoPlayerListener(new MyVideoPlayerListener() {
                @Override
                public void onPrepared(IMediaPlayer mp) {
                    mMediaController.setEnabled(true);
                }

                @Override
                public void onCompletion(IMediaPlayer mp) {
                    LogHelper.d("videolist", "playvideo onCompletion");
                    // Restarting on completion makes each video loop for as long as its row stays
                    // started.
                    mVideoView.start();
                }

                @Override
                public boolean onError(IMediaPlayer mp, int what, int extra) {
                    LogHelper.d("videolist", "playvideo onError waht, extra = " + what + ", " + extra);
                    // Returns false after logging, leaving further error handling to the player's
                    // default behaviour.
                    return false;
                }

                @Override
                public void onBufferingUpdate(IMediaPlayer mp, int percent) {

                }

                @Override
                public void onSeekComplete(IMediaPlayer mp) {

                }

                @Override
                public void onVideoSizeChanged(IMediaPlayer mp, int width, int height, int sar_num, int sar_den) {

                }

                @Override
                public void onRenderStart(IMediaPlayer mp) {
                    // The first rendered frame replaces the preview image and clears any loading
                    // indicator that startPlay showed.
                    mHasRender = true;
                    mImageView.setVisibility(View.GONE);
                    mMediaController.hideLoadingView();
                    mMediaController.show(1000);
                }

                @Override
                public void onBufferStart() {
                    mMediaController.showLoadingView();
                }

                @Override
                public void onBufferEnd() {
                    mMediaController.hideLoadingView();
                }

                @Override
                public boolean onInfo(IMediaPlayer mp, int what, int extra) {
                    return false;
                }
            });

            mVideLayout.setOnClickListener(v -> {
                if (mMediaController.isPlaying()) {
                    pausePlay();
                } else {
                    startPlay();
                }
            });

            imgAttention.setOnClickListener(v -> attention());
            imgLike.setOnClickListener(v -> zanTravel());
            txtLikeCount.setOnClickListener(v -> zanTravel());

            txtComment.setOnClickListener(v -> {
                // The comment list opens only when UserUtils.goLogin returns true; otherwise
                // nothing else happens here.
                if (UserUtils.goLogin(mContext)) {
                    Intent intent = new Intent(mContext, CommentListActivity.class);
                    intent.putExtra("travelId", mBean.travelID);
                    mContext.startActivityAnim(intent);
                }
            });

            mIvProtrait.setOnClickListener(v -> {
                PersonHomePageActivity.start(mContext, mBean.UID, mBean.userName);
            });

            mTvName.setOnClickListener(v -> {
                PersonHomePageActivity.start(mContext, mBean.UID, mBean.userName);
            });

            mTvDesc.setOnClickListener(v -> {
                Intent intent = new Intent(mContext, ActivityDetailPage.class);
                intent.putExtra(ActivityDetailPage.KEY_TRAVEL_ID, mBean.travelID);
                mContext.startActivityAnim(intent);
            });
        }

        @Override
        public void renderView(int position) {
            // A recycled holder that is still playing is stopped before it shows a new bean, which
            // also clears mPlayingHoler.
            if (mPlayingHoler == this) {
                // 要显示的holder正在播放，先暂停掉
                stopPlay();
            }

            mHasSetViedoUrl = false;
            mHasRender = false;
            mPos = position;
            mBean = mData.get(position);
            // The height is cached on the bean, so it is computed once per item. For a 720x1280
            // picture and mItemW 1080, it is 1280 / 720 * 1080 = 1920; when either dimension is 0
            // the row is square.
            if (mBean.mItemH == 0) {
                if (mBean.picHeight != 0 && mBean.picWidth !=0) {
                    mBean.mItemH = (int) ((float) mBean.picHeight / (float) mBean.picWidth * mItemW);
                } else {
                    mBean.mItemH = mItemW;
                }
            }

            ViewGroup.LayoutParams layoutParams = mVideLayout.getLayoutParams();
            // Builds new params only when the view has none; in both cases the height is then
            // overwritten with mItemH.
            if (layoutParams == null) {
                layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, mBean.mItemH);
            }
            layoutParams.height = mBean.mItemH;
            mVideLayout.setLayoutParams(layoutParams);
            mImageView.setVisibility(View.VISIBLE);
            // The preview is shown again on every bind, because a recycled holder may have hidden
            // it while playing.
            Glide.with(mContext).load("https://cdn.videoapp.example/" + mBean.picUrl) .apply(new RequestOptions().dontAnimate()).into(mImageView);

            GlideUtil.load(mContext, mBean.headUrl, mIvProtrait, R.drawable.icon_defaultheader);

            mTvDesc.setText(mBean.videoDescribe);
            mTvName.setText("@ " + mBean.userName);
            txtComment.setText(String.valueOf(mBean.commentCount));
            // 如果登录，并且没有关注，则显示
            imgAttention.setVisibility(UserUtils.isLogin() && mBean.followStatus == 0 ? View.VISIBLE : View.GONE);
            imgLike.setImageResource(mBean.isLike == 0 ? R.mipmap.icon_video_like_normal : R.mipmap.icon_video_like_selected);
            txtLikeCount.setText(String.valueOf(mBean.likeCount));


            // Resets the controller so progress and play/pause state from the previous bean are
            // not carried over to this row.
            mMediaController.reset();
            mMediaController.updatePausePlay();
            mMediaController.setFullScreenButtonVisible(View.GONE);

            // Auto-starts position 0 only the first time it is bound; the flag is never reset, so
            // later rebinds of row 0 do not start it.
            if (mPos == 0 && !isFirstShow) {
                isFirstShow = true;
                startPlay();
            }

        }

        /**
         * Unlike pausePlay, this also shows the preview image and clears mPlayingHoler, so this
         * row no longer counts as the playing one.
         */
        public void stopPlay() {
            mVideoView.pause();
            mMediaController.updatePausePlay();
            mMediaController.show(0);
            mImageView.setVisibility(View.VISIBLE);
            mPlayingHoler = null;
        }

        /**
         * Keeps mPlayingHoler and the current frame, so nowStartPlay or a tap can resume from the
         * same spot.
         */
        public void pausePlay() {
            mVideoView.pause();
            mMediaController.updatePausePlay();
            mMediaController.show(0);
        }

        /**
         * Only one row plays at a time: a different playing row is stopped first, and a call on a
         * row that is already playing returns early.
         */
        public void startPlay() {
            if (mPlayingHoler != null) {
                if (mPlayingHoler == this) {
                    // 已经开始播放了，就不播放了
                    if (mPlayingHoler.mVideoView.isPlaying()) {
                        return;
                    }
                } else {
                    mPlayingHoler.stopPlay();
                    mPlayingHoler = null;
                }
            }

            if (!mHasSetViedoUrl) {
                mHasSetViedoUrl = true;
                mVideoView.setVideoPath("https://cdn.videoapp.example/" + mBean.videoUrl);
            }
            // If frames were already rendered for this bind, the preview is hidden 400ms after the
            // start; otherwise the loading view stays up until onRenderStart hides it.
            if (mHasRender) {
                if (mImageView.getVisibility() == View.VISIBLE) {
                    App.sMainHanlder.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            mImageView.setVisibility(View.GONE);
                        }
                    }, 400);
                }
            } else {
                mMediaController.showLoadingView();
            }
            mVideoView.start();
            mMediaController.updatePausePlay();
            mMediaController.show(1000);
            // Set last, so the early-return check above only treats this row as current after it
            // has actually been started.
            mPlayingHoler = this;
        }

        /**
         * Looks for the holder bound to the next position and asks the fragment to scroll by an
         * offset measured from that row's bottom.
         */
        public void autoPlayNext() {
            // 如果scroll状态不是停止,就不播放了
            if (mRecyViewScrollState != RecyclerView.SCROLL_STATE_IDLE) {
                return;
            }

            // Stops at the last item: with 10 items, a row at position 9 gives nextpos 10 and
            // nothing happens.
            int nextpos = mPos + 1;
            if (nextpos < mData.size()) {
                Item0ViewHolder nextHolder = null;

                // 找到下一个holder
                for (int i = 0; i < mHolders.size(); i++) {
                    Item0ViewHolder holder = mHolders.get(i);
                    if (holder.mPos == nextpos) {
                        nextHolder = holder;
                        break;
                    }
                }

                if (nextHolder != null) {
                    // 滑动的偏移量
                    final int delta = nextHolder.itemView.getBottom() - mCenterCenterLine - 150;
                    // The offset is computed now, but scrollToPos only runs 150ms later on the
                    // main handler.
                    App.sMainHanlder.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            videoListFragment.scrollToPos(delta);
                        }
                    }, 150);
                }
            }

        }

        /**
         * 关注
         */
        private void attention() {
            if (!UserUtils.goLogin(mContext)) return;
            // Captures the bean so the callback updates the item that was clicked, even if this
            // holder is rebound before the response arrives.
            final VideoBean bean = mBean;
            HttpManager.getInstance().createApi(CommentApi.class).attention(bean.UID, 1).enqueue(new RequestCallback<EmptyResult>(mContext) {
                @Override
                public void onSucceed(EmptyResult emptyResult) {
                    // The event is posted before the bean is marked followed, so listeners run
                    // before followStatus changes here. The icon animates only while this holder
                    // still shows the followed item.
                    EventBus.getDefault().post(new EventAttention(bean.UID, true));
                    bean.followStatus = 1;
                    if (mBean == bean) rotate();
                }

                @Override
                public void onFailed(String errorCode, String message) {
                    // Error code "90" marks the bean as followed and runs the animation like a
                    // success, but no EventAttention is posted; any other code only shows the
                    // message.
                    if (errorCode.equals("90")) {
                        bean.followStatus = 1;
                        if (mBean == bean) rotate();
                    } else {
                        mContext.showToast(message);
                    }
                }
            });
        }

        /**
         * 关注按钮旋转动画
         */
        private void rotate() {
            // Turns the follow icon 180 degrees around its center in 500ms, once, at a constant
            // speed, and hides it when the turn ends.
            RotateAnimation anim = new RotateAnimation(0, 180, Animation.RELATIVE_TO_SELF,
                    0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
            anim.setDuration(500);
            anim.setRepeatCount(0);
            anim.setInterpolator(new LinearInterpolator());
            anim.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                    Log.d("Animation", "=========onAnimationStart");
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    Log.d("Animation", "=========onAnimationEnd");
                    imgAttention.setVisibility(View.GONE);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                    Log.d("Animation", "=========onAnimationRepeat");
                }
            });
            imgAttention.startAnimation(anim);
        }

        /**
         * 点赞或取消点赞
         */
        private void zanTravel() {
            if (!UserUtils.goLogin(mContext)) return;
            // Toggles between 0 and 1: isLike 1 gives flag 0, which requests an unlike, and isLike
            // 0 gives flag 1.
            int flag = 1 - mBean.isLike;
            final VideoBean bean = mBean;
            HttpManager.getInstance().createApi(TravelApi.class).likeTravel(bean.travelID, flag)
                    .enqueue(new RequestCallback<ResponseBase>(mContext) {
                        @Override
                        public void onSucceed(ResponseBase responseBase) {
                            bean.isLike = flag;
                            // The views change only while this holder still shows the liked item.
                            if (mBean == bean) imgLike.setImageResource(bean.isLike == 0 ? R.mipmap.icon_video_like_normal : R.mipmap.icon_video_like_selected);
                            // likeCount changes by one only on success, following the direction of
                            // flag.
                            if (flag == 0) {
                                bean.likeCount--;
                            } else {
                                bean.likeCount++;
                            }
                            if (mBean == bean) txtLikeCount.setText(String.valueOf(bean.likeCount));
                        }

                        @Override
                        public void onFailed(String errorCode, String message) {
                            // Error code "91" sets isLike to the requested value without changing
                            // likeCount; any other code only shows the message.
                            if (errorCode.equals("91")) {
                                bean.isLike = flag;
                                if (mBean == bean) imgLike.setImageResource(bean.isLike == 0 ? R.mipmap.icon_video_like_normal : R.mipmap.icon_video_like_selected);
                            } else {
                                mContext.showToast(message);
                            }
                        }
                    });
        }
    }

    /**
     * Base holder used for footers; its renderView does nothing, and Item0ViewHolder overrides it.
     */
    class ViewHolder extends RecyclerView.ViewHolder {
        public ViewHolder(View view) {
            super(view);
        }

        public void renderView(int position) {
        }
    }


}
