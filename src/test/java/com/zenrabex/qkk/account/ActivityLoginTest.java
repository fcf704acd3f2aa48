/*
 * Drives ActivityLogin and the register and forgot-password screens it opens, using ScreenTest's
 * open, tap and type helpers against the stub server's Db. Each test first checks the validation
 * toasts that appear before any request. It then lets a request reach the server and waits with
 * TestHost.await for the reply. Finally it compares the logged-in Account with the server's user
 * and token records.
 */
package com.zenrabex.qkk.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.preference.PreferenceManager;
import android.view.View;

import com.zenrabex.qkk.R;
import com.zenrabex.qkk.TestHost;
import com.zenrabex.qkk.home.ActivityMain;
import com.umeng.socialize.UMShareAPI;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.Collections;
import java.util.concurrent.TimeUnit;

import stubserver.Db;

/** The older account-and-password login (ActivityLogin), started by intent, and what it opens. */
@RunWith(RobolectricTestRunner.class)
public class ActivityLoginTest extends ScreenTest {

    private ActivityLogin legacyLogin() {
        // The screen must resolve from its explicit intent before it is opened.
        assertNotNull("declared", app.getPackageManager().resolveActivity(new Intent(app, ActivityLogin.class), 0));
        return open(ActivityLogin.class);
    }

    @Test
    public void accountAndPasswordLogin() {
        Db.User u = newUser("legacy");
        ActivityLogin a = legacyLogin();
        tap(a, R.id.tv_login);
        // Empty fields are rejected without a request: the account is checked first, then the
        // password.
        assertEquals("账号不能为空", ShadowToast.getTextOfLatestToast());
        type(a, R.id.et_account, u.account);
        tap(a, R.id.tv_login);
        assertEquals("密码不能为空", ShadowToast.getTextOfLatestToast());
        type(a, R.id.et_pswd, "654321");
        tap(a, R.id.tv_login);
        // The reply arrives from a network thread, so the error toast is awaited instead of read
        // at once.
        TestHost.await("the reply", () -> "账号或密码错误".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(a.isFinishing());

        // newUser gives every user the password 123456, so this attempt succeeds and finishes the
        // screen.
        type(a, R.id.et_pswd, "123456");
        tap(a, R.id.tv_login);
        TestHost.await("the login", a::isFinishing);
        Account acc = Account.getInstance();
        assertEquals(u.UID, acc.mUID);
        assertEquals(u.account, acc.mAccountName);
        // The account stores the user's relative headUrl prefixed with the media host.
        assertEquals("https://media-cdn.example/" + u.headUrl, acc.mHeadUrl);
        // The token the app kept must map back to this user in the server's token table.
        assertEquals(u.UID, TestHost.server().db().tokens.get(acc.mToken));
        assertEquals(u.UID, PreferenceManager.getDefaultSharedPreferences(a).getString("a_uid", ""));
        // Reopening the screen fills the account field with what the last login stored.
        assertEquals("the last account typed is kept", u.account, text(legacyLogin(), R.id.et_account));
    }

    @Test
    public void registerFromTheLegacyLogin() {
        ActivityLogin a = legacyLogin();
        tap(a, R.id.tv_regist);
        ShadowLooper.idleMainLooper();
        ActivityRegist r = open(ActivityRegist.class, next(a, ActivityRegist.class));
        // nanoTime keeps the account unique among tests that share the server.
        String account = "reg" + System.nanoTime() + "@t.example";
        type(r, R.id.et_account, account);
        type(r, R.id.et_pswd, "pw1234");
        // The confirmation differs only by a trailing space, which is enough for the mismatch
        // toast, and no user is created.
        type(r, R.id.et_pswd2, "pw1234 ");
        tap(r, R.id.tv_regist);
        assertEquals("两次密码输入不一致", ShadowToast.getTextOfLatestToast());
        assertNull(findUser(account));

        type(r, R.id.et_pswd2, "pw1234");
        tap(r, R.id.tv_regist);
        // Success finishes the login screen first. The register screen stays open until a delayed
        // step runs on the looper.
        TestHost.await("the registration", a::isFinishing);
        assertFalse(r.isFinishing());
        // Advancing the clock 300 ms runs that delayed step, which shows the success toast and
        // finishes the register screen.
        ShadowLooper.idleMainLooper(300, TimeUnit.MILLISECONDS);
        assertEquals("注册成功", ShadowToast.getTextOfLatestToast());
        assertTrue(r.isFinishing());
        Db.User u = findUser(account);
        assertEquals("pw1234", u.pwd);
        assertEquals(u.UID, Account.getInstance().mUID);
        assertEquals(account, Account.getInstance().mAccountName);
        assertEquals(u.UID, TestHost.server().db().tokens.get(Account.getInstance().mToken));

        ActivityMain main = open(ActivityMain.class); // this login leaves the sex empty: the mine tab opens all the same
        tap(main, R.id.tab_my);
        assertEquals(u.userName, text(main, R.id.txt_user_name));
    }

    @Test
    public void wechatAvatarThatCantBeFetchedIsTold() {
        ActivityLogin a = legacyLogin();
        // The icon URL points at an object the server does not hold, so fetching the avatar fails.
        UMShareAPI.setTestAccount(Collections.singletonMap("iconurl", System.getProperty("qkk.ossEndpoint") + "/wx/none.jpg"));
        tap(a, R.id.iv_wechat);
        TestHost.await("the failure", () -> "网络连接失败".equals(ShadowToast.getTextOfLatestToast()));
        // After the failure the loading overlay is hidden again.
        assertEquals(View.GONE, a.findViewById(R.id.layout_loading).getVisibility());
        assertFalse(a.isFinishing());
    }

    @Test
    public void forgotPasswordOpensTheResetScreen() {
        ActivityLogin a = legacyLogin();
        tap(a, R.id.tv_forgetpswd);
        ShadowLooper.idleMainLooper();
        next(a, ActivityForgetPswd.class);
    }

    private static Db.User findUser(String account) {
        Db db = TestHost.server().db();
        // Server threads also change db, so the user list is searched under the db lock.
        synchronized (db) {
            return db.users.stream().filter(x -> account.equals(x.account)).findFirst().orElse(null);
        }
    }
}
