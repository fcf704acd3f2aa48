/*
 * Drives ActivityMain under Robolectric against the stub server's Db and checks several flows:
 * what each bottom tab shows or launches, the publish button and the draft prompt, the
 * unread-message dot, login and logout events, the start-up report and an expired token. Tests log
 * in through ScreenTest.loginAs where they need to, then open the screen with open(). They read
 * launched screens one at a time with next() and stand in for other screens by posting EventBus
 * events. The Db is shared by every test and is only touched under synchronized(db). Tests that
 * change global state (App location fields, a system property, the SearchMsgKit server) reset it
 * before they end.
 */
package com.zenrabex.qkk.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zenrabex.qkk.App;
import com.zenrabex.qkk.R;
import com.zenrabex.qkk.TestHost;
import com.zenrabex.qkk.account.Account;
import com.zenrabex.qkk.account.ScreenTest;
import com.zenrabex.qkk.account.LoginActivity;
import com.zenrabex.qkk.biz.event.EventEditNickNameSuccess;
import com.zenrabex.qkk.biz.event.EventLoginSuccess;
import com.zenrabex.qkk.biz.event.EventLogoutSuccess;
import com.zenrabex.qkk.biz.event.EventMsgRedDot;
import com.zenrabex.qkk.biz.event.EventSelectTravelMode;
import com.zenrabex.qkk.releasetravel.ActivityReleaseTravel;
import com.zenrabex.qkk.travels.FragmentTravelPage;
import com.zenrabex.qkk.ui.SearchMsgKit;
import com.zenrabex.qkk.ui.fragment.mine.MineFragment;
import com.zenrabex.qkk.ui.fragment.msg.MsgFragment;
import com.zenrabex.qkk.usercenter.FragmentUserCenter;
import com.zenrabex.qkk.usercenter.settings.ActivityBindPhone;
import com.zenrabex.qkk.video.VideoTravelListFragment;

import org.greenrobot.eventbus.EventBus;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import stubserver.Db;

/** The main screen's tabs, publish button, draft prompt, red dot, login/logout, start-up report and session expiry. */
@RunWith(RobolectricTestRunner.class)
public class ActivityMainTest {
    /**
     * The application that ScreenTest.loginAs stores the account in and that the draft test reads
     * preferences from.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * The stub server's database, shared by all tests. Each read or edit here is made while
     * holding its monitor.
     */
    private final Db db = TestHost.server().db();

    /** A server user of this test alone, with no bound phone. */
    private static Db.User noPhone(String name) {
        // ScreenTest.newUser registers the user on the server. Clearing userMobile afterwards,
        // under the same Db lock, is what makes the bind-phone branch fire for this user.
        Db.User u = ScreenTest.newUser(name);
        synchronized (TestHost.server().db()) {
            u.userMobile = null;
        }
        return u;
    }

    private ActivityMain open() {
        // setup() runs create, start and resume, so the tab bar and the home fragment are attached
        // before the test touches them.
        ActivityMain main = Robolectric.buildActivity(ActivityMain.class).setup().get();
        // the app has been up for a while: the double-tap and double-Back clocks start from long ago
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        return main;
    }

    private static String next(ActivityMain main) {
        // getNextStartedActivity removes the intent it returns, so each call consumes one launch,
        // and null means nothing further was started.
        Intent i = shadowOf(main).getNextStartedActivity();
        return i == null ? null : i.getComponent().getClassName();
    }

