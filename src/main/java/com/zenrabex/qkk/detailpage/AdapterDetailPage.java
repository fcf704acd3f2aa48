/*
 * Feeds a RecyclerView detail page for one travel record through a base adapter that splits rows
 * into header, content and footer sections. The headers are a title row, an author and trip-facts
 * row, and a map preview row that exists only when the record has map points. Each content row is
 * either a picture block or a day heading, and a single footer row follows. View holders read the
 * shared mHeaderData and mList fields when they bind. The map header stores its MapView in
 * mMapView so that the lifecycle methods at the end can forward the host's callbacks to it.
 */
package com.zenrabex.qkk.detailpage;

import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.amap.api.maps2d.AMap;
import com.amap.api.maps2d.CameraUpdateFactory;
import com.amap.api.maps2d.MapView;
import com.amap.api.maps2d.model.BitmapDescriptor;
import com.amap.api.maps2d.model.BitmapDescriptorFactory;
import com.amap.api.maps2d.model.LatLng;
import com.amap.api.maps2d.model.MarkerOptions;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.zenrabex.qkk.App;
import com.zenrabex.qkk.R;
import com.zenrabex.qkk.bean.MapPointBean;
import com.zenrabex.qkk.glide.GlideCircleTransform;
import com.zenrabex.qkk.headerfooterrecyview.DefaultHeaderFooterRecyclerViewAdapter;
import com.zenrabex.qkk.releasetravel.TravelDetailItemBean;
import com.zenrabex.qkk.ui.activity.person.PersonHomePageActivity;
import com.zenrabex.qkk.util.DisplayUtil;
import com.zenrabex.qkk.util.MyDateTimeUtil;
import com.zenrabex.qkk.video.ActivityFullScreenVideo;

import java.util.List;

public class AdapterDetailPage extends DefaultHeaderFooterRecyclerViewAdapter<AdapterDetailPage.ViewHolder> {

    /**
     * Shared centre-crop options; each picture row adds an override size to them before it loads.
     */
    private final RequestOptions mRequestOptions;
    /**
     * Fallback picture height, 200 dp converted to pixels, used when an item has no usable size.
     */
    private final int mDefaultPicHeigh;
    private TravelDetailBean mHeaderData;
    private List<TravelDetailItemBean> mList;
    private ActivityDetailPage mContext;
    /**
     * Set only by the map header holder; it stays null while no map header has been created.
     */
    MapView mMapView;

    public AdapterDetailPage(ActivityDetailPage context, TravelDetailBean data) {
        mContext = context;
        setData(data);
        mDefaultPicHeigh = DisplayUtil.dip2px(mContext, 200);
        mRequestOptions = new RequestOptions().centerCrop();
    }

    /**
     * mList is replaced only when the record has non-empty travelContent. Otherwise it keeps its
     * previous value, which is null on first use, so no content rows appear.
     */
    public void setData(TravelDetailBean data) {
        mHeaderData = data;
        if (mHeaderData != null && !TextUtils.isEmpty(mHeaderData.travelContent)) {
            mList = mHeaderData.mContentItemList;
        }
    }

    @Override
    protected int getHeaderItemCount() {
        if (mHeaderData == null) {
            return 0;
        }
        // There are three headers when map points exist and two otherwise, so view type 2, the map
        // row, is only produced when the list has at least one point.
        if (mHeaderData.mMapPointList != null && mHeaderData.mMapPointList.size() != 0) {
            return 3;
        } else {
            return 2;
        }
    }

    @Override
    protected int getFooterItemCount() {
        return 1;
    }

    @Override
    protected int getContentItemCount() {
        if (mList == null || mList.size() == 0) {
            return 0;
        }
        return mList.size();
    }

    @Override
    protected int getHeaderItemViewType(int position) {
        // A header's position is also its view type: 0 is the title, 1 the author and trip facts,
        // 2 the map.
        return position;
    }

