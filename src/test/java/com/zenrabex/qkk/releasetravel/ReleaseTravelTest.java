package com.zenrabex.qkk.releasetravel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.exifinterface.media.ExifInterface;
import androidx.recyclerview.widget.RecyclerView;

import com.luck.picture.lib.config.SelectorProviders;
import com.luck.picture.lib.entity.LocalMedia;
import com.zenrabex.qkk.R;
import com.zenrabex.qkk.TestHost;
import com.zenrabex.qkk.account.Account;
import com.zenrabex.qkk.home.ActivityMain;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.concurrent.TimeUnit;

import stubserver.Db;

/** The travel editor (ActivityReleaseTravel) against the stand-in server and its OSS store. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h3000dp")
public class ReleaseTravelTest {

    private static final List<ActivityController<?>> opened = new ArrayList<>();

    /** The clock starts again with each test, the anti-double-tap memory of earlier tests does not. */
    @Before
    public void forgetTaps() throws Exception {
        for (String f : new String[]{"sLastClickTime", "sLastViewClickTime"}) {
            java.lang.reflect.Field t = com.zenrabex.qkk.util.CommonUtil.class.getDeclaredField(f);
            t.setAccessible(true);
            t.setLong(null, -10_000);
        }
    }

    /** Destroys what a test opened, so no editor's autosave timer outlives its test. */
    @After
    public void close() {
        for (ActivityController<?> c : opened) if (!c.get().isDestroyed()) c.pause().stop().destroy();
        opened.clear();
        Account.getInstance().clearAll(RuntimeEnvironment.getApplication());
    }

    static <T extends Activity> T open(Class<T> cls, Intent intent) {
        ActivityController<T> c = Robolectric.buildActivity(cls, intent).setup();
        opened.add(c);
        return c.get();
    }

    // ---- helpers ----

    /** A fresh server user no other test knows, logged in as a real login leaves the account. */
    static Db.User login(String name) {
        Db db = TestHost.server().db();
        Db.User u = new Db.User();
        synchronized (db) {
            u.UID = Db.newId();
            u.userName = name;
            u.headUrl = "qkk/head/default.png";
            u.userMobile = "139" + (System.nanoTime() % 100000000);
            db.users.add(u);
        }
        Account a = Account.getInstance();
        a.mUID = u.UID;
        a.mNickName = name;
        a.mUserBindMobile = u.userMobile;
        a.mToken = db.tokenFor(u.UID);
        a.storeAll(RuntimeEnvironment.getApplication());
        return u;
    }

    /** Taps a view after the anti-double-tap window (500 ms) has passed. */
    static void tap(View v) {
        ShadowLooper.idleMainLooper(600, TimeUnit.MILLISECONDS);
        v.performClick();
        ShadowLooper.idleMainLooper();
    }

    static View row(Activity a, int pos) {
        RecyclerView rv = a.findViewById(R.id.recyview);
        ShadowLooper.idleMainLooper();
        RecyclerView.ViewHolder h = rv.findViewHolderForAdapterPosition(pos);
        assertNotNull("row " + pos, h);
        return h.itemView;
    }

    static void type(View row, int id, String text) {
        ((EditText) row.findViewById(id)).setText(text);
    }

    static void awaitToast(String text) {
        TestHost.await("toast " + text, () -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    /** A small JPEG written with Bitmap.compress; with a position when lat/lng are given. */
    static File jpeg(String name, int w, int h, Double lat, Double lng) throws Exception {
        File f = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
        Bitmap b = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        b.eraseColor(Color.rgb(40, 120, 200));
        try (FileOutputStream out = new FileOutputStream(f)) {
            b.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        if (lat != null) {
            ExifInterface exif = new ExifInterface(f.getAbsolutePath());
            exif.setLatLong(lat, lng);
            exif.saveAttributes();
        }
        return f;
    }

    /** The stored OSS object with this key (the app's key, under the bucket). */
    static byte[] ossObject(String key) {
        Db db = TestHost.server().db();
        synchronized (db) {
            for (String k : db.objects.keySet()) if (k.endsWith(key)) return db.objects.get(k).data;
        }
        return null;
    }

    static Db.Travel travelOf(Db.User u) {
        Db db = TestHost.server().db();
        synchronized (db) {
            for (Db.Travel t : db.travels) if (t.UID.equals(u.UID)) return t;
        }
        return null;
    }

    /** Answers the system picker that the cover buttons start with a file. */
    static void pickCover(Activity a, File f) {
        Intent pick = shadowOf(a).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        shadowOf(a).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(f)));
    }

    /** Answers the PictureSelector gallery through the result listener it was started with. */
    static void pickMedia(Activity a, File... files) {
        Intent gallery = shadowOf(a).getNextStartedActivity();
        assertTrue(gallery.getComponent().getClassName().startsWith("com.luck.picture.lib"));
        ArrayList<LocalMedia> result = new ArrayList<>();
        for (File f : files) result.add(LocalMedia.generateLocalMedia(a, f.getAbsolutePath()));
        SelectorProviders.getInstance().getSelectorConfig().onResultCallListener.onResult(result);
    }


    static Activity openEditor(String travelId) {
        Intent i = new Intent(RuntimeEnvironment.getApplication(), ActivityReleaseTravel.class);
        if (travelId != null) i.putExtra(ActivityReleaseTravel.KEY_TRAVEL_ID, travelId);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        return open(ActivityReleaseTravel.class, i);
    }

    /** Everything a travel needs: cover, title, text, place and one uploaded photo. */
    static void fillValid(Activity act, String title) throws Exception {
        View header = row(act, 0);
        tap(header.findViewById(R.id.tv_uploadimage));
        pickCover(act, jpeg("c.jpg", 40, 30, null, null));
        awaitToast("封面上传成功");
        type(header, R.id.et_title, title);
        type(header, R.id.et_desc, "正文");
        type(header, R.id.et_address, "某地");
        tap(row(act, 2).findViewById(R.id.upload));
        pickMedia(act, jpeg("p.jpg", 40, 30, null, null));
        TestHost.await("the photo uploaded", () -> ((RecyclerView) act.findViewById(R.id.recyview)).getAdapter().getItemCount() == 6
                && row(act, 2).findViewById(R.id.itemloadinglayout).getVisibility() == View.GONE);
    }

    static List<Db.Travel> travelsOf(Db.User u) {
        Db db = TestHost.server().db();
        synchronized (db) {
            List<Db.Travel> out = new ArrayList<>();
            for (Db.Travel t : db.travels) if (t.UID.equals(u.UID)) out.add(t);
            return out;
        }
    }

    /** The showing alert with this message, or null. */
    static AlertDialog alert(String message) {
        List<Dialog> all = ShadowDialog.getShownDialogs();
        for (int i = all.size() - 1; i >= 0; i--)
            if (all.get(i).isShowing() && all.get(i) instanceof AlertDialog
                    && message.equals(String.valueOf(shadowOf((AlertDialog) all.get(i)).getMessage())))
                return (AlertDialog) all.get(i);
        return null;
    }

    // ---- jobs ----

    /** J1 with J6, J8 and J11: "+" on the main screen, cover, header fields, two photos, publish. */
    @Test
    public void publishNewTravel() throws Exception {
        Db.User me = login("发布者");
        Activity main = open(ActivityMain.class, null);
        tap(main.findViewById(R.id.tab_add));
        Intent open = shadowOf(main).getNextStartedActivity();
        assertEquals(ActivityReleaseTravel.class.getName(), open.getComponent().getClassName());
        Activity act = open(ActivityReleaseTravel.class, open);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        View header = row(act, 0);

        tap(act.findViewById(R.id.tv_release));
        awaitToast("您还没上传封面呢");

        File cover = jpeg("cover.jpg", 64, 48, null, null);
        tap(header.findViewById(R.id.tv_uploadimage));
        pickCover(act, cover);
        awaitToast("封面上传成功");

        type(header, R.id.et_desc, "一路向东看海");
        tap(act.findViewById(R.id.tv_release)); // the harmless mistake: no title
        awaitToast("您还没写标题和文字呢");

        type(header, R.id.et_title, "东海边三日");
        tap(header.findViewById(R.id.showmore));
        assertEquals(View.VISIBLE, header.findViewById(R.id.moreinfo_layout).getVisibility());
        type(header, R.id.et_address, "浙江 舟山");
        type(header, R.id.tv_days, "3");
        type(header, R.id.et_people, "2");
        type(header, R.id.et_money, "900");
        tap(header.findViewById(R.id.selfdriver));
        tap(header.findViewById(R.id.is_private));
        tap(header.findViewById(R.id.tv_startdata));
        DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
        date.updateDate(2025, Calendar.MAY, 1);
        date.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals("2025-05-01", ((TextView) header.findViewById(R.id.tv_startdata)).getText().toString());

        tap(act.findViewById(R.id.tv_release));
        awaitToast("您还没上传行程");

        File sea = jpeg("sea.jpg", 80, 60, 29.99, 122.2), boat = jpeg("boat.jpg", 60, 80, null, null);
        tap(row(act, 2).findViewById(R.id.upload));
        pickMedia(act, sea, boat);
        RecyclerView rv = act.findViewById(R.id.recyview);
        TestHost.await("two slots and a new day", () -> rv.getAdapter().getItemCount() == 7);
        TestHost.await("both photos uploaded and the place found", () -> {
            View a = row(act, 2), b = row(act, 3);
            return a.findViewById(R.id.itemloadinglayout).getVisibility() == View.GONE
                    && b.findViewById(R.id.itemloadinglayout).getVisibility() == View.GONE
                    && ((TextView) a.findViewById(R.id.tv_location)).getText().toString().startsWith("北纬");
        });
        assertEquals("第二天", ((TextView) row(act, 4)).getText().toString());
        type(row(act, 2), R.id.tv_desc, "海边日出");

        tap(act.findViewById(R.id.tv_release));
        awaitToast("游记已发布");
        assertTrue(act.isFinishing());
        assertEquals("", PreferenceManager.getDefaultSharedPreferences(act).getString("autosave", "x"));

        Db.Travel t = travelOf(me);
        assertNotNull(t);
        assertEquals("东海边三日", t.title);
        assertEquals("一路向东看海", t.describe);
        assertEquals("浙江 舟山", t.dest);
        assertEquals("3", t.days);
        assertEquals("2", t.peoples);
        assertEquals("900", t.perCost);
        assertEquals(3, t.travelType);
        assertEquals(1, t.isPrivate);
        assertEquals(2, t.status);
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(t.startTime * 1000);
        assertEquals(2025, c.get(Calendar.YEAR));
        assertEquals(Calendar.MAY, c.get(Calendar.MONTH));
        assertEquals(1, c.get(Calendar.DAY_OF_MONTH));
        assertTrue(java.util.Arrays.equals(java.nio.file.Files.readAllBytes(cover.toPath()), ossObject(t.picUrl)));
        com.google.gson.JsonArray items = com.google.gson.JsonParser.parseString(t.travelContent).getAsJsonArray();
        assertEquals(3, items.size()); // 第一天, sea, boat: the empty second day is dropped
        com.google.gson.JsonObject first = items.get(1).getAsJsonObject();
        assertEquals("海边日出", first.get("des").getAsString());
        assertTrue(first.get("picPlace").getAsString().startsWith("北纬"));
        assertEquals(29.99, Double.parseDouble(first.get("picLatitude").getAsString()), 0.001);
        assertNotNull(ossObject(first.get("url").getAsString()));
        assertNotNull(ossObject(items.get(2).getAsJsonObject().get("url").getAsString()));
    }

    /** J3 then J2: a draft is saved, opened again by its id, corrected and published. */
    @Test
    public void saveDraftThenEditAndPublish() throws Exception {
        Db.User me = login("草稿人");
        Activity act = openEditor(null);
        tap(act.findViewById(R.id.tv_savedraft)); // the harmless mistake: no cover yet
        awaitToast("您还没上传封面呢");
        assertEquals(null, alert("您确定不保存当前的内容吗?"));
        assertTrue(travelsOf(me).isEmpty());

        fillValid(act, "草稿标题");
        tap(act.findViewById(R.id.tv_savedraft));
        awaitToast("草稿保存成功");
        assertTrue(act.isFinishing());
        assertEquals(null, alert("您确定不保存当前的内容吗?"));
        List<Db.Travel> mine = travelsOf(me);
        assertEquals(1, mine.size());
        Db.Travel t = mine.get(0);
        assertEquals(1, t.status);
        assertEquals("草稿标题", t.title);

        Activity edit = openEditor(t.travelID);
        TestHost.await("the travel loaded", () -> "草稿标题".equals(((EditText) row(edit, 0).findViewById(R.id.et_title)).getText().toString()));
        View header = row(edit, 0);
        assertEquals("某地", ((EditText) header.findViewById(R.id.et_address)).getText().toString());
        assertEquals(View.GONE, edit.findViewById(R.id.layout_loading).getVisibility());
        type(header, R.id.et_address, "");
        tap(edit.findViewById(R.id.tv_release));
        awaitToast("请输入拍摄地点");

        type(header, R.id.et_address, "新地点");
        type(header, R.id.et_title, "正式标题");
        tap(header.findViewById(R.id.is_private));
        tap(edit.findViewById(R.id.tv_release));
        awaitToast("游记已发布");
        assertTrue(edit.isFinishing());
        mine = travelsOf(me);
        assertEquals(1, mine.size());
        assertEquals(2, t.status);
        assertEquals("正式标题", t.title);
        assertEquals("新地点", t.dest);
        assertTrue(t.travelContent.contains("\"url\":\"qkk/image/"));
    }

    /** J5 and J4: the timer keeps the draft, the main screen offers it back, and 不保存 drops it. */
    @Test
    public void autosaveRestoreAndDiscard() throws Exception {
        login("自动保存");
        ActivityController<ActivityReleaseTravel> c = Robolectric.buildActivity(ActivityReleaseTravel.class).setup();
        android.content.SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(c.get());
        TestHost.await("the autosave", () -> prefs.getString("autosave", "").isEmpty());
        type(row(c.get(), 0), R.id.et_title, "没写完的游记");
        type(row(c.get(), 2), R.id.tv_desc, "第一段");
        TestHost.await("the autosave", () -> prefs.getString("autosave", "").contains("没写完的游记"));
        c.pause().stop().destroy(); // the screen goes away without a choice

        Activity main = open(ActivityMain.class, null);
        AlertDialog ask = alert("有未完成的游记，是否继续编辑?");
        ask.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        ShadowLooper.idleMainLooper();
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(ActivityReleaseTravel.class.getName(), next.getComponent().getClassName());
        Activity again = open(ActivityReleaseTravel.class, next);
        assertEquals("没写完的游记", ((EditText) row(again, 0).findViewById(R.id.et_title)).getText().toString());
        assertEquals("第一段", ((EditText) row(again, 2).findViewById(R.id.tv_desc)).getText().toString());

        tap(again.findViewById(R.id.back));
        AlertDialog discard = alert("您确定不保存当前的内容吗?");
        discard.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(again.isFinishing());
        assertEquals("", prefs.getString("autosave", "x"));
        ask.dismiss();
        open(ActivityMain.class, null);
        assertEquals(null, alert("有未完成的游记，是否继续编辑?"));
    }

    /** J10: the slot menu and the footer arrange the days; headings renumber. */
    @Test
    public void arrangeItinerary() {
        Activity act = openEditor(null);
        tap(row(act, 2).findViewById(R.id.tv_delete)); // the harmless mistake: the only slot
        awaitToast("已经是最后一个了");
        type(row(act, 2), R.id.tv_desc, "A");
        tap(row(act, 2).findViewById(R.id.showmore));
        assertEquals(View.VISIBLE, row(act, 2).findViewById(R.id.morelayout).getVisibility());
        tap(row(act, 2).findViewById(R.id.moveup));
        awaitToast("已移动到顶部");
        tap(row(act, 2).findViewById(R.id.movedown));
        awaitToast("已移动到底部");
        tap(row(act, 2).findViewById(R.id.addnext));
        type(row(act, 3), R.id.tv_desc, "B");
        tap(row(act, 3).findViewById(R.id.addday));
        type(row(act, 5), R.id.tv_desc, "C");
        tap(row(act, 6).findViewById(R.id.addday)); // footer
        type(row(act, 7), R.id.tv_desc, "D");
        tap(row(act, 8).findViewById(R.id.addnext)); // footer
        type(row(act, 8), R.id.tv_desc, "E");
        assertEquals("[第一天, A, B, 第二天, C, 第三天, D, E]", rows(act));
        tap(row(act, 5).findViewById(R.id.moveup)); // C alone in its day joins the first day
        assertEquals("[第一天, A, B, C, 第二天, D, E]", rows(act));
        tap(row(act, 2).findViewById(R.id.movedown));
        assertEquals("[第一天, B, A, C, 第二天, D, E]", rows(act));
        tap(row(act, 6).findViewById(R.id.tv_delete));
        tap(row(act, 6).findViewById(R.id.tv_delete)); // E, the last of its day, takes the heading along
        assertEquals("[第一天, B, A, C]", rows(act));
    }

    static String rows(Activity act) {
        RecyclerView rv = act.findViewById(R.id.recyview);
        List<String> out = new ArrayList<>();
        for (int i = 1; i < rv.getAdapter().getItemCount() - 1; i++) {
            View v = row(act, i);
            TextView t = v.findViewById(R.id.tv_desc);
            out.add(t != null ? t.getText().toString() : ((TextView) v).getText().toString());
        }
        return out.toString();
    }
}
