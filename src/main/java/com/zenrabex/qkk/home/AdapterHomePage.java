/*
 * Feeds a vertical RecyclerView home feed: at most one banner header row that hosts a ViewPager of
 * images, then one row per travel bean, plus footer rows built by createMyFooterViewHolder. The
 * adapter keeps the very list objects passed to its constructor, so the caller changes those lists
 * in place and then sends the matching notify call. The header holder stores itself in
 * mHeaderViewHolder when it is built, and it pages the banners automatically by posting itself to
 * App.sMainHanlder every 3000 ms. Content holders add themselves to mHolders, so a like-count
 * change can rebuild the text of the rows on show without a rebind.
 */
package com.zenrabex.qkk.home;

import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.blankj.utilcode.util.ConvertUtils;
import com.blankj.utilcode.util.ScreenUtils;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.zenrabex.qkk.App;
import com.zenrabex.qkk.R;
import com.zenrabex.qkk.base.ActivityBase;
import com.zenrabex.qkk.bean.HomePageBannerBean;
import com.zenrabex.qkk.bean.HomePageTravelBean;
import com.zenrabex.qkk.detailpage.ActivityDetailPage;
import com.zenrabex.qkk.glide.GlideCircleTransform;
import com.zenrabex.qkk.headerfooterrecyview.DefaultHeaderFooterRecyclerViewAdapter;
import com.zenrabex.qkk.ui.activity.person.PersonHomePageActivity;
import com.zenrabex.qkk.ui.activity.search.SearchActivity;
import com.zenrabex.qkk.util.DisplayUtil;
import com.zenrabex.qkk.util.MyDateTimeUtil;
import com.zenrabex.qkk.webview.ActivityWebview;
import com.zenrabex.qkk.wzx_refreshlayout.WzxDefaultRefrshHeader;

import java.util.ArrayList;

public class AdapterHomePage extends DefaultHeaderFooterRecyclerViewAdapter<AdapterHomePage.ViewHolder> {

    /**
     * Null until the banner header row is first created, which happens only while mBannerData has
     * items.
     */
    private ItemHeaderViewHolder mHeaderViewHolder;

    public ItemHeaderViewHolder getHeaderViewHolder() {
        return mHeaderViewHolder;
    }
    private ActivityBase mActivity;
    private ArrayList<HomePageTravelBean> mData = new ArrayList<>();
    private ArrayList<HomePageBannerBean> mBannerData = new ArrayList<>();
    private int mItemW;
    /**
     * One circle-crop transform, created in the constructor and shared by every avatar load.
     */
    GlideCircleTransform mGlideCircleTransform;
    /**
     * Base holder whose renderView does nothing, so footer holders made by
     * createMyFooterViewHolder bind nothing.
     */
    class ViewHolder extends RecyclerView.ViewHolder {

        public ViewHolder(View v) {
            super(v);
        }

        public void renderView(int position) {

        }
    }

    @Override
    protected int getContentItemCount() {
        // Counts only travel rows; the banner row is reported separately by getHeaderItemCount.
        return mData.size();
    }

