/*
 * Drives LoginActivity's phone, email and WeChat sign-in paths, along with the country-code,
 * agreement and forgot-password screens it opens. Each case fills fields and clicks through the
 * checks in their order: mobile, code, then the agreement box. It awaits the stub server's reply,
 * then compares the Account singleton and preferences with the server's Db. Results from opened
 * screens are handed back by hand through receiveResult. The looper clock is advanced to drive the
 * SMS countdown.
 */
package com.zenrabex.qkk.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.umeng.socialize.UMShareAPI;
import com.zenrabex.qkk.R;
import com.zenrabex.qkk.TestHost;
import com.zenrabex.qkk.util.PreferencesUtils;
import com.zenrabex.qkk.webview.ActivityWebview;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import stubserver.Db;

/** The login screen (LoginActivity) and the screens it opens. */
@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest extends ScreenTest {

    /**
     * Clicks directly, without the click-guard reset that ScreenTest.tap does.
     */
    private static void click(LoginActivity a, int id) {
        a.findViewById(id).performClick();
    }

    @Test
    public void phoneLoginWithSmsCode() {
        LoginActivity a = open(LoginActivity.class);
        // The suffix is nanoTime % 900 + 100. For example, a nanoTime of 4321 gives 721 + 100 =
        // 821, so the mobile is 13712340821.
        String phone = "13712340" + (System.nanoTime() % 900 + 100);
        click(a, R.id.txt_get_verify_code);
        // With no mobile, no request is made and the toast is set at once.
        assertEquals("请输入手机号", ShadowToast.getTextOfLatestToast());
        type(a, R.id.etxt_mobile, phone);
        click(a, R.id.txt_get_verify_code);
        TestHost.await("the code sent", () -> "验证码已发送".equals(ShadowToast.getTextOfLatestToast()));
        // The button is disabled once the code is sent. One second of looper time then moves the
        // countdown to 59.
        assertFalse(a.findViewById(R.id.txt_get_verify_code).isEnabled());
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertEquals("59秒后重新获取", text(a, R.id.txt_get_verify_code));

        click(a, R.id.btn_login);
        assertEquals("请输入验证码", ShadowToast.getTextOfLatestToast());
        // lastSmsCode reads the code the server issued for this mobile.
        type(a, R.id.etxt_verify_code, TestHost.server().lastSmsCode(phone));
        click(a, R.id.btn_login);
        // The code is checked before the agreement box, and the box must be ticked before a login
        // request is sent.
        assertEquals("请勾选同意下方隐私条款", ShadowToast.getTextOfLatestToast());
        click(a, R.id.cbAgreeProtocol);
        click(a, R.id.btn_login);
        TestHost.await("the login", a::isFinishing);

        Account acc = Account.getInstance();
        // The user is found by the UID the app received, and must carry the typed mobile.
        Db.User u = TestHost.server().db().user(acc.mUID);
        assertEquals(phone, u.userMobile);
        assertEquals(phone, acc.mUserBindMobile);
        assertEquals(u.UID, TestHost.server().db().tokens.get(acc.mToken));
        assertEquals(phone, PreferencesUtils.getString(a, "account_mobile", ""));
        // Sixty seconds of looper time ends the countdown and restores the button text.
        ShadowLooper.idleMainLooper(60, TimeUnit.SECONDS);
        assertEquals("获取验证码", text(a, R.id.txt_get_verify_code));
    }

    @Test
    public void wrongSmsCodeShowsTheServerMessage() {
        LoginActivity a = open(LoginActivity.class);
        // The code here is one the server did not issue. The server's message becomes the toast
        // and no token is stored.
        type(a, R.id.etxt_mobile, "13700000009");
        type(a, R.id.etxt_verify_code, "000000");
        click(a, R.id.cbAgreeProtocol);
        click(a, R.id.btn_login);
        TestHost.await("the reply", () -> "验证码错误".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(a.isFinishing());
        assertTrue(Account.getInstance().mToken.isEmpty());
    }

    @Test
    public void emailLoginWithPassword() {
        Db.User u = newUser("mail");
        LoginActivity a = open(LoginActivity.class);
        // Switching to email login shows the email field and the forgot-password link, and
        // relabels the button.
        click(a, R.id.txt_switch_login_type);
        assertEquals(View.VISIBLE, a.findViewById(R.id.lin_email).getVisibility());
        assertEquals(View.VISIBLE, a.findViewById(R.id.txt_forget_pwd).getVisibility());
        assertEquals("登录", text(a, R.id.btn_login));
        type(a, R.id.etxt_email, u.userEmail);
        click(a, R.id.btn_login);
        assertEquals("请输入密码", ShadowToast.getTextOfLatestToast());
        type(a, R.id.etxt_pwd, "123456");
        click(a, R.id.cbAgreeProtocol);
        click(a, R.id.btn_login);
        TestHost.await("the login", a::isFinishing);
        assertEquals(u.UID, Account.getInstance().mUID);
        // After an email login, the account name is the email.
        assertEquals(u.userEmail, Account.getInstance().mAccountName);
        assertEquals(u.userEmail, PreferencesUtils.getString(a, "account_email", ""));
    }

    @Test
    public void countryCodeIsPickedFromTheList() {
        LoginActivity a = open(LoginActivity.class);
        assertEquals("+86", text(a, R.id.txt_country_code));
        click(a, R.id.txt_country_code);
        // The started intent is used twice: to open the picker and as the request key for
        // receiveResult.
        Intent intent = next(a, CountryCodeActivity.class);
        CountryCodeActivity cc = open(CountryCodeActivity.class, intent);
        assertEquals("选择国家和地区", text(cc, R.id.title));
        cc.findViewById(R.id.back).performClick(); // back without a pick leaves the code as it was
        // receiveResult hands the picker's result code and intent back to the login screen.
        shadowOf(a).receiveResult(intent, shadowOf(cc).getResultCode(), shadowOf(cc).getResultIntent());
        assertEquals("+86", text(a, R.id.txt_country_code));

        // A second picker is opened with the same intent, this time to make an actual pick.
        cc = open(CountryCodeActivity.class, intent);
        // The list is the first child of the indexable layout. Rows without txt_code, such as
        // index headers, are skipped, and so is the row for 中国. That way the picked code differs
        // from +86.
        ViewGroup list = (ViewGroup) ((ViewGroup) cc.findViewById(R.id.indexableLayout)).getChildAt(0);
        View row = null;
        for (int i = 0; i < list.getChildCount() && row == null; i++) {
            View v = list.getChildAt(i);
            if (v.findViewById(R.id.txt_code) != null && !text(v, R.id.tv_name).equals("中国")) row = v;
        }
        // The plus sign is stripped so that the expected label can be rebuilt as "+" and the code.
        String code = text(row, R.id.txt_code).replace("+", "");
        row.performClick();
        assertTrue(cc.isFinishing());
        shadowOf(a).receiveResult(intent, shadowOf(cc).getResultCode(), shadowOf(cc).getResultIntent());
        assertEquals("+" + code, text(a, R.id.txt_country_code));
        assertNotEquals("+86", text(a, R.id.txt_country_code));
    }

    @Test
    public void wechatSignIn() {
        LoginActivity a = open(LoginActivity.class);
        click(a, R.id.iv_wechat);
        ShadowLooper.idleMainLooper();
        assertFalse("cancelled by default: the screen stays", a.isFinishing());

        // Bytes typed as image/jpeg give the server an avatar object at wx/icon.jpg. The object is
        // stored under the db lock because server threads read it.
        Db db = TestHost.server().db();
        Db.Obj icon = new Db.Obj();
        icon.data = new byte[]{(byte) 0xFF, (byte) 0xD8, (byte) 0xFF, 1, 2, 3};
        icon.type = "image/jpeg";
        synchronized (db) {
            db.objects.put("wx/icon.jpg", icon);
        }
        // A fresh uid per run, so the SSO login creates a new user.
        String wxUid = "wx" + System.nanoTime();
        Map<String, String> wx = new HashMap<>();
        wx.put("uid", wxUid);
        wx.put("unionid", "u" + wxUid);
        wx.put("name", "微信旅人");
        wx.put("iconurl", System.getProperty("qkk.ossEndpoint") + "/wx/none.jpg");
        UMShareAPI.setTestAccount(wx);
        click(a, R.id.iv_wechat); // an avatar that can't be fetched is told, and the screen stays
        TestHost.await("the failure", () -> "网络连接失败".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(a.isFinishing());
        // With the icon now pointing at the stored object, the avatar fetch succeeds and the SSO
        // login completes.
        wx.put("iconurl", System.getProperty("qkk.ossEndpoint") + "/wx/icon.jpg");
        UMShareAPI.setTestAccount(wx);
        click(a, R.id.iv_wechat);
        TestHost.await("the sso login", a::isFinishing);

        Db.User u = db.user(Account.getInstance().mUID);
        assertEquals(wxUid, u.ssoId);
        assertEquals("微信旅人", u.userName);
        // The server stores the fetched avatar under a head path keyed by the WeChat uid. The
        // object table must hold a key ending in that path.
        assertTrue(u.headUrl, u.headUrl.startsWith("qkk/head/" + wxUid + "/"));
        synchronized (db) {
            assertTrue(db.objects.keySet().stream().anyMatch(k -> k.endsWith(u.headUrl)));
        }
        assertEquals("https://bscdn.example/" + u.headUrl, Account.getInstance().mHeadUrl);
        // After an SSO login, the account name is the WeChat uid.
        assertEquals(wxUid, Account.getInstance().mAccountName);
    }

    @Test
    public void agreementAndPrivacyPages() {
        LoginActivity a = open(LoginActivity.class);
        // The agreement opens a native screen with its own text. The privacy link opens the web
        // view on a fixed page.
        click(a, R.id.txt_service_protocol);
        ProtocolActivity p = open(ProtocolActivity.class, next(a, ProtocolActivity.class));
        assertEquals("用户协议", text(p, R.id.title));
        assertFalse(text(p, R.id.txt_content).isEmpty());
        click(a, R.id.txt_privacy);
        ActivityWebview w = open(ActivityWebview.class, next(a, ActivityWebview.class));
        assertEquals("http://www.app.example/page/privacy.html",
                shadowOf((WebView) w.findViewById(R.id.webview)).getLastLoadedUrl());
    }

    @Test
    public void forgotPasswordSendsANewPassword() {
        Db.User u = newUser("forgot");
        LoginActivity a = open(LoginActivity.class);
        // Email mode shows the forgot-password link, so the switch comes first.
        click(a, R.id.txt_switch_login_type);
        click(a, R.id.txt_forget_pwd);
        ShadowLooper.idleMainLooper();
        ActivityForgetPswd f = open(ActivityForgetPswd.class, next(a, ActivityForgetPswd.class));
        assertEquals("找回密码", text(f, R.id.title));
        tap(f, R.id.tv_submit);
        assertEquals("账号不能为空", ShadowToast.getTextOfLatestToast());
        type(f, R.id.et_account, "nobody-" + u.account);
        tap(f, R.id.tv_submit);
        // An unknown account gets the server's not-found message, and the screen stays open.
        TestHost.await("the reply", () -> "账号不存在".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(f.isFinishing());

        type(f, R.id.et_account, u.account);
        tap(f, R.id.tv_submit);
        TestHost.await("the reply", f::isFinishing);
        assertEquals("新密码已发送至您的邮箱", ShadowToast.getTextOfLatestToast());
        // u is the same object the server holds in db.users, so its pwd shows the server's reset.
        assertNotEquals("123456", u.pwd);
        assertTrue("not logged in by it", Account.getInstance().mToken.isEmpty());
    }
}
