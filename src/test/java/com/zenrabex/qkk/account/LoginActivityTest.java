package com.zenrabex.qkk.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.umeng.socialize.UMShareAPI;
import com.zenrabex.qkk.R;
import com.zenrabex.qkk.TestHost;
import com.zenrabex.qkk.util.PreferencesUtils;
import com.zenrabex.qkk.webview.ActivityWebview;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import stubserver.Db;

/** The login screen (LoginActivity) and the screens it opens. */
@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {
    private final List<ActivityController<?>> opened = new ArrayList<>();

    @After
    public void tearDown() {
        for (ActivityController<?> c : opened) c.pause().stop().destroy();
        Accounts.reset(RuntimeEnvironment.getApplication());
    }

    private <T extends Activity> T open(Class<T> cls, Intent intent) {
        ActivityController<T> c = Robolectric.buildActivity(cls, intent).setup();
        opened.add(c);
        return c.get();
    }

    private LoginActivity login() {
        return open(LoginActivity.class, new Intent(RuntimeEnvironment.getApplication(), LoginActivity.class));
    }

    private static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static Intent next(Activity a, Class<?> expected) {
        Intent i = shadowOf(a).getNextStartedActivity();
        assertEquals(expected.getName(), i.getComponent().getClassName());
        return i;
    }

    @Test
    public void phoneLoginWithSmsCode() {
        LoginActivity a = login();
        String phone = "13712340" + (System.nanoTime() % 900 + 100);
        a.findViewById(R.id.txt_get_verify_code).performClick();
        assertEquals("请输入手机号", ShadowToast.getTextOfLatestToast());
        type(a, R.id.etxt_mobile, phone);
        a.findViewById(R.id.txt_get_verify_code).performClick();
        TestHost.await("the code sent", () -> "验证码已发送".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(a.findViewById(R.id.txt_get_verify_code).isEnabled());
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertEquals("59秒后重新获取", text(a, R.id.txt_get_verify_code));

        a.findViewById(R.id.btn_login).performClick();
        assertEquals("请输入验证码", ShadowToast.getTextOfLatestToast());
        type(a, R.id.etxt_verify_code, TestHost.server().lastSmsCode(phone));
        a.findViewById(R.id.btn_login).performClick();
        assertEquals("请勾选同意下方隐私条款", ShadowToast.getTextOfLatestToast());
        a.findViewById(R.id.cbAgreeProtocol).performClick();
        a.findViewById(R.id.btn_login).performClick();
        TestHost.await("the login", a::isFinishing);

        Account acc = Account.getInstance();
        Db.User u = TestHost.server().db().user(acc.mUID);
        assertEquals(phone, u.userMobile);
        assertEquals(phone, acc.mUserBindMobile);
        assertEquals(u.userName, acc.mNickName);
        assertEquals(u.UID, TestHost.server().db().tokens.get(acc.mToken));
        assertEquals("https://bscdn.example/" + u.headUrl, acc.mHeadUrl);
        assertEquals(phone, PreferencesUtils.getString(a, "account_mobile", ""));
        ShadowLooper.idleMainLooper(60, TimeUnit.SECONDS);
        assertEquals("获取验证码", text(a, R.id.txt_get_verify_code));
    }

    @Test
    public void wrongSmsCodeShowsTheServerMessage() {
        LoginActivity a = login();
        type(a, R.id.etxt_mobile, "13700000009");
        type(a, R.id.etxt_verify_code, "000000");
        a.findViewById(R.id.cbAgreeProtocol).performClick();
        a.findViewById(R.id.btn_login).performClick();
        TestHost.await("the reply", () -> "验证码错误".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(a.isFinishing());
        assertTrue(Account.getInstance().mToken.isEmpty());
    }

    @Test
    public void emailLoginWithPassword() {
        Db.User u = Accounts.newUser("mail");
        LoginActivity a = login();
        a.findViewById(R.id.txt_switch_login_type).performClick();
        assertEquals(View.VISIBLE, a.findViewById(R.id.lin_email).getVisibility());
        assertEquals(View.VISIBLE, a.findViewById(R.id.txt_forget_pwd).getVisibility());
        assertEquals("登录", text(a, R.id.btn_login));
        assertEquals("手机号登录", text(a, R.id.txt_switch_login_type));
        type(a, R.id.etxt_email, u.userEmail);
        a.findViewById(R.id.btn_login).performClick();
        assertEquals("请输入密码", ShadowToast.getTextOfLatestToast());
        type(a, R.id.etxt_pwd, "123456");
        a.findViewById(R.id.cbAgreeProtocol).performClick();
        a.findViewById(R.id.btn_login).performClick();
        TestHost.await("the login", a::isFinishing);
        assertEquals(u.UID, Account.getInstance().mUID);
        assertEquals(u.userEmail, Account.getInstance().mAccountName);
        assertEquals(u.userEmail, PreferencesUtils.getString(a, "account_email", ""));
    }

    @Test
    public void countryCodeIsPickedFromTheList() {
        LoginActivity a = login();
        assertEquals("+86", text(a, R.id.txt_country_code));
        a.findViewById(R.id.txt_country_code).performClick();
        Intent intent = next(a, CountryCodeActivity.class);
        CountryCodeActivity cc = open(CountryCodeActivity.class, intent);
        assertEquals("选择国家和地区", text(cc, R.id.title));
        // back without a pick leaves the code as it was
        cc.findViewById(R.id.back).performClick();
        shadowOf(a).receiveResult(intent, shadowOf(cc).getResultCode(), shadowOf(cc).getResultIntent());
        assertEquals("+86", text(a, R.id.txt_country_code));

        cc = open(CountryCodeActivity.class, intent);
        RecyclerView list = firstRecycler(cc.findViewById(R.id.indexableLayout));
        View row = null;
        for (int i = 0; i < list.getChildCount() && row == null; i++) {
            View v = list.getChildAt(i);
            if (v.findViewById(R.id.txt_code) != null && !text(v, R.id.tv_name).equals("中国")) row = v;
        }
        String code = text(row, R.id.txt_code).replace("+", "");
        row.performClick();
        assertTrue(cc.isFinishing());
        shadowOf(a).receiveResult(intent, shadowOf(cc).getResultCode(), shadowOf(cc).getResultIntent());
        assertEquals("+" + code, text(a, R.id.txt_country_code));
        assertNotEquals("+86", text(a, R.id.txt_country_code));
    }

    private static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    private static RecyclerView firstRecycler(View v) {
        if (v instanceof RecyclerView) return (RecyclerView) v;
        if (v instanceof android.view.ViewGroup) {
            android.view.ViewGroup g = (android.view.ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                RecyclerView r = firstRecycler(g.getChildAt(i));
                if (r != null) return r;
            }
        }
        return null;
    }

    @Test
    public void wechatSignIn() throws Exception {
        LoginActivity a = login();
        a.findViewById(R.id.iv_wechat).performClick();
        ShadowLooper.idleMainLooper();
        assertFalse("cancelled by default: the screen stays", a.isFinishing());

        Db db = TestHost.server().db();
        Db.Obj icon = new Db.Obj();
        icon.data = new byte[]{(byte) 0xFF, (byte) 0xD8, (byte) 0xFF, 1, 2, 3};
        icon.type = "image/jpeg";
        synchronized (db) {
            db.objects.put("wx/icon.jpg", icon);
        }
        String wxUid = "wx" + System.nanoTime();
        Map<String, String> wx = new HashMap<>();
        wx.put("uid", wxUid);
        wx.put("openid", "o" + wxUid);
        wx.put("unionid", "u" + wxUid);
        wx.put("name", "微信旅人");
        wx.put("iconurl", System.getProperty("qkk.ossEndpoint") + "/wx/icon.jpg");
        UMShareAPI.setTestAccount(wx);
        a.findViewById(R.id.iv_wechat).performClick();
        TestHost.await("the sso login", a::isFinishing);

        Db.User u = db.user(Account.getInstance().mUID);
        assertEquals(wxUid, u.ssoId);
        assertEquals("微信旅人", u.userName);
        assertTrue(u.headUrl, u.headUrl.startsWith("qkk/head/" + wxUid + "/"));
        synchronized (db) {
            assertTrue(db.objects.keySet().stream().anyMatch(k -> k.endsWith(u.headUrl)));
        }
        assertEquals("https://bscdn.example/" + u.headUrl, Account.getInstance().mHeadUrl);
        assertEquals(wxUid, Account.getInstance().mAccountName);
    }

    @Test
    public void agreementAndPrivacyPages() {
        LoginActivity a = login();
        a.findViewById(R.id.txt_service_protocol).performClick();
        ProtocolActivity p = open(ProtocolActivity.class, next(a, ProtocolActivity.class));
        assertEquals("用户协议", text(p, R.id.title));
        assertFalse(text(p, R.id.txt_content).isEmpty());

        a.findViewById(R.id.txt_privacy).performClick();
        Intent intent = next(a, ActivityWebview.class);
        ActivityWebview w = open(ActivityWebview.class, intent);
        assertEquals("http://www.app.example/page/privacy.html",
                shadowOf((WebView) w.findViewById(R.id.webview)).getLastLoadedUrl());
    }

    @Test
    public void forgotPasswordSendsANewPassword() {
        Db.User u = Accounts.newUser("forgot");
        LoginActivity a = login();
        a.findViewById(R.id.txt_switch_login_type).performClick();
        a.findViewById(R.id.txt_forget_pwd).performClick();
        ShadowLooper.idleMainLooper();
        ActivityForgetPswd f = open(ActivityForgetPswd.class, next(a, ActivityForgetPswd.class));
        assertEquals("找回密码", text(f, R.id.title));
        Accounts.tap(f.findViewById(R.id.tv_submit));
        assertEquals("账号不能为空", ShadowToast.getTextOfLatestToast());
        type(f, R.id.et_account, "nobody-" + u.account);
        Accounts.tap(f.findViewById(R.id.tv_submit));
        TestHost.await("the reply", () -> "账号不存在".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(f.isFinishing());

        type(f, R.id.et_account, u.account);
        Accounts.tap(f.findViewById(R.id.tv_submit));
        TestHost.await("the reply", f::isFinishing);
        assertEquals("新密码已发送至您的邮箱", ShadowToast.getTextOfLatestToast());
        assertNotEquals("123456", u.pwd);
        assertTrue("not logged in by it", Account.getInstance().mToken.isEmpty());
    }
}
