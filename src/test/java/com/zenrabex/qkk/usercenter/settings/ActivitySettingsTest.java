/*
 * Robolectric tests of the settings screen, built on ScreenTest helpers that create stub-server
 * users, log them in, open screens, tap views and read texts. Each test makes a fresh user, opens
 * settings, changes something through dialogs, sheets or activity results, and then waits for the
 * asynchronous reply. It then checks the result in three places: the server's Db.User, the Account
 * singleton and the views. Logout events reach the events list only while a test has registered
 * this instance with EventBus, and the @After hook removes that registration.
 */
package com.zenrabex.qkk.usercenter.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;

import com.zenrabex.qkk.R;
import com.zenrabex.qkk.TestHost;
import com.zenrabex.qkk.account.Account;
import com.zenrabex.qkk.account.ScreenTest;
import com.zenrabex.qkk.account.LoginActivity;
import com.zenrabex.qkk.account.ProtocolActivity;
import com.zenrabex.qkk.biz.event.EventLoginSuccess;
import com.zenrabex.qkk.biz.event.EventLogoutSuccess;
import com.zenrabex.qkk.home.ActivityMain;
import com.zenrabex.qkk.ui.activity.msg.ChatActivity;
import com.zenrabex.qkk.webview.ActivityWebview;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayInputStream;
import java.util.ArrayList;
import java.util.List;

import stubserver.Db;

/** The settings page (ActivitySettings) and what it changes directly. */
@RunWith(RobolectricTestRunner.class)
public class ActivitySettingsTest extends ScreenTest {
    /**
     * Filled only by onEvent. The log-out and delete tests each expect exactly one entry.
     */
    private final List<Object> events = new ArrayList<>();

    @Subscribe
    public void onEvent(EventLogoutSuccess e) {
        events.add(e);
    }

    /**
     * The isRegistered check is needed because most tests never register. Without the unregister,
     * an instance from one test would keep receiving events later.
     */
    @After
    public void unregister() {
        if (EventBus.getDefault().isRegistered(this)) EventBus.getDefault().unregister(this);
    }

    /** The text in the open name/email dialog; with a new text, typed and confirmed. */
    private static String dialog(String newText) {
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        EditText et = d.findViewById(R.id.et_name);
        String shown = et.getText().toString();
        if (newText != null) {
            et.setText(newText);
            d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            ShadowLooper.idleMainLooper();
        }
        return shown;
    }

    @Test
    public void settingsOpenFromTheMineTabWithTheServerProfile() {
        // The contact name, phone, area, detail and sign are set on the server user before login,
        // so the settings page can only get them from the profile reply.
        Db.User u = newUser("mine");
        u.addrUserName = "李四";
        u.addrUserMobile = "13900001111";
        u.addrArea = "上海市 上海市 黄浦区";
        u.addrDetail = "南京东路 1 号";
        u.userSign = "在路上";
        ActivityMain main = open(ActivityMain.class);
        main.findViewById(R.id.tab_my).performClick();
        next(main, LoginActivity.class); // logged out: the tab asks for a login

        Account acc = loginAs(u);
        // Clearing the local email lets the last profile assertion show that loading settings
        // writes the server email back into Account.
        acc.mUserEmail = "";
        main.findViewById(R.id.tab_my).performClick();
        ShadowLooper.idleMainLooper();
        // a login with a bound phone opens no bind screen (the contact phone is not asked)
        EventBus.getDefault().post(new EventLoginSuccess());
        assertNull(shadowOf(main).getNextStartedActivity());
        main.findViewById(R.id.imgPhoto).performClick();
        ActivitySettings s = open(ActivitySettings.class, next(main, ActivitySettings.class));
        // Waiting for the contact name means the profile reply has been applied to every field
        // checked below.
        TestHost.await("the profile", () -> text(s, R.id.address_user_name).equals("李四"));
        assertEquals("mine", text(s, R.id.txt_name));
        assertEquals(u.userEmail, text(s, R.id.email_address));
        assertEquals(u.userMobile, text(s, R.id.phone));
        assertEquals("13900001111", text(s, R.id.address_user_phone));
        // The area and the street detail are shown joined with no separator between them.
        assertEquals("上海市 上海市 黄浦区南京东路 1 号", text(s, R.id.address_user_detail));
        // A new user has sex 1, as changeSex also checks, and that shows the men icon.
        assertEquals(R.drawable.ic_sex_men, shadowOf(((ImageView) s.findViewById(R.id.sex_img)).getDrawable()).getCreatedFromResId());
        assertEquals(u.userEmail, Account.getInstance().mUserEmail);

        // the address survives a restart of the app (Account.init reads it back)
        acc.mConnectUserName = acc.mConnectUserPhone = null;
        acc.init(app);
        assertEquals("李四", acc.mConnectUserName);
        assertEquals("13900001111", acc.mConnectUserPhone);
        assertEquals("南京东路 1 号", acc.mConnectUserDetailAddr);
    }