    @Override
    protected ViewHolder onCreateContentItemViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mActivity).inflate(R.layout.item_homepage, parent, false);
        // Every content row uses the same holder type; viewType is not consulted.
        return new Item0ViewHolder(view);
    }

    @Override
    protected void onBindContentItemViewHolder(ViewHolder holder, int position) {
        // Item0ViewHolder.renderView uses this position as an index into mData.
        holder.renderView(position);
    }



    @Override
    protected int getHeaderItemCount() {
        // Gives one header row while there are banners and none otherwise; the null check matters
        // only if the constructor was given a null list.
        if (mBannerData != null && mBannerData.size() != 0) {
            return 1;
        } else {
            return 0;
        }
    }

    @Override
    protected ViewHolder onCreateHeaderItemViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(mActivity).inflate(R.layout.fragment_homepage_banner_item, parent, false);
        return new ItemHeaderViewHolder(itemView);
    }

    @Override
    protected void onBindHeaderItemViewHolder(ViewHolder holder, int position) {
        // The header's renderView ignores position; it only sets up the pager once.
        holder.renderView(position);
    }



    @Override
    public ViewHolder createMyFooterViewHolder(View view) {
        return new ViewHolder(view);
    }



    /**
     * Also the auto-paging task itself: this same instance is posted to and removed from
     * App.sMainHanlder.
     */
    class ItemHeaderViewHolder extends ViewHolder implements Runnable, View.OnClickListener {
        public ViewPager mViewPager;
        private HeaderPageAdapter mAdapter;
        public WzxDefaultRefrshHeader mDefaultRefrshHeader;

        public ItemHeaderViewHolder(View v) {
            super(v);
            // Publishes itself so FragmentHomePage can reach itemView and mDefaultRefrshHeader
            // through getHeaderViewHolder.
            mHeaderViewHolder = this;
            mDefaultRefrshHeader = v.findViewById(R.id.refresh_header);
            mViewPager = v.findViewById(R.id.viewpager);
            // Keeps two pages on each side of the current one alive, so neighbouring banners are
            // not rebuilt while paging.
            mViewPager.setOffscreenPageLimit(2);
            int width = ScreenUtils.getScreenWidth();
            // Height is two thirds of the screen width plus half of 40dp; on a 1080 px screen at
            // density 3 that is 720 + 120 / 2 = 780 px.
            int h = width * 2 / 3 + ConvertUtils.dp2px(40) / 2;
            // Changes the inflated params in place; inflating with the parent and false gives the
            // view params to change.
            v.getLayoutParams().height = h;
            // 手指按住轮播图时暂停自动翻页，松开后重新开始
            mViewPager.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View view, MotionEvent motionEvent) {
                    // Touches change the timer only when auto-paging runs (more than one banner);
                    // returning false lets the ViewPager still handle the swipe.
                    if (mBannerData != null && mBannerData.size() > 1) {
                        int action = motionEvent.getActionMasked();
                        switch(action) {
                            case MotionEvent.ACTION_DOWN: {
                                // A finger down cancels the pending flip, and lifting or
                                // cancelling starts a fresh 3000 ms wait, so a banner never flips
                                // under the finger.
                                App.sMainHanlder.removeCallbacks(ItemHeaderViewHolder.this);
                                break;
                            }
                            case MotionEvent.ACTION_UP:
                            case MotionEvent.ACTION_CANCEL: {
                                App.sMainHanlder.postDelayed(ItemHeaderViewHolder.this, 3000);
                                break;
                            }
                        }
                    }
                    return false;
                }
            });
            v.findViewById(R.id.tv_search).setOnClickListener(this);
        }


        /**
         * Step for the next automatic flip, +1 or -1; it flips sign at either end, so three
         * banners run 0, 1, 2, 1, 0, 1 and so on.
         */
        private int deltaItem = 1;
        @Override
        public void run() {
            // The isDestory check stops the posting chain once the activity is gone.
            if (mAdapter != null && !mActivity.isDestory()) {
                if (mBannerData != null && mBannerData.size() > 1) {
                    int item = mViewPager.getCurrentItem();
                    // With 3 banners: at item 2 the step becomes -1 and the pager goes to 1, stays
                    // -1 down to 0, then turns +1 again.
                    if (item == mBannerData.size() - 1) {
                        deltaItem = -1;
                    } else if (item == 0) {
                        deltaItem = 1;
                    }
                    mViewPager.setCurrentItem(item + deltaItem, true);
                    // Reschedules itself; the chain ends only when a touch removes it, there are no
                    // longer more than one banner, or the activity is destroyed.
                    App.sMainHanlder.postDelayed(this, 3000);
                }
            }
        }

        @Override
        public void renderView(int position) {
            // Guarded so a rebind of the header neither replaces the pager adapter nor posts a
            // second auto-paging task.
            if (mAdapter == null) {
                mAdapter = new HeaderPageAdapter();
                mViewPager.setAdapter(mAdapter);
                // Set after setAdapter so HeaderPageAdapter.onClick can read the current page.
                mAdapter.viewPager = mViewPager;
                // A single banner is shown without auto-paging.
                if (mBannerData.size() > 1) {
                    App.sMainHanlder.postDelayed(this, 3000);
                }
            }
        }

        @Override
        public void onClick(View view) {
            // Only the search box is registered with this listener.
            switch (view.getId()) {
                case R.id.tv_search: {
                    Intent intent = new Intent(mActivity, SearchActivity.class);
                    mActivity.startActivity(intent);
                    mActivity.startActivityAnim();
                }
            }
        }
    }

    /**
     * Reads mBannerData directly for count and pages; each page is an ImageView, and that view is
     * also the key object returned to the pager.
     */
    class HeaderPageAdapter extends PagerAdapter implements View.OnClickListener {
        public ViewPager viewPager;

        @Override
        public int getCount() {
            return mBannerData.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // instantiateItem returns the view itself, so identity is the match.
            return object == view;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // The key object is the page view, so removing it from the container drops the page.
            if (object != null) {
                container.removeView((View)object);
            }
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // The image URL is the CDN prefix plus the bean's picUrl, and each page shares this
            // adapter as its click listener.
            HomePageBannerBean bean = mBannerData.get(position);
            ImageView imageView = new ImageView(mActivity);
            imageView.setOnClickListener(this);
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            container.addView(imageView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            String url = "https://cdn.photos.example/" + bean.picUrl;
            Glide.with(mActivity).load(url).into(imageView);
            return imageView;
        }

        @Override
        public void onClick(View view) {
            try {
                // All pages share one listener, so the clicked banner is found from the pager's
                // current item, not from the clicked view.
                int item = viewPager.getCurrentItem();
                HomePageBannerBean bean = mBannerData.get(item);
                // Type "1" opens the travel detail by travelID; any other value opens the web view
                // at clickUrl. A null type throws and is caught below, so the tap does nothing.
                if (bean.type.equals("1")) {
                    Intent intent = new Intent(mActivity, ActivityDetailPage.class);
                    intent.putExtra(ActivityDetailPage.KEY_TRAVEL_ID, bean.travelID);
                    mActivity.startActivity(intent);
                    mActivity.overridePendingTransition(R.anim.activity_in_right2left, R.anim.activity_out_right2left);
                } else {
                    Intent intent = new Intent(mActivity, ActivityWebview.class);
                    intent.putExtra("url", bean.clickUrl);
                    mActivity.startActivity(intent);
                    mActivity.overridePendingTransition(R.anim.activity_in_right2left, R.anim.activity_out_right2left);
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    /**
     * One travel row: cover image, round avatar, name, title, place and an info line, with taps
     * leading to the profile or the detail page.
     */
    class Item0ViewHolder extends ViewHolder implements View.OnClickListener {
        public ImageView mImageView;
        public ImageView mIvPhoto;
        public TextView mTvName;
        public TextView mTvInfo;
        public TextView mTvTitle;
        public TextView mTvLocation;
        public CardView mCardView;
        private HomePageTravelBean mBean;


        public Item0ViewHolder(View v) {
            super(v);
            // Recorded so refreshLikeCount can find the rows that show a given travel.
            mHolders.add(this);
            mImageView = v.findViewById(R.id.imageview);
            mIvPhoto = v.findViewById(R.id.iv_portrait);
            mTvName = v.findViewById(R.id.tv_name);
            mTvInfo = v.findViewById(R.id.tv_info);
            mTvTitle = v.findViewById(R.id.tv_title);
            mTvLocation = v.findViewById(R.id.tv_location);
            v.setOnClickListener(this);
            mIvPhoto.setOnClickListener(this);
        }

        @Override
        public void renderView(int position) {
            // The bound bean is kept for clicks and for later like-count refreshes.
            mBean = mData.get(position);
            String url = "https://cdn.photos.example/" + mBean.picUrl;
            Glide.with(mActivity).load(url).into(mImageView);
            // Avatar source: empty gives the default drawable, a value starting with "http" is
            // loaded as given, and anything else is a path joined to the CDN prefix; loaded
            // avatars are circle-cropped.
            if (TextUtils.isEmpty(mBean.headUrl)) {
                mIvPhoto.setImageResource(R.drawable.icon_defaultheader);
            } else if (mBean.headUrl.startsWith("http")) {
                Glide.with(mActivity).load(mBean.headUrl)
                        .apply(new RequestOptions().transform(mGlideCircleTransform))
                        .into(mIvPhoto);
            } else {
                String headUrl = "https://cdn.photos.example/" + mBean.headUrl;
                Glide.with(mActivity).load(headUrl)
                        .apply(new RequestOptions().transform(mGlideCircleTransform))
                        .into(mIvPhoto);
            }
            mTvName.setText(mBean.userName);
            mTvTitle.setText(mBean.title);
            mTvLocation.setText(mBean.dest);
            // Stored on the bean, so the relative time is worked out from updateTime on the first
            // bind only and reused after that.
            if (TextUtils.isEmpty(mBean.timeString)) {
                mBean.timeString = MyDateTimeUtil.translateDate(mBean.updateTime);
            }
            setExtrInfo();
        }

        public void setExtrInfo() {
            // Builds the info line from the homepage_iteminfo format string with time, days,
            // visits and likes; called on bind and by refreshLikeCount.
            String desc = mActivity.getResources().getString(R.string.homepage_iteminfo, mBean.timeString, mBean.days, mBean.visitCount, mBean.likeCount);
            mTvInfo.setText(desc);
        }

        @Override
        public void onClick(View v) {
            // An avatar tap opens that user's page; a tap anywhere else on the row opens the
            // detail page and passes the cover URL and its size.
            if (v.getId() == R.id.iv_portrait){
                PersonHomePageActivity.start(mActivity, mBean.UID, mBean.userName);
            } else {
                Intent intent = new Intent(mActivity, ActivityDetailPage.class);
                intent.putExtra(ActivityDetailPage.KEY_TRAVEL_ID, mBean.travelID);
                intent.putExtra("bgurl", "https://cdn.photos.example/" + mBean.picUrl);
                intent.putExtra("bgw", mBean.picWidth);
                intent.putExtra("bgh", mBean.picHeight);
                mActivity.startActivity(intent);
                mActivity.startActivityAnim();
            }
        }
    }


    /**
     * Holds every Item0ViewHolder ever created by this adapter, bound or not.
     */
    private ArrayList<Item0ViewHolder> mHolders = new ArrayList<>();

    /**
     * The lists are stored by reference and not copied, so later edits by the caller show in the
     * adapter.
     */
    public AdapterHomePage(ActivityBase activity, ArrayList<HomePageTravelBean> data, ArrayList<HomePageBannerBean> bannerData) {
        super();
        mActivity = activity;
        mData = data;
        mBannerData = bannerData;
        mGlideCircleTransform = new GlideCircleTransform(mActivity);
        mItemW = mActivity.getResources().getDisplayMetrics().widthPixels - DisplayUtil.dip2px(activity, 1);
    }


    /**
     * A like given (isAdd) or taken back on a travel: its count in the list, then its row.
     */
    public void changeLikeCount(String travelID, boolean isAdd) {
        // No break, so every entry with this travel ID changes. A decrement is clamped at zero, so
        // a count of 0 stays 0.
        for (int i = 0; i < mData.size(); i++) {
            HomePageTravelBean bean = mData.get(i);
            if (travelID.equals(bean.travelID)) {
                if (isAdd) {
                    bean.likeCount += 1;
                } else {
                    bean.likeCount = Math.max(0, bean.likeCount - 1);
                }
            }
        }
        // Bean counts change first, so the rows rebuilt next read the new value.
        refreshLikeCount(travelID);
    }

    /**
     * Updates every holder whose bean has this travel ID; the bean must already hold the new count,
     * because only the text is rebuilt.
     */
    public void refreshLikeCount(String tid) {
        for (int i = 0; i < mHolders.size(); i++) {
            Item0ViewHolder holder = mHolders.get(i);
            // mBean is null for a holder that has not been bound yet.
            if (holder.mBean != null && holder.mBean.travelID.equals(tid)) {
                holder.setExtrInfo();
            }
        }
    }

    /**
     * Every row takes one span.
     */
    public int getSpanSize(int position) {
        return 1;
    }
}