    @Override
    protected int getContentItemViewType(int position) {
        // Items without a day text are picture rows (type 0); items with one are day headings
        // (type 1).
        if (TextUtils.isEmpty(mList.get(position).day)) {
            return 0;
        }
        return 1;
    }

    @Override
    protected ViewHolder onCreateHeaderItemViewHolder(ViewGroup parent, int viewType) {
        ViewHolder holder;
        if (viewType == 0) {
            View view = LayoutInflater.from(mContext).inflate(R.layout.activity_detailpage_item_header, parent, false);
            holder = new ItemHeaderViewHolder(view);
        } else if (viewType == 1) {
            View view = LayoutInflater.from(mContext).inflate(R.layout.activity_detailpage_item_header1, parent, false);
            holder = new ItemHeaderViewHolder1(view);
        } else {
            // Any other type is the map header. Its constructor needs non-empty map points, which
            // getHeaderItemCount ensures.
            View view = LayoutInflater.from(mContext).inflate(R.layout.activity_detailpage_item_header2, parent, false);
            holder = new ItemHeaderViewHolder2(view);
        }
        return holder;
    }

    @Override
    protected void onBindHeaderItemViewHolder(ViewHolder holder, int position) {
        // Binding only calls the holder's renderView; holders that need data read it from the
        // adapter's fields.
        holder.renderView(position);
    }

