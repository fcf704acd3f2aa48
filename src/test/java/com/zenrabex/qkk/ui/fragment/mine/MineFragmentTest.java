/*
 * Tests the Mine tab of ActivityMain and also serves as the seeding kit for other profile tests:
 * static helpers create users, travels and relations straight in the test server's Db, always
 * while holding that Db's monitor. Other helpers read the screen: tab titles, pager page lists,
 * rows found by text, and the next started intent. Tests seed data, log in with ScreenTest, open
 * the tab and poll with TestHost.await until the server's answers show; every user made is marked
 * deleted after the test.
 */
package com.zenrabex.qkk.ui.fragment.mine;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.appbar.AppBarLayout;
import com.luck.picture.lib.basic.PictureSelectorSupporterActivity;
import com.luck.picture.lib.config.SelectorProviders;
import com.luck.picture.lib.entity.LocalMedia;
import com.ogaclejapan.smarttablayout.utils.v4.FragmentPagerItemAdapter;
import com.zenrabex.qkk.R;
import com.zenrabex.qkk.TestHost;
import com.zenrabex.qkk.account.LoginActivity;
import com.zenrabex.qkk.account.ScreenTest;
import com.zenrabex.qkk.detailpage.ActivityDetailPage;
import com.zenrabex.qkk.home.ActivityMain;
import com.zenrabex.qkk.ui.activity.person.FriendListActivity;
import com.zenrabex.qkk.ui.activity.person.PersonHomePageActivity;
import com.zenrabex.qkk.usercenter.settings.ActivitySettings;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

import javax.imageio.ImageIO;

import stubserver.Db;

