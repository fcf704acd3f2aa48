/*
 * Shows the home feed in a vertical RecyclerView with a banner header. When scrolling stops at the
 * bottom it loads the next page, and pulling down past the top stretches the header. init wires
 * the list, registers for bus events and starts the first load. loadData's callbacks update the
 * shared lists, the SEQ cursor, the loading flag and the prompt layouts. Nested scroll callbacks
 * grow or shrink the header through setHeaderViewHieght, and after the gesture a Scroller shrinks
 * it back frame by frame in computeScroll. While the header is not stretched, scrolling shifts it
 * for a parallax effect.
 */
package com.zenrabex.qkk.home;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Scroller;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zenrabex.qkk.App;
import com.zenrabex.qkk.R;
import com.zenrabex.qkk.base.ActivityBase;
import com.zenrabex.qkk.base.BaseCustomView;
import com.zenrabex.qkk.bean.HomePageBannerBean;
import com.zenrabex.qkk.bean.HomePageTravelBean;
import com.zenrabex.qkk.bean.resonse.ResponseHomePage;
import com.zenrabex.qkk.biz.event.EventLoginSuccess;
import com.zenrabex.qkk.biz.event.EventZanChange;
import com.zenrabex.qkk.http.onDataResponseListener;
import com.zenrabex.qkk.util.LogHelper;
import com.zenrabex.qkk.util.ToastManager;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class HomePageView extends BaseCustomView implements View.OnClickListener {
    private ActivityBase mActivity;
    private RecyclerView mRecyView;
    private AdapterHomePage mAdapter;
    private LinearLayoutManager mManager;

    /**
     * Cleared once a page comes back empty; while false, reaching the bottom no longer starts a
     * load.
     */
    private boolean mHasMoreData = true;
    /**
     * Paging cursor: the largest SEQ among loaded items, sent with each request; 0 requests the
     * first page.
     */
    private int mSeq = 0;
    /**
     * Cursor saved before a login refresh and restored if that refresh fails or comes back empty,
     * so paging continues from where it was.
     */
    private int mOldSeq = 0;
    private ArrayList<HomePageTravelBean> mData = new ArrayList<>();
    private ArrayList<HomePageBannerBean> mBannerData = new ArrayList<>();
    /**
     * Set in onBegin and cleared by every result callback; prevents overlapping load-more
     * requests.
     */
    private boolean mIsLoading;
    private Scroller mScroller;
    /**
     * Pixels by which the header is taller than its normal height; 0 means not stretched, and
     * setHeaderViewHieght never lets it go negative.
     */
    private int mHeaderExtraHeight;

    /**
     * Base divisor for the pull distance; the divisor also grows by 1 for every 250 px already
     * stretched, so further pulling stretches less.
     */
    private static final float sResistance = 2.0f;
    /**
     * Fraction of the header's top offset applied back as translation; 0.5 makes the header move
     * at half the list's speed.
     */
    public static final float sParallel = 0.5f;

    public HomePageView(Context context) {
        this(context, null);
    }

    public HomePageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public HomePageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        LayoutInflater.from(context).inflate(R.layout.homepage_view, this, true);
    }

    public void init(ActivityBase activity) {
        if (activity == null) {
            return;
        }
        mActivity = activity;
        EventBus.getDefault().register(this);

        mScroller = new Scroller(mActivity);

        setPromptLayout(findViewById(R.id.layout_loading),
                findViewById(R.id.layout_neterror),
                findViewById(R.id.layout_servererror),
                findViewById(R.id.layout_nocontent));
        mRecyView = findViewById(R.id.recyview);
        mManager = new LinearLayoutManager(mActivity);
        mManager.setOrientation(RecyclerView.VERTICAL);
        mRecyView.setLayoutManager(mManager);
        mRecyView.setHasFixedSize(true);
        mRecyView.setItemAnimator(new DefaultItemAnimator());
        mAdapter = new AdapterHomePage(mActivity, mData, mBannerData);
        mRecyView.setAdapter(mAdapter);
        mRecyView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                if (mActivity != null && mActivity instanceof ActivityMain) {
                    ActivityMain activity = (ActivityMain) mActivity;
                    // Only a dy beyond the activity's threshold toggles the tab bar, so small
                    // per-frame steps leave it unchanged.
                    if (dy > ActivityMain.sTabThreshold) {
                        activity.hideTabview(true, null);
                    } else if (dy < -ActivityMain.sTabThreshold) {
                        activity.showTabview(true, null);
                    }
                }
                LogHelper.d("wangzixu", "mRecyView onScrolled ---- dy = " + dy + ", offset = " + mRecyView.computeVerticalScrollOffset());
                parallelHeader(dy);
            }

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    if (mActivity.isDestory()) {
                        return;
                    }
                    // Loads the next page only when the list has settled, more data may exist, no
                    // request is running and the list cannot scroll further down.
                    if (mHasMoreData &&
                            !mIsLoading &&
                            !mRecyView.canScrollVertically(1)) {
                        mAdapter.setFooterLoading();
                        // Jumps to the last item so the loading footer that was just enabled is on
                        // screen.
                        mRecyView.scrollToPosition(mManager.getItemCount() - 1);
                        loadData(false);
                    }
                }
            }
        });
        // The first load is a refresh, so the fetched page replaces any list contents.
        loadData(true);
    }

    @Override
    public void onNestedPreScroll(View target, int dx, int dy, int[] consumed) {
        LogHelper.d("wangzixu", "onNestedPreScroll dy = " + dy);
        // Only a stretched header with upward finger movement (dy > 0) is handled here; otherwise
        // the list scrolls as usual.
        if (mHeaderExtraHeight > 0 && dy > 0 && mAdapter.getHeaderViewHolder() != null) {
            mScroller.abortAnimation();
            consumed[1] = mHeaderExtraHeight;
            setHeaderViewHieght(-dy);
            // consumed ends up as the height removed. Example: extra 40, dy 25 shrinks the header
            // to 15 and consumes 25; extra 10, dy 25 shrinks it to 0, consumes 10 and leaves 15
            // for the list.
            consumed[1] -= mHeaderExtraHeight;
        }
    }

    @Override
    public void onNestedScroll(View target, int dxConsumed, int dyConsumed, int dxUnconsumed, int dyUnconsumed) {
        LogHelper.d("wangzixu", "onNestScroll dyUnconsumed = " + dyUnconsumed );
        // A negative dyUnconsumed means the list is already at its top and the downward pull is
        // left over, so it stretches the header instead.
        if (mAdapter.getHeaderViewHolder() != null && dyUnconsumed < 0) {
            mScroller.abortAnimation();
            setHeaderViewHieght(-dyUnconsumed);
            resetParallelHeader();
        }
    }

    @Override
    public boolean onNestedFling(View target, float velocityX, float velocityY, boolean consumed) {
        LogHelper.d("wangzixu", "onNestScroll onNestedFling velocityY = " + velocityY + ", consumed = " + consumed );
        return super.onNestedFling(target, velocityX, velocityY, consumed);
    }

    @Override
    public void onStopNestedScroll(View target) {
        super.onStopNestedScroll(target);
        LogHelper.d("wangzixu", "onNestScroll onStopNestedScroll mHeaderExtraHeight = " + mHeaderExtraHeight );
        // When the gesture ends, a stretched header starts animating back to its normal height.
        resetHeader();
    }

    private void parallelHeader(int dy) {
        // Parallax applies only while the header is not stretched and its bottom edge is still at
        // or below the list top.
        if (mHeaderExtraHeight <= 0) {
            View itemView = mAdapter.getHeaderViewHolder().itemView;
            int bottom = itemView.getBottom();
            if (bottom >= 0) {
                // Example: a top of -100 gives a translation of 50, so the header rises 50 px for
                // every 100 px the list scrolls.
                float translationY = -(int) (itemView.getTop() * sParallel);
                itemView.setTranslationY(translationY);
            }
        }
    }

    private void resetParallelHeader() {
        int translationY = (int) mAdapter.getHeaderViewHolder().itemView.getTranslationY();
        if (translationY != 0) {
            mAdapter.getHeaderViewHolder().itemView.setTranslationY(0);
        }
    }

    private void setHeaderViewHieght(int dy) {
        //加上阻力,然后换算到正常的dy，再扩充header
        if (dy > 0) {
            // The divisor is extra/250 + 2. Example: with extra 0, dy 30 grows the header by 15;
            // with extra 250, dy 30 grows it by 10.
            dy = (int) (dy / (mHeaderExtraHeight / 250.0f + sResistance));
            mHeaderExtraHeight += dy;
        } else {
            int tmpHeight = mHeaderExtraHeight + dy;
            // Shrinking stops at normal height. Example: extra 10 and dy -25 give dy -10 and extra
            // 0.
            if (tmpHeight < 0) {
                dy = -mHeaderExtraHeight;
                mHeaderExtraHeight = 0;
            } else {
                mHeaderExtraHeight = tmpHeight;
            }
        }
        LogHelper.d("wangzixu", "setHeaderViewHieght offset = " + dy + ", mHeaderExtraHeight = " + mHeaderExtraHeight);
        View itemView = mAdapter.getHeaderViewHolder().itemView;
        ViewGroup.LayoutParams layoutParams = itemView.getLayoutParams();
        // The adjusted dy is applied, so the layout height stays at normal height plus
        // mHeaderExtraHeight.
        layoutParams.height += dy;
        itemView.setLayoutParams(layoutParams);
    }

    private void resetHeader() {
        if (mHeaderExtraHeight > 0) {
            // The Scroller runs y from the current extra height down to 0 over 1500 ms; invalidate
            // leads to computeScroll.
            mScroller.startScroll(0, mHeaderExtraHeight, 0, -mHeaderExtraHeight, 1500);
            invalidate();
        }
    }

    @Override
    public void computeScroll() {
        super.computeScroll();
        if (mScroller.computeScrollOffset()) {
            // The Scroller's current y minus the extra height is a negative step that brings the
            // header in line with the animation; invalidate asks for another frame until the
            // Scroller finishes.
            setHeaderViewHieght(mScroller.getCurrY() - mHeaderExtraHeight);
            invalidate();
        }
    }

    public void doubleClick() {
        if (mRecyView != null) {
            // When far down the list, jumping to item 4 first keeps the smooth scroll to the top
            // short.
            if (mManager.findFirstVisibleItemPosition() > 4) {
                mRecyView.scrollToPosition(4);

            }
            mRecyView.smoothScrollToPosition(0);

        }
    }

    @Override
    public void onShow() {

    }

    @Override
    public void onHide() {

    }

    @Override
    public void onClick(View v) {

    }

    private void loadData(final boolean isRefresh) {
        ModelHomePage model = new ModelHomePage();
        model.getHomePageJournalList(mActivity, mSeq, new onDataResponseListener<ResponseHomePage>() {

            @Override
            public void onBegin() {
                mIsLoading = true;
                // The full loading layout is used only when nothing is shown yet; load-more uses
                // the footer instead.
                if (mData.size() == 0) {
                    showLoadingLayout();
                }
            }

            @Override
            public void onDataSucess(ResponseHomePage data) {
                if (mIsDestory) {
                    return;
                }
                List<HomePageTravelBean> list = data.list;
                if (list == null || list.size() == 0) {
                    onDataEmpty();
                } else {
                    List<HomePageBannerBean> bannerList = data.bannerList;
                    // The banner is inserted once, from the first response that carries banners;
                    // later banner lists are ignored.
                    if (bannerList != null && bannerList.size() > 0 && mBannerData.size() == 0) {
                        mBannerData.addAll(bannerList);
                        mAdapter.notifyHeaderItemInserted(0);
                    }
                    // A refresh replaces the items, while a load-more appends and notifies only
                    // the new range.
                    if (isRefresh) {
                        mData.clear();
                        mData.addAll(list);
                        mAdapter.notifyDataSetChanged();
                        App.sMainHanlder.post(new Runnable() {

                            @Override
                            public void run() {
                            }
                        });
                    } else {
                        int start = mData.size();
                        mData.addAll(list);
                        mAdapter.notifyContentItemRangeInserted(start, list.size());
                    }
                    dismissAllPromptLayout();
                    mIsLoading = false;
                    mAdapter.hideFooter();

                    for (int i = 0; i < list.size(); i++) {
                        HomePageTravelBean bean = list.get(i);
                        // The cursor moves to the largest SEQ in the page, whatever order the
                        // items arrive in.
                        if (bean.SEQ > mSeq) {
                            mSeq = bean.SEQ;
                        }
                    }
                }
            }

            @Override
            public void onDataEmpty() {
                if (mIsDestory) {
                    return;
                }
                mIsLoading = false;
                mHasMoreData = false;
                dismissAllPromptLayout();
                mAdapter.hideFooter();
                if (isRefresh) {
                    mSeq = mOldSeq;
                }
                // An empty page ends paging: the footer shows no-more when items exist, and the
                // no-content layout appears when none do.
                if (mData.size() == 0) {
                    showNoContentLayout();
                } else {
                    mAdapter.setFooterNoMore();
                }
            }

            @Override
            public void onDataFailed(String msg) {
                if (mIsDestory) {
                    return;
                }
                mIsLoading = false;
                dismissAllPromptLayout();
                mAdapter.hideFooter();
                if (isRefresh) {
                    mSeq = mOldSeq;
                }
                ToastManager.showShort(mActivity, msg);
                // Items already shown stay after a failure; the error layout appears only when the
                // list is empty, and the toast always does.
                if (mData.size() == 0) {
                    showServeErrorLayout();
                }
            }

            @Override
            public void onNetError() {
                if (mIsDestory) {
                    return;
                }
                mIsLoading = false;
                dismissAllPromptLayout();
                mAdapter.hideFooter();
                if (isRefresh) {
                    mSeq = mOldSeq;
                }
                ToastManager.showShort(mActivity, "网络连接失败");
                if (mData.size() == 0) {
                    showNetErrorLayout();
                }
            }
        });
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onZanChange(EventZanChange event) {
        if (mAdapter != null) {
            mAdapter.changeLikeCount(event.mTravelID, event.mIsAdd);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onLoginSuccess(EventLoginSuccess event) {
        // Resets the cursor so the refresh starts from the first page, keeping the old value in
        // case the refresh fails.
        mOldSeq = mSeq;
        mSeq = 0;
        loadData(true);
    }

    public void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestory();
    }

    @Override
    public boolean onStartNestedScroll(View child, View target, int nestedScrollAxes) {
        return true;
    }
}
