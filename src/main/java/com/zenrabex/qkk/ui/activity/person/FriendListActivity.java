/*
 * Shows a user's followed accounts and followers as two swipeable tabs. start puts the user id
 * into the launching intent. initView reads that id back and compares it with the signed-in
 * account's id to pick the owner word "我" or "Ta". It then builds two FriendListFragment pages
 * that differ only in their title and queryType argument.
 */
package com.zenrabex.qkk.ui.activity.person;

import android.content.Context;
import android.content.Intent;

import androidx.viewpager.widget.ViewPager;

import com.ogaclejapan.smarttablayout.SmartTabLayout;
import com.ogaclejapan.smarttablayout.utils.v4.Bundler;
import com.ogaclejapan.smarttablayout.utils.v4.FragmentPagerItemAdapter;
import com.ogaclejapan.smarttablayout.utils.v4.FragmentPagerItems;
import com.zenrabex.qkk.R;
import com.zenrabex.qkk.account.Account;
import com.zenrabex.qkk.base.ActivityBase;
import com.zenrabex.qkk.ui.base.BaseActivity;
import com.zenrabex.qkk.ui.fragment.mine.FriendListFragment;

public class FriendListActivity extends BaseActivity {
    private SmartTabLayout tabLayout ;
    private ViewPager viewpager;

    /**
     * The context is cast to ActivityBase, so passing any other Context type throws
     * ClassCastException.
     */
    public static void start( Context context ,String userId ) {
        Intent intent = new Intent( context ,FriendListActivity.class );
        intent.putExtra("userId" ,userId );
        ActivityBase activityBase = (ActivityBase) context;
        // 带过渡动画启动
        activityBase.startActivityAnim( intent );
    }

    @Override
    protected void initView() {
        String userId = getIntent().getStringExtra("userId");
        String owner ;
        // equals is called on the extra, so a launch without "userId" throws NullPointerException
        // here.
        if( userId.equals( Account.getInstance().mUID ) ){
            owner = "我";
        } else {
            owner = "Ta";
        }
        setTitle( owner + "的好友" );

        tabLayout = findViewById(R.id.tab);
        viewpager = findViewById(R.id.viewpager);
        // Both pages get the same userId. The first tab, titled with 的关注, gets queryType 1 and the
        // second, titled with 的粉丝, gets 2. Tab order follows the order of the add calls.
        FragmentPagerItemAdapter adapter = new FragmentPagerItemAdapter(
                getSupportFragmentManager(), FragmentPagerItems.with( this )
                .add( owner + "的关注" , FriendListFragment.class
                        , new Bundler().putString( "userId" ,userId )
                                .putInt( "queryType" ,1 )
                                .get() )
                .add( owner + "的粉丝" , FriendListFragment.class
                        , new Bundler().putString( "userId" ,userId )
                                .putInt( "queryType" ,2 )
                                .get() )
                .create());
        viewpager.setAdapter( adapter );
        // This must come after setAdapter, because the tab strip takes its tab titles from the
        // pager's adapter.
        tabLayout.setViewPager( viewpager );
    }

    @Override
    protected int attachLayoutId() {
        return R.layout.activity_friend_list;
    }

    /**
     * Left empty because all setup is driven by the intent in initView.
     */
    @Override
    protected void initData() throws NullPointerException {

    }

}