    @Test
    public void changeNickname() {
        Db.User u = newUser("nick");
        ActivitySettings s = settings(u);
        tap(s, R.id.name_ly);
        // An empty name is refused with a toast, the dialog had shown the current name, and the
        // server keeps nick.
        assertEquals("nick", dialog(""));
        TestHost.await("the reply", () -> "请输入昵称".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("nick", u.userName);

        tap(s, R.id.name_ly);
        dialog("新的昵称");
        TestHost.await("the new name", () -> text(s, R.id.txt_name).equals("新的昵称"));
        assertEquals("新的昵称", u.userName);
        assertEquals("新的昵称", Account.getInstance().mNickName);
    }

    @Test
    public void changeAvatarFromTheGallery() throws Exception {
        Db.User u = newUser("head");
        ActivitySettings s = settings(u);
        tap(s, R.id.change_protrait);
        assertEquals(View.VISIBLE, s.findViewById(R.id.selectportraitlayout).getVisibility());
        // With storage permissions denied, choosing the gallery hides the sheet and asks for
        // permissions. Robolectric shows that request as a started activity with the
        // request-permissions action.
        shadowOf(app).denyPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        tap(s, R.id.tv_images);
        assertEquals(View.GONE, s.findViewById(R.id.selectportraitlayout).getVisibility());
        assertEquals("android.content.pm.action.REQUEST_PERMISSIONS", shadowOf(s).getNextStartedActivity().getAction());
        // A denied result for request code 201 must start no picker.
        s.onRequestPermissionsResult(201, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE}, new int[]{PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED});
        assertNull("no picker without the permission", shadowOf(s).getNextStartedActivity());

        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        // Tapping the avatar reopens the photo sheet so the gallery can be chosen again, now with
        // the permissions granted.
        tap(s, R.id.iv_protrait);
        tap(s, R.id.tv_images);
        Intent pick = shadowOf(s).getNextStartedActivity();
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        Uri picked = Uri.parse("content://media/external/images/media/77");
        byte[] jpeg = {(byte) 0xFF, (byte) 0xD8, (byte) 0xFF, 7, 7, 7};
        // The fixed bytes become the content of the picked URI, so the stored upload can be
        // compared with them byte for byte.
        shadowOf(app.getContentResolver()).registerInputStreamSupplier(picked, () -> new ByteArrayInputStream(jpeg));
        // The pick result leads to a crop request, and the crop result with an empty intent starts
        // the upload.
        shadowOf(s).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(picked));
        Intent crop = shadowOf(s).getNextStartedActivity();
        assertEquals("com.android.camera.action.CROP", crop.getAction());
        shadowOf(s).receiveResult(crop, Activity.RESULT_OK, new Intent());
        TestHost.await("the upload", () -> "头像修改成功".equals(ShadowToast.getTextOfLatestToast()));

