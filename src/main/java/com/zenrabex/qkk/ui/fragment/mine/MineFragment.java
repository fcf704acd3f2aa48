/*
 * Shows a user profile page, either the signed-in account or another user named by the "userId"
 * argument, and lets the signed-in user change its background image. initView finds the views and
 * wires listeners, then initData reads the arguments, registers with EventBus and starts getCount.
 * getCount's server response goes through renderCount, which refreshes the header, the counters
 * and the tab pager. EventBus handlers re-render or refetch after login, logout, profile edits,
 * follows and content changes, mostly only while isCurrentAccount holds. A background change runs
 * from the gallery picker to the crop screen, then onActivityResult, then an OSS upload, using
 * bgCropFile as the handoff between those steps.
 */
package com.zenrabex.qkk.ui.fragment.mine;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.FileProvider;
import androidx.viewpager.widget.ViewPager;

import com.alibaba.sdk.android.oss.ClientException;
import com.alibaba.sdk.android.oss.ServiceException;
import com.alibaba.sdk.android.oss.callback.OSSCompletedCallback;
import com.alibaba.sdk.android.oss.model.PutObjectRequest;
import com.alibaba.sdk.android.oss.model.PutObjectResult;
import com.blankj.utilcode.util.ConvertUtils;
import com.google.android.material.appbar.AppBarLayout;
import com.luck.picture.lib.basic.PictureSelector;
import com.luck.picture.lib.config.SelectMimeType;
import com.luck.picture.lib.config.SelectModeConfig;
import com.luck.picture.lib.entity.LocalMedia;
import com.luck.picture.lib.interfaces.OnResultCallbackListener;
import com.ogaclejapan.smarttablayout.SmartTabLayout;
import com.ogaclejapan.smarttablayout.utils.v4.Bundler;
import com.ogaclejapan.smarttablayout.utils.v4.FragmentPagerItemAdapter;
import com.ogaclejapan.smarttablayout.utils.v4.FragmentPagerItems;
import com.zenrabex.qkk.R;
import com.zenrabex.qkk.account.Account;
import com.zenrabex.qkk.account.LoginActivity;
import com.zenrabex.qkk.aliyunoss.OssManager;
import com.zenrabex.qkk.api.CommentApi;
import com.zenrabex.qkk.bean.resonse.EmptyResult;
import com.zenrabex.qkk.bean.resonse.ResponseMyPage;
import com.zenrabex.qkk.biz.UserUtils;
import com.zenrabex.qkk.biz.event.EditHeadUrlSuccessEvent;
import com.zenrabex.qkk.biz.event.EventAttention;
import com.zenrabex.qkk.biz.event.EventCollectionChange;
import com.zenrabex.qkk.biz.event.EventDeleteTravel;
import com.zenrabex.qkk.biz.event.EventEditNickNameSuccess;
import com.zenrabex.qkk.biz.event.EventLoginSuccess;
import com.zenrabex.qkk.biz.event.EventLogoutSuccess;
import com.zenrabex.qkk.biz.event.EventReleaseTravelSuccess;
import com.zenrabex.qkk.home.ActivityMain;
import com.zenrabex.qkk.http.http2.HttpManager;
import com.zenrabex.qkk.http.http2.RequestCallback;
import com.zenrabex.qkk.http.onDataResponseListener;
import com.zenrabex.qkk.mypage.ModelMyPage;
import com.zenrabex.qkk.ui.activity.msg.ChatActivity;
import com.zenrabex.qkk.ui.activity.person.FriendListActivity;
import com.zenrabex.qkk.ui.base.BaseFragment;
import com.zenrabex.qkk.ui.dialog.ShowBigPictureActivity;
import com.zenrabex.qkk.usercenter.settings.ActivityBindPhone;
import com.zenrabex.qkk.usercenter.settings.ActivitySettings;
import com.zenrabex.qkk.util.FileUtil;
import com.zenrabex.qkk.util.GlideUtil;
import com.zenrabex.qkk.util.LogHelper;
import com.zenrabex.qkk.util.PictureSelectorGlideEngine;
import com.zenrabex.qkk.util.SelectImageUtil;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class MineFragment extends BaseFragment implements View.OnClickListener {
    private RelativeLayout rlTitle;
    private AppBarLayout appBar;
    /**
     * Scroll distance in pixels over which the title bar fades in; on a density-2 screen this is
     * 300 px.
     */
    final int alphaMaxOffset = ConvertUtils.dp2px(150);
    /**
     * True while the page shows the signed-in account; the "isCurrentAccount" argument overrides
     * it, and it gates most event handlers and the background picker.
     */
    private boolean isCurrentAccount = true;
    private ImageView imgPhoto, imgSex, ivBg;
    private TextView txtUserName, txtAttentionStatus, txtSignature, txtAttention, txtFans, txtLikes;

    private TextView txtTitle;
    private SmartTabLayout tabLayout;
    private ViewPager viewpager;
    private View mSelectImgLayout;
    /**
     * Head URL from the last renderUserInfo call, shown full-size by turnToUserSetting; logout
     * clears it to null.
     */
    private String avatarUrl = null;
    private boolean isFirstOpenMine = true;
    /**
     * Id of the profile shown; an empty argument means the own account, and initAccount then fills
     * it from Account.
     */
    String userId;

    @Override
    protected int attachLayoutId() {
        return R.layout.fragment_mine;
    }

    @Override
    protected void initView(View rootView) {
        rlTitle = rootView.findViewById(R.id.action_bar_l);
        txtTitle = rootView.findViewById(R.id.title);
        appBar = rootView.findViewById(R.id.app_bar);
        setTitlePadding(rlTitle);
        rlTitle.setAlpha(0);
        ivBg = rootView.findViewById(R.id.ivBg);
        imgPhoto = rootView.findViewById(R.id.imgPhoto);
        txtUserName = rootView.findViewById(R.id.txt_user_name);
        imgSex = rootView.findViewById(R.id.img_sex);
        txtAttentionStatus = rootView.findViewById(R.id.txt_attention_status);
        txtSignature = rootView.findViewById(R.id.txt_signature);
        txtAttention = rootView.findViewById(R.id.txt_attention);
        txtFans = rootView.findViewById(R.id.txt_fans);
        txtLikes = rootView.findViewById(R.id.txt_likes);
        tabLayout = rootView.findViewById(R.id.tab);
        viewpager = rootView.findViewById(R.id.viewpager);
        // Inside ActivityMain the root gets bottom padding equal to the tabbar_h dimension.
        if (getActivity() instanceof ActivityMain) {
            rootView.findViewById(R.id.rel_root).setPadding(0, 0, 0, (int) getContext().getResources().getDimension(R.dimen.tabbar_h));
        }
        mSelectImgLayout = rootView.findViewById(R.id.selectportraitlayout);
        // Must run after every findViewById above, because setListener uses appBar, txtAttention
        // and the other fields directly.
        setListener();
    }

    private void setListener() {
        mRootView.findViewById(R.id.img_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().finish();
            }
        });
        appBar.addOnOffsetChangedListener(new AppBarLayout.OnOffsetChangedListener() {
            @Override
            public void onOffsetChanged(AppBarLayout appBar, int verticalOffset) {
                // verticalOffset is 0 when the bar is fully expanded and grows more negative as it
                // collapses. With alphaMaxOffset 300, an offset of -150 gives alpha 0.5, and -400
                // falls to the else branch and clamps to 1.
                if (verticalOffset > -alphaMaxOffset)
                    rlTitle.setAlpha(-verticalOffset * 1.0f / alphaMaxOffset);
                else {
                    rlTitle.setAlpha(1);
                }
            }
        });
        txtAttention.setOnClickListener(this);
        mRootView.findViewById(R.id.txt_attention_name).setOnClickListener(this);
        mRootView.findViewById(R.id.img_chat).setOnClickListener(this);
        txtFans.setOnClickListener(this);
        mRootView.findViewById(R.id.txt_fans_name).setOnClickListener(this);
        imgPhoto.setOnClickListener(this);
        txtUserName.setOnClickListener(this);
        txtAttentionStatus.setOnClickListener(this);
        ivBg.setOnClickListener(this);
        mRootView.findViewById(R.id.content).setOnClickListener(this);
        mRootView.findViewById(R.id.rl_top_left_right).setOnClickListener(this);
        mSelectImgLayout.setOnClickListener(this);
        mSelectImgLayout.findViewById(R.id.tv_cancel).setOnClickListener(this);
        mSelectImgLayout.findViewById(R.id.tv_change_background).setOnClickListener(this);
    }

    @Override
    protected void initData() throws NullPointerException {
        if (getArguments() != null) {
            userId = getArguments().getString("userId");
            isCurrentAccount = getArguments().getBoolean("isCurrentAccount", true);
        }
        // Registration makes every @Subscribe onEvent method below receive posted events.
        EventBus.getDefault().register(this);
        // No userId means the own profile, so back, right icon, chat and follow controls are
        // hidden and the data comes from the cached Account.
        if (TextUtils.isEmpty(userId)) {
            mRootView.findViewById(R.id.img_back).setVisibility(View.GONE);
            mRootView.findViewById(R.id.img_right).setVisibility(View.GONE);
            mRootView.findViewById(R.id.back).setVisibility(View.GONE);
            mRootView.findViewById(R.id.img_chat).setVisibility(View.GONE);
            txtAttentionStatus.setVisibility(View.GONE);
            initAccount();
        } else {
            // For another user, only the name passed in the arguments is shown at first; the rest
            // arrives when getCount succeeds.
            renderUserInfo(getArguments().getString("userName"), null, null, null, null, null);
        }
        // Runs after either branch has set userId, so the follow button stays hidden whenever the
        // profile is the signed-in user's own.
        if (userId.equals(Account.getInstance().mUID)) {
            txtAttentionStatus.setVisibility(View.GONE);
        } else {
            txtAttentionStatus.setVisibility(View.VISIBLE);
        }
        getCount();
    }


    /**
     * Renders from the cached Account fields with no network call. An empty sex string becomes
     * null, which leaves the sex icon unchanged, and follow status and background are passed as
     * null.
     */
    public void initAccount() {
        Account account = Account.getInstance();
        userId = account.mUID;
        Log.d("HeadUrl", account.mHeadUrl);
        renderUserInfo(account.mNickName, account.mHeadUrl, account.signature, TextUtils.isEmpty(account.mUserSex) ? null : Integer.valueOf(account.mUserSex), null, null);
    }

    @Override
    public void onClick(View v) {
        // Avatar and name open settings or the avatar; both follow counters and their labels open
        // the friend list; the background and content areas open the background sheet.
        switch (v.getId()) {
            case R.id.imgPhoto:
            case R.id.txt_user_name:
                turnToUserSetting();
                break;
            case R.id.txt_attention_name:
            case R.id.txt_attention:
            case R.id.txt_fans:
            case R.id.txt_fans_name:
                turnToFriendList();
                break;
            case R.id.img_chat:
                ChatActivity.start(getActivity(), userId, txtUserName.getText().toString());
                break;
            case R.id.txt_attention_status:
                attention();
                break;
            case R.id.ivBg:
            case R.id.content:
                showSelectImgLayout();
                break;
            case R.id.tv_change_background:
                mIsCamera = true;
                // Hides the sheet before the gallery opens, so it is not left showing when the
                // user returns.
                hideSelectImgLayout();
                selectBg();
                break;
            case R.id.tv_cancel:
                if (mSelectImgLayout.getVisibility() == View.VISIBLE) {
                    hideSelectImgLayout();
                }
                break;
        }
    }

    /**
     * Without a token the login screen opens. With one, ActivityMain opens settings and any other
     * host shows the avatar full-size, which does nothing while avatarUrl is empty.
     */
    private void turnToUserSetting() {
        if (TextUtils.isEmpty(Account.getInstance().mToken)) {
            Intent intent = new Intent(mActivity, LoginActivity.class);
            mActivity.startActivity(intent);
            mActivity.overridePendingTransition(
                    R.anim.activity_in_right2left, R.anim.activity_out_right2left);
        } else {
            if (getActivity() instanceof ActivityMain) {
                Intent intent = new Intent(mActivity, ActivitySettings.class);
                mActivity.startActivity(intent);
                mActivity.overridePendingTransition(
                        R.anim.activity_in_right2left, R.anim.activity_out_right2left);
            } else {
                if (TextUtils.isEmpty(avatarUrl)) return;
                Intent intent = new Intent(mActivity, ShowBigPictureActivity.class);
                intent.putExtra("image_url", avatarUrl);
                startActivity(intent);
            }
        }
    }

    /**
     * Login is decided by an empty userId here rather than by the token.
     */
    private void turnToFriendList() {
        if (TextUtils.isEmpty(userId)) {
            Intent intent = new Intent(mActivity, LoginActivity.class);
            mActivity.startActivity(intent);
            mActivity.overridePendingTransition(
                    R.anim.activity_in_right2left, R.anim.activity_out_right2left);
        } else {
            FriendListActivity.start(getContext(), userId);
        }

    }

    /**
     * 0 means not followed and any other value means followed; renderUserInfo sets it from the
     * server and attention toggles it.
     */
    private int followStatus;
    /**
     * Local fans count, kept so a follow or unfollow can change the displayed number without
     * refetching.
     */
    private int fansCount;

    /**
     * Returns early when UserUtils.goLogin is false or the profile is the signed-in user's own.
     * The request sends the opposite of the current state: followStatus 0 sends 1 (follow),
     * anything else sends 0.
     */
    private void attention() {
        if (!UserUtils.goLogin(getContext()))
            return;
        if (Account.getInstance().mUID.equals(userId)) {
            showToast("不能关注自己");
            return;
        }

        HttpManager.getInstance().createApi(CommentApi.class).attention(userId, followStatus == 0 ? 1 : 0)
                .enqueue(new RequestCallback<EmptyResult>(getActivity()) {
            @Override
            public void onSucceed(EmptyResult result) {
                // State and counter change only after the server succeeds; a failure just shows
                // the server message.
                if (followStatus == 0) {
                    followStatus = 1;
                    fansCount++;
                } else {
                    followStatus = 0;
                    fansCount--;
                }
                // Other subscribers hear this too. An own-account MineFragment adds or removes one
                // from its following count, while this page ignores it because isCurrentAccount is
                // false here.
                EventBus.getDefault().post(new EventAttention(userId, followStatus == 1));
                txtAttentionStatus.setText(followStatus == 0 ? "关注" : "已关注");

                // Clamps the count at zero: with 0 fans shown, an unfollow would give -1, which is
                // reset to 0 before display.
                if (fansCount < 0) {
                    fansCount = 0;
                }
                txtFans.setText(String.valueOf(fansCount));
            }

            @Override
            public void onFailed(String code, String msg) {
                showToast(msg);

            }
        });
    }


    /**
     * 登录成功刷新数据
     *
     * @param event
     */
    @Subscribe
    public void onEvent(EventLoginSuccess event) {
        // When the page tracks the own account it switches to the new uid. A page showing another
        // user becomes the own page only if that user is the one who logged in.
        if (isCurrentAccount)
            userId = Account.getInstance().mUID;
        isCurrentAccount = userId.equals(Account.getInstance().mUID);
        // Re-renders from Account, refetches the counts, and for the own page then checks the
        // bound mobile number.
        if (isCurrentAccount) {
            initAccount();
            getCount();
            Account account = Account.getInstance();
            // The bind-phone screen opens unless a mobile number is bound and it is not "0".
            if (!TextUtils.isEmpty(account.mUserBindMobile) && !account.mUserBindMobile.equals("0"))
                return;
            Intent intent = new Intent(getActivity(), ActivityBindPhone.class);
            mActivity.startActivity(intent);
            mActivity.overridePendingTransition(
                    R.anim.activity_in_right2left, R.anim.activity_out_right2left);

        }
    }

    /**
     * 退出登录刷新数据
     *
     * @param event
     */
    @Subscribe
    public void onEvent(EventLogoutSuccess event) {
        // Only the header text and avatar are reset; counters and tabs keep their old values.
        if (isCurrentAccount) {
            txtTitle.setText("尚未登录");
            ((ImageView) mRootView.findViewById(R.id.img_right)).setImageResource(R.mipmap.icon_im_chat);
            txtUserName.setText("尚未登录");
            txtSignature.setText("暂无签名");
            GlideUtil.load(getActivity(), "", imgPhoto, R.drawable.icon_defaultheader);
            avatarUrl = null;
        }
    }

    /**
     * 编辑昵称成功刷新数据
     *
     * @param event
     */
    @Subscribe
    public void onEvent(EventEditNickNameSuccess event) {
        // Cached Account fields are expected to hold the new name when this runs, because
        // initAccount reads them.
        if (isCurrentAccount)
            initAccount();
    }

    /**
     * 编辑头像成功刷新数据
     *
     * @param event
     */
    @Subscribe
    public void onEvent(EditHeadUrlSuccessEvent event) {
        if (isCurrentAccount)
            initAccount();
    }

    /**
     * 发布游记成功后更新数据
     *
     * @param event
     */
    @Subscribe
    public void onEvent(EventReleaseTravelSuccess event) {
        // Refetches for any profile shown, unlike the collection and delete handlers, which check
        // isCurrentAccount.
        getCount();
    }
    /**
     * 收藏状态改变/更新收藏数
     *
     * @param event
     */
    @Subscribe
    public void onEvent(EventCollectionChange event) {
        if (isCurrentAccount)
            getCount();
    }

    /**
     * 删除游记对应/更新游记数
     *
     * @param event
     */
    @Subscribe
    public void onEvent(EventDeleteTravel event) {
        if (isCurrentAccount)
            getCount();
    }


    /**
     * 关注状态改变/更新关注数
     *
     * @param event
     */
    @Subscribe
    public void onEvent(EventAttention event) {
        // Adjusts the following count by one from its displayed text, so "12" becomes "13" on a
        // follow and "11" on an unfollow. The text must already be a plain integer, which
        // renderCount writes; Integer.parseInt throws otherwise.
        if (isCurrentAccount)
            txtAttention.setText(String.valueOf(Integer.parseInt(txtAttention.getText().toString()) + (event.isAttention ? 1 : -1)));
    }

    /**
     * 更新数量显示
     */
    public void getCount() {
        // Fetches the profile and counts for userId. Success goes to renderCount, and empty,
        // failed and network-error results only hide prompt layouts. Each of those paths returns
        // first if the fragment is already destroyed.
        ModelMyPage modelMyPage = new ModelMyPage();
        modelMyPage.getUserTravelList(getContext(), userId, new onDataResponseListener<ResponseMyPage>() {

            @Override
            public void onBegin() {

            }

            @Override
            public void onDataSucess(ResponseMyPage data) {
                renderCount(data);
            }

            @Override
            public void onDataEmpty() {
                if (mIsDestory)
                    return;
                dismissAllPromptLayout();
            }

            @Override
            public void onDataFailed(String msg) {
                if (mIsDestory)
                    return;
                dismissAllPromptLayout();
            }

            @Override
            public void onNetError() {
                if (mIsDestory)
                    return;
                dismissAllPromptLayout();
            }
        });
    }

    /**
     * Overwrites the local fansCount with the server value, then refreshes the header, the three
     * counters and the tabs. The tab pager is rebuilt on every call.
     */
    private void renderCount(ResponseMyPage data) {
        if (mIsDestory)
            return;
        dismissAllPromptLayout();
        fansCount = data.fansCount;
        renderUserInfo(data.userName, data.headUrl, data.userSign, data.userSex, data.followStatus, data.backgroundUrl);
        txtAttention.setText(String.valueOf(data.followCount));
        txtFans.setText(String.valueOf(data.fansCount));
        txtLikes.setText(String.valueOf(data.likeCount));
        renderTab(data.travelCount, data.messageCount, data.focusCount);
    }


    /**
     * A null followStatus or userSex leaves the follow label or sex icon as it was, so callers
     * without those values do not reset them. An empty signature shows the placeholder text.
     * avatarUrl is replaced even when headUrl is null.
     */
    private void renderUserInfo(String userName, String headUrl, String signature, Integer userSex, Integer followStatus, String backgroundUrl) {
        txtTitle.setText(userName);
        ((ImageView) mRootView.findViewById(R.id.img_right)).setImageResource(R.mipmap.icon_im_chat);
        txtUserName.setText(userName);
        signature = TextUtils.isEmpty(signature) ? "暂无签名" : signature;
        txtSignature.setText(signature);
        GlideUtil.load(getActivity(), headUrl, imgPhoto, R.drawable.icon_defaultheader);
        if (null != followStatus) {
            this.followStatus = followStatus;
            txtAttentionStatus.setText(followStatus == 0 ? "关注" : "已关注");
        }


        if (null != userSex) {
            // Sex value 1 selects the men icon; any other non-null value selects the other icon.
            imgSex.setImageResource(userSex == 1 ? R.drawable.ic_sex_men : R.drawable.ic_sex_gril);
        }
        GlideUtil.load(getActivity(),backgroundUrl,ivBg,   R.mipmap.mine_tob_bg);
        this.avatarUrl = headUrl;
        Log.d("========backgroundUrl=", backgroundUrl == null ? "NULL" : backgroundUrl);

    }


    /**
     * Tab titles show a count only when it is non-zero: travelCount 5 gives "游记 5" and 0 gives
     * "游记". Each page gets the same userId argument.
     */
    private void renderTab(int travelCount, int messageCount, int focusCount) {
        String strTravel = travelCount == 0 ? "游记" : "游记 " + travelCount;
        String strDynamic = messageCount == 0 ? "动态" : "动态 " + messageCount;
        String strCollect = focusCount == 0 ? "收藏" : "收藏 " + focusCount;
        FragmentPagerItems.Creator creator = FragmentPagerItems.with(mActivity)
                .add(strTravel, MyTravelFragment.class, new Bundler().putString("userId", userId).get());
        // The dynamic tab exists only inside ActivityMain, so the pager has three pages there and
        // two elsewhere.
        if (getActivity() instanceof ActivityMain) {
            creator.add(strDynamic, DynamicFragment.class, new Bundler().putString("userId", userId).get());
        }
        creator.add(strCollect, MyCollectionTravelFragment.class, new Bundler().putString("userId", userId).get());
        // A new adapter with new child fragments replaces the old one each time renderCount runs.
        FragmentPagerItemAdapter adapter = new FragmentPagerItemAdapter(getChildFragmentManager(), creator.create());
        viewpager.setAdapter(adapter);
        // A limit of 3 keeps every page alive whether there are two or three.
        viewpager.setOffscreenPageLimit(3);
        tabLayout.setViewPager(viewpager);
    }


    public void hideSelectImgLayout() {
        Animation fadeOut = AnimationUtils.loadAnimation(mActivity, R.anim.view_fade_out);
        mSelectImgLayout.startAnimation(fadeOut);
        // Visibility becomes GONE at once, while the fade-out animation plays on the view.
        mSelectImgLayout.setVisibility(View.GONE);
    }

    /**
     * Only the own profile can open the sheet, and a second call while it is visible does nothing.
     */
    public void showSelectImgLayout() {
        if (!isCurrentAccount)
            return;
        if (mSelectImgLayout.getVisibility() == View.VISIBLE)
            return;
        mSelectImgLayout.setVisibility(View.VISIBLE);
        Animation fadeIn = AnimationUtils.loadAnimation(mActivity, R.anim.view_fade_in);
        mSelectImgLayout.startAnimation(fadeIn);
    }

    /**
     * Opens a single-image gallery and sends the first pick to the crop screen. The crop output
     * Uri comes from createClipFile, and the crop result returns through onActivityResult with
     * CODE_ACTIVITY_CLIPIMG.
     */
    private void selectBg() {
        PictureSelector.create(this)
                .openGallery(SelectMimeType.ofImage())
                .setSelectionMode(SelectModeConfig.SINGLE)
                .setImageEngine(PictureSelectorGlideEngine.createGlideEngine())
                .forResult(new OnResultCallbackListener<LocalMedia>() {
                    @Override
                    public void onResult(ArrayList<LocalMedia> result) {
                        if (result.isEmpty())
                            return;
                        Uri sourceUri = Uri.parse(result.get(0).getPath());
                        if (sourceUri != null) {
                            try {
                                SelectImageUtil.startClip(MineFragment.this, sourceUri, CODE_ACTIVITY_CLIPIMG, createClipFile(sourceUri));
                            } catch (Exception e) {
                                LogHelper.d("personcenter", "startClip Exception");
                                e.printStackTrace();
                            }
                        }
                    }

                    @Override
                    public void onCancel() {

                    }
                });
    }

    boolean mIsCamera;
    private SelectImageUtil mSelectImageUtil = new SelectImageUtil();

    public Uri createClipFile(Uri sourceUri) {
        File dir = getContext().getExternalCacheDir();
        File clipDir = new File(dir, ".clip");
        if (!clipDir.exists()) {
            clipDir.mkdirs();
        }
        // Clearing the folder first keeps only one crop file in the cache at a time.
        FileUtil.deleteContents(clipDir, false);
        bgCropFile = new File(clipDir, System.currentTimeMillis() + "portrait.jpg");
        try {
            bgCropFile.createNewFile();
        } catch (IOException e) {
            e.printStackTrace();
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            bgCropFile = SelectImageUtil.uriToFileApiQ(sourceUri, mContext);
            return FileProvider.getUriForFile(mContext, mContext.getPackageName() + ".fileProvider", bgCropFile);
        }
        return Uri.fromFile(bgCropFile);
    }

    /**
     * Request code for the crop screen, matched in onActivityResult.
     */
    private static final int CODE_ACTIVITY_CLIPIMG = 102;

    /**
     * The extension is taken from the last dot, dot included: "/cache/.clip/123portrait.jpg" gives
     * ".jpg" and the key "qkk/background/<uid>/<millis>.jpg". The path must contain a dot, because
     * substring(-1) throws.
     */
    private void uploadOSS(String compressedPortraitPath) {
        String extension = compressedPortraitPath.substring(compressedPortraitPath.lastIndexOf("."));
        String fileKey = "qkk/background/" + Account.getInstance().mUID + "/" + System.currentTimeMillis() + extension;
        OssManager.getInstance().ossUpload(compressedPortraitPath, fileKey, false, new OSSCompletedCallback<PutObjectRequest, PutObjectResult>() {
            @Override
            public void onSuccess(PutObjectRequest request, PutObjectResult result) {
                final String uploadFilePath = request.getObjectKey();
                LogHelper.d("modifyUserHead", "uploadFilePath = " + uploadFilePath);
                // The OSS callback is not on the main thread, so loading into ivBg is posted to
                // the UI thread.
                mActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The object key from the request is passed to GlideUtil as the image
                        // source.
                        GlideUtil.load(mActivity, uploadFilePath, ivBg);
                    }
                });
            }

            @Override
            public void onFailure(PutObjectRequest request, ClientException clientException, ServiceException serviceException) {
                // 请求异常
                if (clientException != null) {
                    clientException.printStackTrace();
                }
                if (serviceException != null) {
                    // 服务异常
                    LogHelper.e("modifyUserHead ErrorCode", "ErrorCode " + serviceException.getErrorCode());
                    LogHelper.e("modifyUserHead RequestId", "RequestId " + serviceException.getRequestId());
                    LogHelper.e("modifyUserHead HostId", "HostId " + serviceException.getHostId());
                    LogHelper.e("modifyUserHead RawMessage", "RawMessage " + serviceException.getRawMessage());
                }
                showToast("上传失败");
            }
        });
    }

    /**
     * Crop target that createClipFile sets and onActivityResult uploads; it is null until a crop
     * has been started.
     */
    private File bgCropFile;

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.d("=========", "==================");
        // Only a successful crop with CODE_ACTIVITY_CLIPIMG triggers the upload. super runs for
        // every result so other handlers still receive it.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case CODE_ACTIVITY_CLIPIMG: {
                    if (bgCropFile != null)
                        uploadOSS(bgCropFile.getAbsolutePath());
                }
                break;
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }
}
