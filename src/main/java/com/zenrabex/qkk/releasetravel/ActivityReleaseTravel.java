/*
 * Screen for composing or editing a travel entry: a header with a background image or video,
 * followed by a list of content items held by AdapterReleaseTravel. When the intent carries a
 * travel id, onCreate loads that entry from the server; otherwise it restores any draft autosaved
 * in the default SharedPreferences, and a Timer keeps writing the adapter's JSON back there.
 * Picked media are turned into item beans on an IO worker, inserted after the tapped item on the
 * main handler, and handed to upload tasks kept per bean. Publish or save-draft sends the bean
 * with status 2 or 1, then clears the autosave and closes the screen.
 */
package com.zenrabex.qkk.releasetravel;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.luck.picture.lib.basic.PictureSelector;
import com.luck.picture.lib.config.SelectMimeType;
import com.luck.picture.lib.config.SelectModeConfig;
import com.luck.picture.lib.engine.ImageEngine;
import com.luck.picture.lib.entity.LocalMedia;
import com.luck.picture.lib.interfaces.OnResultCallbackListener;
import com.zenrabex.qkk.App;
import com.zenrabex.qkk.R;
import com.zenrabex.qkk.base.ActivityBase;
import com.zenrabex.qkk.bean.resonse.ResponseBase;
import com.zenrabex.qkk.biz.event.EventReleaseTravelSuccess;
import com.zenrabex.qkk.detailpage.ModelDetailPage;
import com.zenrabex.qkk.detailpage.TravelDetailBean;
import com.zenrabex.qkk.http.onDataResponseListener;
import com.zenrabex.qkk.util.CommonUtil;
import com.zenrabex.qkk.util.FileUtil;
import com.zenrabex.qkk.util.Glide4Engine;
import com.zenrabex.qkk.util.ImageInfoUtil;
import com.zenrabex.qkk.util.JsonUtil;
import com.zenrabex.qkk.util.LogHelper;
import com.zenrabex.qkk.util.PictureSelectorGlideEngine;
import com.zenrabex.qkk.util.SelectImageUtil;
import com.zenrabex.qkk.util.StatusBarUtil;
import com.zenrabex.qkk.util.ToastManager;
import com.tbruyelle.rxpermissions2.RxPermissions;
import com.zhihu.matisse.Matisse;
import com.zhihu.matisse.MimeType;
import com.zhihu.matisse.internal.entity.CaptureStrategy;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.greenrobot.eventbus.EventBus;

import rx.Scheduler;
import rx.functions.Action0;
import rx.schedulers.Schedulers;

/**
 * Shared state is read and changed on the main thread, apart from setItemContent and the
 * content-list lookup in the IO worker. mItemBean links a picker launch to its result. The
 * upload-task fields and mTaskMap let a repeated selection reuse an existing task.
 */
public class ActivityReleaseTravel extends ActivityBase implements View.OnClickListener {
    private ImageView mIvBg;
    private RecyclerView mRecyView;
    private LinearLayoutManager mManager;
    private AdapterReleaseTravel mAdapter;

    /**
     * Intent extra holding the entry id. Non-empty means edit that entry from the server; empty or
     * absent means start from the autosaved draft, or from an empty adapter.
     */
    public static final String KEY_TRAVEL_ID = "keytid";
    /**
     * Request codes are matched in onActivityResult, and only a RESULT_OK result is handled.
     */
    public static final int REQUEST_CODE_SELECT_HEADER_IMAGE = 101;
    public static final int REQUEST_CODE_SELECT_HEADER_VIDEO = 102;
    /**
     * Results under this code are read with Matisse.obtainPathResult and follow the same
     * insert-and-upload flow as the PictureSelector callback.
     */
    public static final int REQUEST_CODE_SELECT_ITEM = 103;
    /**
     * The result intent carries latitude, longitude and address extras keyed by ActivityLocation
     * constants.
     */
    public static final int CODE_LOCATION = 203;
    /**
     * Starts as the intent extra, may be replaced by the autosaved id, is sent with every release,
     * and is written next to the autosave JSON.
     */
    private String mTravelId;
    //上传图片任务
    OssUploadTaskHeaderImage mUploadTaskHeaderImage;
    /**
     * Built on first use, bound to the header bean current at that moment, and reused by every
     * later header-video pick.
     */
    OssUploadTaskHeaderVideo mUploadTaskHeaderVideo;
    /**
     * One upload task per content bean, so picking new media for the same bean restarts its
     * existing task rather than adding a second one. Cleared in onDestroy.
     */
    HashMap<TravelDetailItemBean, OssUploadTaskItem> mTaskMap = new HashMap<>();