/** The Mine tab of ActivityMain: the own profile, its travels, dynamic and collection tabs, and the background. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1400dp")
public class MineFragmentTest {

    // ---- data of the test's own on the stand-in server, so counts and lists depend on this test alone ----
    private static final List<Db.User> created = new ArrayList<>();

    /** Deleting the test's users hides all they made from the other tests' lists. */
    @After
    public void forgetUsers() {
        deleteUsers();
    }

    /**
     * Marks every user made through user() as deleted and empties the list under the Db lock, the
     * same lock user() adds under; the list is static, so this also covers users
     * PersonHomePageActivityTest made.
     */
    public static void deleteUsers() {
        synchronized (TestHost.server().db()) {
            created.forEach(u -> u.deleted = true);
            created.clear();
        }
    }

    /** A new server user of this test, deleted after it. */
    public static Db.User user(String name) {
        // ScreenTest makes the user; the signature becomes the name plus 的签名, which profile tests
        // read back, e.g. 山间行者的签名.
        Db.User u = ScreenTest.newUser(name);
        synchronized (TestHost.server().db()) {
            u.userSign = name + "的签名";
            created.add(u);
        }
        return u;
    }

    /**
     * Adds a travel straight into the Db's list: a fresh id, a picture path built from that id, an
     * empty JSON array as content, both times set to Db.now() divided by 1000, and the next
     * sequence number.
     */
    public static Db.Travel travel(Db.User u, String title) {
        Db db = TestHost.server().db();
        synchronized (db) {
            Db.Travel t = new Db.Travel();
            t.travelID = Db.newId();
            t.UID = u.UID;
            t.title = title;
            t.picUrl = "qkk/image/" + t.travelID + ".jpg";
            t.travelContent = "[]";
            t.createTime = t.updateTime = Db.now() / 1000;
            // Pre-incrementing db.seq gives this travel a number above every earlier one, e.g. 5
            // becomes 6 and 6 is stored.
            t.seq = ++db.seq;
            db.travels.add(t);
            return t;
        }
    }

    public static void rel(String kind, Db.User from, String to) {
        Db db = TestHost.server().db();
        synchronized (db) {
            // Sets a relation of the given kind from a user to an id; in these tests to is a user
            // id for follow and a travel id for like and collect.
            db.setRel(kind, from.UID, to, true);
        }
    }

    public static boolean has(String kind, Db.User from, String to) {
        Db db = TestHost.server().db();
        synchronized (db) {
            // Polled by awaits to see a follow, like or collect arrive on the server or go away.
            return db.has(kind, from.UID, to);
        }
    }

    // ---- what the screen shows ----
    public static String text(View root, int id) {
        // Casts the found view to TextView, so the id must name one.
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    public static String tabs(View root) {
        ViewPager pager = root.findViewById(R.id.viewpager);
        StringBuilder b = new StringBuilder();
        // Titles are joined by a bar, e.g. 游记 2|动态 1|收藏 1; with no adapter yet the result is
        // empty, so awaits on startsWith keep polling.
        for (int i = 0; pager.getAdapter() != null && i < pager.getAdapter().getCount(); i++)
            b.append(i == 0 ? "" : "|").append(pager.getAdapter().getPageTitle(i));
        return b.toString();
    }

    /** The list of the pager's page i, or null before it exists. */
    public static RecyclerView list(View root, int i) {
        FragmentPagerItemAdapter a = (FragmentPagerItemAdapter) ((ViewPager) root.findViewById(R.id.viewpager)).getAdapter();
        // Null while the adapter, the page fragment or its view is missing; row() takes a null
        // list and returns null, so awaits can call both before the page is built.
        return a == null || a.getPage(i) == null || a.getPage(i).getView() == null ? null
                : a.getPage(i).getView().findViewById(R.id.rylView);
    }

    /** The shown row whose TextView textId reads text, or null. */
    public static View row(RecyclerView rv, int textId, String text) {
        // Only attached children are searched, not every adapter item, so a row off screen reads
        // as null until scrolled into view.
        for (int i = 0; rv != null && i < rv.getChildCount(); i++) {
            TextView t = rv.getChildAt(i).findViewById(textId);
            if (t != null && text.equals(t.getText().toString())) return rv.getChildAt(i);
        }
        return null;
    }

    public static Intent started(Activity a, Class<?> cls) {
        // Pops the next started intent from the activity's shadow; each call consumes one, so two
        // checks need two starts.
        Intent i = shadowOf(a).getNextStartedActivity();
        assertNotNull("nothing started, expected " + cls.getSimpleName(), i);
        assertEquals(cls.getName(), i.getComponent().getClassName());
        return i;
    }

    /** Lets a moment pass, as between two taps of a person (the app ignores quick repeats). */
    public static void pause() {
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
    }

    private static View mineTab(ActivityMain main, String tabsStart) {
        // The tab's root appears only after the click, and the wait lasts until the pager titles
        // begin with tabsStart, e.g. 游记 2|动态 1|收藏 1 or just 游记.
        main.findViewById(R.id.tab_my).performClick();
        View root = main.findViewById(R.id.rel_root);
        TestHost.await("the profile tabs " + tabsStart, () -> tabs(root).startsWith(tabsStart));
        return root;
    }

    @Test
    public void mineTabShowsOwnProfileCountsAndTabs() {
        // me follows friend and is followed by fan, fan likes 第二篇 and me collects friend's travel,
        // which makes each count below 1 and gives 动态 friend's one travel.
        Db.User me = user("山间行者"), friend = user("好友"), fan = user("粉丝甲");
        travel(me, "第一篇");
        Db.Travel liked = travel(me, "第二篇"), friends = travel(friend, "好友的游记");
        rel("follow", me, friend.UID);
        rel("follow", fan, me.UID);
        rel("like", fan, liked.travelID);
        rel("collect", me, friends.travelID);
        ActivityMain main = Robolectric.buildActivity(ActivityMain.class).setup().get();
        // logged out, the tab opens the login screen instead
        main.findViewById(R.id.tab_my).performClick();
        // Without a login the Mine content is not shown, so rel_root is not found.
        started(main, LoginActivity.class);
        assertNull(main.findViewById(R.id.rel_root));

        ScreenTest.loginAs(RuntimeEnvironment.getApplication(), me);
        // 游记 2 from me's own travels, 动态 1 from the followed friend's travel, 收藏 1 from the
        // collected one.
        View root = mineTab(main, "游记 2|动态 1|收藏 1");
        assertEquals("山间行者", text(root, R.id.txt_user_name));
        assertEquals("山间行者", text(root, R.id.title));
        assertEquals("山间行者的签名", text(root, R.id.txt_signature));
        assertEquals("1/1/1", text(root, R.id.txt_attention) + "/" + text(root, R.id.txt_fans) + "/" + text(root, R.id.txt_likes));
        // Follow, chat and back only appear on someone else's profile.
        for (int id : new int[]{R.id.txt_attention_status, R.id.img_chat, R.id.img_back})
            assertEquals(View.GONE, root.findViewById(id).getVisibility());
        // the title bar fades in as the header collapses
        View bar = root.findViewById(R.id.action_bar_l);
        // Alpha is 0 while the header is expanded and 1 after collapsing it without animation and
        // idling the looper.
        assertEquals(0f, bar.getAlpha(), 0f);
        ((AppBarLayout) root.findViewById(R.id.app_bar)).setExpanded(false, false);
        ShadowLooper.idleMainLooper();
        assertEquals(1f, bar.getAlpha(), 0f);
        // the avatar and the name open the settings inside the main screen
        root.findViewById(R.id.imgPhoto).performClick();
        started(main, ActivitySettings.class);
        root.findViewById(R.id.txt_user_name).performClick();
        started(main, ActivitySettings.class);
        // the counts open the own friend lists
        root.findViewById(R.id.txt_fans_name).performClick();
        // The fans label opens FriendListActivity with the own UID.
        assertEquals(me.UID, started(main, FriendListActivity.class).getStringExtra("userId"));
    }

    @Test
    public void myTravelDeletedAfterConfirmation() {
        Db.User me = user("删游记的人");
        Db.Travel keep = travel(me, "留下的游记"), gone = travel(me, "要删的游记");
        ScreenTest.loginAs(RuntimeEnvironment.getApplication(), me);
        ActivityMain main = Robolectric.buildActivity(ActivityMain.class).setup().get();
        View root = mineTab(main, "游记 2");
        TestHost.await("the travels grid", () -> row(list(root, 0), R.id.tv_title, "要删的游记") != null);
        // The own travel's card shows its delete button.
        View delete = row(list(root, 0), R.id.tv_title, "要删的游记").findViewById(R.id.iv_delete);
        assertEquals(View.VISIBLE, delete.getVisibility());

        // 取消 keeps it
        pause();
        // pause() precedes each tap so it counts as a new one; the confirm dialog titled 删除此行程
        // quotes the travel title as its message.
        delete.performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("删除此行程", shadowOf(dialog).getTitle().toString());
        assertEquals("要删的游记", shadowOf(dialog).getMessage().toString());
        // The negative button closes the dialog and the travel stays on the server.
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertFalse(gone.deleted);

        pause();
        delete.performClick();
        // The positive button deletes: awaited on the server flag, the grid row, and the travels
        // tab count dropping from 2 to 1.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestHost.await("the travel deleted", () -> gone.deleted && row(list(root, 0), R.id.tv_title, "要删的游记") == null
                && tabs(root).startsWith("游记 1|"));
        assertNotNull(row(list(root, 0), R.id.tv_title, "留下的游记"));
        // The other travel stays.
        assertFalse(keep.deleted);
    }

    @Test
    public void collectionTabFollowsUncollecting() {
        Db.User me = user("收藏者"), author = user("作者");
        Db.Travel t = travel(author, "收藏的游记");
        rel("collect", me, t.travelID);
        ScreenTest.loginAs(RuntimeEnvironment.getApplication(), me);
        ActivityMain main = Robolectric.buildActivity(ActivityMain.class).setup().get();
        // Zero counts show as the bare title, so the tabs read 游记|动态|收藏 1.
        View root = mineTab(main, "游记|动态|收藏 1");
        TestHost.await("the collection grid", () -> row(list(root, 2), R.id.tv_title, "收藏的游记") != null);

        // a card opens the travel, where the user takes the collection back
        row(list(root, 2), R.id.tv_title, "收藏的游记").findViewById(R.id.card_image).performClick();
        Intent open = started(main, ActivityDetailPage.class);
        assertEquals(t.travelID, open.getStringExtra("keytid"));
        ActivityDetailPage detail = Robolectric.buildActivity(ActivityDetailPage.class, open).setup().get();
        View collect = detail.findViewById(R.id.iv_collect);
        // The detail page first loads the collect state, shown as selected, before the tap takes
        // it back.
        TestHost.await("the detail's collect state", collect::isSelected);
        collect.performClick();
        // The no-content view is found in the collection list's parent, beside the list.
        View empty = ((View) list(root, 2).getParent()).findViewById(R.id.layout_nocontent);
        // The Mine tab in the first activity follows the change made on the detail page: the 收藏
        // count goes, the card goes and the empty view shows.
        TestHost.await("the collection emptied", () -> !has("collect", me, t.travelID) && tabs(root).endsWith("|收藏")
                && row(list(root, 2), R.id.tv_title, "收藏的游记") == null && empty.getVisibility() == View.VISIBLE);
    }

    @Test
    public void dynamicTabLikesFollowedTravels() {
        Db.User me = user("看动态的人"), star = user("被关注者");
        Db.Travel t = travel(star, "关注的人的游记"), removed = travel(star, "被删的游记");
        rel("follow", me, star.UID);
        ScreenTest.loginAs(RuntimeEnvironment.getApplication(), me);
        ActivityMain main = Robolectric.buildActivity(ActivityMain.class).setup().get();
        // Both travels of the followed star count, so 动态 2.
        View root = mineTab(main, "游记|动态 2|收藏");
        TestHost.await("the dynamic list", () -> row(list(root, 1), R.id.txt_title, "关注的人的游记") != null);
        View r = row(list(root, 1), R.id.txt_title, "关注的人的游记");
        assertEquals("被关注者", text(r, R.id.txt_user_name));
        assertEquals("0", text(r, R.id.txt_like_count));

        // The like count is itself the like button; the row is found anew after each change.
        r.findViewById(R.id.txt_like_count).performClick();
        TestHost.await("the like", () -> has("like", me, t.travelID)
                && "1".equals(text(row(list(root, 1), R.id.txt_title, "关注的人的游记"), R.id.txt_like_count)));
        row(list(root, 1), R.id.txt_title, "关注的人的游记").findViewById(R.id.txt_like_count).performClick();
        TestHost.await("the like taken back", () -> !has("like", me, t.travelID)
                && "0".equals(text(row(list(root, 1), R.id.txt_title, "关注的人的游记"), R.id.txt_like_count)));

        // a travel removed meanwhile: the server's refusal shows, the count stays
        synchronized (TestHost.server().db()) {
            // Marking the travel deleted on the server after the list loaded, under the Db lock,
            // makes the next like refused.
            removed.deleted = true;
        }
        row(list(root, 1), R.id.txt_title, "被删的游记").findViewById(R.id.txt_like_count).performClick();
        TestHost.await("the refusal", () -> "游记不存在或已删除".equals(ShadowToast.getTextOfLatestToast()));
        // The count stays 0 after the refusal.
        assertEquals("0", text(row(list(root, 1), R.id.txt_title, "被删的游记"), R.id.txt_like_count));

        // the avatar opens the author's profile, the cover the travel
        r = row(list(root, 1), R.id.txt_title, "关注的人的游记");
        r.findViewById(R.id.img_avatar).performClick();
        Intent profile = started(main, PersonHomePageActivity.class);
        assertEquals(star.UID + "/被关注者", profile.getStringExtra("userId") + "/" + profile.getStringExtra("userName"));
        r.findViewById(R.id.img_travel).performClick();
        assertEquals(t.travelID, started(main, ActivityDetailPage.class).getStringExtra("keytid"));
    }

    @Test
    public void dynamicTabPagesByTwenty() {
        Db.User me = user("翻页的人"), star = user("高产作者");
        // 21 travels are one more than a page of 20.
        for (int i = 1; i <= 21; i++) travel(star, "第" + i + "篇");
        rel("follow", me, star.UID);
        ScreenTest.loginAs(RuntimeEnvironment.getApplication(), me);
        ActivityMain main = Robolectric.buildActivity(ActivityMain.class).setup().get();
        View root = mineTab(main, "游记|动态 21|收藏");
        TestHost.await("the first page", () -> row(list(root, 1), R.id.txt_title, "第21篇") != null);
        RecyclerView rv = list(root, 1);
        assertEquals(21, rv.getAdapter().getItemCount()); // 20 and the load-more footer
        // Scrolling to position 20, the load-more footer, fetches the second page with the
        // remaining 第1篇.
        rv.scrollToPosition(20);
        TestHost.await("the second page", () -> row(rv, R.id.txt_title, "第1篇") != null);
        assertEquals(22, rv.getAdapter().getItemCount()); // 21 and the end footer
    }

    /** The picker answers with a picked image, the crop screen writes its output and answers too. */
    private static ShadowActivity.IntentForResult pickAndCrop(ActivityMain main, View root, byte[] picked) {
        // Taps the background, then the sheet's change-background item, which closes the sheet and
        // starts the picture selector for a result.
        pause();
        root.findViewById(R.id.ivBg).performClick();
        root.findViewById(R.id.tv_change_background).performClick();
        assertEquals(View.GONE, root.findViewById(R.id.selectportraitlayout).getVisibility());
        assertEquals(PictureSelectorSupporterActivity.class.getName(),
                shadowOf(main).getNextStartedActivityForResult().intent.getComponent().getClassName());
        // The content URI ends in the image's byte count, and its bytes are registered with the
        // shadow resolver so the app can open it.
        Uri uri = Uri.parse("content://media/external/images/media/" + picked.length);
        shadowOf(main.getContentResolver()).registerInputStream(uri, new ByteArrayInputStream(picked));
        LocalMedia media = new LocalMedia();
        media.setPath(uri.toString());
        // Hands the picked media to the selector config's result listener as the picker would,
        // after which the app starts the crop intent for a result.
        SelectorProviders.getInstance().getSelectorConfig().onResultCallListener.onResult(new ArrayList<>(Arrays.asList(media)));
        ShadowActivity.IntentForResult crop = shadowOf(main).getNextStartedActivityForResult();
        assertEquals("com.android.camera.action.CROP", crop.intent.getAction());
        return crop;
    }

    private static byte[] png(int w, int h) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // Encodes a new w by h RGB image as PNG; the sizes 8x6 and 4x3 keep the picked and cropped
        // bytes apart.
        ImageIO.write(new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB), "png", out);
        return out.toByteArray();
    }

    private static byte[] background(Db.User u) {
        Db db = TestHost.server().db();
        synchronized (db) {
            // Returns the data of the first object in the user's background folder whose name is
            // digits plus .jpg, or null when none was uploaded.
            for (String k : db.objects.keySet())
                if (k.matches("qkk/qkk/background/" + u.UID + "/\\d+\\.jpg")) return db.objects.get(k).data;
            return null;
        }
    }

    @Test
    public void backgroundPickedCroppedAndUploaded() throws Exception {
        Db.User me = user("换背景的人");
        ScreenTest.loginAs(RuntimeEnvironment.getApplication(), me);
        ActivityMain main = Robolectric.buildActivity(ActivityMain.class).setup().get();
        View root = mineTab(main, "游记");
        View sheet = root.findViewById(R.id.selectportraitlayout);
        // 取消 closes the sheet
        root.findViewById(R.id.ivBg).performClick();
        // The sheet opens on the background tap, and 取消 closes it without starting anything.
        assertEquals(View.VISIBLE, sheet.getVisibility());
        root.findViewById(R.id.tv_cancel).performClick();
        assertEquals(View.GONE, sheet.getVisibility());
        assertNull(shadowOf(main).getNextStartedActivity());

        // a crop given up uploads nothing
        ShadowActivity.IntentForResult crop = pickAndCrop(main, root, png(8, 6));
        // A canceled crop result, then two idle seconds, leaves no background in the store.
        shadowOf(main).receiveResult(crop.intent, Activity.RESULT_CANCELED, null);
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        assertNull(background(me));

        crop = pickAndCrop(main, root, png(8, 6));
        Uri out = crop.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // The crop writes to a FileProvider URI under external storage; stripping the /external/
        // prefix of its path gives the file under the external storage directory.
        assertTrue(out.toString(), out.toString().startsWith("content://com.zenrabex.qkk.fileProvider/external/"));
        File outFile = new File(Environment.getExternalStorageDirectory(), out.getPath().substring("/external/".length()));
        byte[] cropped = png(4, 3);
        // The test writes the cropped PNG there, as a crop screen would, before answering
        // RESULT_OK.
        Files.write(outFile.toPath(), cropped);
        shadowOf(main).receiveResult(crop.intent, Activity.RESULT_OK, new Intent());
        TestHost.await("the background in the object store", () -> background(me) != null);
        // The uploaded object must equal the written bytes exactly.
        assertArrayEquals(cropped, background(me));
    }
}
