/*
 * Drives a RecyclerView screen for editing a travel post, with one header row for the cover, title
 * and trip details, a flat list of content rows, and one footer row for appending. Each content
 * row is either a day separator or a picture or video entry. All rows read and write the single
 * TravelDetailBean in mTravelDetailBean, and text watchers push edits into it as the user types.
 * getReleaseTravelBean validates that bean for submission, and getAutoSaveJson copies it into a
 * draft, both serializing the content list to JSON. Holders register themselves in lists when
 * created, so the activity can look up the holder bound to a given bean.
 */
package com.zenrabex.qkk.releasetravel;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.DatePickerDialog;
import android.content.Intent;
import android.graphics.Point;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.google.gson.reflect.TypeToken;
import com.zenrabex.qkk.App;
import com.zenrabex.qkk.R;
import com.zenrabex.qkk.detailpage.TravelDetailBean;
import com.zenrabex.qkk.glide.GlideCircleTransform;
import com.zenrabex.qkk.headerfooterrecyview.DefaultHeaderFooterRecyclerViewAdapter;
import com.zenrabex.qkk.util.CommonUtil;
import com.zenrabex.qkk.util.ImageInfoUtil;
import com.zenrabex.qkk.util.JsonUtil;
import com.zenrabex.qkk.util.LogHelper;
import com.zenrabex.qkk.util.NumToChineseUtil;
import com.zenrabex.qkk.util.PropertyAnimUtil;
import com.zenrabex.qkk.util.ToastManager;
import com.zenrabex.qkk.video.ActivityFullScreenVideo;

import java.lang.reflect.Type;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

/**
 * Content positions passed to the getContentItemViewType and onBindContentItemViewHolder overrides
 * are used directly as indexes into mContentItemList, so the list order is the on-screen order of
 * the content rows.
 */
public class AdapterReleaseTravel extends DefaultHeaderFooterRecyclerViewAdapter<AdapterReleaseTravel.ViewHolder> {

    /**
     * The owning activity, used as the Context for inflating, Glide and toasts, and as the target
     * for callbacks such as scrollToPosition, startUploadItemTask and the media pickers.
     */
    private ActivityReleaseTravel mContext;

    /**
     * Set by the header holder's constructor, so it stays null until the header row is first
     * created. getAutoSaveJson checks for that, but getReleaseTravelBean reads it directly.
     */
    private ItemHeaderViewHolder mHeaderViewHolder;
    private ItemFooterViewHolder mFooterViewHolder;

    private TravelDetailBean mTravelDetailBean;
    /**
     * Fallback height in pixels for an item's image area when the picture's size is unknown (zero
     * width or height).
     */
    private int mDefaultPicHeigh;
    private GlideCircleTransform mGlideCircleTransform;
    /**
     * One options object shared by every image load. renderImage calls override on it and discards
     * the result, so the size set just before each load is the one that load uses.
     */
    private RequestOptions mGlidOptions;

    /**
     * Every Item0ViewHolder adds itself here on creation, and nothing in this class removes them.
     * Lookups therefore also check getBindingAdapter so that detached holders are skipped.
     */
    private ArrayList<Item0ViewHolder> mHolders = new ArrayList<Item0ViewHolder>();

    /**
     * Same registry for day-row holders, read by getDayHolder when refreshDayIndex relabels
     * visible rows.
     */
    private ArrayList<Item1ViewHolder> mHolderDays = new ArrayList<Item1ViewHolder>();

    /**
     * The entry row whose location button was tapped last. setHolderMapInfo consumes it and clears
     * it.
     */
    private Item0ViewHolder mCurrentMapHolder;

    /**
     * Starts with an empty bean and an empty list, so item counts and binding work before
     * initWithEmpty, setAutoSave or setTravelDetailBean supplies data.
     */
    public AdapterReleaseTravel(ActivityReleaseTravel context) {
        mContext = context;
        mTravelDetailBean = new TravelDetailBean();
        mTravelDetailBean.mContentItemList = new ArrayList<TravelDetailItemBean>();
        mDefaultPicHeigh = context.getResources().getDimensionPixelOffset(R.dimen.release_item_heigh);
        mGlideCircleTransform = new GlideCircleTransform(context);
        mGlidOptions = new RequestOptions();
        mGlidOptions.centerCrop();

    }

    public TravelDetailBean getTravelDetailBean() {
        return mTravelDetailBean;
    }

    public List<TravelDetailItemBean> getContentList() {
        return this.mTravelDetailBean.mContentItemList;
    }

    public ItemHeaderViewHolder getHeaderViewHolder() {
        return mHeaderViewHolder;
    }

    public ItemFooterViewHolder getFooterViewHolder() {
        return mFooterViewHolder;
    }

    /**
     * Matches by reference, not equals, so two items with the same content still map to their own
     * holders. Returns null when the bean is not bound to any holder, for example when its row is
     * scrolled off; a recycled holder that still keeps the bean is bound to no adapter and is
     * skipped.
     */
    public Item0ViewHolder getContentItemHolder(TravelDetailItemBean bean) {
        int size = mHolders.size();
        for (int i = 0; i < size; i++) {
            Item0ViewHolder holder = mHolders.get(i);
            if (holder.mBean == bean && holder.getBindingAdapter() != null) {
                return holder;
            }
        }
        return null;
    }

    /**
     * Day-row counterpart of getContentItemHolder, with the same reference match and the same
     * bound-adapter check, so it returns null for rows that are off screen.
     */
    public Item1ViewHolder getDayHolder(TravelDetailItemBean bean) {
        int size = mHolderDays.size();
        for (int i = 0; i < size; i++) {
            Item1ViewHolder holder = mHolderDays.get(i);
            if (holder.mBean == bean && holder.getBindingAdapter() != null) {
                return holder;
            }
        }
        return null;
    }

    /**
     * Receives the place picked on the location screen and writes it into the row that started the
     * pick: the address goes to the label and to picPlace, and the coordinates are stored as
     * strings. If no tap is pending, nothing happens. Clearing the field afterwards means a later
     * result without a new tap is ignored.
     */
    public void setHolderMapInfo(double lat, double longti, String address) {
        LogHelper.d("releasetravel", "activitylocation setHolderMapInfo lat = " + lat + ", long = " + longti + ", address = " + address);
        if (mCurrentMapHolder != null) {
            mCurrentMapHolder.tvLocation.setText(address);
            mCurrentMapHolder.mBean.picPlace = address;
            mCurrentMapHolder.mBean.picLatitude = "" + lat;
            mCurrentMapHolder.mBean.picLongtitude = "" + longti;
            mCurrentMapHolder = null;
        }
    }

    /**
     * Seeds a new draft with one day row followed by one empty entry row. That is the smallest
     * shape the other checks accept: delete refuses at two rows or fewer, and moveup treats index
     * 1 as the top.
     */
    public void initWithEmpty() {
        TravelDetailItemBean dayBean = new TravelDetailItemBean();
        dayBean.day = "第一天";
        mTravelDetailBean.mContentItemList.add(dayBean);
        TravelDetailItemBean bean = new TravelDetailItemBean();
        mTravelDetailBean.mContentItemList.add(bean);
        notifyDataSetChanged();
    }