    private SelectImageUtil mSelectImageUtil;

    /**
     * Glide-backed engine that PictureSelector uses to draw gallery thumbnails.
     */
    private ImageEngine imageEngine = PictureSelectorGlideEngine.createGlideEngine();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_releasetravel);
        StatusBarUtil.statusBarOverrideContent2(this);
        StatusBarUtil.setStatusBarTextDark(getWindow(),true);
        initViews();
        String tid = getIntent().getStringExtra(KEY_TRAVEL_ID);
        mTravelId = tid;
        if(!TextUtils.isEmpty(tid)){
            loadDetailData();
        }else {
            try{
                setAutoSaveJson();
            }catch (Exception e){
                LogHelper.d("travel_dev","autoSaveJson recovery exception ");
                e.printStackTrace();
            }
        }
        // Autosave first runs 5 s after the screen opens and then every 15 s until onDestroy
        // cancels the timer. The Timer's own thread hands each run to the main thread, where the
        // adapter's list and fields are read and changed.
        timer.schedule(timerTask,5000,15000);
    }

    /**
     * The loading layout is registered as the prompt area that the show*Layout and
     * dismissAllPromptLayout calls toggle. The list is a vertical LinearLayoutManager whose first
     * positions belong to the adapter's header.
     */
    private void initViews(){
        setPromptLayout(findViewById(R.id.layout_loading), null, null, null);
        findViewById(R.id.back).setOnClickListener(this);
        findViewById(R.id.tv_release).setOnClickListener(this);
        findViewById(R.id.tv_savedraft).setOnClickListener(this);

        mIvBg = findViewById(R.id.iv_bg);
        mRecyView = findViewById(R.id.recyview);
        mRecyView.setHasFixedSize(true);
        mRecyView.setItemAnimator(new DefaultItemAnimator());
        mManager = new LinearLayoutManager(this);
        mManager.setOrientation(RecyclerView.VERTICAL);
        mRecyView.setLayoutManager(mManager);

        mAdapter = new AdapterReleaseTravel(this);
        mRecyView.setAdapter(mAdapter);
    }

    /**
     * Accepts a remote URL or a local file path. Local paths are passed when a header image is
     * picked, so it shows before the upload finishes. The image is centre-cropped and decoded at
     * screen size.
     */
    public void setBgImage(String picUrl){
        if(mIvBg != null){
            Glide.with(this)
                    .load(picUrl)
                    .apply(new RequestOptions().centerCrop().override(App.sScreenW,App.sScreenH))
                    .into(mIvBg);

        }
    }

    /**
     * 因为可能会往上面插入条目 所以自动滚动一下
     */
    public void scrollToPositionAfterMoveItem(int positiion){
        // The check runs 400 ms later, so the visible range is read after the pending layout.
        // Content index positiion is offset by the header count. For example, with 1 header item
        // and positiion 3, adapter position 4 is scrolled to only if it lies outside the
        // completely visible range, say fp = 0 and lp = 2.
        App.sMainHanlder.postDelayed(new Runnable() {
            @Override
            public void run() {
                int fp = mManager.findFirstCompletelyVisibleItemPosition();
                int lp = mManager.findLastCompletelyVisibleItemPosition();
                LogHelper.d("travel_dev","scrollToPositionAfterMoveup positiion = "+positiion+", fp = "+fp+", lp = "+lp);
                if(mAdapter.getHeaderItemCount() + positiion < fp || mAdapter.getHeaderItemCount() + positiion > lp){
                    mRecyView.smoothScrollToPosition(mAdapter.getHeaderItemCount() + positiion);
                }
            }
        },400);
    }

    /**
     * Unlike scrollToPositionAfterMoveItem, this scrolls every time. It converts the content index
     * to an adapter index by adding the header count.
     */
    public void scrollToPosition(int position){
        mRecyView.smoothScrollToPosition(mAdapter.getHeaderItemCount()+position);
    }


    /**
     * An empty string under "autosave" means no draft, which is how clearAutoSaveCache wipes it. A
     * stored travel id is adopted, so a restored edit of an existing entry is still released under
     * that id. A picUrl that is not already absolute gets the media host prefix before Glide loads
     * it.
     */
    private void setAutoSaveJson(){
        mAdapter.initWithEmpty();
        SharedPreferences defaultSharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
        String autoSaveJson = defaultSharedPreferences.getString("autosave", "");
        LogHelper.d("travel_dev","autosave setAutoSaveJson recovery = "+autoSaveJson);
        if(!TextUtils.isEmpty(autoSaveJson)){
            String travelId = defaultSharedPreferences.getString("autosave_travelId", "");
            if(!TextUtils.isEmpty(travelId)){
                mTravelId = travelId;
            }
            TravelDetailBean travelDetailBean = JsonUtil.fromJson(autoSaveJson,TravelDetailBean.class);
            if(!TextUtils.isEmpty(travelDetailBean.picUrl)){
                String url;
                if(travelDetailBean.picUrl.startsWith("http")){
                    url = travelDetailBean.picUrl;
                }else {
                    url = "https://media.example/"+travelDetailBean.picUrl;
                }
                // A SimpleTarget is used instead of into(ImageView), with no animation, so the
                // background is set only when the drawable is ready.
                Glide.with(this)
                        .load(url)
                        .apply(new RequestOptions().dontAnimate().override(App.sScreenW,App.sScreenH))
                        .into(new SimpleTarget<Drawable>() {

                            @Override
                            public void onResourceReady(Drawable resource, Transition<? super Drawable> transition) {
                                if(url != null && url.contains(travelDetailBean.picUrl)){
                                    mIvBg.setImageDrawable(resource);
                                }
                            }
                        });
            }
            // Hides the prompt layout before the adapter receives the restored bean.
            dismissAllPromptLayout();
            mAdapter.setAutoSave(travelDetailBean);
        }
    }


    /**
     * Every data callback returns early once the base class marks the activity destroyed, so late
     * responses never touch views. A relative picUrl is prefixed the same way as in
     * setAutoSaveJson. Empty data shows the no-content layout, server failure shows the error
     * layout plus the message, and a network failure shows the network layout.
     */
    private void loadDetailData() {
        ModelDetailPage modelDetailPage = new ModelDetailPage();
        modelDetailPage.getDetailPage(this, mTravelId, new onDataResponseListener<TravelDetailBean>() {
            @Override
            public void onBegin() {
                showLoadingLayout();
            }

            @Override
            public void onDataSucess(TravelDetailBean data) {
                if (mIsDestory) return;

                if(!TextUtils.isEmpty(data.picUrl)){
                    String url;
                    if(data.picUrl.startsWith("http")){
                        url = data.picUrl;
                    }else {
                        url = "https://media.example/"+data.picUrl;
                    }
                    setBgImage(url);
                }
                dismissAllPromptLayout();
                mAdapter.setTravelDetailBean(data);
            }

            @Override
            public void onDataEmpty() {
                if (mIsDestory) return;
                showNoContentLayout();
            }

            @Override
            public void onDataFailed(String errMsg) {
                if (mIsDestory) return;
                showServeErrorLayout();
                showToast(errMsg);
            }

            @Override
            public void onNetError() {
                if (mIsDestory) return;
                showNetErrorLayout();
                showToast("网络连接失败");
            }
        });
    }


    @Override
    public void onClick(View v) {
        if(CommonUtil.isQuickClick())
            return;

        switch (v.getId()){
            case R.id.back:
                onBackPressed();
                break;

            case R.id.tv_release:
                releaseTravel(false);
                break;

            case R.id.tv_savedraft:
                releaseTravel(true);
                break;
        }
    }

    @Override
    public void onBackPressed() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("提示");
        builder.setMessage("您确定不保存当前的内容吗?");
        builder.setPositiveButton("不保存", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                clearAutoSaveCache();
                ActivityReleaseTravel.super.onBackPressed();
            }
        });
        builder.setNegativeButton("保存草稿", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                releaseTravel(true);
            }
        });
        AlertDialog dialog = builder.create();
        dialog.show();

    }

    /**
     * A null bean from the adapter means there is nothing to send, so the call returns after
     * hiding any prompt. Status 1 marks a draft and 2 a published entry. On success the screen
     * posts EventReleaseTravelSuccess, clears the autosave and closes. On any failure it hides the
     * loading layout, shows a toast and stays open.
     */
    private void releaseTravel(boolean saveDraft) {
        TravelDetailBean travelDetailBean = mAdapter.getReleaseTravelBean();
        if(travelDetailBean == null){
            dismissAllPromptLayout();
            return;
        }
        if(saveDraft) {
            travelDetailBean.status = 1;
        }else {
            travelDetailBean.status = 2;
        }

        ModelReleaseTravel modelReleaseTravel = new ModelReleaseTravel();
        modelReleaseTravel.releaseTravel(this, mTravelId, travelDetailBean, new onDataResponseListener<ResponseBase>() {
            @Override
            public void onBegin() {
                showLoadingLayout();
            }

            @Override
            public void onDataSucess(ResponseBase data) {
                EventBus.getDefault().post(new EventReleaseTravelSuccess());
                clearAutoSaveCache();
                dismissAllPromptLayout();
                if(saveDraft) {
                    ToastManager.showCenter(getApplicationContext(),"草稿保存成功");
                }else {
                    ToastManager.showCenter(getApplicationContext(),"游记已发布");
                }
                LogHelper.d("releaseTravel","modifyTravel Success");


                // Calls super directly, skipping this class's confirmation dialog.
                ActivityReleaseTravel.super.onBackPressed();
            }

            @Override
            public void onDataEmpty() {
                dismissAllPromptLayout();
                ToastManager.showCenter(getApplicationContext(),"请检查数据格式");
                LogHelper.d("travel_dev","modifyTravel onDataFailed onDataEmpty");
            }

            @Override
            public void onDataFailed(String errMsg) {
                dismissAllPromptLayout();
                ToastManager.showCenter(getApplicationContext(),"保存失败-"+errMsg);
                LogHelper.d("travel_dev","modifyTravel onDataFailed errmsg = "+errMsg);
            }

            @Override
            public void onNetError() {
                dismissAllPromptLayout();
                ToastManager.showCenter(getApplicationContext(),"网络连接失败");
            }
        });

    }

    private void choosePicMatisse(int requestCode){
        // Matisse picker for images and videos, with up to 100 picks, a camera option that saves
        // through the app's FileProvider, and originals limited by maxOriginalSize. The chosen
        // paths arrive in onActivityResult under the given request code.
        Matisse.from(this)
                .choose(MimeType.ofAll(), false)
                .countable(true)
                .capture(true)
                .captureStrategy(new CaptureStrategy(true, "com.zenrabex.qkk.fileProvider", "choosepic"))
                .maxSelectable(100)
                .restrictOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT)
                .thumbnailScale(0.85f)
                .imageEngine(new Glide4Engine())
                .originalEnable(true)
                .maxOriginalSize(10)
                .autoHideToolbarOnSingleTap(true)
                .forResult(requestCode);
    }

    private void selectImageAndVideoByPicture(){
        PictureSelector.create(this)
                .openGallery(SelectMimeType.ofAll())
                .setSelectionMode(SelectModeConfig.MULTIPLE)
                .setMaxSelectNum(100)
                .isPageStrategy(true, 30)
                .setImageEngine(imageEngine)
                .forResult(new OnResultCallbackListener<LocalMedia>() {
                    @Override
                    public void onResult(ArrayList<LocalMedia> result) {
                        if(result.isEmpty())
                            return;

                        List<String> paths = new ArrayList<>();
                        for(LocalMedia media : result){
                            String path = media.getPath();

                            if(path.contains("content://")){
                                path = new FileUtil().getFilePathByUriBelowAPI11(Uri.parse(path),ActivityReleaseTravel.this);
                            }
                            paths.add(path);
                        }

                        // Nothing happens when no item was tapped, because mItemBean tells where
                        // the media go.
                        if(paths.size() > 0 && mItemBean != null){
                            showLoadingLayout();
                            // Bean setup runs on an IO worker, because setItemContent reads image
                            // sizes and EXIF data and writes video frames to disk. If mItemBean is
                            // not in the list, indexOf gives -1 and the new beans go to the front.
                            Scheduler.Worker worker = Schedulers.io().createWorker();
                            worker.schedule(new Action0() {
                                @Override
                                public void call() {
                                    String firstPicPath = paths.remove(0);
                                    setItemContent(mItemBean,firstPicPath);
                                    final List<TravelDetailItemBean> contentList = mAdapter.getContentList();
                                    final int index = contentList.indexOf(mItemBean);
                                    final ArrayList<TravelDetailItemBean> taskList = new ArrayList<>();
                                    taskList.add(mItemBean);
                                    if(paths.size() > 0){
                                        final ArrayList<TravelDetailItemBean> itemBeans = generateContentItemBeanList(paths);
                                        // The list is changed and the adapter told together in
                                        // the posted Runnable, on the main thread, and that post
                                        // goes in before the upload post, so the main handler
                                        // handles the insert first.
                                        taskList.addAll(itemBeans);
                                        App.sMainHanlder.post(new Runnable() {
                                            @Override
                                            public void run() {
                                                contentList.addAll(index+1,itemBeans);
                                                mAdapter.notifyContentItemRangeInserted(index+1,itemBeans.size());
                                            }
                                        });
                                    }
                                    // Upload tasks start only in this second post, after the
                                    // insert post has run. This also hides the loading layout
                                    // shown before the worker was scheduled.
                                    App.sMainHanlder.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            dismissAllPromptLayout();
                                            for(int i = 0; i < taskList.size(); i++){
                                                TravelDetailItemBean itemBean = taskList.get(i);
                                                startUploadItemTask(itemBean);

                                            }

                                            if(mAdapter != null){
                                                mAdapter.addOneDayTravle();
                                            }
                                        }
                                    });
                                    // The worker serves this one job, so it is unsubscribed once
                                    // both posts are queued.
                                    worker.unsubscribe();
                                }
                            });
                        }
                    }

                    @Override
                    public void onCancel() {

                    }
                });
    }

    public void selectHeaderImage() {
        // Storage permission is requested first. The chooser opens only if it is granted, and its
        // result comes back under REQUEST_CODE_SELECT_HEADER_IMAGE.
        RxPermissions rxPermissions = new RxPermissions(this);
        rxPermissions.request(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                .subscribe(b -> {
                    if(b){
                        SelectImageUtil.startChoseImage(this,REQUEST_CODE_SELECT_HEADER_IMAGE);
                    }else {
                        showToast("请开启手机读写权限");
                    }
                });
    }

    public void selectHeaderVideo() {
        // Same permission gate as the header image. The chosen video is handled under
        // REQUEST_CODE_SELECT_HEADER_VIDEO.
        RxPermissions rxPermissions = new RxPermissions(this);
        rxPermissions.request(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                .subscribe(b -> {
                    if(b){
                        SelectImageUtil.startChoseVideo(this,REQUEST_CODE_SELECT_HEADER_VIDEO);
                    }else {
                        showToast("请开启手机读写权限");
                    }
                });
    }

    /**
     * The content item whose picker is open. It is set just before the picker starts and read when
     * results arrive, so a second pick replaces the target of the first.
     */
    TravelDetailItemBean mItemBean;

    public void selectItemImg_Video(TravelDetailItemBean bean) {
        // The bean is remembered only after permission is granted, so a denied request leaves the
        // previous target in place.
        RxPermissions rxPermissions = new RxPermissions(this);
        rxPermissions.request(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                .subscribe(b -> {
                    if(b){
                        mItemBean = bean;
                        selectImageAndVideoByPicture();
                    }else {
                        showToast("请开启手机读写权限");
                    }
                });
    }

    public AdapterReleaseTravel.Item0ViewHolder getItemViewHolder(TravelDetailItemBean itemBean){
        // Returns null when the adapter is not set up. Otherwise the adapter looks up the holder
        // for that bean.
        if(mAdapter != null){
            return mAdapter.getContentItemHolder(itemBean);
        }
        return null;
    }

    public AdapterReleaseTravel.ItemHeaderViewHolder getHeaderViewHolder(){
        if(mAdapter != null){
            return mAdapter.getHeaderViewHolder();
        }
        return null;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if(resultCode == Activity.RESULT_OK){
            if(requestCode == REQUEST_CODE_SELECT_HEADER_IMAGE){
                String picPath = SelectImageUtil.onResult(this, data);
                AdapterReleaseTravel.ItemHeaderViewHolder headerViewHolder = getHeaderViewHolder();
                TravelDetailBean mHolderBean = headerViewHolder.travelDetailBean;
                mHolderBean.mLocalImagePath = picPath;
                // Clearing picUrl stops the bean from still carrying the previous remote image
                // while the new file uploads.
                mHolderBean.picUrl = "";
                Point point = ImageInfoUtil.getImgFileWH(picPath);
                mHolderBean.picWidth = point.x;
                mHolderBean.picHeight = point.y;
                setBgImage(picPath);
                startUploadHeaderImageTask();
            }else if(requestCode == REQUEST_CODE_SELECT_HEADER_VIDEO){
                String videoPath = SelectImageUtil.onResult(this, data);
                AdapterReleaseTravel.ItemHeaderViewHolder headerViewHolder = getHeaderViewHolder();
                TravelDetailBean mHolderBean = headerViewHolder.travelDetailBean;
                mHolderBean.mLocalVideoPath = videoPath;
                mHolderBean.videoUrl = "";
                startUploadHeaderVideoTask();
            }else if(requestCode == REQUEST_CODE_SELECT_ITEM){
                List<String> paths = Matisse.obtainPathResult(data);
                // Same steps as the PictureSelector callback, but with paths already resolved by
                // Matisse.
                if(paths != null && paths.size() > 0 && mItemBean != null){
                    showLoadingLayout();
                    Scheduler.Worker worker = Schedulers.io().createWorker();
                    worker.schedule(new Action0() {
                        @Override
                        public void call() {
                            String firstPicPath = paths.remove(0);
                            setItemContent(mItemBean,firstPicPath);
                            final List<TravelDetailItemBean> contentList = mAdapter.getContentList();
                            final int index = contentList.indexOf(mItemBean);
                            final ArrayList<TravelDetailItemBean> taskList = new ArrayList<>();
                            taskList.add(mItemBean);
                            if(paths.size() > 0){
                                final ArrayList<TravelDetailItemBean> itemBeans = generateContentItemBeanList(paths);
                                taskList.addAll(itemBeans);
                                App.sMainHanlder.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        contentList.addAll(index+1,itemBeans);
                                        mAdapter.notifyContentItemRangeInserted(index+1,itemBeans.size());
                                    }
                                });
                            }
                            App.sMainHanlder.post(new Runnable() {
                                @Override
                                public void run() {
                                    dismissAllPromptLayout();
                                    for(int i = 0; i < taskList.size(); i++){
                                        TravelDetailItemBean itemBean = taskList.get(i);
                                        startUploadItemTask(itemBean);

                                    }

                                    if(mAdapter != null){
                                        mAdapter.addOneDayTravle();
                                    }
                                }
                            });
                            worker.unsubscribe();
                        }
                    });
                }
            }else if(requestCode == CODE_LOCATION){
                // The adapter receives the address string as returned, which may be null.
                if(data != null){
                    // When the extras are missing, lat and lng fall back to 0.0.
                    double lat = data.getDoubleExtra(ActivityLocation.KEY_LAT, 0.0d);
                    double lng = data.getDoubleExtra(ActivityLocation.KEY_LONG, 0.0d);
                    String addr = data.getStringExtra(ActivityLocation.KEY_ADDRESS);
                    if(mAdapter != null){
                        mAdapter.setHolderMapInfo(lat,lng,addr);
                    }
                }
            }
        }
    }

    /**
     * Builds one new bean per path, in path order, on the calling thread. Each bean is filled by
     * setItemContent, so a list of videos also writes one frame file per video.
     */
    private ArrayList<TravelDetailItemBean> generateContentItemBeanList(List<String> paths){
        ArrayList<TravelDetailItemBean> detailItemBeans = new ArrayList<>();
        for(int i = 0; i < paths.size(); i++){
            String path = paths.get(i);
            TravelDetailItemBean bean = new TravelDetailItemBean();
            setItemContent(bean,path);
            detailItemBeans.add(bean);
        }
        return detailItemBeans;
    }


    /**
     * The task is created once and keeps the header bean it was built with. Later picks update
     * that same bean's fields in place before startUpload runs again.
     */
    public void startUploadHeaderImageTask() {
        if(mUploadTaskHeaderImage == null){
            AdapterReleaseTravel.ItemHeaderViewHolder headerViewHolder = getHeaderViewHolder();
            TravelDetailBean mHolderBean = headerViewHolder.travelDetailBean;
            mUploadTaskHeaderImage = new OssUploadTaskHeaderImage(this, mHolderBean);
        }

        mUploadTaskHeaderImage.startUpload();
    }

    /**
     * Same lazy-create-then-reuse pattern as the header image task, for the header video.
     */
    public void startUploadHeaderVideoTask() {
        if(mUploadTaskHeaderVideo == null){
            AdapterReleaseTravel.ItemHeaderViewHolder headerViewHolder = getHeaderViewHolder();
            TravelDetailBean mHolderBean = headerViewHolder.travelDetailBean;
            mUploadTaskHeaderVideo = new OssUploadTaskHeaderVideo(this, mHolderBean);
        }

        mUploadTaskHeaderVideo.startUpload();
    }

    /**
     * Looks up the bean's task in mTaskMap and creates and stores one only when it is missing. The
     * task is then started either way.
     */
    public void startUploadItemTask(TravelDetailItemBean itemBean) {
        OssUploadTaskItem itemTask = mTaskMap.get(itemBean);
        if(itemTask == null){
            itemTask = new OssUploadTaskItem(this, itemBean);
            mTaskMap.put(itemBean,itemTask);
        }
        itemTask.startUpload();
    }


    /**
     * Both branches reset url and videoUrl, so a bean that gets new media drops its earlier
     * uploaded addresses. A video clears image path, size and place, then takes its size from the
     * first frame. An image takes its size from the file, and its latitude and longitude from
     * floats[0] and floats[1] stored as strings. It falls back to empty strings when the file has
     * no location.
     */
    private void setItemContent(TravelDetailItemBean bean,String localPath){
        if(CommonUtil.isVideo(localPath)){
            bean.setLocalPath("",localPath);
            bean.url = "";
            bean.videoUrl = "";
            bean.picWidth = 0;
            bean.picHeigh = 0;
            bean.picLatitude = "";
            bean.picLongtitude = "";
            bean.picPlace = "";
            saveVideoFirstFrame(bean);
        }else {
            bean.setLocalPath(localPath,"");
            bean.url = "";
            bean.videoUrl = "";
            bean.localVideoFirstFramePath = "";
            Point point = ImageInfoUtil.getImgFileWH(localPath);
            float[] floats = ImageInfoUtil.getImgLatLong(localPath);
            if(floats != null){
                bean.picLatitude = ""+floats[0];
                bean.picLongtitude = ""+floats[1];
            }else {
                bean.picLatitude = "";
                bean.picLongtitude = "";
            }
            bean.picWidth = point.x;
            bean.picHeigh = point.y;
            bean.picPlace = "";
        }
    }

    /**
     * Lives under the app's private files directory and is created on first use. It is emptied
     * when the screen is destroyed.
     */
    private File getVideoFrameDir(){
        File files = getFilesDir();
        File videoFrameFile = new File(files, "videoframe/");
        if(!videoFrameFile.exists()){
            videoFrameFile.mkdirs();
        }
        return videoFrameFile;
    }

    /**
     * The frame is written as a JPEG named by the current time in milliseconds. Its path and pixel
     * size become the item's preview data. When no frame can be read, nothing is written and the
     * bean's fields stay as they were.
     */
    public void saveVideoFirstFrame(TravelDetailItemBean itemBean){
        Bitmap bitmap = ImageInfoUtil.getFirstBitmapForVideo(itemBean.getLocalVideoPath());
        if(bitmap != null){
            File videoFrameDir = getVideoFrameDir();
            File out = new File(videoFrameDir, System.currentTimeMillis() + ".jpg");
            FileUtil.saveBitmapToFile(this,bitmap,out,false);
            itemBean.localVideoFirstFramePath = out.getAbsolutePath();
            itemBean.picWidth = bitmap.getWidth();
            itemBean.picHeigh = bitmap.getHeight();
        }
    }

    /**
     * Deletes the saved frames on an IO worker so onDestroy does not wait on disk work. The worker
     * unsubscribes itself when done.
     */
    private void clearVideoFrameDir(){
        File videoFrameDir = getVideoFrameDir();
        Scheduler.Worker worker = Schedulers.io().createWorker();
        worker.schedule(new Action0() {
            @Override
            public void call() {
                FileUtil.deleteContents(videoFrameDir,false);
                worker.unsubscribe();
            }
        });
    }

    private Scheduler.Worker mWorker;
    @Override
    protected void onDestroy() {
        if(mWorker != null){
            mWorker.unsubscribe();
        }
        clearVideoFrameDir();
        mTaskMap.clear();
        mUploadTaskHeaderImage = null;
        mUploadTaskHeaderVideo = null;
        timer.cancel();
        timerTask.cancel();
        super.onDestroy();
    }


    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        LogHelper.d("ActivityReleaseTravel","onSaveInstanceState autoSaveJson = ");
    }

    /**
     * Each screen instance owns one Timer thread, which onDestroy cancels.
     */
    private Timer timer = new Timer();
    private TimerTask timerTask = new TimerTask() {
        @Override
        public void run() {
            // An empty JSON string is never written, so an existing draft is not overwritten with
            // nothing. The travel id is stored only when known, so an earlier stored id stays
            // otherwise.
            runOnUiThread(() -> {
                if(mAdapter == null)
                    return;
                String autoSaveJson = mAdapter.getAutoSaveJson();
                if(!TextUtils.isEmpty(autoSaveJson)){
                    SharedPreferences defaultSharedPreferences = PreferenceManager.getDefaultSharedPreferences(ActivityReleaseTravel.this);
                    defaultSharedPreferences.edit().putString("autosave", autoSaveJson).apply();
                    if(!TextUtils.isEmpty(mTravelId)) {
                        defaultSharedPreferences.edit().putString("autosave_travelId", mTravelId).apply();
                    }
                }
            });
        }
    };
    /**
     * Blank strings are what setAutoSaveJson treats as no draft. commit writes synchronously, so
     * the draft is gone before the screen closes.
     */
    private void clearAutoSaveCache(){
        SharedPreferences defaultSharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
        defaultSharedPreferences.edit().putString("autosave", "").commit();
        defaultSharedPreferences.edit().putString("autosave_travelId", "").commit();
    }
}
