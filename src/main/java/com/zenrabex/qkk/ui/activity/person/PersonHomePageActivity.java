/*
 * Opens a profile page for any user by hosting a MineFragment inside this activity. start passes
 * userId and userName as extras and needs an ActivityBase context. initView adds an
 * isCurrentAccount flag to the same intent and then hands all of the intent's extras to the
 * fragment as its arguments. The fragment therefore receives the id, the name and the flag
 * together.
 */
package com.zenrabex.qkk.ui.activity.person;

import android.content.Context;
import android.content.Intent;

import androidx.fragment.app.FragmentTransaction;

import com.zenrabex.qkk.R;
import com.zenrabex.qkk.account.Account;
import com.zenrabex.qkk.base.ActivityBase;
import com.zenrabex.qkk.ui.base.BaseActivity;
import com.zenrabex.qkk.ui.fragment.mine.MineFragment;

/**
 * 用于公开界面的用户信息展示，复用MineFragment。
 */
public class PersonHomePageActivity extends BaseActivity {
    /**
     * 在跳转过程中传递userId和userName
     */
    public static void start( Context context , String userId ,String userName ){
        Intent intent = new Intent( context , PersonHomePageActivity.class );
        intent.putExtra( "userId" , userId );
        intent.putExtra( "userName" , userName );
        // The cast requires the caller to be an ActivityBase; any other Context throws
        // ClassCastException.
        ActivityBase activityBase = (ActivityBase) context;
        // 带过渡动画启动
        activityBase.startActivityAnim( intent );
    }

    @Override
    protected int attachLayoutId() {
        return R.layout.activity_target_user_info;
    }

    @Override
    protected void initData() throws NullPointerException {

    }

    // 填充Content，与MineFragment共用
    @Override
    protected void initView() {
        String userId = getIntent().getStringExtra( "userId" );
        // True only when the id matches the signed-in account's mUID. A missing "userId" extra
        // makes this line throw NullPointerException.
        boolean isCurrentAccount = userId.equals( Account.getInstance().mUID );
        // The flag is written into the activity's own intent before getExtras is read, so it ends
        // up in the fragment's arguments.
        getIntent().putExtra( "isCurrentAccount" , isCurrentAccount );
        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        MineFragment fragment = new MineFragment();
        fragment.setArguments( getIntent().getExtras() );
        // A new MineFragment replaces any that a recreated activity restored.
        fragmentTransaction.replace( R.id.fragment_container , fragment );
        fragmentTransaction.commit();
    }
}