    /**
     * Restores a saved draft by replacing the whole bean and rebuilding its content list from the
     * travelContent JSON that getAutoSaveJson produced. A null argument leaves the current data
     * untouched.
     */
    public void setAutoSave(TravelDetailBean autoSaveBean) {
        if (autoSaveBean == null) return;
        mTravelDetailBean = autoSaveBean;
        Type type = new TypeToken<List<TravelDetailItemBean>>() {
        }.getType();
        List<TravelDetailItemBean> list = JsonUtil.fromJson(autoSaveBean.travelContent, type);
        mTravelDetailBean.mContentItemList = list;
        notifyDataSetChanged();
    }

    /**
     * Swaps in a bean whose mContentItemList is used as it is. Unlike setAutoSave, travelContent
     * is not parsed here.
     */
    public void setTravelDetailBean(TravelDetailBean travelDetailBean) {
        try {
            mTravelDetailBean = travelDetailBean;
            notifyDataSetChanged();
        } catch (Exception e) {
            LogHelper.e("setReleaseTravelBean", "Exception e = " + e.getMessage());
            e.printStackTrace();
        }
    }

    /**
     * A row is a day separator only when its day string is non-empty. Entry rows have day cleared
     * in renderView, so they never count as days once bound.
     */
    private boolean isDayType(TravelDetailItemBean bean) {
        return !TextUtils.isEmpty(bean.day);
    }

    /**
     * Walks the list in order and numbers the day rows consecutively, passing the running counter
     * to NumToChineseUtil to build each label. For example, with [day, A, day, B] the first day
     * row gets counter 1 and the second gets 2. The bean of every day row is updated, but only
     * holders that are currently bound get new text; the others pick up the label when they are
     * bound again.
     */
    public void refreshDayIndex() {
        int day = 0;
        for (int i = 0; i < mTravelDetailBean.mContentItemList.size(); i++) {
            TravelDetailItemBean bean = mTravelDetailBean.mContentItemList.get(i);
            if (isDayType(bean)) {
                day++;
                bean.day = "第" + NumToChineseUtil.formatInteger(day) + "天";
                Item1ViewHolder holder = getDayHolder(bean);
                if (holder != null) {
                    holder.mTextView.setText(bean.day);
                }
            }
        }

    }

    /**
     * Validates and finalizes the post for publishing. At the first failed check it shows a toast
     * and returns null. The checks run in this order: cover upload in progress, missing cover,
     * title, description, address, content rows, then entries still uploading or without media.
     * Header fields are written into the live bean as they pass. A trailing day row or trailing
     * empty entry may be removed from the live list even when a later check fails.
     */
    public TravelDetailBean getReleaseTravelBean() {
        if (mTravelDetailBean.isUploadingImg || mTravelDetailBean.isUploadingVideo) {
            ToastManager.showCenter(mContext, "封面图上传中, 请稍后");
            return null;
        }
        if (TextUtils.isEmpty(mTravelDetailBean.picUrl)) {
            ToastManager.showCenter(mContext, "您还没上传封面呢");
            return null;
        }
        // Reads the header holder's fields directly, so the header row must have been created
        // before this is called.
        String title = mHeaderViewHolder.etTitle.getText().toString();
        if (TextUtils.isEmpty(title)) {
            ToastManager.showCenter(mContext, "您还没写标题和文字呢");
            return null;
        } else {
            mTravelDetailBean.title = title;
        }
        String desc = mHeaderViewHolder.etDesc.getText().toString();
        if (TextUtils.isEmpty(desc)) {
            ToastManager.showCenter(mContext, "您还没写标题和文字呢");
            return null;
        } else {
            mTravelDetailBean.describe = desc;
        }
        String address = mHeaderViewHolder.etAddress.getText().toString();
        if (TextUtils.isEmpty(address)) {
            ToastManager.showCenter(mContext, "请输入拍摄地点");
            return null;
        } else {
            mTravelDetailBean.dest = address;
        }
        // Stored as 1 for checked and 0 for unchecked. The header's renderView maps 1 back to
        // checked.
        mTravelDetailBean.isPrivate = mHeaderViewHolder.isPrivate.isChecked() ? 1 : 0;
        // Status is always set to 2 here; getAutoSaveJson writes the same value into drafts.
        mTravelDetailBean.status = 2;

        if (mHeaderViewHolder.mCalendar != null) {
            // Start time is stored in seconds. The header's renderView multiplies by 1000 to
            // restore it into the Calendar.
            mTravelDetailBean.startTime = mHeaderViewHolder.mCalendar.getTimeInMillis() / 1000;
        }

        String days = mHeaderViewHolder.etDays.getText().toString();
        if (TextUtils.isEmpty(days)) {
            mTravelDetailBean.days = "";
        } else {
            mTravelDetailBean.days = days;
        }

        String people = mHeaderViewHolder.etPeople.getText().toString();
        if (TextUtils.isEmpty(people)) {
            mTravelDetailBean.peoples = "";
        } else {
            mTravelDetailBean.peoples = people;
        }

        String money = mHeaderViewHolder.etMoney.getText().toString();
        if (TextUtils.isEmpty(money)) {
            mTravelDetailBean.perCost = "";
        } else {
            mTravelDetailBean.perCost = money;
        }
        // Radio ids map to travelType 1 for group, 2 for free and 3 for selfdriver. If none is
        // checked, the bean keeps its previous travelType.
        int checkedRadioButtonId = mHeaderViewHolder.mRadioGroup.getCheckedRadioButtonId();
        switch (checkedRadioButtonId) {
            case R.id.group:
                mTravelDetailBean.travelType = 1;
                break;
            case R.id.free:
                mTravelDetailBean.travelType = 2;
                break;
            case R.id.selfdriver:
                mTravelDetailBean.travelType = 3;
                break;
        }
        // A trailing day row with no entries after it is dropped from the live list, not from a
        // copy, so the change persists after this call returns.
        List<TravelDetailItemBean> contentList = mTravelDetailBean.mContentItemList;
        if (contentList.size() > 0) {
            TravelDetailItemBean detailItemBean = contentList.get(contentList.size() - 1);
            if (isDayType(detailItemBean)) {
                contentList.remove(contentList.size() - 1);
            }
        }
        // After trimming, at most one row means no entry is left. For example, a list holding only
        // the opening day row fails here, while [day, entry] passes and goes on to the media check
        // below.
        if (contentList.size() <= 1) {
            ToastManager.showCenter(mContext, "请至少上传一张图片");
            return null;
        }
        // Any row still uploading blocks publishing. Its list index is passed to scrollToPosition
        // so the user can see which row is pending.
        for (int i = 0; i < contentList.size(); i++) {
            TravelDetailItemBean travelDetailItemBean = contentList.get(i);
            if (travelDetailItemBean.isUploading) {
                mContext.scrollToPosition(i);
                ToastManager.showCenter(mContext, "图片或视频正在上传中, 请稍后");
                return null;
            }
        }

        // Drops the last entry if it has neither an image URL nor a video URL, together with its
        // day row when that day would be left empty, so an empty row added last does not fail the
        // check below.
        removeLastNullDayTravel();

        // Every remaining entry row must have an uploaded image or video URL. A description alone
        // is not enough. The first offending row is scrolled into view.
        for (int i = 0; i < contentList.size(); i++) {
            TravelDetailItemBean travelDetailItemBean = contentList.get(i);
            if (!isDayType(travelDetailItemBean)) {
                if (TextUtils.isEmpty(travelDetailItemBean.url) && TextUtils.isEmpty(travelDetailItemBean.videoUrl)) {
                    mContext.scrollToPosition(i);
                    ToastManager.showCenter(mContext, "您还没上传行程");
                    return null;
                }

            }

        }

        // The content list is serialized into travelContent, the same field setAutoSave parses
        // when restoring a draft.
        mTravelDetailBean.travelContent = JsonUtil.toJson(contentList);
        return mTravelDetailBean;
    }

