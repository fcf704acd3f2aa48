/*
 * A progress dialog that shows the progress_dialog layout and can report a 30-second timeout to a
 * caller's Handler. The show overloads set the content view and whether the back key cancels, then
 * all go through show(), which catches and prints any exception from super.show(). dismiss passes
 * through to the framework only when the context kept at construction is an Activity that is not
 * finishing. That stored context is the only state the methods share besides the Dialog's own.
 */
package com.zenrabex.qkk.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.util.Log;
import android.view.ViewGroup;

import com.blankj.utilcode.util.BarUtils;
import com.blankj.utilcode.util.ScreenUtils;
import com.zenrabex.qkk.R;

import java.util.Timer;
import java.util.TimerTask;

public class MProgressDialog extends Dialog {

    private static final String TAG = "MProgressDialog";

    public MProgressDialog(Context context) {
        super(context, R.style.CustProgressDialog);
        // Only this constructor sizes the window: full width, and screen height minus the status
        // bar. For example, a 2340 px screen with an 80 px status bar gives a 2260 px tall window.
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT,ScreenUtils.getScreenHeight() - BarUtils.getStatusBarHeight());
        this.setCancelable(true);
        mContext = context;
    }

    /**
     * Unlike the single-argument constructor, this one leaves the window at the theme's default
     * size.
     */
    public MProgressDialog(Context context,boolean cancelable) {
        super(context, R.style.CustProgressDialog);
        this.setCancelable(cancelable);
        mContext = context;
    }

    /**
     * The caller's theme replaces CustProgressDialog here, and cancelability is left at the Dialog
     * default.
     */
    public MProgressDialog(Context context, int theme) {
        super(context, theme);
        mContext = context;
    }

    public void show(int resid) {
        show(resid, true);
    }

    public void show(int resid, boolean bCanBackDismiss) {
        this.setContentView(R.layout.progress_dialog);
        this.setCancelable(bCanBackDismiss);                            //  设置返回键是否可以取消
        show();
    }

    public void show(boolean bCanBackDismiss) {
        this.setContentView(R.layout.progress_dialog);
        this.setCancelable(bCanBackDismiss);
        show();
    }
    @Override
    public void show() {
        // An exception from super.show() is printed and dropped, so callers of any show overload
        // never see it.
        try{
            super.show();
        }catch (Exception e){
            e.printStackTrace();
        }

    }

    private Context mContext;

    /**
     * The handler must be non-null, because the timer task calls it directly; the message is then
     * handled on the handler's own thread.
     */
    public void show(int reSid, boolean bCanBackDesmiss, Handler handler) {
        show(reSid, bCanBackDesmiss);

        // Fires once, 30000 ms (30 s) after showing, on the Timer's own thread. If the dialog is
        // still showing, it posts MSG_PROGRESS_TIME_OUT to the caller's handler and cancels the
        // dialog; either way it then ends the Timer thread.
        final Timer timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                if (isShowing()) {
                    handler.sendEmptyMessage(MSG_PROGRESS_TIME_OUT);
                    cancel();
                }
                timer.cancel();
            }
        }, 30000);

    }

    @Override
    public void dismiss() {
        try{
            // With a non-Activity context, or an Activity that is already finishing, the call does
            // nothing. Exceptions from the framework are only logged at info level.
            if(mContext != null && mContext instanceof Activity && !((Activity) mContext).isFinishing()){
                super.dismiss();
            }
        }catch (Exception e){
            Log.i(TAG, "exception e = " + e);
        }

    }

    /**
     * This is the message "what" value posted to the handler given to show(int, boolean, Handler).
     */
    public static final int MSG_PROGRESS_TIME_OUT = 1;
}
