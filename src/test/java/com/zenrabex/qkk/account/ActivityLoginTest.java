package com.zenrabex.qkk.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.widget.EditText;

import com.zenrabex.qkk.R;
import com.zenrabex.qkk.TestHost;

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
import java.util.List;
import java.util.concurrent.TimeUnit;

import stubserver.Db;

/** The older account-and-password login (ActivityLogin), started by intent, and registration from it. */
@RunWith(RobolectricTestRunner.class)
public class ActivityLoginTest {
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

    private static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    private ActivityLogin legacyLogin() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ActivityLogin.class);
        assertNotNull("declared", RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(intent, 0));
        return open(ActivityLogin.class, intent);
    }

    @Test
    public void accountAndPasswordLogin() {
        Db.User u = Accounts.newUser("legacy");
        ActivityLogin a = legacyLogin();
        Accounts.tap(a.findViewById(R.id.tv_login));
        assertEquals("账号不能为空", ShadowToast.getTextOfLatestToast());
        type(a, R.id.et_account, u.account);
        Accounts.tap(a.findViewById(R.id.tv_login));
        assertEquals("密码不能为空", ShadowToast.getTextOfLatestToast());
        assertEquals(u.account, PreferenceManager.getDefaultSharedPreferences(a).getString("oldaccount", ""));
        type(a, R.id.et_pswd, "654321");
        Accounts.tap(a.findViewById(R.id.tv_login));
        TestHost.await("the reply", () -> "账号或密码错误".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(a.isFinishing());

        type(a, R.id.et_pswd, "123456");
        Accounts.tap(a.findViewById(R.id.tv_login));
        TestHost.await("the login", a::isFinishing);
        Account acc = Account.getInstance();
        assertEquals(u.UID, acc.mUID);
        assertEquals(u.account, acc.mAccountName);
        assertEquals("https://media-cdn.example/" + u.headUrl, acc.mHeadUrl);
        assertEquals(u.UID, TestHost.server().db().tokens.get(acc.mToken));
        assertEquals(u.UID, PreferenceManager.getDefaultSharedPreferences(a).getString("a_uid", ""));

        // the next visit starts with the last account typed
        assertEquals(u.account, ((EditText) legacyLogin().findViewById(R.id.et_account)).getText().toString());
    }

    @Test
    public void registerFromTheLegacyLogin() {
        ActivityLogin a = legacyLogin();
        Accounts.tap(a.findViewById(R.id.tv_regist));
        ShadowLooper.idleMainLooper();
        Intent intent = shadowOf(a).getNextStartedActivity();
        assertEquals(ActivityRegist.class.getName(), intent.getComponent().getClassName());
        ActivityRegist r = open(ActivityRegist.class, intent);
        String account = "reg" + System.nanoTime() + "@t.example";
        type(r, R.id.et_account, account);
        type(r, R.id.et_pswd, "pw1234");
        type(r, R.id.et_pswd2, "pw1234 ");
        Accounts.tap(r.findViewById(R.id.tv_regist));
        assertEquals("两次密码输入不一致", ShadowToast.getTextOfLatestToast());
        assertNull(findUser(account));

        type(r, R.id.et_pswd2, "pw1234");
        Accounts.tap(r.findViewById(R.id.tv_regist));
        TestHost.await("the registration", a::isFinishing);
        assertFalse(r.isFinishing());
        ShadowLooper.idleMainLooper(300, TimeUnit.MILLISECONDS);
        assertEquals("注册成功", ShadowToast.getTextOfLatestToast());
        assertTrue(r.isFinishing());

        Db.User u = findUser(account);
        assertEquals("pw1234", u.pwd);
        assertEquals(account, u.userEmail);
        assertEquals(u.UID, Account.getInstance().mUID);
        assertEquals(account, Account.getInstance().mAccountName);
        assertEquals(u.UID, TestHost.server().db().tokens.get(Account.getInstance().mToken));
    }

    @Test
    public void forgotPasswordFromTheLegacyLoginByMobile() {
        Db.User u = Accounts.newUser("nomail");
        u.userEmail = null;
        ActivityLogin a = legacyLogin();
        Accounts.tap(a.findViewById(R.id.tv_forgetpswd));
        ShadowLooper.idleMainLooper();
        Intent intent = shadowOf(a).getNextStartedActivity();
        assertEquals(ActivityForgetPswd.class.getName(), intent.getComponent().getClassName());
        ActivityForgetPswd f = open(ActivityForgetPswd.class, intent);
        type(f, R.id.et_account, u.userMobile);
        Accounts.tap(f.findViewById(R.id.tv_submit));
        TestHost.await("the reply", f::isFinishing);
        assertEquals("新密码已发送至您的手机", ShadowToast.getTextOfLatestToast());
        // the new password is the one that logs in now
        type(a, R.id.et_account, u.account);
        type(a, R.id.et_pswd, u.pwd);
        Accounts.tap(a.findViewById(R.id.tv_login));
        TestHost.await("the login", a::isFinishing);
        assertEquals(u.UID, Account.getInstance().mUID);
    }

    private static Db.User findUser(String account) {
        Db db = TestHost.server().db();
        synchronized (db) {
            return db.users.stream().filter(x -> account.equals(x.account)).findFirst().orElse(null);
        }
    }
}