    /**
     * Builds draft JSON for auto-save. It returns null before the header exists, while any entry
     * is uploading, or when the title, description and every row are all empty. Header values go
     * into a fresh bean, so the edited bean is not changed by this copy, but a trailing day row is
     * still removed from the live list.
     */
    public String getAutoSaveJson() {
        if (mHeaderViewHolder == null) {
            return null;
        }
        TravelDetailBean bean = new TravelDetailBean();
        List<TravelDetailItemBean> contentList = mTravelDetailBean.mContentItemList;
        boolean isAllEmpty = true;

        for (int i = 0; i < contentList.size(); i++) {
            TravelDetailItemBean travelDetailItemBean = contentList.get(i);
            if (!isDayType(travelDetailItemBean) && travelDetailItemBean.isUploading) {
                return null;
            }
            // A row counts as content if it has an image URL, a video URL or a description. One
            // such row is enough to make the draft worth saving.
            if (!TextUtils.isEmpty(travelDetailItemBean.url) || !TextUtils.isEmpty(travelDetailItemBean.videoUrl) || !TextUtils.isEmpty(travelDetailItemBean.des))
                isAllEmpty = false;
        }

        bean.picUrl = mTravelDetailBean.picUrl;
        bean.videoUrl = mTravelDetailBean.videoUrl;
        String title = mHeaderViewHolder.etTitle.getText().toString();
        bean.title = title;
        String desc = mHeaderViewHolder.etDesc.getText().toString();
        bean.describe = desc;
        if (TextUtils.isEmpty(title) && TextUtils.isEmpty(desc) && isAllEmpty)
            return null;

        if (mHeaderViewHolder.mCalendar != null) {
            bean.startTime = mHeaderViewHolder.mCalendar.getTimeInMillis() / 1000;
        }

        String days = mHeaderViewHolder.etDays.getText().toString();
        bean.days = days;
        String address = mHeaderViewHolder.etAddress.getText().toString();
        bean.dest = address;
        String people = mHeaderViewHolder.etPeople.getText().toString();
        bean.peoples = people;
        String money = mHeaderViewHolder.etMoney.getText().toString();
        bean.perCost = money;
        int checkedRadioButtonId = mHeaderViewHolder.mRadioGroup.getCheckedRadioButtonId();
        switch (checkedRadioButtonId) {
            case R.id.group:
                bean.travelType = 1;
                break;
            case R.id.free:
                bean.travelType = 2;
                break;
            case R.id.selfdriver:
                bean.travelType = 3;
                break;
        }
        bean.isPrivate = mHeaderViewHolder.isPrivate.isChecked() ? 1 : 0;
        bean.status = 2;


        // Same trailing-day trim as in getReleaseTravelBean, applied to the live list before it is
        // serialized.
        if (contentList.size() > 0) {
            TravelDetailItemBean detailItemBean = contentList.get(contentList.size() - 1);
            if (isDayType(detailItemBean)) {
                contentList.remove(contentList.size() - 1);
            }
        }
        // The content JSON is stored as a string inside the outer bean, and the outer bean is then
        // serialized again, so the content ends up nested as a string value.
        bean.travelContent = JsonUtil.toJson(contentList);
        return JsonUtil.toJson(bean);
    }

    @Override
    protected int getContentItemCount() {
        return mTravelDetailBean.mContentItemList.size();
    }

    /**
     * Returns 1 for day rows and 0 for entry rows. onCreateContentItemViewHolder inflates a layout
     * for each of these values.
     */
    @Override
    protected int getContentItemViewType(int position) {
        TravelDetailItemBean detailItemBean = mTravelDetailBean.mContentItemList.get(position);
        if (isDayType(detailItemBean)) {
            return 1;
        }
        return 0;

    }

    @Override
    protected ViewHolder onCreateContentItemViewHolder(ViewGroup parent, int viewType) {
        // Any view type other than 0 gets a day-row holder.
        if (viewType == 0) {
            View itemView0 = LayoutInflater.from(mContext).inflate(R.layout.activity_releasetravel_item, parent, false);
            return new Item0ViewHolder(itemView0);
        } else {
            View itemView1 = LayoutInflater.from(mContext).inflate(R.layout.activity_releasetravel_item_day, parent, false);

            return new Item1ViewHolder(itemView1);
        }
    }

    /**
     * Each holder type supplies its own renderView. The base implementation does nothing.
     */
    @Override
    protected void onBindContentItemViewHolder(ViewHolder holder, int position) {
        holder.renderView(position);
    }

    /**
     * Exactly one footer row. getHeaderItemCount likewise reports exactly one header row.
     */
    @Override
    protected int getFooterItemCount() {
        return 1;

    }

