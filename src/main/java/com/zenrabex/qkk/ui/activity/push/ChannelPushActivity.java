/*
 * A splash screen opened when a push notification is clicked; it routes the user to the main
 * screen and, for some message types, to a message page. onMessage parses the notification body
 * into uMessage. onCreate asks for storage permission, and both grant and denial lead to initData.
 * initData posts mLaunchHomeRunnable on the app's main handler after mStayTime milliseconds.
 * launcherHome then opens ActivityMain alone, or ActivityMain with a chat or comment page on top,
 * and mIsDestory limits this to one launch.
 */
package com.zenrabex.qkk.ui.activity.push;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.zenrabex.qkk.App;
import com.zenrabex.qkk.R;
import com.zenrabex.qkk.home.ActivityMain;
import com.zenrabex.qkk.ui.activity.msg.ChatActivity;
import com.zenrabex.qkk.ui.activity.msg.CommentMsgActivity;
import com.zenrabex.qkk.util.StatusBarUtil;
import com.umeng.message.UmengNotifyClickActivity;
import com.umeng.message.entity.UMessage;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 友盟消息：用于处理接收到的消息
 * 接收友盟消息后跳转到Main，并按消息类型打开对应页面
 */
public class ChannelPushActivity extends UmengNotifyClickActivity {

    private static String TAG = ChannelPushActivity.class.getName();

    private static final int REQUEST_CODE_PERMISSION_STORAGE = 201;

    /**
     * Delay in milliseconds before the home launch runs, so the splash stays visible for 1000 ms.
     */
    private long mStayTime = 1000;
    /**
     * Set both by the first launch and by onDestroy. Being volatile, the delayed runnable reads
     * the latest value.
     */
    protected volatile boolean mIsDestory;
    /**
     * Stays null when no body has been parsed, and then launcherHome opens only the main screen.
     */
    UMessage uMessage = null ;

    @Override
    protected void onCreate( Bundle savedInstanceState) {
        super.onCreate( savedInstanceState );
        setContentView( R.layout.activity_splash );
        StatusBarUtil.setStatusBarTransparnet( this );

        //首先要检查权限
        checkStoragePermission();
    }

    // 接收信息，通知点击后会跳转过来
    @Override
    public void onMessage(Intent intent) {
        super.onMessage( intent );
        String body = intent.getStringExtra( "body" );
        Log.i( TAG, body);
        try {
            JSONObject object =  new JSONObject( body );
            // On a JSONException the stack trace is printed and uMessage keeps its previous value.
            uMessage = new UMessage( object );
        } catch ( JSONException e ) {
            e.printStackTrace();
        }
    }


    //请求文件权限
    public void checkStoragePermission() {
        // Below API 23 storage permission is granted at install time, so the launch is scheduled
        // directly.
        if ( Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ) {
            if ( ContextCompat.checkSelfPermission( this, Manifest.permission.WRITE_EXTERNAL_STORAGE ) != PackageManager.PERMISSION_GRANTED ) {
                ActivityCompat.requestPermissions( this, new String[]{ Manifest.permission.WRITE_EXTERNAL_STORAGE }, REQUEST_CODE_PERMISSION_STORAGE );
            } else {
                onPermissionGranted();
            }
        } else {
            onPermissionGranted();
        }
    }

    /**
     * 当权限开启
     */
    public void onPermissionGranted() {
        initData();
    }

    /**
     * 权限被拒接
     */
    public void onPermissionDeny() {
        // Denial still continues to the home launch; the permission is not needed to proceed.
        initData();
    }

    public void initData() {
        // The posted runnable is not removed in onDestroy; the mIsDestory check in launcherHome
        // stops it from acting after destruction.
        App.sMainHanlder.postDelayed( mLaunchHomeRunnable, mStayTime );
    }

    /**
     * 跳转到主页
     */
    public void launcherHome() {
        // A repeated run, or a run after onDestroy, returns here without starting anything.
        if ( mIsDestory ) {
            return;
        }
        mIsDestory = true;

        Intent mainIntent = new Intent( ChannelPushActivity.this, ActivityMain.class );
        // 如果没有点通知的话，直接跳进主页面
        if ( uMessage == null ){
            startActivity( mainIntent );
            finish();
            return;
        }
        Intent messageIntent = null ;
        // Each equals call is made on a literal, so a null custom value falls through to the
        // main-only launch. "message" opens ChatActivity with UID and userName from the extras,
        // while "comment" and "reply" open CommentMsgActivity.
        if( "message".equals( uMessage.custom ) ) {
            messageIntent = new Intent( ChannelPushActivity.this, ChatActivity.class );
            messageIntent.putExtra("userId", uMessage.extra.get( "UID" ) );
            messageIntent.putExtra("userName", uMessage.extra.get( "userName" ) );
        } else if( "comment".equals( uMessage.custom ) || "reply".equals( uMessage.custom ) ){
            messageIntent = new Intent( ChannelPushActivity.this , CommentMsgActivity.class );
        }
        if( messageIntent != null ){
            // The main screen sits under the message page, so pressing back from that page returns
            // to ActivityMain.
            startActivities( new Intent[]{ mainIntent , messageIntent } );
        } else {
            startActivity( mainIntent );
        }
        finish();
    }

    @Override
    public void onRequestPermissionsResult( int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults ) {
        // If grantResults is empty, neither callback runs and initData is not called from here.
        if ( requestCode == REQUEST_CODE_PERMISSION_STORAGE && grantResults.length > 0 ) {
            if ( grantResults[0] == PackageManager.PERMISSION_GRANTED ) { // Permission Granted
                onPermissionGranted();
            } else if ( permissions[0].equals( Manifest.permission.WRITE_EXTERNAL_STORAGE ) ) {
                onPermissionDeny();
            }
        }
        super.onRequestPermissionsResult( requestCode, permissions, grantResults );
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Marking the activity destroyed makes a pending delayed launch return early.
        mIsDestory = true;
    }

    /**
     * This field is initialised during construction, before onCreate, so initData always posts a
     * non-null runnable.
     */
    private Runnable mLaunchHomeRunnable = new Runnable() {
        @Override
        public void run() {
            launcherHome();
        }
    };
}
