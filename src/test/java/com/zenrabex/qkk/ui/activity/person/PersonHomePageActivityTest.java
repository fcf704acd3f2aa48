/*
 * Drives PersonHomePageActivity as another user's profile against the test server. Users, travels
 * and relations are seeded through MineFragmentTest's static helpers, a viewer logs in through
 * ScreenTest, and the page is built from the same extras its start method puts in. Each check
 * waits with TestHost.await until the server's answer reaches the screen, then clicks and reads
 * views directly. Users made here go into MineFragmentTest's shared list and are marked deleted
 * after each test, so counts such as fans depend only on what this test seeded.
 */
package com.zenrabex.qkk.ui.activity.person;

import static com.zenrabex.qkk.ui.fragment.mine.MineFragmentTest.has;
import static com.zenrabex.qkk.ui.fragment.mine.MineFragmentTest.list;
import static com.zenrabex.qkk.ui.fragment.mine.MineFragmentTest.rel;
import static com.zenrabex.qkk.ui.fragment.mine.MineFragmentTest.row;
import static com.zenrabex.qkk.ui.fragment.mine.MineFragmentTest.started;
import static com.zenrabex.qkk.ui.fragment.mine.MineFragmentTest.tabs;
import static com.zenrabex.qkk.ui.fragment.mine.MineFragmentTest.text;
import static com.zenrabex.qkk.ui.fragment.mine.MineFragmentTest.travel;
import static com.zenrabex.qkk.ui.fragment.mine.MineFragmentTest.user;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;

import com.zenrabex.qkk.R;
import com.zenrabex.qkk.TestHost;
import com.zenrabex.qkk.account.Account;
import com.zenrabex.qkk.account.LoginActivity;
import com.zenrabex.qkk.account.ScreenTest;
import com.zenrabex.qkk.biz.event.EventEditNickNameSuccess;
import com.zenrabex.qkk.ui.activity.msg.ChatActivity;
import com.zenrabex.qkk.ui.dialog.ShowBigPictureActivity;
import com.zenrabex.qkk.ui.fragment.mine.MineFragment;
import com.zenrabex.qkk.ui.fragment.mine.MineFragmentTest;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import stubserver.Db;