        // The uploaded head path is keyed by the user's UID, and Account takes the same path.
        assertTrue(u.headUrl, u.headUrl.startsWith("qkk/head/" + u.UID + "/"));
        assertEquals(u.headUrl, Account.getInstance().mHeadUrl);
        Db db = TestHost.server().db();
        synchronized (db) {
            // Some stored object whose key ends with the head path must hold exactly the picked
            // bytes.
            assertTrue(db.objects.entrySet().stream().anyMatch(e -> e.getKey().endsWith(u.headUrl)
                    && java.util.Arrays.equals(jpeg, e.getValue().data)));
        }
    }

    @Test
    public void changeSex() {
        Db.User u = newUser("sex");
        ActivitySettings s = settings(u);
        ImageView icon = s.findViewById(R.id.sex_img);
        tap(s, R.id.sex_ly);
        View sheet = s.findViewById(R.id.selectsexlayout);
        assertEquals(View.VISIBLE, sheet.getVisibility());
        // Cancelling closes the sheet without a request, so sex stays 1.
        tap(sheet.findViewById(R.id.tv_cancel));
        assertEquals(View.GONE, sheet.getVisibility());
        assertEquals(1, u.userSex);

        tap(s, R.id.sex_ly);
        tap(s, R.id.tv_woman);
        // The icon changes at once, before the server replies. The reply is then awaited through
        // Account holding the string 2.
        assertEquals(R.drawable.ic_sex_gril, shadowOf(icon.getDrawable()).getCreatedFromResId());
        TestHost.await("the change", () -> "2".equals(Account.getInstance().mUserSex));
        assertEquals(2, u.userSex);
    }

    @Test
    public void changeEmail() {
        Db.User u = newUser("email");
        ActivitySettings s = settings(u);
        tap(s, R.id.email_ly);
        String old = u.userEmail;
        // An invalid address is refused locally with a toast straight away, so no await is needed
        // and the server keeps the old email.
        assertEquals(old, dialog("not-an-email"));
        assertEquals("请检查邮箱格式", ShadowToast.getTextOfLatestToast());
        assertEquals(old, u.userEmail);

        // nanoTime makes the address different from any email the shared stub server already
        // holds.
        String mail = "new" + System.nanoTime() + "@t.example";
        tap(s, R.id.email_ly);
        dialog(mail);
        TestHost.await("the new email", () -> text(s, R.id.email_address).equals(mail));
        assertEquals(mail, u.userEmail);
        assertEquals(mail, Account.getInstance().mUserEmail);
    }

    @Test
    public void logOut() {
        Db.User u = newUser("bye");
        ActivitySettings s = settings(u);
        // The token is kept to check afterwards what the server still maps it to.
        String token = Account.getInstance().mToken;
        EventBus.getDefault().register(this);
        tap(s, R.id.exit_login_ly);
        // Log-out finishes the screen at once and posts one logout event.
        assertTrue(s.isFinishing());
        assertEquals("已登出", ShadowToast.getTextOfLatestToast());
        assertEquals(1, events.size());
        assertEquals("", Account.getInstance().mToken);
        // The default x tells a removed key apart from a key stored as the empty string, which is
        // what is expected here.
        assertEquals("", android.preference.PreferenceManager.getDefaultSharedPreferences(app).getString("a_token", "x"));
        // The server still maps the old token to the user, so logging out only clears local state.
        assertEquals(u.UID, TestHost.server().db().tokens.get(token));
    }

    @Test
    public void deleteAccountAfterTwoConfirmations() {
        Db.User u = newUser("del");
        ActivitySettings s = settings(u);
        EventBus.getDefault().register(this);
        tap(s, R.id.txtUnRegister);
        Dialog first = ShadowDialog.getLatestDialog();
        assertEquals("是否要删除账户？", text(first.getWindow().getDecorView(), R.id.txt_content));
        // The right button of the first dialog only dismisses it and leaves the user undeleted.
        first.findViewById(R.id.txt_right).performClick(); // 点错了
        assertFalse(first.isShowing());
        assertFalse(u.deleted);

        tap(s, R.id.txtUnRegister);
        // The left button of the first dialog opens a second one, and that dialog's left button
        // confirms the deletion.
        ShadowDialog.getLatestDialog().findViewById(R.id.txt_left).performClick(); // 删除账户
        Dialog second = ShadowDialog.getLatestDialog();
        assertEquals("确认删除", text(second.getWindow().getDecorView(), R.id.txt_left));
        second.findViewById(R.id.txt_left).performClick();
        // The screen finishes only after the server has confirmed the deletion, so the test waits
        // for that.
        TestHost.await("the deletion", s::isFinishing);
        assertEquals("已注销", ShadowToast.getTextOfLatestToast());
        assertTrue(u.deleted);
        assertEquals(1, events.size());
        assertEquals("", Account.getInstance().mToken);
    }

    @Test
    public void feedbackAboutAgreementAndPrivacy() {
        ActivitySettings s = settings(newUser("info"));
        tap(s, R.id.cl_feedback);
        // Feedback opens a chat with a fixed user id and name, and the chat screen must open
        // without finishing.
        Intent chat = next(s, ChatActivity.class);
        assertEquals("354fa021eee646fca37819eaa878a00a", chat.getStringExtra("userId"));
        assertEquals("意见反馈-林总", chat.getStringExtra("userName"));
        ChatActivity c = open(ChatActivity.class, chat);
        assertFalse(c.isFinishing());

        tap(s, R.id.about_ly);
        ActivityAbout about = open(ActivityAbout.class, next(s, ActivityAbout.class));
        assertEquals("QKK v1.0", text(about, R.id.tv_version));

        tap(s, R.id.cl_protocol);
        ProtocolActivity p = open(ProtocolActivity.class, next(s, ProtocolActivity.class));
        assertEquals("用户协议", text(p, R.id.title));
        assertFalse(text(p, R.id.txt_content).isEmpty());

        tap(s, R.id.cl_privacy);
        // The privacy entry opens the web view on a fixed page URL, read back from the shadow of
        // the WebView.
        ActivityWebview w = open(ActivityWebview.class, next(s, ActivityWebview.class));
        assertEquals("http://www.appmaker.example/page/privacy.html",
                shadowOf((WebView) w.findViewById(R.id.webview)).getLastLoadedUrl());
    }
}
