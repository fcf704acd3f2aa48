/*
 * Sets one startup order for subclasses: it clears the window background, sets the layout from
 * attachLayoutId when the id is positive, locks portrait, then runs initData, initView and
 * initView(Bundle) in that order. The default initView(Bundle) sets up the status bar with dark
 * font and keyboard pan. On destroy it unregisters from the default EventBus. Back pops fragment
 * back stack entries before finishing, and pause hides the soft keyboard.
 */
package com.zenrabex.qkk.ui.base;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.blankj.utilcode.util.BarUtils;
import com.blankj.utilcode.util.FragmentUtils;
import com.blankj.utilcode.util.KeyboardUtils;
import com.gyf.immersionbar.ImmersionBar;
import com.zenrabex.qkk.R;
import com.zenrabex.qkk.base.ActivityBase;

import org.greenrobot.eventbus.EventBus;

public abstract class  BaseActivity extends ActivityBase {
    protected Context mContext;
    private boolean isCheckNetwork = true;
    protected EventBus eventBus;
    private WindowManager mWindowManager;
    private View mNoNetView;
    private WindowManager.LayoutParams mNoNetViewLayoutParams;

    protected abstract void initData() throws NullPointerException;

    protected abstract void initView();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setBackgroundDrawable(null);
        mContext = this;
        int layoutResId = attachLayoutId();
        // Returning 0 or a negative id skips setContentView; initData and initView still run.
        if (layoutResId > 0) {
            setContentView(layoutResId);
        }
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        // initData runs before both initView calls, so view setup can use data prepared there, and
        // the layout is already set so findViewById works in each.
        initData();
        initView();
        initView(savedInstanceState);
    }


    /**
     * A subclass that overrides this replaces the status bar setup unless it calls super.
     */
    protected void initView(Bundle savedInstanceState) {
        ImmersionBar.with(this)
                .autoDarkModeEnable(true)
                .statusBarDarkFont(true)
                .keyboardEnable(true, WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN).init();
    }

    protected abstract int attachLayoutId();

    @Override
    protected void onResume() {
        super.onResume();

    }

    /**
     * The layout must contain the title, back and action_bar_l views, or a NullPointerException is
     * thrown. The back button goes through onBackPressed, so fragment popping still applies.
     */
    protected void setTitle(String titleText) {
        TextView title = findViewById(R.id.title);
        title.setText(titleText);
        View back = findViewById(R.id.back);
        back.setOnClickListener(v -> {
            onBackPressed();
        });
        setTitlePadding(findViewById(R.id.action_bar_l));
    }


    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Subclasses may register with the default bus; this check lets activities that never
        // registered skip the unregister call.
        if (EventBus.getDefault().isRegistered(this)){
            EventBus.getDefault().unregister(this);
        }

    }

    protected void setTitlePadding(View view) {
        // Push the title bar below the status bar
        view.setPadding(0, BarUtils.getStatusBarHeight(), 0, 0);
    }

    @Override
    public void onBackPressed() {
        // While fragments are on the back stack, back pops the top one instead of finishing the
        // activity.
        if (getSupportFragmentManager().getBackStackEntryCount() == 0) {
            super.onBackPressed();
        } else {
            FragmentUtils.pop(getSupportFragmentManager());
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The keyboard is hidden only when it is showing as the activity pauses.
        if (KeyboardUtils.isSoftInputVisible(this)) {
            KeyboardUtils.hideSoftInput(this);
        }
    }
}
