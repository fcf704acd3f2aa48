/*
 * Drives the travel editor ActivityReleaseTravel, and the screens around it (main screen, map
 * picker, full-screen player), through Robolectric, with uploads and travels landing in the Db of
 * TestHost's server. Helpers open activities through open so that close can destroy them
 * afterwards. They also log in throw-away users that close later marks deleted, and answer the
 * system picker, the PictureSelector gallery, permission prompts and dialogs in place of a user.
 * Each test then reads the outcome back from the Db: travels by owner through travelsOf, and
 * stored uploads through ossObject. Native graphics let Bitmap.compress write real JPEG bytes, and
 * the very tall screen keeps many editor rows laid out at once, as row needs.
 */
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
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.exifinterface.media.ExifInterface;
import androidx.recyclerview.widget.RecyclerView;

import com.luck.picture.lib.config.SelectorProviders;
import com.luck.picture.lib.entity.LocalMedia;
import com.wzx.videolib.mediacore.MyVideoView;
import com.zenrabex.qkk.R;
import com.zenrabex.qkk.TestHost;
import com.zenrabex.qkk.account.Account;
import com.zenrabex.qkk.account.ScreenTest;
import com.zenrabex.qkk.home.ActivityMain;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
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

    /**
     * Every controller started through open, kept so close can tear them down. The list is static
     * because the helpers that fill it are static.
     */
    private static final List<ActivityController<?>> opened = new ArrayList<>();
    /**
     * Users created by login during the current test.
     */
    private static final List<Db.User> users = new ArrayList<>();

    /** Destroys what a test opened, so no editor's autosave timer outlives its test. */
    @After
    public void close() {
        // Skips activities that are already destroyed, such as one a test took through its
        // lifecycle itself. The others go through pause, stop and destroy in lifecycle order.
        for (ActivityController<?> c : opened) if (!c.get().isDestroyed()) c.pause().stop().destroy();
        opened.clear();
        // Clears the logged-in account, so the next test starts with nobody logged in.
        Account.getInstance().clearAll(RuntimeEnvironment.getApplication());
        Db db = TestHost.server().db();
        synchronized (db) { // the users a test made leave no trace in others' lists
            // Users are only marked deleted rather than removed from the Db, and this happens
            // under its lock.
            for (Db.User u : users) u.deleted = true;
        }
        users.clear();
    }

    public static <T extends Activity> T open(Class<T> cls, Intent intent) {
        // setup runs create, start and resume, so the returned activity is visible and laid out.
        ActivityController<T> c = Robolectric.buildActivity(cls, intent).setup();
        opened.add(c);
        return c.get();
    }

    // ---- helpers ----

    /** A fresh server user no other test knows, logged in as a real login leaves the account. */
    public static Db.User login(String name) {
        // ScreenTest.newUser creates the user on the server, and loginAs stores the account in the
        // application's state.
        Db.User u = ScreenTest.newUser(name);
        users.add(u);
        ScreenTest.loginAs(RuntimeEnvironment.getApplication(), u);
        return u;
    }

    /** Taps a view after the anti-double-tap window (500 ms) has passed. */
    public static void tap(View v) {
        // Idling 600 ms first moves the clock past the window even when the previous tap was a
        // moment ago. Idling after the click runs whatever the click posted to the main looper.
        ShadowLooper.idleMainLooper(600, TimeUnit.MILLISECONDS);
        v.performClick();
        ShadowLooper.idleMainLooper();
    }

    static View row(Activity a, int pos) {
        RecyclerView rv = a.findViewById(R.id.recyview);
        // Idling first lets pending layout run, so the holder for pos exists if that row is on
        // screen.
        ShadowLooper.idleMainLooper();
        RecyclerView.ViewHolder h = rv.findViewHolderForAdapterPosition(pos);
        // A null holder means the row is not laid out, for example after it scrolled away.
        assertNotNull("row " + pos, h);
        return h.itemView;
    }

    static void type(View row, int id, String text) {
        ((EditText) row.findViewById(id)).setText(text);
    }

    static void awaitToast(String text) {
        // Polls until the newest toast has this text. A matching toast left from earlier would
        // satisfy the wait at once, hence the reset after it.
        TestHost.await("toast " + text, () -> text.equals(ShadowToast.getTextOfLatestToast()));
        ShadowToast.reset(); // the next wait needs a new toast
    }

    /** A small JPEG written with Bitmap.compress; with a position when lat/lng are given. */
    static File jpeg(String name, int w, int h, Double lat, Double lng) throws Exception {
        // The file sits in the app's cache dir, so calling this again with the same name
        // overwrites the earlier file.
        File f = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
        Bitmap b = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        // A solid colour fill, so the compressed bitmap has real pixel data.
        b.eraseColor(Color.rgb(40, 120, 200));
        try (FileOutputStream out = new FileOutputStream(f)) {
            b.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        // lng is unboxed together with lat, so it must be given whenever lat is.
        if (lat != null) {
            ExifInterface exif = new ExifInterface(f.getAbsolutePath());
            exif.setLatLong(lat, lng);
            // saveAttributes rewrites the file in place with the GPS tags added.
            exif.saveAttributes();
        }
        return f;
    }

    /** The stored OSS object with this key (the app's key, under the bucket). */
    static byte[] ossObject(String key) {
        // Delegates without a suffix requirement, so any key containing key matches.
        return ossObject(key, "");
    }

    static byte[] ossObject(String part, String end) {
        Db db = TestHost.server().db();
        synchronized (db) {
            // Returns the data of the first key, in the map's iteration order, that contains part
            // and ends with end.
            for (String k : db.objects.keySet()) if (k.contains(part) && k.endsWith(end)) return db.objects.get(k).data;
        }
        // Null when no stored object matches.
        return null;
    }

    /** Answers the system picker that the cover buttons start with a file. */
    static void pickCover(Activity a, File f) {
        // The cover buttons start an ACTION_PICK for a result, which is taken here instead of
        // being shown.
        Intent pick = shadowOf(a).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        // Delivers the file as a file: URI in the result's data, as a picker would.
        shadowOf(a).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(f)));
    }

    /** Answers the PictureSelector gallery through the result listener it was started with. */
    static void pickMedia(Activity a, File... files) {
        // The gallery is started with plain startActivity, and its result comes back through a
        // listener instead of onActivityResult.
        Intent gallery = shadowOf(a).getNextStartedActivity();
        assertTrue(gallery.getComponent().getClassName().startsWith("com.luck.picture.lib"));
        // resolveActivityInfo returns non-null only when the gallery activity is declared in the
        // app's manifest.
        assertNotNull("declared in the manifest", gallery.resolveActivityInfo(a.getPackageManager(), 0));
        ArrayList<LocalMedia> result = new ArrayList<>();
        for (File f : files) result.add(LocalMedia.generateLocalMedia(a, f.getAbsolutePath()));
        // Calls the result listener the app registered in the selector config, skipping the
        // gallery screen altogether.
        SelectorProviders.getInstance().getSelectorConfig().onResultCallListener.onResult(result);
    }

    static Activity openEditor(String travelId) {
        Intent i = new Intent(RuntimeEnvironment.getApplication(), ActivityReleaseTravel.class);
        // A null id opens the editor for a new travel, while an id makes it load that travel from
        // the server.
        if (travelId != null) i.putExtra(ActivityReleaseTravel.KEY_TRAVEL_ID, travelId);
        // Storage is granted before opening, so the picker buttons go straight to their pickers
        // without a permission prompt.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        return open(ActivityReleaseTravel.class, i);
    }

    /** Everything a travel needs: cover, title, text, place and one uploaded photo. */
    static void fillValid(Activity act, String title) throws Exception {
        // Row 0 of the editor list is the header, holding the cover and text fields. Row 2 is the
        // first itinerary slot.
        View header = row(act, 0);
        tap(header.findViewById(R.id.tv_uploadimage));
        pickCover(act, jpeg("c.jpg", 40, 30, null, null));
        // The cover upload must finish before the form counts as valid.
        awaitToast("封面上传成功");
        type(header, R.id.et_title, title);
        type(header, R.id.et_desc, "正文");
        type(header, R.id.et_address, "某地");
        tap(row(act, 2).findViewById(R.id.upload));
        pickMedia(act, jpeg("p.jpg", 40, 30, null, null));
        // A count of 6 is: header, first-day heading, the photo's slot, a second-day heading with
        // an empty slot, and the footer. The hidden loading layer marks the upload as done.
        TestHost.await("the photo uploaded", () -> ((RecyclerView) act.findViewById(R.id.recyview)).getAdapter().getItemCount() == 6
                && row(act, 2).findViewById(R.id.itemloadinglayout).getVisibility() == View.GONE);
    }

    static List<Db.Travel> travelsOf(Db.User u) {
        Db db = TestHost.server().db();
        // Filters by owner under the Db lock. The returned list is a copy, but its Travel objects
        // are the Db's own.
        synchronized (db) {
            List<Db.Travel> out = new ArrayList<>();
            for (Db.Travel t : db.travels) if (t.UID.equals(u.UID)) out.add(t);
            return out;
        }
    }

    /** The showing dialog with this text (title, message, ...), or null. */
    static Dialog alert(String text) {
        // getShownDialogs also returns dialogs already dismissed, so only those still showing
        // count. The scan runs from the newest dialog back.
        List<Dialog> all = ShadowDialog.getShownDialogs();
        for (int i = all.size() - 1; i >= 0; i--)
            if (all.get(i).isShowing() && hasText(all.get(i).getWindow().getDecorView(), text)) return all.get(i);
        return null;
    }

    static boolean hasText(View v, String text) {
        // A depth-first search through the dialog's view tree for a TextView whose text is exactly
        // this.
        if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) return true;
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) if (hasText(((ViewGroup) v).getChildAt(i), text)) return true;
        return false;
    }

    static void press(Dialog d, int which) {
        (d instanceof AlertDialog ? ((AlertDialog) d).getButton(which) : ((androidx.appcompat.app.AlertDialog) d).getButton(which)).performClick();
        // Runs what the button's click handler posted before the test goes on.
        ShadowLooper.idleMainLooper();
    }

    // ---- tests ----

    /** "+" on the main screen, cover, header fields, two photos, publish. */
    @Test
    public void publishNewTravel() throws Exception {
        // A fresh user, so travelsOf(me) holds only what this test publishes.
        Db.User me = login("发布者");
        Activity main = open(ActivityMain.class, null);
        // The add tab starts the editor with startActivity, and the test opens that same intent
        // itself through open.
        tap(main.findViewById(R.id.tab_add));
        Intent open = shadowOf(main).getNextStartedActivity();
        assertEquals(ActivityReleaseTravel.class.getName(), open.getComponent().getClassName());
        Activity act = open(ActivityReleaseTravel.class, open);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        View header = row(act, 0);

        // Publishing an empty editor reports the missing cover first. The checks then run cover,
        // then title and text, then itinerary.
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
        // showmore reveals the optional fields, which must be visible before they are filled.
        tap(header.findViewById(R.id.showmore));
        assertEquals(View.VISIBLE, header.findViewById(R.id.moreinfo_layout).getVisibility());
        type(header, R.id.et_address, "浙江 舟山");
        type(header, R.id.tv_days, "3");
        type(header, R.id.et_people, "2");
        type(header, R.id.et_money, "900");
        tap(header.findViewById(R.id.selfdriver));
        tap(header.findViewById(R.id.is_private));
        tap(header.findViewById(R.id.tv_startdata));
        // The start-date field opens a date picker, which is the newest dialog at this point.
        DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
        date.updateDate(2025, Calendar.MAY, 1);
        press(date, DialogInterface.BUTTON_POSITIVE);
        // Confirming writes the chosen day into the field as year-month-day.
        assertEquals("2025-05-01", ((TextView) header.findViewById(R.id.tv_startdata)).getText().toString());

        // Cover, title and text now pass, so the check that fails next is the empty itinerary.
        tap(act.findViewById(R.id.tv_release));
        awaitToast("您还没上传行程");

        // Only sea carries a GPS position in its EXIF data.
        File sea = jpeg("sea.jpg", 80, 60, 29.99, 122.2), boat = jpeg("boat.HEIC", 60, 80, null, null); // a phone's HEIC name
        tap(row(act, 2).findViewById(R.id.upload));
        // Scheduling io work as immediate runs it on the calling thread. The reset in finally
        // gives later code the normal io scheduler back even if the pick throws.
        rx.plugins.RxJavaHooks.setOnIOScheduler(s -> rx.schedulers.Schedulers.immediate()); // the io work ends inside the pick
        try {
            pickMedia(act, sea, boat);
        } finally {
            rx.plugins.RxJavaHooks.reset();
        }
        RecyclerView rv = act.findViewById(R.id.recyview);
        assertEquals(4, rv.getAdapter().getItemCount()); // the list grows on the main thread, with its notify
        // Seven rows are: header, first-day heading, sea, boat, second-day heading, an empty slot
        // and the footer.
        TestHost.await("two slots and a new day", () -> rv.getAdapter().getItemCount() == 7);
        // Waits until both uploads have finished and sea's place label has been filled in from its
        // EXIF position.
        TestHost.await("both photos uploaded and the place found", () -> {
            View a = row(act, 2), b = row(act, 3);
            return a.findViewById(R.id.itemloadinglayout).getVisibility() == View.GONE
                    && b.findViewById(R.id.itemloadinglayout).getVisibility() == View.GONE
                    && ((TextView) a.findViewById(R.id.tv_location)).getText().toString().startsWith("北纬");
        });
        // Row 4 is the second-day heading, which was added after the two photos.
        assertEquals("第二天", ((TextView) row(act, 4)).getText().toString());
        type(row(act, 2), R.id.tv_desc, "海边日出");

        tap(act.findViewById(R.id.tv_release));
        awaitToast("游记已发布");
        assertTrue(act.isFinishing());
        // The "x" default tells a cleared value, the empty string, apart from a missing key.
        assertEquals("", PreferenceManager.getDefaultSharedPreferences(act).getString("autosave", "x"));

        // The user is fresh and published once, so the first of their travels is this one.
        Db.Travel t = travelsOf(me).get(0);
        assertEquals("东海边三日", t.title);
        assertEquals("一路向东看海", t.describe);
        assertEquals("浙江 舟山", t.dest);
        assertEquals("3", t.days);
        assertEquals("2", t.peoples);
        assertEquals("900", t.perCost);
        // Values 3 and 1 are what the self-drive and private toggles were stored as.
        assertEquals(3, t.travelType);
        assertEquals(1, t.isPrivate);
        // Status 2 is a published travel, while a saved draft is stored with 1.
        assertEquals(2, t.status);
        Calendar c = Calendar.getInstance();
        // startTime is stored in seconds, so it is multiplied by 1000 for Calendar, which reads it
        // in the default time zone.
        c.setTimeInMillis(t.startTime * 1000);
        assertEquals(2025, c.get(Calendar.YEAR));
        assertEquals(Calendar.MAY, c.get(Calendar.MONTH));
        assertEquals(1, c.get(Calendar.DAY_OF_MONTH));
        // The stored cover object holds exactly the bytes of the picked file.
        assertTrue(java.util.Arrays.equals(java.nio.file.Files.readAllBytes(cover.toPath()), ossObject(t.picUrl)));
        com.google.gson.JsonArray items = com.google.gson.JsonParser.parseString(t.travelContent).getAsJsonArray();
        assertEquals(3, items.size()); // 第一天, sea, boat: the empty second day is dropped
        // Item 1 is sea, because item 0 is the first-day heading.
        com.google.gson.JsonObject first = items.get(1).getAsJsonObject();
        assertEquals("海边日出", first.get("des").getAsString());
        assertTrue(first.get("picPlace").getAsString().startsWith("北纬"));
        // The latitude from the EXIF data is stored as a string, and it is compared within 0.001.
        assertEquals(29.99, Double.parseDouble(first.get("picLatitude").getAsString()), 0.001);
        assertNotNull(ossObject(first.get("url").getAsString()));
        assertNotNull(ossObject(items.get(2).getAsJsonObject().get("url").getAsString()));
        assertTrue(items.get(2).getAsJsonObject().get("url").getAsString().endsWith(".jpg")); // converted first
    }

    /** A draft is saved, opened again by its id, corrected and published. */
    @Test
    public void saveDraftThenEditAndPublish() throws Exception {
        Db.User me = login("草稿人");
        // An unknown id makes the editor report that the travel is gone. close later destroys this
        // instance.
        openEditor("no-such-travel");
        awaitToast("游记不存在或已删除");
        Activity act = openEditor(null);
        tap(act.findViewById(R.id.tv_savedraft)); // the harmless mistake: no cover yet
        awaitToast("您还没上传封面呢");
        // A failed save leaves no discard dialog showing.
        assertEquals(null, alert("您确定不保存当前的内容吗?"));
        // Nothing was stored on the server by the failed save.
        assertTrue(travelsOf(me).isEmpty());

        fillValid(act, "草稿标题");
        tap(act.findViewById(R.id.tv_savedraft));
        awaitToast("草稿保存成功");
        assertTrue(act.isFinishing());
        assertEquals(null, alert("您确定不保存当前的内容吗?"));
        List<Db.Travel> mine = travelsOf(me);
        assertEquals(1, mine.size());
        Db.Travel t = mine.get(0);
        // A draft is stored with status 1.
        assertEquals(1, t.status);
        assertEquals("草稿标题", t.title);

        // Opening the editor by id loads the saved travel back from the server.
        Activity edit = openEditor(t.travelID);
        TestHost.await("the travel loaded", () -> "草稿标题".equals(((EditText) row(edit, 0).findViewById(R.id.et_title)).getText().toString()));
        View header = row(edit, 0);
        assertEquals("某地", ((EditText) header.findViewById(R.id.et_address)).getText().toString());
        // Once the data is shown, the loading overlay is hidden.
        assertEquals(View.GONE, edit.findViewById(R.id.layout_loading).getVisibility());
        type(header, R.id.et_address, "");
        tap(edit.findViewById(R.id.tv_release));
        // An empty place blocks publishing with its own toast.
        awaitToast("请输入拍摄地点");

        type(header, R.id.et_address, "新地点");
        type(header, R.id.et_title, "正式标题");
        tap(header.findViewById(R.id.is_private));
        tap(edit.findViewById(R.id.tv_release));
        awaitToast("游记已发布");
        assertTrue(edit.isFinishing());
        mine = travelsOf(me);
        assertEquals(1, mine.size());
        // These asserts read the earlier t, so the server updated that same Db.Travel object
        // instead of storing a new one, which the size of 1 also shows.
        assertEquals(2, t.status);
        assertEquals("正式标题", t.title);
        assertEquals("新地点", t.dest);
        // The uploaded photo's url in the stored itinerary is under the qkk/image/ path.
        assertTrue(t.travelContent.contains("\"url\":\"qkk/image/"));
    }

    /** Autosave and discard: the timer keeps the draft, the main screen offers it back, and 不保存 drops it. */
    @Test
    public void autosaveRestoreAndDiscard() throws Exception {
        login("自动保存");
        // Built directly rather than through open, because the test destroys it itself partway
        // through.
        ActivityController<ActivityReleaseTravel> c = Robolectric.buildActivity(ActivityReleaseTravel.class).setup();
        android.content.SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(c.get());
        // The autosave value starts out absent or empty.
        TestHost.await("the autosave", () -> prefs.getString("autosave", "").isEmpty());
        type(row(c.get(), 0), R.id.et_title, "没写完的游记");
        type(row(c.get(), 2), R.id.tv_desc, "第一段");
        // Waits for the autosave timer to write a draft holding the typed title.
        TestHost.await("the autosave", () -> prefs.getString("autosave", "").contains("没写完的游记"));
        c.pause().stop().destroy(); // the screen goes away without a choice

        Activity main = open(ActivityMain.class, null);
        // Opening the main screen with a saved draft asks whether to continue editing.
        Dialog ask = alert("有未完成的游记，是否继续编辑?");
        // The negative button is the one that resumes the draft: it starts the editor.
        press(ask, DialogInterface.BUTTON_NEGATIVE);
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(ActivityReleaseTravel.class.getName(), next.getComponent().getClassName());
        Activity again = open(ActivityReleaseTravel.class, next);
        assertEquals("没写完的游记", ((EditText) row(again, 0).findViewById(R.id.et_title)).getText().toString());
        // The restored editor brings back both the header title and the slot text.
        assertEquals("第一段", ((EditText) row(again, 2).findViewById(R.id.tv_desc)).getText().toString());

        // Going back with content in the editor asks before discarding it.
        tap(again.findViewById(R.id.back));
        Dialog discard = alert("您确定不保存当前的内容吗?");
        press(discard, DialogInterface.BUTTON_POSITIVE);
        assertTrue(again.isFinishing());
        // Discarding leaves the autosave value as an empty string.
        assertEquals("", prefs.getString("autosave", "x"));
        // Dismissing the old question ensures alert cannot find it again, since alert looks only
        // at dialogs still showing.
        ask.dismiss();
        open(ActivityMain.class, null);
        // With the draft discarded, the main screen no longer asks.
        assertEquals(null, alert("有未完成的游记，是否继续编辑?"));
    }

    /** The slot menu and the footer arrange the days; headings renumber. */
    @Test
    public void arrangeItinerary() {
        // Opened without logging in, because arranging the itinerary needs no server.
        Activity act = openEditor(null);
        tap(row(act, 2).findViewById(R.id.tv_delete)); // the harmless mistake: the only slot
        awaitToast("已经是最后一个了");
        type(row(act, 2), R.id.tv_desc, "A");
        // showmore opens the slot's menu of move and add buttons.
        tap(row(act, 2).findViewById(R.id.showmore));
        assertEquals(View.VISIBLE, row(act, 2).findViewById(R.id.morelayout).getVisibility());
        tap(row(act, 2).findViewById(R.id.moveup));
        // Moving the only slot up or down only reports that it is already at the edge.
        awaitToast("已移动到顶部");
        tap(row(act, 2).findViewById(R.id.movedown));
        awaitToast("已移动到底部");
        // addnext inserts an empty slot right after this one, in the same day.
        tap(row(act, 2).findViewById(R.id.addnext));
        type(row(act, 3), R.id.tv_desc, "B");
        // addday after B adds a second-day heading and a slot, placing C's slot at row 5 and the
        // footer at row 6.
        tap(row(act, 3).findViewById(R.id.addday));
        type(row(act, 5), R.id.tv_desc, "C");
        // The footer's addday appends a third-day heading at row 6 and a slot at row 7, pushing
        // the footer to row 8.
        tap(row(act, 6).findViewById(R.id.addday)); // footer
        type(row(act, 7), R.id.tv_desc, "D");
        // The footer's addnext appends a slot in the last day at row 8.
        tap(row(act, 8).findViewById(R.id.addnext)); // footer
        type(row(act, 8), R.id.tv_desc, "E");
        assertEquals("[第一天, A, B, 第二天, C, 第三天, D, E]", rows(act));
        tap(row(act, 5).findViewById(R.id.moveup)); // C alone in its day joins the first day
        assertEquals("[第一天, A, B, C, 第二天, D, E]", rows(act));
        // A at row 2 moves below B, its neighbour within the first day.
        tap(row(act, 2).findViewById(R.id.movedown));
        assertEquals("[第一天, B, A, C, 第二天, D, E]", rows(act));
        // Row 6 is D; once D is deleted, E moves up into row 6.
        tap(row(act, 6).findViewById(R.id.tv_delete));
        tap(row(act, 6).findViewById(R.id.tv_delete)); // E, the last of its day, takes the heading along
        assertEquals("[第一天, B, A, C]", rows(act));
    }

    /** Videos: cover video, an unreadable cover picked again, a video slot with its first frame, the full-screen player. */
    @Test
    public void coverVideoAndVideoSlot() throws Exception {
        Db.User me = login("拍视频的人");
        Activity act = openEditor(null);
        // Storage is refused so that the video cover button has to ask for it.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        View header = row(act, 0);
        tap(header.findViewById(R.id.tv_uploadvedio)); // the harmless mistake: storage refused
        answerPermission(act, false);
        awaitToast("请开启手机读写权限");
        // Robolectric records the permission request as a started activity with this action.
        assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, shadowOf(act).getNextStartedActivity().getAction());
        assertEquals(null, shadowOf(act).getNextStartedActivity()); // no picker

        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // The clip is random bytes, passed through byte for byte by the player and the upload.
        File clip = video("cover.mp4", 3000);
        tap(header.findViewById(R.id.tv_uploadvedio));
        pickCover(act, clip);
        awaitToast("封面上传成功");
        // A video cover shows the play icon on the header.
        assertEquals(View.VISIBLE, header.findViewById(R.id.iv_playvideo).getVisibility());
        tap(header.findViewById(R.id.tv_uploadimage));
        pickCover(act, new File(act.getCacheDir(), "gone.jpg")); // a picked file that can't be read
        // The failed upload reports the store's error text in the toast.
        awaitToast("背景图片上传失败:OSS错误");
        View failed = header.findViewById(R.id.loadingfailed_image);
        TestHost.await("the failed overlay", () -> failed.getVisibility() == View.VISIBLE);
        tap(failed); // picks again
        pickCover(act, jpeg("vc.jpg", 40, 30, null, null));
        awaitToast("封面上传成功");
        // A successful re-pick hides the failure overlay again.
        assertEquals(View.GONE, failed.getVisibility());

        tap(header.findViewById(R.id.iv_playvideo));
        Intent play = shadowOf(act).getNextStartedActivity();
        // The player gets the clip's local path in its url extra, not the uploaded key.
        assertEquals(clip.getAbsolutePath(), play.getStringExtra("url"));
        // Opened through open, so close destroys the player after the test.
        Activity full = open(com.zenrabex.qkk.video.ActivityFullScreenVideo.class, play);
        MyVideoView player = full.findViewById(R.id.videoview);
        ShadowLooper.idleMainLooper();
        assertTrue(player.isPlaying());
        // Child 1 of the controller layout is the control bar whose visibility the test checks.
        View bar = ((ViewGroup) full.findViewById(R.id.mediacontorller)).getChildAt(1);
        player.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
        assertEquals(View.GONE, bar.getVisibility()); // shown at the first frame, a tap hides it
        ((ViewGroup) bar).getChildAt(1).performClick(); // 全屏
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, full.getRequestedOrientation());
        opened.get(opened.size() - 1).pause().stop().restart().resume(); // away to another app and back
        ShadowLooper.idleMainLooper();
        // Playback resumes after the activity comes back.
        assertTrue(player.isPlaying());

        File slotClip = video("slot.mp4", 2000);
        Bitmap frame = Bitmap.createBitmap(32, 18, Bitmap.Config.ARGB_8888);
        // Registers the bitmap as the frame at time 0 for this path, so reading the clip's first
        // frame returns it.
        ShadowMediaMetadataRetriever.addFrame(slotClip.getAbsolutePath(), 0, frame);
        tap(row(act, 2).findViewById(R.id.upload));
        pickMedia(act, slotClip);
        // The same six rows as after a single photo, with the slot's loading layer gone.
        TestHost.await("the video slot uploaded", () -> ((RecyclerView) act.findViewById(R.id.recyview)).getAdapter().getItemCount() == 6
                && row(act, 2).findViewById(R.id.itemloadinglayout).getVisibility() == View.GONE);
        assertEquals(View.VISIBLE, row(act, 2).findViewById(R.id.iv_playvideo).getVisibility());
        // The extracted first frame is stored as a .jpg under the user's video folder.
        TestHost.await("the first frame stored", () -> ossObject("qkk/video/" + me.UID + "/", ".jpg") != null);
        type(header, R.id.et_title, "海边视频");
        type(header, R.id.et_desc, "浪");
        type(header, R.id.et_address, "海边");
        tap(header.findViewById(R.id.is_private));
        tap(act.findViewById(R.id.tv_release));
        awaitToast("游记已发布");

        Db.Travel t = travelsOf(me).get(0);
        // The travel's videoUrl object holds exactly the cover clip's bytes.
        assertTrue(java.util.Arrays.equals(java.nio.file.Files.readAllBytes(clip.toPath()), ossObject(t.videoUrl)));
        // Item 1 of the itinerary is the video slot.
        com.google.gson.JsonObject item = com.google.gson.JsonParser.parseString(t.travelContent).getAsJsonArray().get(1).getAsJsonObject();
        assertTrue(java.util.Arrays.equals(java.nio.file.Files.readAllBytes(slotClip.toPath()), ossObject(item.get("videoUrl").getAsString())));
        Bitmap uploadedFrame = android.graphics.BitmapFactory.decodeByteArray(ossObject(item.get("url").getAsString()), 0,
                ossObject(item.get("url").getAsString()).length);
        assertEquals(32, uploadedFrame.getWidth());
        // The stored frame decodes at the 32 px width of the registered bitmap, and the item's
        // picWidth records the same value.
        assertEquals(32, item.get("picWidth").getAsInt());

        // An intent with no url extra, so the player's own check rejects it.
        Activity empty = open(com.zenrabex.qkk.video.ActivityFullScreenVideo.class,
                new Intent(act, com.zenrabex.qkk.video.ActivityFullScreenVideo.class)); // the player's own check: no url
        awaitToast("视频地址为空");
        // The player finishes itself after the toast.
        assertTrue(empty.isFinishing());
    }

    /** A slot's photo after scrolling: tall photos scroll away and back, then the first slot's photo is picked again. */
    @Test
    public void repickAfterScrolling() throws Exception {
        // The editor is opened without logging in.
        Activity act = openEditor(null);
        RecyclerView rv = act.findViewById(R.id.recyview);
        tap(row(act, 2).findViewById(R.id.upload));
        File[] tall = new File[7];
        // Each photo is 10 by 100 px, tall enough that their slots scroll each other off screen.
        for (int i = 0; i < tall.length; i++) tall[i] = jpeg("tall" + i + ".jpg", 10, 100, null, null);
        pickMedia(act, tall);
        // Twelve rows are: header, first-day heading, seven photo slots, a second-day heading with
        // an empty slot, and the footer.
        TestHost.await("the tall photos uploaded", () -> rv.getAdapter().getItemCount() == 12
                && row(act, 2).findViewById(R.id.itemloadinglayout).getVisibility() == View.GONE);
        for (int p : new int[]{11, 5, 0}) { // the rows' holders are recycled and bound anew
            rv.scrollToPosition(p);
            ShadowLooper.idleMainLooper();
        }
        // Row 2 is now shown by a holder that has been recycled and bound again.
        tap(row(act, 2).findViewById(R.id.upload));
        pickMedia(act, jpeg("wide.jpg", 40, 30, null, null));
        // The row's height follows the new photo's 40 by 30 shape: a screen width of 400 gives 400
        // * 30 / 40 = 300. The integer multiply runs before the divide.
        TestHost.await("the shown row takes the new photo", () -> row(act, 2).findViewById(R.id.rl_upload).getLayoutParams().height
                == com.zenrabex.qkk.App.sScreenW * 30 / 40 && row(act, 2).findViewById(R.id.itemloadinglayout).getVisibility() == View.GONE);
    }

    /** A file standing for a recorded clip: the player and the uploads only pass its bytes on. */
    static File video(String name, int size) throws Exception {
        File f = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
        // Random is seeded with size, so the same size always yields the same bytes.
        byte[] b = new byte[size];
        new java.util.Random(size).nextBytes(b);
        java.nio.file.Files.write(f.toPath(), b);
        return f;
    }

    /** A slot's place from the map screen; location refused first (权限申请). */
    @Test
    public void pickPlaceOnMap() {
        Activity act = openEditor(null);
        // The place icon starts the map screen for a result, using CODE_LOCATION as the request
        // code.
        tap(row(act, 2).findViewById(R.id.iv_location));
        ShadowActivity.IntentForResult toMap = shadowOf(act).getNextStartedActivityForResult();
        assertEquals(ActivityReleaseTravel.CODE_LOCATION, toMap.requestCode);
        ActivityLocation map = open(ActivityLocation.class, toMap.intent);
        answerPermission(map, false); // the harmless mistake: location refused, then 取消
        // The negative button of the permission dialog closes the map without a result.
        press(alert("权限申请"), DialogInterface.BUTTON_NEGATIVE);
        assertTrue(map.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(map).getResultCode());

        // The map screen takes its position from this property, which the 30.27 and 120.15 checks
        // below rely on.
        System.setProperty("amap.location", "30.2741,120.1551");
        try {
            tap(row(act, 2).findViewById(R.id.iv_location));
            toMap = shadowOf(act).getNextStartedActivityForResult();
            map = open(ActivityLocation.class, toMap.intent);
            answerPermission(map, false);
            // The positive button sends the user to the app's settings page for a result.
            press(alert("权限申请"), DialogInterface.BUTTON_POSITIVE); // 去设置
            ShadowActivity.IntentForResult settings = shadowOf(map).getNextStartedActivityForResult();
            assertEquals(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.intent.getAction());
            // Returning from settings without a result leaves the map open, and it asks for the
            // permission again.
            shadowOf(map).receiveResult(settings.intent, Activity.RESULT_CANCELED, null);
            answerPermission(map, true);
            tap(map.findViewById(R.id.tv_confirm));
            // An effectively final copy, so the lambda can refer to map.
            ActivityLocation m = map;
            TestHost.await("the place chosen", m::isFinishing);
            assertEquals(Activity.RESULT_OK, shadowOf(map).getResultCode());
            Intent result = shadowOf(map).getResultIntent();
            assertEquals(30.27, result.getDoubleExtra("lat", 0), 0.05);
            assertEquals(120.15, result.getDoubleExtra("log", 0), 0.05);
            // Hands the map's result back to the editor as onActivityResult would.
            shadowOf(act).receiveResult(toMap.intent, Activity.RESULT_OK, result);
            TextView place = row(act, 2).findViewById(R.id.tv_location);
            // The slot shows the address string the map screen returned.
            assertEquals(result.getStringExtra("address"), place.getText().toString());
            assertTrue(place.getText().toString().startsWith("北纬30.2"));
        } finally {
            // Cleared in finally, so later tests never see the property even if an assert fails.
            System.clearProperty("amap.location");
        }
    }

    /** Answers the runtime permission request the screen made last. */
    static void answerPermission(Activity a, boolean grant) {
        ShadowActivity.PermissionsRequest ask = shadowOf(a).getLastRequestedPermission();
        a.onRequestPermissionsResult(ask.requestCode, ask.requestedPermissions,
                new int[]{grant ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED});
        // Runs what the screen posted in response, such as a toast or a dialog.
        ShadowLooper.idleMainLooper();
    }

    static String rows(Activity act) {
        RecyclerView rv = act.findViewById(R.id.recyview);
        List<String> out = new ArrayList<>();
        // Skips the header at index 0 and the footer at the last index.
        for (int i = 1; i < rv.getAdapter().getItemCount() - 1; i++) {
            View v = row(act, i);
            TextView t = v.findViewById(R.id.tv_desc);
            // Slot rows report their description text, and heading rows are a TextView themselves.
            out.add(t != null ? t.getText().toString() : ((TextView) v).getText().toString());
        }
        return out.toString();
    }
}