    @Override
    protected ViewHolder onCreateFooterItemViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.activity_detailpage_item_bottom, parent, false);
        return new ItemBottomViewHolder(view);
    }

    @Override
    protected void onBindFooterItemViewHolder(ViewHolder holder, int position) {
        holder.renderView(position);
    }

    @Override
    protected ViewHolder onCreateContentItemViewHolder(ViewGroup parent, int viewType) {
        ViewHolder holder;
        if (viewType == 0) {
            View view = LayoutInflater.from(mContext).inflate(R.layout.activity_detailpage_item, parent, false);
            holder = new Item0ViewHolder(view);
        } else {
            View view = LayoutInflater.from(mContext).inflate(R.layout.activity_detailpage_item_day, parent, false);
            holder = new Item1ViewHolder(view);
        }
        return holder;
    }

    @Override
    protected void onBindContentItemViewHolder(ViewHolder holder, int position) {
        holder.renderView(position);
    }

    /**
     * Base holder whose renderView does nothing; subclasses override it to bind their own data.
     */
    class ViewHolder extends RecyclerView.ViewHolder {

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
        }

        public void renderView(int position) {
        }
    }

    // common
    class Item0ViewHolder extends ViewHolder implements View.OnClickListener {
        public ImageView mImageView;
        public ImageView mIvPlayVideo;
        public TextView mTvDesc;
        public TextView mTvLocation;
        public View mIvParentLayout;
        private TravelDetailItemBean mBean;

        public Item0ViewHolder(View itemView) {
            super(itemView);
            mImageView = itemView.findViewById(R.id.image);
            mTvDesc = itemView.findViewById(R.id.tv_desc);
            mTvLocation = itemView.findViewById(R.id.tv_location);
            mIvParentLayout = itemView.findViewById(R.id.ivparent);
            mIvPlayVideo = itemView.findViewById(R.id.iv_playvideo);
            mIvPlayVideo.setOnClickListener(this);
            mImageView.setOnClickListener(this);

        }

        @Override
        public void renderView(int position) {
            // The bean is kept so that onClick reads the video of the row that was bound last.
            mBean = mList.get(position);
            // Clears any bitmap left from a recycled row before the new load starts.
            mImageView.setImageBitmap(null);

            int h = 0;
            // The height scales the picture to screen width and is cached in mItemH. For example,
            // a screen width of 1080 with an 800x600 picture gives 1080 * 600 / 800 = 810. Without
            // a size the default height is used and nothing is cached.
            if (mBean.mItemH <= 0) {
                if (mBean.picWidth != 0 && mBean.picHeigh != 0) {
                    h = (int) ((App.sScreenW * 1.0f * mBean.picHeigh) / mBean.picWidth);
                    mBean.mItemH = h;
                } else {
                    h = mDefaultPicHeigh;
                }
            } else {
                h = mBean.mItemH;
            }
            // The parent layout gets the computed height, so the row has its size before the image
            // arrives.
            ViewGroup.LayoutParams lp = mIvParentLayout.getLayoutParams();
            lp.height = h;
            mIvParentLayout.setLayoutParams(lp);
            // Requests the image at screen width by the computed height, so the load matches the
            // row's box.
            Glide.with(mContext).load("https://media-cdn.example/" + mBean.url).apply(mRequestOptions.override(App.sScreenW, h)).into(mImageView);
            if (TextUtils.isEmpty(mBean.des)) {
                mTvDesc.setVisibility(View.GONE);
            } else {
                mTvDesc.setVisibility(View.VISIBLE);
                mTvDesc.setText(mBean.des);
            }

            // The location line is shown only for a non-empty place that matches neither of the
            // two fixed strings compared here; otherwise it is cleared and hidden.
            if (!TextUtils.isEmpty(mBean.picPlace) && !"未知位置".equals(mBean.picPlace) && !"点击选择地址".equals(mBean.picPlace)) {
                mTvLocation.setVisibility(View.VISIBLE);
                mTvLocation.setText(mBean.picPlace);
            } else {
                mTvLocation.setText("");
                mTvLocation.setVisibility(View.GONE);
            }

            if (TextUtils.isEmpty(mBean.videoUrl)) {
                mIvPlayVideo.setVisibility(View.GONE);
            } else {
                mIvPlayVideo.setVisibility(View.VISIBLE);
            }
        }

        @Override
        public void onClick(View v) {
            // Taps on both the image and the play icon come here, so a tap on a row without a
            // video does nothing.
            if (TextUtils.isEmpty(mBean.videoUrl)) {
                return;
            }
            Intent intent = new Intent(mContext, ActivityFullScreenVideo.class);
            intent.putExtra(ActivityFullScreenVideo.KEY_INTENT_URL, "https://media-cdn.example/" + mBean.videoUrl);
            mContext.startActivity(intent);
            // After starting the full-screen player with the item's video path, runs the host's
            // opening animation.
            mContext.startActivityAnim();
        }
    }

    class Item1ViewHolder extends ViewHolder {
        private TextView mTextView;
        private TravelDetailItemBean mBean;

        public Item1ViewHolder(View itemView) {
            super(itemView);
            mTextView = itemView.findViewById(R.id.tv_title);
        }

        @Override
        public void renderView(int position) {
            mBean = mList.get(position);
            // A null bean leaves the previous heading text in place.
            if (mBean != null) {
                mTextView.setText(mBean.day);
            }
        }
    }


    class ItemBottomViewHolder extends ViewHolder {


        public ItemBottomViewHolder(View itemView) {
            super(itemView);
            // The image starts hidden and is shown one second later through the main handler; the
            // posted task keeps a reference to the view until it runs.
            final View view = itemView.findViewById(R.id.image);
            view.setVisibility(View.GONE);
            App.sMainHanlder.postDelayed(new Runnable() {
                @Override
                public void run() {
                    view.setVisibility(View.VISIBLE);
                }
            }, 1000);
        }
    }

    class ItemHeaderViewHolder extends ViewHolder implements View.OnClickListener {

        TextView mTextView;
        ImageView ivPlayVideo;

        public ItemHeaderViewHolder(View itemView) {
            super(itemView);
            mTextView = itemView.findViewById(R.id.tv_title);
            ivPlayVideo = itemView.findViewById(R.id.iv_playvideo);
            ivPlayVideo.setOnClickListener(this);
        }

        @Override
        public void renderView(int position) {
            mTextView.setText(mHeaderData.title);
            // The play icon is hidden when the record has no video, so a tap reaches onClick only
            // when videoUrl is set.
            if (TextUtils.isEmpty(mHeaderData.videoUrl)) {
                ivPlayVideo.setVisibility(View.GONE);
            } else {
                ivPlayVideo.setVisibility(View.VISIBLE);
            }
        }

        @Override
        public void onClick(View v) {
            Intent intent = new Intent(mContext, ActivityFullScreenVideo.class);
            intent.putExtra(ActivityFullScreenVideo.KEY_INTENT_URL, "https://media-cdn.example/" + mHeaderData.videoUrl);
            intent.putExtra(ActivityFullScreenVideo.KEY_INTENT_PREIMAGE, "https://media-cdn.example/" + mHeaderData.picUrl);
            // A failure to start the player is caught and printed, so it does not crash the list.
            try {
                mContext.startActivity(intent);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    class ItemHeaderViewHolder1 extends ViewHolder implements View.OnClickListener {

        TextView tvDesc, tvName, tvStartData, tvDays, tvLocation,
                tvPeople, tvTripMode, perCost;
        ImageView ivPhoto;
        View llDays, divider3, renshu, llrenshu, divider5, cost, llcost;

        public ItemHeaderViewHolder1(View itemView) {
            super(itemView);
            tvDesc = itemView.findViewById(R.id.tv_desc);
            tvName = itemView.findViewById(R.id.tv_name);
            tvStartData = itemView.findViewById(R.id.tv_startdata);
            tvDays = itemView.findViewById(R.id.tv_days);
            tvLocation = itemView.findViewById(R.id.tv_location);
            tvPeople = itemView.findViewById(R.id.tv_renshu);
            tvTripMode = itemView.findViewById(R.id.tv_tropmode);
            perCost = itemView.findViewById(R.id.per_cost);
            ivPhoto = itemView.findViewById(R.id.iv_portrait);
            llDays = itemView.findViewById(R.id.ll_days);
            divider3 = itemView.findViewById(R.id.divider3);
            renshu = itemView.findViewById(R.id.renshu);
            llrenshu = itemView.findViewById(R.id.ll_renshu);
            divider5 = itemView.findViewById(R.id.divider5);
            cost = itemView.findViewById(R.id.cost);
            llcost = itemView.findViewById(R.id.ll_cost);
        }

        @Override
        public void renderView(int position) {
            tvDesc.setText(mHeaderData.describe);
            tvName.setText(mHeaderData.userName);
            tvStartData.setText("出行时间 : " + MyDateTimeUtil.simpleData(mHeaderData.startTime));

            // The days, people count and cost rows are hidden when their text is empty or equals
            // "null" in any letter case. The people and cost rows hide their divider and label
            // together with the value.
            if (TextUtils.isEmpty(mHeaderData.days) || mHeaderData.days.toLowerCase().equals("null")) {
                llDays.setVisibility(View.GONE);
            } else {
                llDays.setVisibility(View.VISIBLE);
                tvDays.setText("出行天数 : " + mHeaderData.days + "天");
            }

            tvLocation.setText(mHeaderData.dest);
            if (TextUtils.isEmpty(mHeaderData.peoples) || mHeaderData.peoples.toLowerCase().equals("null")) {
                divider3.setVisibility(View.GONE);
                renshu.setVisibility(View.GONE);
                llrenshu.setVisibility(View.GONE);
            } else {
                tvPeople.setText(mHeaderData.peoples + "人");
                divider3.setVisibility(View.VISIBLE);
                renshu.setVisibility(View.VISIBLE);
                llrenshu.setVisibility(View.VISIBLE);
            }

            // Types 1, 2 and 3 each pick their own label; any other value, including 0, falls back
            // to the same label as type 2.
            String tripMode = "自由行";
            if (mHeaderData.travelType == 1) {
                tripMode = "团队游";
            } else if (mHeaderData.travelType == 2) {
                tripMode = "自由行";
            } else if (mHeaderData.travelType == 3) {
                tripMode = "自驾游";
            }
            tvTripMode.setText(tripMode);

            if (TextUtils.isEmpty(mHeaderData.perCost) || mHeaderData.perCost.toLowerCase().equals("null")) {
                divider5.setVisibility(View.GONE);
                cost.setVisibility(View.GONE);
                llcost.setVisibility(View.GONE);
            } else {
                perCost.setText(mHeaderData.perCost + "元");
                divider5.setVisibility(View.VISIBLE);
                cost.setVisibility(View.VISIBLE);
                llcost.setVisibility(View.VISIBLE);
            }

            // Without a head URL a default drawable is set as the background. Links that start
            // with http load as given, and other values are treated as paths under the media host;
            // both are cropped to a circle.
            if (TextUtils.isEmpty(mHeaderData.headUrl)) {
                ivPhoto.setBackgroundResource(R.drawable.icon_defaultheader);
            } else {

                if (mHeaderData.headUrl.startsWith("http")) {
                    Glide.with(mContext).load(mHeaderData.headUrl).
                            apply(new RequestOptions().transform(new GlideCircleTransform(mContext))).into(ivPhoto);
                } else {
                    Glide.with(mContext).load("https://media-cdn.example/" + mHeaderData.headUrl).
                            apply(new RequestOptions().transform(new GlideCircleTransform(mContext))).into(ivPhoto);
                }
            }
            // Tapping the portrait opens the author's home page with their UID and name.
            ivPhoto.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            PersonHomePageActivity.start(mContext, mHeaderData.UID, mHeaderData.userName);
        }
    }

    class ItemHeaderViewHolder2 extends ViewHolder implements View.OnClickListener {


        public ItemHeaderViewHolder2(@NonNull View itemView) {
            super(itemView);
            // Writes the shared mMapView field and gives it the host activity's saved state before
            // any map call is made.
            mMapView = itemView.findViewById(R.id.mapview);
            mMapView.onCreate(mContext.getSavedInstanceState());

            // The whole preview is built once here, not in renderView. It is centred at zoom 7 on
            // the middle point (3 points give index 1) with a single pin, and zoom controls and
            // zoom gestures are turned off.
            MapPointBean point = mHeaderData.mMapPointList.get((int) (mHeaderData.mMapPointList.size() * 0.5f));
            AMap aMap = mMapView.getMap();
            aMap.getUiSettings().setZoomControlsEnabled(false);
            aMap.getUiSettings().setZoomGesturesEnabled(false);
            LatLng latLng = new LatLng(point.latitude, point.longitude);
            aMap.moveCamera(CameraUpdateFactory.zoomTo(7));
            aMap.moveCamera(CameraUpdateFactory.changeLatLng(latLng));

            BitmapDescriptor bitmap = BitmapDescriptorFactory.fromBitmap(BitmapFactory.decodeResource(mContext.getResources(), R.drawable.ic_pin));
            aMap.addMarker(new MarkerOptions().icon(bitmap).position(latLng));
            // A separate overlay view takes the tap and opens the full route screen with the same
            // point list.
            itemView.findViewById(R.id.clickview).setOnClickListener(this);
        }

        @Override
        public void renderView(int position) {
        }

        @Override
        public void onClick(View v) {
            Intent intent = new Intent(mContext, ActivityDetailPageMap.class);
            intent.putParcelableArrayListExtra(ActivityDetailPageMap.KEY_INTENT_MAPPOINTS, mHeaderData.mMapPointList);
            mContext.startActivity(intent);
            mContext.startActivityAnim();
        }
    }

    /**
     * These forward the host's lifecycle to the map preview if one exists. Each map header holder
     * overwrites mMapView, so only the latest one is reached.
     */
    public void onResume() {
        if (mMapView != null) {
            mMapView.onResume();
        }
    }

    public void onPause() {
        if (mMapView != null) {
            mMapView.onPause();
        }
    }

    public void onSaveInstanceState(Bundle outState) {
        if (mMapView != null) {
            mMapView.onSaveInstanceState(outState);
        }
    }

    public void onDestroy() {
        if (mMapView != null) {
            mMapView.onDestroy();
        }
    }
}