/** Another user's profile (PersonHomePageActivity with MineFragment) and the friend lists it opens. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1400dp")
public class PersonHomePageActivityTest {

    /**
     * Runs after every test so the users seeded here, with their travels and relations, drop out
     * of the server lists other tests read.
     */
    @After
    public void forgetUsers() {
        MineFragmentTest.deleteUsers();
    }

    /** The intent PersonHomePageActivity.start builds. */
    private static PersonHomePageActivity profile(Db.User u) {
        // Only userId and userName are passed and the page loads the rest itself, which is why the
        // name can be asserted at once while counts and tabs still need a wait.
        Intent i = new Intent(RuntimeEnvironment.getApplication(), PersonHomePageActivity.class)
                .putExtra("userId", u.UID).putExtra("userName", u.userName);
        return Robolectric.buildActivity(PersonHomePageActivity.class, i).setup().get();
    }

    @Test
    public void otherProfileFollowChatAndAvatar() {
        // star is the profile shown, fan makes its fans count 1, the collect relation makes its 收藏
        // tab 1, and me is the viewer with no relation yet.
        Db.User me = user("访客"), star = user("旅行家"), fan = user("老粉");
        Db.Travel t = travel(star, "旅行家的游记");
        rel("follow", fan, star.UID);
        rel("collect", star, t.travelID);
        ScreenTest.loginAs(RuntimeEnvironment.getApplication(), me);
        PersonHomePageActivity page = profile(star);
        View root = page.findViewById(R.id.rel_root);
        assertEquals("旅行家", text(root, R.id.txt_user_name));
        // Another user's profile has only the 游记 and 收藏 tabs with their counts, with no 动态 tab as
        // the own Mine tab has.
        TestHost.await("the profile", () -> tabs(root).equals("游记 1|收藏 1"));
        assertEquals("旅行家的签名", text(root, R.id.txt_signature));
        // Follows 0 because star follows nobody, fans 1 from fan, likes 0 because nobody liked the
        // travel.
        assertEquals("0/1/0", text(root, R.id.txt_attention) + "/" + text(root, R.id.txt_fans) + "/" + text(root, R.id.txt_likes));
        assertEquals("关注", text(root, R.id.txt_attention_status));
        assertEquals(View.VISIBLE, root.findViewById(R.id.txt_attention_status).getVisibility());
        TestHost.await("the travels", () -> row(list(root, 0), R.id.tv_title, "旅行家的游记") != null);
        // The delete button on a travel card stays hidden when the travel belongs to someone else.
        assertEquals(View.GONE, row(list(root, 0), R.id.tv_title, "旅行家的游记").findViewById(R.id.iv_delete).getVisibility());
        // someone else's background can't be changed
        root.findViewById(R.id.ivBg).performClick();
        // The background sheet that this tap opens on the own profile stays hidden here.
        assertEquals(View.GONE, root.findViewById(R.id.selectportraitlayout).getVisibility());

        View follow = root.findViewById(R.id.txt_attention_status);
        follow.performClick();
        // Following adds the relation on the server and raises fans from 1 to 2 (fan and me); a
        // second tap on the same view removes both.
        TestHost.await("the follow", () -> has("follow", me, star.UID) && text(root, R.id.txt_attention_status).equals("已关注")
                && text(root, R.id.txt_fans).equals("2"));
        follow.performClick();
        TestHost.await("the unfollow", () -> !has("follow", me, star.UID) && text(root, R.id.txt_attention_status).equals("关注")
                && text(root, R.id.txt_fans).equals("1"));

        EventBus.getDefault().post(new EventEditNickNameSuccess()); // the own name edited meanwhile: this page stays the star's
        assertEquals("旅行家", text(root, R.id.txt_user_name));
        // The chat opens with the profile owner's id and name, not the viewer's.
        root.findViewById(R.id.img_chat).performClick();
        Intent chat = started(page, ChatActivity.class);
        assertEquals(star.UID + "/旅行家", chat.getStringExtra("userId") + "/" + chat.getStringExtra("userName"));
        // The avatar opens the big picture with the owner's head URL.
        root.findViewById(R.id.imgPhoto).performClick();
        assertEquals(star.headUrl, started(page, ShowBigPictureActivity.class).getStringExtra("image_url"));

        // logged out, following and the avatar ask for a login first
        Account.getInstance().clearAll(page);
        // With the account cleared, the follow tap and the name tap each start LoginActivity, and
        // neither the server relation nor the button text changes.
        follow.performClick();
        started(page, LoginActivity.class);
        root.findViewById(R.id.txt_user_name).performClick();
        started(page, LoginActivity.class);
        assertFalse(has("follow", me, star.UID));
        assertEquals("关注", text(root, R.id.txt_attention_status));
    }

    @Test
    public void recreatedProfileHoldsOnePage() {
        // Builds a second activity from the first one's intent, sets it up and recreates it, so a
        // fragment restored from saved state and one added again on creation would both be
        // counted.
        PersonHomePageActivity page = Robolectric.buildActivity(PersonHomePageActivity.class, profile(user("旅行家")).getIntent())
                .setup().recreate().get();
        // Exactly one MineFragment must be left after recreation; a duplicate would make the count
        // 2.
        assertEquals(1, page.getSupportFragmentManager().getFragments().stream().filter(f -> f instanceof MineFragment).count());
    }

    @Test
    public void friendListsFollowFromFollowsAndFans() {
        Db.User me = user("我"), star = user("大V"), idol = user("偶像"), other = user("路人粉");
        // star follows idol and is followed by me and other, so star's 关注 list holds 偶像 and the 粉丝
        // list holds 路人粉 and 我.
        rel("follow", star, idol.UID);
        rel("follow", me, star.UID);
        rel("follow", other, star.UID);
        ScreenTest.loginAs(RuntimeEnvironment.getApplication(), me);
        PersonHomePageActivity page = profile(star);
        View root = page.findViewById(R.id.rel_root);
        TestHost.await("the profile", () -> text(root, R.id.txt_fans).equals("2"));
        // The fans count opens FriendListActivity for star's id, not the viewer's.
        root.findViewById(R.id.txt_fans).performClick();
        Intent open = started(page, FriendListActivity.class);
        assertEquals(star.UID, open.getStringExtra("userId"));

        // The friend lists are built from the started intent, so they show star's relations under
        // Ta titles; pager page 0 is follows, page 1 fans.
        FriendListActivity lists = Robolectric.buildActivity(FriendListActivity.class, open).setup().get();
        View top = lists.getWindow().getDecorView();
        assertEquals("Ta的好友", text(top, R.id.title));
        assertEquals("Ta的关注|Ta的粉丝", tabs(top));
        TestHost.await("both lists", () -> row(list(top, 0), R.id.txt_user_name, "偶像") != null
                && row(list(top, 1), R.id.txt_user_name, "路人粉") != null && row(list(top, 1), R.id.txt_user_name, "我") != null);

        // the own row can't be followed
        row(list(top, 1), R.id.txt_user_name, "我").findViewById(R.id.txt_attention_status).performClick();
        // The viewer's own row answers the follow tap with this toast.
        assertEquals("不能关注自己", ShadowToast.getTextOfLatestToast());

        View idolRow = row(list(top, 0), R.id.txt_user_name, "偶像");
        assertEquals("关注", text(idolRow, R.id.txt_attention_status));
        idolRow.findViewById(R.id.txt_attention_status).performClick();
        // Each follow or unfollow is checked both on the server and in the button text, finding
        // the row anew on every poll rather than keeping the old view.
        TestHost.await("the follow", () -> has("follow", me, idol.UID)
                && "已关注".equals(text(row(list(top, 0), R.id.txt_user_name, "偶像"), R.id.txt_attention_status)));
        row(list(top, 1), R.id.txt_user_name, "路人粉").findViewById(R.id.txt_attention_status).performClick();
        // 路人粉 doesn't follow me: followed, not mutual
        TestHost.await("the follow from the fans", () -> has("follow", me, other.UID)
                && "已关注".equals(text(row(list(top, 1), R.id.txt_user_name, "路人粉"), R.id.txt_attention_status)));
        // Tapping the now followed 偶像 again unfollows.
        row(list(top, 0), R.id.txt_user_name, "偶像").findViewById(R.id.txt_attention_status).performClick();
        TestHost.await("the unfollow", () -> !has("follow", me, idol.UID)
                && "关注".equals(text(row(list(top, 0), R.id.txt_user_name, "偶像"), R.id.txt_attention_status)));

        // A row's avatar opens that user's profile with their id and name.
        row(list(top, 0), R.id.txt_user_name, "偶像").findViewById(R.id.img_avatar).performClick();
        Intent person = started(lists, PersonHomePageActivity.class);
        assertEquals(idol.UID + "/偶像", person.getStringExtra("userId") + "/" + person.getStringExtra("userName"));
        // Unfollowing 偶像 left the follow of 路人粉 made from the fans list in place.
        assertTrue(has("follow", me, other.UID));
    }
}
