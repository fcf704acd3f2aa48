/*
 * Common base for account and settings tests. Users are added straight to the stub server's Db,
 * and a session is written into the Account singleton as a login would leave it. Screens are built
 * through Robolectric controllers that are recorded, so @After can pause, stop and destroy them.
 * newUser and loginAs are public and static so tests without this base, such as the detail-page
 * tests, can reuse them.
 */
package com.zenrabex.qkk.account;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.umeng.socialize.UMShareAPI;
import com.zenrabex.qkk.TestHost;
import com.zenrabex.qkk.usercenter.settings.ActivitySettings;
import com.zenrabex.qkk.util.CommonUtil;

import org.junit.After;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import stubserver.Db;

/**
 * Base of the account and settings tests: fresh server users, a session as a real login leaves it,
 * screens opened and closed again, taps and texts. Each test ends logged out, its screens destroyed.
 */
public abstract class ScreenTest {
    /**
     * Seeded from nanoTime and stepped by each newUser. The number makes the account, email and
     * mobile differ from every other user made in the same JVM.
     */
    private static final AtomicInteger SEQ = new AtomicInteger((int) (System.nanoTime() % 100000));
    protected final Application app = RuntimeEnvironment.getApplication();
    /**
     * Every controller open built, in order, so teardown can take each through the rest of its
     * lifecycle.
     */
    private final List<ActivityController<?>> opened = new ArrayList<>();

    @After
    public void closeScreensAndLogOut() {
        // Screens are destroyed before logging out. clearAll then wipes the session for the next
        // test, and clearing the test account returns the share SDK to cancelling.
        for (ActivityController<?> c : opened) c.pause().stop().destroy();
        Account.getInstance().clearAll(app);
        UMShareAPI.setTestAccount(null);
    }

    protected <T extends Activity> T open(Class<T> cls, Intent intent) {
        // setup() takes the activity through create, start, resume and visible before it is
        // returned.
        ActivityController<T> c = Robolectric.buildActivity(cls, intent).setup();
        opened.add(c);
        return c.get();
    }

    protected <T extends Activity> T open(Class<T> cls) {
        return open(cls, new Intent(app, cls));
    }

    /** u logged in, and the settings page as the app opens it (no extras), its profile loaded. */
    protected ActivitySettings settings(Db.User u) {
        loginAs(u);
        ActivitySettings s = open(ActivitySettings.class);
        View loading = s.findViewById(com.zenrabex.qkk.R.id.layout_loading);
        // The loading overlay hides once the profile request returns, and the await pumps the
        // looper until then.
        TestHost.await("the profile", () -> loading.getVisibility() != View.VISIBLE);
        return s;
    }

    /** The screen a starts next, checked to be cls. */
    protected static Intent next(Activity a, Class<?> cls) {
        // Takes the next started intent off the queue, so a second call sees the one after it. If
        // nothing was started, getComponent throws on null.
        Intent i = shadowOf(a).getNextStartedActivity();
        assertEquals(cls.getName(), i.getComponent().getClassName());
        return i;
    }

    protected static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    protected static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    protected static String text(Activity a, int id) {
        return text(a.getWindow().getDecorView(), id);
    }

    /** A user's tap: the quick-click guard only drops taps made within 500 ms of the last one. */
    protected static void tap(View v) {
        // Moving the guard's last time to -500 before each tap makes the tap count however soon it
        // follows the last one.
        ReflectionHelpers.setStaticField(CommonUtil.class, "sLastClickTime", -500L);
        v.performClick();
    }

    protected static void tap(Activity a, int id) {
        tap(a.findViewById(id));
    }

    /** A new server user (password 123456) with its own email and mobile, which no other test uses. */
    public static Db.User newUser(String name) {
        // The shared counter gives each user a distinct number n.
        int n = SEQ.incrementAndGet();
        Db.User u = new Db.User();
        u.UID = Db.newId();
        u.account = name + n;
        u.pwd = "123456";
        u.userName = name;
        u.headUrl = "qkk/head/default.png";
        u.userEmail = name + n + "@t.example";
        // Eight zero-padded digits follow 139, so n = 4217 gives 13900004217.
        u.userMobile = String.format("139%08d", n);
        u.countryPhoneCode = "86";
        u.userSex = 1;
        Db db = TestHost.server().db();
        // u itself goes into the Db, so later changes the server makes to this user show through
        // u.
        synchronized (db) {
            db.users.add(u);
        }
        return u;
    }

    /** The app logged in as u, the way LoginActivity leaves Account after a login. */
    protected Account loginAs(Db.User u) {
        return loginAs(app, u);
    }

    /** The same, for tests that have no ScreenTest base. */
    public static Account loginAs(Context context, Db.User u) {
        Account a = Account.getInstance();
        // The session token comes from the server's Db for this UID, as a login would receive it.
        a.mToken = TestHost.server().db().tokenFor(u.UID);
        a.mUID = u.UID;
        a.mNickName = u.userName;
        a.mAccountName = u.account;
        // Built with the same host prefix that the app's WeChat login stores.
        a.mHeadUrl = "https://bscdn.example/" + u.headUrl;
        a.mUserSex = String.valueOf(u.userSex);
        a.mUserEmail = u.userEmail;
        a.mUserBindMobile = u.userMobile;
        a.countryCode = u.countryPhoneCode;
        a.signature = u.userSign;
        // storeAll persists the fields, so screens that read the saved session see them too.
        a.storeAll(context);
        return a;
    }
}