    private static Fragment shown(ActivityMain main) {
        Fragment shown = null;
        // Only fragments in fragment_container count. The assertNull fails the test if switching
        // tabs left two of them visible.
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (f.getId() == R.id.fragment_container && !f.isHidden()) {
                assertNull("one tab at a time", shown);
                shown = f;
            }
        }
        // Null when no tab fragment is visible.
        return shown;
    }

    private static void tab(ActivityMain main, int id) {
        main.findViewById(id).performClick();
        // Idling runs the transactions and handler posts the click queued before the caller
        // asserts.
        ShadowLooper.idleMainLooper();
    }

    private static void assertTab(ActivityMain main, int id, Class<?> fragment) {
        // tab_add is left out: only the four content tabs carry a selected state, and exactly the
        // given one must have it.
        for (int t : new int[]{R.id.tab_homepage, R.id.tab_travel, R.id.tab_msg, R.id.tab_my}) {
            assertEquals(t == id, main.findViewById(t).isSelected());
        }
        assertEquals(fragment, shown(main).getClass());
    }

    /** Counts the dots the badge draws over the message tab. */
    private static int dots(ActivityMain main) {
        // The bar is drawn into an offscreen canvas whose drawCircle only counts calls. A visible
        // badge therefore gives 1 and no badge gives 0, as long as the badge is drawn with
        // drawCircle.
        View bar = (View) main.findViewById(R.id.tab_msg).getParent();
        int[] circles = {0};
        bar.draw(new Canvas(Bitmap.createBitmap(bar.getWidth(), bar.getHeight(), Bitmap.Config.ARGB_8888)) {
            @Override
            public void drawCircle(float cx, float cy, float radius, Paint paint) {
                circles[0]++;
            }
        });
        return circles[0];
    }

    @Test
    public void tabsAskForLoginWhenLoggedOutDoubleTapScrollsHomeAndBackTwiceExits() {
        ActivityMain main = open();
        assertTab(main, R.id.tab_homepage, FragmentHomePage.class);
        RecyclerView feed = main.findViewById(R.id.recyview);
        // More than one row means the server's rows have arrived, not just the first row.
        TestHost.await("the feed", () -> feed.getAdapter().getItemCount() > 1);
        assertEquals("no red dot when logged out", 0, dots(main));

        tab(main, R.id.tab_travel);
        assertTab(main, R.id.tab_travel, VideoTravelListFragment.class);
        tab(main, R.id.tab_msg);
        // Logged out, the message and mine tabs launch LoginActivity instead of switching, so the
        // selection stays on the travel tab.
        assertEquals(LoginActivity.class.getName(), next(main));
        tab(main, R.id.tab_my);
        assertEquals(LoginActivity.class.getName(), next(main));
        assertTab(main, R.id.tab_travel, VideoTravelListFragment.class);

        tab(main, R.id.tab_homepage);
        assertTab(main, R.id.tab_homepage, FragmentHomePage.class);
        LinearLayoutManager lm = (LinearLayoutManager) feed.getLayoutManager();
        // The feed is left at row 7. After one tap and 1 s it is still past row 4, so a single tap
        // on the current tab does not scroll.
        feed.scrollToPosition(7);
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        tab(main, R.id.tab_homepage); // one tap on the current tab: nothing
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertTrue(lm.findFirstVisibleItemPosition() > 4);
        // The two taps are 100 ms apart and count as a double tap. The 1 s gaps before them keep
        // the earlier single tap from pairing with either one, and the 3 s idle lets the smooth
        // scroll reach row 0.
        tab(main, R.id.tab_homepage);
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        tab(main, R.id.tab_homepage);
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
        assertEquals("a double tap scrolls home to the top", 0, lm.findFirstVisibleItemPosition());

        // The first Back only shows the exit toast. A second Back 1 s later finishes the activity.
        // open()'s 2 s idle keeps the first press from being taken as a second one.
        main.onBackPressed();
        assertEquals("再按一次退出", ShadowToast.getTextOfLatestToast());
        assertFalse(main.isFinishing());
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        main.onBackPressed();
        assertTrue(main.isFinishing());
    }

    @Test
    public void loggedInTabsAndTheMessageRedDot() {
        // me has no bound phone, yet a stored session opens nothing below: the bind-phone screen
        // comes only from EventLoginSuccess.
        Db.User me = noPhone("小红"), friend = ScreenTest.newUser("小绿");
        // An unread message from friend to me, so the server's unread query gives the dot.
        Db.Msg unread = new Db.Msg();
        unread.messageID = Db.newId();
        unread.from = friend.UID;
        unread.to = me.UID;
        unread.content = "在吗";
        synchronized (db) {
            db.msgs.add(unread);
        }
        ScreenTest.loginAs(app, me);
        ActivityMain main = open();
        TestHost.await("the red dot", () -> dots(main) == 1);
        assertNull("a live session opens nothing", next(main));
        tab(main, R.id.tab_msg);
        assertTab(main, R.id.tab_msg, MsgFragment.class);
        // EventMsgRedDot sets the dot directly with no server call. The count is checked without
        // idling, so the subscriber has already run when post returns.
        EventBus.getDefault().post(new EventMsgRedDot(false));
        assertEquals(0, dots(main));
        EventBus.getDefault().post(new EventMsgRedDot(true));
        assertEquals(1, dots(main));
        tab(main, R.id.tab_my);
        assertTab(main, R.id.tab_my, MineFragment.class);
        // Marking the message read on the server changes nothing on screen until the next query.
        // The home tab click triggers that query, and the dot then clears.
        synchronized (db) {
            unread.read = true;
        }
        tab(main, R.id.tab_homepage); // switching back to home asks the server again
        TestHost.await("the dot to go", () -> dots(main) == 0);
    }

    @Test
    public void publishGoesToLoginThenBindPhoneThenTheEditor() {
        ActivityMain main = open();
        // Publishing while logged out goes to login. Logged in without a phone, it goes to bind
        // phone.
        tab(main, R.id.tab_add);
        assertEquals(LoginActivity.class.getName(), next(main));
        Account account = ScreenTest.loginAs(app, noPhone("无手机"));
        tab(main, R.id.tab_add);
        assertEquals(ActivityBindPhone.class.getName(), next(main));
        // The field is set on the local Account with no server round trip. The check reads the
        // account, and this value still sends the user to bind phone.
        account.mUserBindMobile = "0"; // the server's "no phone" placeholder
        tab(main, R.id.tab_add);
        assertEquals(ActivityBindPhone.class.getName(), next(main));
        // Only a user with a phone reaches the editor.
        ScreenTest.loginAs(app, ScreenTest.newUser("有手机"));
        tab(main, R.id.tab_add);
        assertEquals(ActivityReleaseTravel.class.getName(), next(main));
    }

    @Test
    public void draftPromptContinuesOrDiscardsTheDraft() {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);
        // commit() writes synchronously, so the draft exists before ActivityMain reads it in
        // open().
        prefs.edit().putString("autosave", "{\"title\":\"未完成\"}").putString("autosave_travelId", "t9").commit();
        open();
        assertNull("no prompt when logged out", ShadowAlertDialog.getLatestAlertDialog());

        ScreenTest.loginAs(app, ScreenTest.newUser("草稿"));
        ActivityMain main = open();
        // The negative button is the "continue" choice. It opens the editor and leaves the draft
        // in place, which is why the next open prompts again.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("有未完成的游记，是否继续编辑?", shadowOf(dialog).getMessage().toString());
        assertEquals("继续", dialog.getButton(DialogInterface.BUTTON_NEGATIVE).getText().toString());
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(ActivityReleaseTravel.class.getName(), next(main));
        assertFalse(prefs.getString("autosave", "").isEmpty());

        main = open();
        dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("取消", dialog.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
        // The positive button is "cancel". It opens nothing and stores empty strings under both
        // keys, since the null default is not what comes back.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertNull(next(main));
        assertEquals("", prefs.getString("autosave", null));
        assertEquals("", prefs.getString("autosave_travelId", null));
        // reset() drops the earlier dialogs, so the null below refers only to the next open.
        ShadowAlertDialog.reset();
        open();
        assertNull("the prompt is gone with the draft", ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void loginWithoutPhoneOpensBindPhoneAndLogoutReturnsHome() {
        ActivityMain main = open();
        ScreenTest.loginAs(app, noPhone("登录"));
        // Posting the event alone runs the phone check, and a user without a phone gets
        // ActivityBindPhone.
        EventBus.getDefault().post(new EventLoginSuccess());
        assertEquals(ActivityBindPhone.class.getName(), next(main));

        tab(main, R.id.tab_my);
        assertTab(main, R.id.tab_my, MineFragment.class);
        // The logout event moves the selection and the visible fragment back to the home tab, even
        // from the mine tab.
        Account.getInstance().clearAll(app); // as the settings' logout leaves it
        EventBus.getDefault().post(new EventLogoutSuccess());
        ShadowLooper.idleMainLooper();
        assertTab(main, R.id.tab_homepage, FragmentHomePage.class);

        ScreenTest.loginAs(app, noPhone("再登录"));
        EventBus.getDefault().post(new EventLoginSuccess());
        assertEquals(ActivityBindPhone.class.getName(), next(main));
        assertNull("one bind screen per login", next(main));
    }

    /** The n-th start-up report the server recorded for this user. */
    private Map<String, String> awaitReport(String uid, int n) {
        // Each poll rebuilds mine from scratch under the Db lock. Only reports whose _uid matches
        // are kept, so reports from other tests' users are ignored.
        List<Map<String, String>> mine = new ArrayList<>();
        TestHost.await("the start-up report", () -> {
            synchronized (db) {
                mine.clear();
                db.reports.stream().filter(r -> uid.equals(r.get("_uid"))).forEach(mine::add);
            }
            // n is zero-based: n = 1 waits until this user has two reports and returns the second.
            return mine.size() > n;
        });
        return mine.get(n);
    }

    @Test
    public void startUpReportCarriesTheLocationFixWhenAllowed() {
        // Zeroing the static fix makes the first report carry "0.0", since no permission means no
        // location request.
        App.sLatitude = App.sLongitude = 0;
        Db.User u = ScreenTest.newUser("定位");
        ScreenTest.loginAs(app, u);
        open();
        Map<String, String> report = awaitReport(u.UID, 0);
        assertEquals("without the permission no location is asked for", "0.0", report.get("lat"));
        assertEquals(u.UID, report.get("_uid"));
        assertEquals("local", report.get("channel"));
        assertEquals("2", report.get("terminal"));
        assertEquals(App.APP_VERSION_NAME, report.get("appVersion"));

        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION);
        // The property supplies a fix as latitude, longitude, country, province, city and street,
        // in that order, matching the asserts below. It is cleared in finally so later opens get
        // no fix.
        System.setProperty("amap.location", "30.66,104.06,中国,四川省,成都市,人民南路");
        try {
            open();
            report = awaitReport(u.UID, 1);
        } finally {
            System.clearProperty("amap.location");
        }
        assertEquals("30.66", report.get("lat"));
        assertEquals("104.06", report.get("lon"));
        // A successful fix also updates the App statics that later reports fall back on.
        assertEquals(30.66, App.sLatitude, 1e-9);
        assertEquals("四川省", App.sProvince);
        assertEquals("成都市", App.sCity);
        assertEquals("人民南路", App.sStreet);

        // The property is gone, so this open gets no fix. The report still carries 30.66, taken
        // from App.sLatitude.
        open(); // no fix (a location error): the report still goes, with the last known place
        assertEquals("30.66", awaitReport(u.UID, 2).get("lat"));
        // Zeroed again so other tests don't see this test's location.
        App.sLatitude = App.sLongitude = 0;
    }

    @Test
    public void userCenterStillHearsEditsAfterItsViewIsRemade() {
        ActivityMain main = open();
        FragmentUserCenter uc = new FragmentUserCenter();
        // Detaching and then attaching destroys the fragment's view and makes a new one. The
        // nickname event must still reach the new tv_name, so the subscription outlives the first
        // view.
        main.getSupportFragmentManager().beginTransaction().add(android.R.id.content, uc).commitNow();
        main.getSupportFragmentManager().beginTransaction().detach(uc).commitNow();
        main.getSupportFragmentManager().beginTransaction().attach(uc).commitNow();
        Account.getInstance().mNickName = "新昵称";
        EventBus.getDefault().post(new EventEditNickNameSuccess());
        assertEquals("新昵称", ((TextView) uc.getView().findViewById(R.id.tv_name)).getText().toString());
    }

    @Test
    public void anExpiredSessionOpensLogin() {
        // The stored token is replaced and saved with storeAll, so ActivityMain reads a session
        // the server will reject.
        ScreenTest.loginAs(app, ScreenTest.newUser("过期")).mToken = "expired";
        Account.getInstance().storeAll(app);
        ActivityMain again = open();
        TestHost.await("the login screen", () -> {
            // peekNextStartedActivity does not remove the intent, so repeated polls while the
            // server answers cannot consume it.
            Intent i = shadowOf(again).peekNextStartedActivity();
            return i != null && LoginActivity.class.getName().equals(i.getComponent().getClassName());
        });
    }

    /** The travel page, which tells when it waits for the server. */
    public static class TravelPage extends FragmentTravelPage {
        boolean loading() {
            // Exposes mIsLoading so the wait below can tell that a page request has ended.
            return mIsLoading;
        }
    }

    /** Waits until the travel list holds n travels and asks for nothing, after flinging it to its end if asked. */
    private static void travels(RecyclerView list, BooleanSupplier loading, int n, boolean fling) {
        // A 100000 px smooth scroll flings the list to its last row, which is what asks for the
        // next page.
        if (fling) list.smoothScrollBy(0, 100000);
        // Waits frame by frame for three things: scrolling stopped, no request in flight, and n
        // travels plus the footer row. For n = 20 that means 21 items.
        SearchMsgKit.frames(n + " travels", () -> list.getScrollState() == RecyclerView.SCROLL_STATE_IDLE
                && !loading.getAsBoolean() && list.getAdapter().getItemCount() == n + 1); // and the footer
    }

    @Test
    public void travelPageHidesTheTabBarPagesAgainAfterARefreshAndFollowsTheModeFilter() {
        SearchMsgKit.saveServer();
        // The counts below follow from these travels: 10 per page, 20 in all, and 14 in mode 1.
        SearchMsgKit.addTravels(12); // 20 travels in modes 1-3, 14 in mode 1
        try {
            ActivityMain main = open();
            TravelPage page = new TravelPage();
            main.getSupportFragmentManager().beginTransaction().replace(R.id.fragment_container, page).commitNow();
            RecyclerView list = page.getView().findViewById(R.id.recyview);
            travels(list, page::loading, 10, false);
            travels(list, page::loading, 20, true);
            View bar = main.findViewById(R.id.bottom_bar);
            // A translation equal to the bar's height means the bar has slid fully off screen.
            assertEquals("scrolling down slides the tab bar away", bar.getHeight(), bar.getTranslationY(), 0.5f);
            // A fling at the end loads nothing, so the count stays at 20.
            travels(list, page::loading, 20, true); // the end
            // Choosing mode 1 reloads from the first page: 10 travels, then 14 after a fling.
            EventBus.getDefault().post(new EventSelectTravelMode("1"));
            travels(list, page::loading, 10, false);
            travels(list, page::loading, 14, true); // pages again after the refresh

            // Replacing the page with a blank fragment on the back stack destroys its view.
            // Popping the stack makes the view again.
            main.getSupportFragmentManager().beginTransaction().replace(R.id.fragment_container, new Fragment())
                    .addToBackStack(null).commit();
            ShadowLooper.idleMainLooper();
            main.getSupportFragmentManager().popBackStack(); // back: the page's view is made again
            ShadowLooper.idleMainLooper();
            EventBus.getDefault().post(new EventSelectTravelMode("4")); // a mode with no travels
            travels(list, page::loading, 0, false);
            // With no travels for mode 4, the no-content layout of the page's current view is
            // shown.
            assertEquals(View.VISIBLE, page.getView().findViewById(R.id.layout_nocontent).getVisibility());
        } finally {
            SearchMsgKit.restoreServer();
        }
    }
}
