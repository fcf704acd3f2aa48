/*
 * Full-screen image viewer: initData reads the URL passed as the "image_url" intent extra, and
 * initView uses it after hiding the status bar and stretching the window to the screen's size.
 * initView loads that URL into the layout's single image view, and tapping the image closes the
 * activity.
 */
package com.zenrabex.qkk.ui.dialog;

import android.util.Log;
import android.view.Gravity;
import android.view.WindowManager;
import android.widget.ImageView;

import com.blankj.utilcode.util.ScreenUtils;
import com.gyf.immersionbar.BarHide;
import com.gyf.immersionbar.ImmersionBar;
import com.zenrabex.qkk.R;
import com.zenrabex.qkk.ui.base.BaseActivity;
import com.zenrabex.qkk.util.GlideUtil;

/**
 * 大图查看界面
 */
public class ShowBigPictureActivity  extends BaseActivity {
    String imageUrl;
    protected void initData() throws NullPointerException {
        imageUrl=getIntent().getStringExtra("image_url");
    }

    protected void initView() {
        ImmersionBar.with(this)
                .hideBar(BarHide.FLAG_HIDE_STATUS_BAR);
        // The attributes object is edited in place and only takes effect once it is written back
        // with setAttributes below.
        WindowManager.LayoutParams attributes = getWindow().getAttributes();
        //即设置宽高为屏幕的宽高
        attributes.width = ScreenUtils.getScreenWidth();
        attributes.height = ScreenUtils.getScreenHeight();
        attributes.gravity = Gravity.CENTER;
        getWindow().setAttributes(attributes);
        ImageView imageView=this.findViewById(R.id.imgView);
        GlideUtil.load(this,imageUrl,imageView,0);
        Log.d("======",imageUrl);
        imageView.setOnClickListener((view)-> finish());
    }

    @Override
    protected int attachLayoutId() {
        return R.layout.activity_big_pic;
    }
}