    @Override
    protected ViewHolder onCreateFooterItemViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(mContext).inflate(R.layout.activity_releasetravel_item_footer, parent, false);
        return new ItemFooterViewHolder(itemView);
    }

    @Override
    protected void onBindFooterItemViewHolder(ViewHolder holder, int position) {
        holder.renderView(position);
    }

    @Override
    protected int getHeaderItemCount() {
        return 1;

    }

    @Override
    protected ViewHolder onCreateHeaderItemViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(mContext).inflate(R.layout.activity_releasetravel_item_header, parent, false);
        return new ItemHeaderViewHolder(itemView);
    }

    @Override
    protected void onBindHeaderItemViewHolder(ViewHolder holder, int position) {
        holder.renderView(position);
    }


    /**
     * Common base that lets the adapter call renderView on header, footer, entry and day rows
     * alike.
     */
    class ViewHolder extends RecyclerView.ViewHolder {

        public ViewHolder(View itemView) {
            super(itemView);
        }

        public void renderView(int position) {

        }
    }

    /**
     * 0表示是行程item
     */
    public class Item0ViewHolder extends ViewHolder implements View.OnClickListener {
        /**
         * The bean currently bound to this row. renderView sets it, and the text watcher and every
         * click handler act on it.
         */
        public TravelDetailItemBean mBean;
        public ImageView mImageView;
        public TextView tvDelete;
        public TextView tvDesc;
        public TextView tvLocation;
        public View uploadLayoutParent;
        public View uploadingView;
        public View uploadFailedView;
        public View rl_upload;
        public View mIvPlayVideo;
        public View mDarkBg;
        public View moreLayout;
        public View showmoreview;

        /**
         * Registers the holder in mHolders for getContentItemHolder and routes every button in the
         * row, including the more-menu actions, to onClick.
         */
        public Item0ViewHolder(View itemView) {
            super(itemView);
            mHolders.add(this);
            mIvPlayVideo = itemView.findViewById(R.id.iv_playvideo);
            mIvPlayVideo.setOnClickListener(this);
            tvDelete = itemView.findViewById(R.id.tv_delete);
            tvDesc = itemView.findViewById(R.id.tv_desc);
            tvLocation = itemView.findViewById(R.id.tv_location);
            mImageView = itemView.findViewById(R.id.image);
            uploadLayoutParent = itemView.findViewById(R.id.itemloadinglayout);
            uploadingView = uploadLayoutParent.findViewById(R.id.loading);
            uploadFailedView = uploadLayoutParent.findViewById(R.id.loadingfailed);
            uploadFailedView.setOnClickListener(this);

            rl_upload = itemView.findViewById(R.id.rl_upload);
            itemView.findViewById(R.id.upload).setOnClickListener(this);
            itemView.findViewById(R.id.iv_location).setOnClickListener(this);
            tvLocation.setOnClickListener(this);
            tvDelete.setOnClickListener(this);
            tvDesc.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {

                }

                // Each description edit is written into the bound bean. renderView sets mBean
                // before calling setText, so the echo from binding lands on the same bean and not
                // on a previously bound one.
                @Override
                public void afterTextChanged(Editable s) {
                    if (mBean != null) {
                        mBean.des = s.toString();
                    }
                }
            });
            moreLayout = itemView.findViewById(R.id.morelayout);
            showmoreview = itemView.findViewById(R.id.showmore);
            showmoreview.setOnClickListener(this);
            moreLayout.findViewById(R.id.moveup).setOnClickListener(this);
            moreLayout.findViewById(R.id.movedown).setOnClickListener(this);
            moreLayout.findViewById(R.id.addnext).setOnClickListener(this);
            moreLayout.findViewById(R.id.addday).setOnClickListener(this);
            mDarkBg = itemView.findViewById(R.id.darkbg);


        }

        /**
         * 根据宽度，更新item的图片宽高
         */
        private Point refreshItemH(int w, int h) {
            Point point = new Point();
            point.x = App.sScreenW;
            int y = mDefaultPicHeigh;
            if (w == 0 || h == 0) {

            } else {
                y = App.sScreenW * h / w;

            }
            point.y = y;
            ViewGroup.LayoutParams lp = rl_upload.getLayoutParams();
            if (lp.height != y) {
                lp.height = y;
                rl_upload.setLayoutParams(lp);
            }
            return point;
        }


        /**
         * Picks the picture source in priority order: local image file, then the local video's
         * first frame, then the uploaded URL, and otherwise the placeholder. The local image's
         * size is read from the file once and cached in the bean, so later binds skip the file
         * read.
         */
        public void renderImage() {
            if (!TextUtils.isEmpty(mBean.getLocalImagePath())) {
                if (mBean.picWidth == 0 || mBean.picHeigh == 0) {
                    Point p = ImageInfoUtil.getImgFileWH(mBean.getLocalImagePath());
                    mBean.picWidth = p.x;
                    mBean.picHeigh = p.y;
                }
                Point point = refreshItemH(mBean.picWidth, mBean.picHeigh);
                // Asks Glide to decode at the computed size, matching the height just applied to
                // the container.
                mGlidOptions.override(point.x, point.y);
                Glide
                        .with(mContext)
                        .load(mBean.getLocalImagePath())
                        .apply(mGlidOptions)
                        .into(mImageView);
            } else if (!TextUtils.isEmpty(mBean.getLocalVideoPath())) {
                // A local video without an extracted first frame shows the placeholder at the
                // default height.
                if (!TextUtils.isEmpty(mBean.localVideoFirstFramePath)) {
                    Point point = refreshItemH(mBean.picWidth, mBean.picHeigh);
                    mGlidOptions.override(point.x, point.y);
                    Glide
                            .with(mContext)
                            .load(mBean.localVideoFirstFramePath)
                            .apply(mGlidOptions)
                            .into(mImageView);
                } else {
                    refreshItemH(0, 0);
                    mImageView.setImageResource(R.drawable.ic_releaseitem_bg);
                }

            } else if (!TextUtils.isEmpty(mBean.url)) {
                if (mBean.picWidth == 0 || mBean.picHeigh == 0) {
                    Point point = refreshItemH(0, 0);
                    mGlidOptions.override(point.x, point.y);
                } else {
                    Point point = refreshItemH(mBean.picWidth, mBean.picHeigh);
                    mGlidOptions.override(point.x, point.y);
                }

                // The stored url is a relative path that is appended to a fixed CDN base before
                // loading.
                Glide
                        .with(mContext)
                        .load("https://cdn.travel.example/" + mBean.url)
                        .apply(mGlidOptions)
                        .into(mImageView);
            } else {
                refreshItemH(0, 0);
                mImageView.setImageResource(R.drawable.ic_releaseitem_bg);
            }
            // The more menu is restored from the bean without animation, because a recycled holder
            // may still show the menu state of a previous row.
            if (mBean.showmorelayout) {
                moreLayout.setVisibility(View.VISIBLE);
                showmoreview.setRotation(90);
                mDarkBg.setVisibility(View.VISIBLE);
            } else {
                moreLayout.setVisibility(View.GONE);
                mDarkBg.setVisibility(View.GONE);
                showmoreview.setRotation(0);
            }
        }

        @Override
        public void renderView(int position) {
            // The position is an index into mContentItemList.
            mBean = mTravelDetailBean.mContentItemList.get(position);
            // Clearing day ensures an entry row's bean can never be classified as a day row
            // afterwards.
            mBean.day = "";
            LogHelper.d("releasetravel", "ouploadImage2Oss renderView");

            // The uploading state takes priority over the failed state; with neither flag set, the
            // overlay is hidden.
            if (mBean.isUploading) {
                uploading();
            } else if (mBean.uploadFailed) {
                uploadFailed();
            } else {
                uploadend();
            }
            renderImage();
            // The play button shows when either a local video or an uploaded video exists.
            if (TextUtils.isEmpty(mBean.getLocalVideoPath()) && TextUtils.isEmpty(mBean.videoUrl)) {
                mIvPlayVideo.setVisibility(View.GONE);
            } else {
                mIvPlayVideo.setVisibility(View.VISIBLE);
            }
            tvDesc.setText(mBean.des);
            if (!TextUtils.isEmpty(mBean.picPlace)) {
                tvLocation.setText(mBean.picPlace);
            } else {
                tvLocation.setText("");
            }

        }

        /**
         * Shows the overlay with the in-progress view and refreshes the play button, so the
         * activity can call this directly when an upload starts.
         */
        public void uploading() {
            uploadLayoutParent.setVisibility(View.VISIBLE);
            uploadingView.setVisibility(View.VISIBLE);
            uploadFailedView.setVisibility(View.GONE);
            if (TextUtils.isEmpty(mBean.getLocalVideoPath()) && TextUtils.isEmpty(mBean.videoUrl)) {
                mIvPlayVideo.setVisibility(View.GONE);
            } else {
                mIvPlayVideo.setVisibility(View.VISIBLE);
            }
        }

        public void uploadend() {
            uploadLayoutParent.setVisibility(View.GONE);
        }

        public void uploadFailed() {
            uploadLayoutParent.setVisibility(View.VISIBLE);
            uploadingView.setVisibility(View.GONE);
            uploadFailedView.setVisibility(View.VISIBLE);

        }

        /**
         * Sets the flag first, so a rebind during the animation also shows the menu. If the menu
         * has not been laid out yet (height 0), the pivot is set after its first layout. The five
         * animators run together.
         */
        public void showMoreLayout() {
            mBean.showmorelayout = true;
            if (moreLayout.getHeight() == 0) {
                moreLayout.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
                    @Override
                    public void onLayoutChange(View view, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                        moreLayout.removeOnLayoutChangeListener(this);
                        moreLayout.setPivotX(showmoreview.getWidth() * 0.5f);
                        moreLayout.setPivotY(moreLayout.getHeight() * 0.5f);
                    }
                });
            } else {
                moreLayout.setPivotX(showmoreview.getWidth() * 0.5f);
                moreLayout.setPivotY(moreLayout.getHeight() * 0.5f);
            }
            ObjectAnimator animator1 = PropertyAnimUtil.rotation1(showmoreview, 0, 90, 300, 0);
            ObjectAnimator animator2 = PropertyAnimUtil.alphaAni(moreLayout, 0, 1, 300, 0);
            ObjectAnimator animator3 = PropertyAnimUtil.scaleAniX(moreLayout, 0.25f, 1, 300, 0);
            ObjectAnimator animator4 = PropertyAnimUtil.scaleAniY(moreLayout, 0.25f, 1, 300, 0);
            ObjectAnimator darkbgAnimator = PropertyAnimUtil.alphaAni(mDarkBg, 0, 1, 300, 0);
            moreLayout.setVisibility(View.VISIBLE);
            mDarkBg.setVisibility(View.VISIBLE);
            // Dark background alpha starts at 0 because it is made visible before its fade-in
            // animator starts.
            mDarkBg.setAlpha(0);
            AnimatorSet set = new AnimatorSet();
            set.playTogether(animator1, animator2, animator3, animator4, darkbgAnimator);
            set.start();
        }

        /**
         * The views are set to GONE only when the animation ends, so the menu stays visible while
         * it fades and shrinks.
         */
        public void hideMoreLayout() {
            mBean.showmorelayout = false;
            moreLayout.setPivotX(showmoreview.getWidth() * 0.5f);
            moreLayout.setPivotY(moreLayout.getHeight() * 0.5f);
            ObjectAnimator animator1 = PropertyAnimUtil.rotation1(showmoreview, 90, 0, 300, 0);
            ObjectAnimator animator2 = PropertyAnimUtil.alphaAni(moreLayout, 1, 0, 300, 0);
            ObjectAnimator animator3 = PropertyAnimUtil.scaleAniX(moreLayout, 1, 0.25f, 300, 0);
            ObjectAnimator animator4 = PropertyAnimUtil.scaleAniY(moreLayout, 1, 0.25f, 300, 0);
            ObjectAnimator darkbgAnimator = PropertyAnimUtil.alphaAni(mDarkBg, 1, 0, 300, 0);
            AnimatorSet set = new AnimatorSet();
            set.playTogether(animator1, animator2, animator3, animator4, darkbgAnimator);
            set.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    moreLayout.setVisibility(View.GONE);
                    mDarkBg.setVisibility(View.GONE);
                }
            });
            set.start();
        }

        @Override
        public void onClick(View view) {
            // Repeated taps filtered by CommonUtil.isQuickClick are dropped before any action
            // runs.
            if (CommonUtil.isQuickClick(view)) {
                return;
            }
            switch (view.getId()) {
                case R.id.loadingfailed:
                    // Retrying hands the same bean back to the activity to restart its upload.
                    mContext.startUploadItemTask(mBean);
                    break;
                case R.id.tv_delete:
                    List<TravelDetailItemBean> datas = mTravelDetailBean.mContentItemList;
                    // Needs more than two rows. If the entry is the only one between its day row
                    // and either the end or the next day row, that day would be left empty, so
                    // both rows are removed. For example, with [d1, A, d2, B], deleting B removes
                    // rows 3 and 2; deleting A removes rows 1 and 0, and the days are renumbered.
                    if (datas.size() > 2) {
                        int index = datas.indexOf(mBean);
                        // Reads the row above, which relies on an entry never sitting at index 0;
                        // lists start with a day row.
                        TravelDetailItemBean oldBean = datas.get(index - 1);
                        TravelDetailItemBean oldNextBean = null;
                        if (index + 1 < datas.size()) {
                            oldNextBean = datas.get(index + 1);
                        }
                        if (isDayType(oldBean) && (oldNextBean == null || isDayType(oldNextBean))) {
                            datas.remove(index);
                            datas.remove(index - 1);
                            notifyContentItemRangeRemoved(index - 1, 2);
                            // Renumbering is needed only when a later day row exists to shift
                            // down.
                            if (oldNextBean != null) {
                                refreshDayIndex();
                            }
                        } else {
                            datas.remove(index);
                            notifyContentItemRemoved(index);
                        }
                    } else {
                        ToastManager.showCenter(mContext, "已经是最后一个了");
                    }
                    break;
                case R.id.upload:
                    // The activity chooses an image or video for this bean and is expected to
                    // start its upload.
                    mContext.selectItemImg_Video(mBean);
                    break;
                case R.id.iv_playvideo: {
                    Intent intent = new Intent(mContext, ActivityFullScreenVideo.class);
                    // A local file is preferred over the uploaded copy. When neither exists, a
                    // toast is shown and no screen opens.
                    if (!TextUtils.isEmpty(mBean.getLocalVideoPath())) {
                        intent.putExtra(ActivityFullScreenVideo.KEY_INTENT_URL, mBean.getLocalVideoPath());
                    } else if (!TextUtils.isEmpty(mBean.videoUrl)) {
                        intent.putExtra(ActivityFullScreenVideo.KEY_INTENT_URL, "https://cdn.travel.example/" + mBean.videoUrl);
                    } else {
                        ToastManager.showCenter(mContext, "视频地址错误或空");
                        return;
                    }

                    mContext.startActivity(intent);
                }
                break;
                case R.id.showmore:
                    // Toggles according to the current visibility, not the bean flag.
                    if (moreLayout.getVisibility() != View.VISIBLE) {
                        showMoreLayout();
                    } else {
                        hideMoreLayout();
                    }

                    break;
                case R.id.moveup: {
                    List<TravelDetailItemBean> mContentItemList = mTravelDetailBean.mContentItemList;
                    int index = mContentItemList.indexOf(mBean);
                    // Index 1 is the first entry under the leading day row, so it is treated as
                    // the top. If the row above is a day row that would be left empty, that day
                    // row is removed instead of swapping. With [d1, A, d2, B], moving B up gives
                    // [d1, A, B]. With [d1, A, d2, B, C], moving B up swaps it past d2, giving
                    // [d1, A, B, d2, C].
                    if (index > 1) {
                        TravelDetailItemBean oldBean = mContentItemList.get(index - 1);
                        TravelDetailItemBean oldNextBean = null;
                        if (index + 1 < mContentItemList.size()) {
                            oldNextBean = mContentItemList.get(index + 1);
                        }
                        if (isDayType(oldBean) && (oldNextBean == null || isDayType(oldNextBean))) {
                            mContentItemList.remove(index - 1);
                            notifyContentItemRemoved(index - 1);
                            refreshDayIndex();
                        } else {
                            Collections.swap(mContentItemList, index, index - 1);
                            // After notifying the move, the activity scrolls so the moved row
                            // stays in view.
                            notifyContentItemMoved(index - 1, index);
                            mContext.scrollToPositionAfterMoveItem(index - 1);
                        }
                    } else {
                        ToastManager.showCenter(mContext, "已移动到顶部");
                    }
                }
                break;
                case R.id.movedown: {
                    List<TravelDetailItemBean> mContentItemList = mTravelDetailBean.mContentItemList;
                    int index = mContentItemList.indexOf(mBean);
                    // Above and below are read without a null check, so this relies on a row
                    // existing at index - 1. If a day row is above and another day row is below,
                    // the next day row is removed, merging the following day into this one. For
                    // example, moving A down in [d1, A, d2, B] gives [d1, A, B]. Otherwise the
                    // entry swaps with the row below.
                    if (index < mContentItemList.size() - 1) {
                        TravelDetailItemBean oldBean = mContentItemList.get(index - 1);
                        TravelDetailItemBean oldNextBean = mContentItemList.get(index + 1);
                        if (isDayType(oldBean) && (oldNextBean == null || isDayType(oldNextBean))) {
                            mContentItemList.remove(index + 1);
                            notifyContentItemRemoved(index + 1);
                            refreshDayIndex();
                        } else {
                            Collections.swap(mContentItemList, index, index + 1);
                            notifyContentItemMoved(index, index + 1);
                            mContext.scrollToPositionAfterMoveItem(index + 1);
                        }
                    } else {
                        ToastManager.showCenter(mContext, "已移动到底部");
                    }
                }
                break;
                case R.id.iv_location:
                    Intent intent = new Intent(mContext, ActivityLocation.class);
                    // The request code CODE_LOCATION is what identifies this result. This holder is
                    // remembered so setHolderMapInfo fills the right item.
                    mContext.startActivityForResult(intent, ActivityReleaseTravel.CODE_LOCATION);
                    // Called right after starting the activity, so the slide animations apply to
                    // this transition.
                    mContext.overridePendingTransition(R.anim.activity_in_right2left, R.anim.activity_out_right2left);
                    mCurrentMapHolder = this;
                    break;

                // The new empty entry goes directly after this one, so it joins the same day.
                case R.id.addnext: {

                    List<TravelDetailItemBean> mContentItemList = mTravelDetailBean.mContentItemList;
                    int index = mContentItemList.indexOf(mBean);
                    TravelDetailItemBean newBean = new TravelDetailItemBean();
                    mContentItemList.add(index + 1, newBean);
                    notifyContentItemInserted(index + 1);
                }
                break;
                case R.id.addday:
                    addDay();

                    break;
                default:
                    break;
            }
        }

        /**
         * Inserts a new day with one empty entry just before the next day row after this entry, or
         * at the end of the list if there is none. For example, from A in [d1, A, B, d2, C] the
         * scan stops at index 3, giving [d1, A, B, dNew, empty, d2, C]. Renumbering then gives
         * dNew 2 and d2 3.
         */
        private void addDay() {
            List<TravelDetailItemBean> mContentItemList = mTravelDetailBean.mContentItemList;
            int index = mContentItemList.indexOf(mBean);
            TravelDetailItemBean dayBean = new TravelDetailItemBean();
            dayBean.day = "第?天";
            TravelDetailItemBean addBean = new TravelDetailItemBean();
            int insertIndex = 0;
            for (int i = index; i < mContentItemList.size(); i++) {
                TravelDetailItemBean bean = mContentItemList.get(i);
                if (isDayType(bean)) {
                    insertIndex = i;
                    break;
                }
                // When the scan reaches the last row without finding a day, the insertion point
                // becomes the end of the list.
                if (i == mContentItemList.size() - 1) {
                    insertIndex = mContentItemList.size();
                }
            }
            mContentItemList.add(insertIndex, addBean);
            // Both rows are inserted at the same index, the entry first, so the day row ends up in
            // front of its entry.
            mContentItemList.add(insertIndex, dayBean);
            // The placeholder label is replaced by renumbering before the rows are announced, so
            // they are bound with the final text.
            refreshDayIndex();
            notifyContentItemRangeInserted(insertIndex, 2);
        }
    }

    /**
     * Appends a new day row and one empty entry to the end of the list. The insert notification
     * starts at size - 2 and covers both rows.
     */
    public void addOneDayTravle() {
        TravelDetailItemBean dayBean = new TravelDetailItemBean();
        dayBean.day = "第?天";
        TravelDetailItemBean addBean = new TravelDetailItemBean();
        mTravelDetailBean.mContentItemList.add(dayBean);
        mTravelDetailBean.mContentItemList.add(addBean);
        refreshDayIndex();
        notifyContentItemRangeInserted(mTravelDetailBean.mContentItemList.size() - 2, 2);

    }

    public void removeLastNullDayTravel() {
        List<TravelDetailItemBean> mContentItemList = mTravelDetailBean.mContentItemList;
        // Acts only when there are more than two rows, and only when the last row is an entry with
        // no image or video URL. size is the last index, so nothing follows it and oldNextBean
        // stays null. A day row above that entry is therefore removed with it, and no renumbering
        // is needed because no later day exists.
        if (mContentItemList.size() > 2) {
            int size = mContentItemList.size() - 1;
            TravelDetailItemBean lastBean = mContentItemList.get(size);
            if (!isDayType(lastBean) && TextUtils.isEmpty(lastBean.url) && TextUtils.isEmpty(lastBean.videoUrl)) {
                TravelDetailItemBean oldBean = mContentItemList.get(size - 1);
                TravelDetailItemBean oldNextBean = null;
                if (size + 1 < mContentItemList.size()) {
                    oldNextBean = mContentItemList.get(size + 1);
                }
                if (isDayType(oldBean) && (oldNextBean == null || isDayType(oldNextBean))) {
                    mContentItemList.remove(size);
                    mContentItemList.remove(size - 1);
                    notifyContentItemRangeRemoved(size - 1, 2);
                    if (oldNextBean != null) {
                        refreshDayIndex();
                    }
                } else {
                    mContentItemList.remove(size);
                    this.notifyContentItemRemoved(size);
                }
            }

        }

    }

    /**
     * Footer row. Its add actions always append to the end of the list, so they extend the last
     * day.
     */
    class ItemFooterViewHolder extends ViewHolder implements View.OnClickListener {

        public ItemFooterViewHolder(final View itemView) {
            super(itemView);
            mFooterViewHolder = this;

            itemView.findViewById(R.id.addnext).setOnClickListener(this);
            itemView.findViewById(R.id.addday).setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {

            switch (view.getId()) {
                case R.id.addnext: {
                    TravelDetailItemBean newBean = new TravelDetailItemBean();
                    // The new empty entry is appended after the last row and joins the last day.
                    mTravelDetailBean.mContentItemList.add(newBean);
                    notifyContentItemInserted(mTravelDetailBean.mContentItemList.size() - 1);
                }
                break;
                case R.id.addday:
                    addOneDayTravle();
                    break;

                default:
                    break;
            }

        }

    }

    /**
     * Day-row holder, which only displays the day label. refreshDayIndex updates the label in
     * place through mTextView.
     */
    class Item1ViewHolder extends ViewHolder {
        public TextView mTextView;
        private TravelDetailItemBean mBean;

        public Item1ViewHolder(View itemView) {
            super(itemView);
            // Registered so getDayHolder can find the bound holder for a day bean.
            mHolderDays.add(this);
            mTextView = itemView.findViewById(R.id.tv_title);
        }

        @Override
        public void renderView(int position) {
            mBean = mTravelDetailBean.mContentItemList.get(position);
            mTextView.setText(mBean.day);
        }
    }

    /**
     * Header row holder. It mirrors the cover upload state, the title and description, and the
     * optional trip details into mTravelDetailBean, and getReleaseTravelBean and getAutoSaveJson
     * read its widgets directly.
     */
    public class ItemHeaderViewHolder extends ViewHolder implements View.OnClickListener {
        public EditText etTitle;
        public EditText etDesc;
        public EditText etAddress;
        public EditText etDays;
        public EditText etPeople;
        public EditText etMoney;
        public CheckBox isPrivate;
        public TravelDetailBean travelDetailBean;
        public RadioGroup mRadioGroup;
        public TextView tvUploadimage;
        public TextView tvUploadvedio;
        public TextView tvStartdata;
        public ImageView ivPlayVideo;
        private View uploadingImage;
        private View uploadingVideo;
        private View uploadingImageFailed;
        private View uploadingVideoFailed;
        private View moreInfoLayout;
        private ImageView showMoreInfo;
        /**
         * Formats the start date as year-month-day in the default locale for the date label.
         */
        SimpleDateFormat mDataFormatter;
        /**
         * Starts at the current time. renderView replaces it with the saved start time when that
         * is positive, and the submit and draft methods read it as the start time.
         */
        public Calendar mCalendar;

        public ItemHeaderViewHolder(View itemView) {
            super(itemView);
            mHeaderViewHolder = this;
            LogHelper.d("releasetravel", "uploadImage2Oss mHeaderViewHolder = " + mHeaderViewHolder);
            ivPlayVideo = itemView.findViewById(R.id.iv_playvideo);
            ivPlayVideo.setOnClickListener(this);
            etTitle = itemView.findViewById(R.id.et_title);
            etDesc = itemView.findViewById(R.id.et_desc);
            tvUploadvedio = itemView.findViewById(R.id.tv_uploadvedio);
            tvUploadimage = itemView.findViewById(R.id.tv_uploadimage);
            tvStartdata = itemView.findViewById(R.id.tv_startdata);
            etDays = itemView.findViewById(R.id.tv_days);
            etAddress = itemView.findViewById(R.id.et_address);
            etPeople = itemView.findViewById(R.id.et_people);
            etMoney = itemView.findViewById(R.id.et_money);
            isPrivate = itemView.findViewById(R.id.is_private);
            mRadioGroup = itemView.findViewById(R.id.travel_group);
            moreInfoLayout = itemView.findViewById(R.id.moreinfo_layout);
            showMoreInfo = itemView.findViewById(R.id.showmore);
            showMoreInfo.setOnClickListener(this);

            uploadingImage = itemView.findViewById(R.id.loadingImage);
            uploadingImageFailed = itemView.findViewById(R.id.loadingfailed_image);
            uploadingVideo = itemView.findViewById(R.id.loadingVideo);
            uploadingVideoFailed = itemView.findViewById(R.id.loadingfailed_video);
            uploadingImageFailed.setOnClickListener(this);
            uploadingVideoFailed.setOnClickListener(this);
            mDataFormatter = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
            mCalendar = Calendar.getInstance();

            tvStartdata.setOnClickListener(this);
            // The picked day is set at 00:00:00. DatePicker's zero-based month is passed straight
            // to Calendar, which also counts months from zero. The bean gets the time in seconds
            // at once, so a later rebind shows the same date.
            mPickDateListener = new DatePickerDialog.OnDateSetListener() {
                @Override
                public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
                    mCalendar.set(year, month, dayOfMonth, 0, 0, 0);
                    String date = mDataFormatter.format(mCalendar.getTime());
                    tvStartdata.setText(date);
                    mTravelDetailBean.startTime = mCalendar.getTimeInMillis() / 1000;
                }
            };
            tvUploadimage.setOnClickListener(this);
            tvUploadvedio.setOnClickListener(this);
            // Each header text watcher copies its field into the shared bean on every change, so
            // auto-save and a rebind of the header see the latest text.
            etMoney.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {

                }

                @Override
                public void afterTextChanged(Editable s) {

                    mTravelDetailBean.perCost = s.toString();
                }
            });
            etPeople.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {

                }

                @Override
                public void afterTextChanged(Editable s) {

                    mTravelDetailBean.peoples = s.toString();
                }
            });
            etAddress.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {

                }

                @Override
                public void afterTextChanged(Editable s) {

                    mTravelDetailBean.dest = s.toString();
                }
            });
            etDays.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {

                }

                @Override
                public void afterTextChanged(Editable s) {

                    mTravelDetailBean.days = s.toString();
                }
            });
            etTitle.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {

                }

                @Override
                public void afterTextChanged(Editable s) {

                    mTravelDetailBean.title = s.toString();
                }
            });
            etDesc.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {

                }

                @Override
                public void afterTextChanged(Editable s) {

                    mTravelDetailBean.describe = s.toString();
                }
            });

        }

        DatePickerDialog.OnDateSetListener mPickDateListener;

        /**
         * Each text field is overwritten only when the bean has a value for it. An empty bean
         * field leaves whatever the EditText already shows.
         */
        @Override
        public void renderView(int position) {

            travelDetailBean = mTravelDetailBean;

            // startTime is in seconds, so it is converted to milliseconds. A value of 0 keeps the
            // Calendar's current time, and today's date is shown.
            if (mTravelDetailBean.startTime > 0) {
                mCalendar.setTimeInMillis(mTravelDetailBean.startTime * 1000);
            }
            String startdate = mDataFormatter.format(mCalendar.getTime());
            tvStartdata.setText(startdate);

            if (!TextUtils.isEmpty(mTravelDetailBean.title))
                etTitle.setText(mTravelDetailBean.title);
            if (!TextUtils.isEmpty(mTravelDetailBean.describe))
                etDesc.setText(mTravelDetailBean.describe);
            if (!TextUtils.isEmpty(mTravelDetailBean.days))
                etDays.setText(mTravelDetailBean.days);
            if (!TextUtils.isEmpty(mTravelDetailBean.dest))
                etAddress.setText(mTravelDetailBean.dest);
            if (!TextUtils.isEmpty(mTravelDetailBean.peoples))
                etPeople.setText(mTravelDetailBean.peoples);
            if (!TextUtils.isEmpty(mTravelDetailBean.perCost))
                etMoney.setText(mTravelDetailBean.perCost);
            if (mTravelDetailBean.isPrivate == 1) {
                isPrivate.setChecked(true);
            } else {
                isPrivate.setChecked(false);

            }

            // Any travelType other than 1, 2 or 3, including the unset value, selects the free
            // option.
            switch (mTravelDetailBean.travelType) {
                case 1:
                    mRadioGroup.check(R.id.group);
                    break;
                case 2:
                    mRadioGroup.check(R.id.free);
                    break;
                case 3:
                    mRadioGroup.check(R.id.selfdriver);
                    break;
                default:
                    mRadioGroup.check(R.id.free);
                    break;
            }

            // Upload state for the cover image: uploading takes priority over failed, and
            // otherwise both indicators are hidden.
            if (this.travelDetailBean.isUploadingImg) {
                uploadingImage();
            } else if (this.travelDetailBean.uploadingImgFailed) {
                uploadingImageFailed();
            } else {
                uploadingImageEnd();
            }

            if (this.travelDetailBean.isUploadingVideo) {
                uploadingVideo();
            } else if (this.travelDetailBean.uploadingVideoFailed) {
                uploadingVideoFailed();
            } else {
                uploadingVideoEnd();
            }

            // This runs after the video upload state is applied, so it has the final say on the
            // play button, even while a video is uploading.
            if (TextUtils.isEmpty(travelDetailBean.mLocalVideoPath) && TextUtils.isEmpty(this.travelDetailBean.videoUrl)) {
                ivPlayVideo.setVisibility(View.GONE);
            } else {
                ivPlayVideo.setVisibility(View.VISIBLE);
            }

        }

        public void uploadingImage() {
            uploadingImage.setVisibility(View.VISIBLE);
            uploadingImageFailed.setVisibility(View.GONE);
        }

        public void uploadingImageFailed() {
            uploadingImage.setVisibility(View.GONE);
            uploadingImageFailed.setVisibility(View.VISIBLE);
        }

        public void uploadingImageEnd() {
            uploadingImage.setVisibility(View.GONE);
            uploadingImageFailed.setVisibility(View.GONE);
        }

        public void uploadingVideo() {
            uploadingVideo.setVisibility(View.VISIBLE);
            uploadingVideoFailed.setVisibility(View.GONE);
            ivPlayVideo.setVisibility(View.VISIBLE);
        }

        public void uploadingVideoFailed() {
            uploadingVideo.setVisibility(View.GONE);
            uploadingVideoFailed.setVisibility(View.VISIBLE);
        }

        public void uploadingVideoEnd() {
            uploadingVideo.setVisibility(View.GONE);
            uploadingVideoFailed.setVisibility(View.GONE);
        }

        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                // On a failed cover upload, the same picker opens as for the upload button.
                case R.id.loadingfailed_image:
                    mContext.selectHeaderImage();
                    break;
                case R.id.loadingfailed_video:
                    mContext.selectHeaderVideo();
                    break;
                case R.id.showmore:
                    // Toggles the optional trip-detail section and flips the arrow icon to match.
                    if (moreInfoLayout.getVisibility() != View.VISIBLE) {
                        moreInfoLayout.setVisibility(View.VISIBLE);
                        showMoreInfo.setImageResource(R.drawable.ic_releaseheader_arrowup);
                    } else {
                        moreInfoLayout.setVisibility(View.GONE);
                        showMoreInfo.setImageResource(R.drawable.ic_releaseheader_arrowdown);
                    }

                    break;
                case R.id.tv_startdata:

                    // The dialog opens on the Calendar's current date, which is the saved start
                    // date or today.
                    final DatePickerDialog dpDialog = new DatePickerDialog(mContext, mPickDateListener,
                            mCalendar.get(Calendar.YEAR),
                            mCalendar.get(Calendar.MONTH),
                            mCalendar.get(Calendar.DAY_OF_MONTH));
                    dpDialog.show();
                    break;
                case R.id.tv_uploadimage:
                    mContext.selectHeaderImage();
                    break;
                case R.id.tv_uploadvedio:
                    mContext.selectHeaderVideo();

                    break;
                case R.id.iv_playvideo: {
                    Intent intent = new Intent(mContext, ActivityFullScreenVideo.class);
                    // A local video file is preferred over the uploaded copy. When neither exists,
                    // a toast is shown and no screen opens.
                    if (!TextUtils.isEmpty(travelDetailBean.mLocalVideoPath)) {
                        intent.putExtra(ActivityFullScreenVideo.KEY_INTENT_URL, travelDetailBean.mLocalVideoPath);
                    } else if (!TextUtils.isEmpty(travelDetailBean.videoUrl)) {
                        intent.putExtra(ActivityFullScreenVideo.KEY_INTENT_URL, "https://cdn.travel.example/" + travelDetailBean.videoUrl);
                    } else {
                        ToastManager.showCenter(mContext, "视频地址错误或空");
                        return;
                    }
                    mContext.startActivity(intent);
                }
                break;


                default:
                    break;
            }
        }
    }


}
