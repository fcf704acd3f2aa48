/*
 * Exercises SearchActivity against the stub server reached through SearchMsgKit: the landing page
 * with hot searches, history, recommended users and travels and the all-watched list; tips shown
 * while typing; the four result tabs after a search; and the follow buttons. Server state is saved
 * before and restored after each test, so travels added here do not reach other tests. Helpers
 * locate rows by adapter position, switch tabs and idle the looper, and each test waits with await
 * until the server's pages reach the lists.
 */
package com.zenrabex.qkk.ui.activity.search;

import static com.zenrabex.qkk.TestHost.await;
import static com.zenrabex.qkk.ui.SearchMsgKit.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.blankj.utilcode.util.ConvertUtils;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.zenrabex.qkk.R;
import com.zenrabex.qkk.account.LoginActivity;
import com.zenrabex.qkk.detailpage.ActivityDetailPage;
import com.zenrabex.qkk.home.ActivityMain;
import com.zenrabex.qkk.ui.activity.person.PersonHomePageActivity;
import com.zenrabex.qkk.util.PreferencesUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class SearchActivityTest {

    @Before
    public void save() {
        saveServer();
    }

    @After
    public void restore() {
        restoreServer();
    }

    /** A section of the landing page: 0 spacer, 1 hot, 2 history, 3 优质用户, 4 热门推荐, 5 all watched title. */
    private static View header(SearchActivity a, int i) {
        return row(a.findViewById(R.id.rvDefault), i);
    }

    /**
     * Counts every travel in the db under its lock, the total the paged lists must reach once
     * fully loaded.
     */
    private static int publicTravels() {
        synchronized (db()) {
            return db().travels(t -> true, null).size();
        }
    }

    @Test
    public void landingPageListsPageToTheEndAndHistoryClears() {
        addTravels(13); // 21 or more travels: a full second page after the first, then a short third
        int total = publicTravels();
        // History is stored as a JSON object keyed by keyword; the landing page shows these keys
        // in reverse order, 大理 before 川西.
        PreferencesUtils.putString(org.robolectric.RuntimeEnvironment.getApplication(), "search_history",
                "{\"川西\":\"川西\",\"大理\":\"大理\"}");
        ActivityMain main = Robolectric.buildActivity(ActivityMain.class).setup().get();
        RecyclerView feed = main.findViewById(R.id.recyview);
        await("home feed", () -> feed.getAdapter() != null && feed.getAdapter().getItemCount() > 1);
        main.findViewById(R.id.tv_search).performClick();
        Intent intent = started(main);
        assertEquals(SearchActivity.class.getName(), intent.getComponent().getClassName());
        SearchActivity a = Robolectric.buildActivity(SearchActivity.class, intent).setup().get();

        RecyclerView hot = a.findViewById(R.id.rvHotSearch);
        // The hot list holds ten entries; each row shows the title, a 荐 mark and the place.
        await("hot list", () -> hot.getAdapter() != null && hot.getAdapter().getItemCount() == 10);
        assertEquals(Arrays.asList("川西小环线五日", "荐", "四川 甘孜"), texts(row(hot, 0)));
        assertEquals(View.VISIBLE, row(hot, 0).findViewById(R.id.viewDivider).getVisibility()); // between the two columns
        assertEquals(View.GONE, row(hot, 1).findViewById(R.id.viewDivider).getVisibility());
        // Section 0 is a spacer of 20 dp converted to pixels.
        assertEquals(ConvertUtils.dp2px(20), header(a, 0).getHeight());
        ViewGroup history = header(a, 2).findViewById(R.id.preHistory);
        assertEquals(Arrays.asList("大理", "川西"), texts(history));

        RecyclerView list = a.findViewById(R.id.rvDefault);
        BaseQuickAdapter<?, ?> watched = (BaseQuickAdapter<?, ?>) list.getAdapter();
        // Each poll scrolls to the last item, which makes the list load the next page, until the
        // adapter's data holds every travel.
        await("all watched, page by page", () -> {
            list.scrollToPosition(list.getAdapter().getItemCount() - 1);
            return watched.getData().size() == total;
        });
        assertEquals(6 + total, list.getAdapter().getItemCount()); // six sections, the travels, no footer left
        // The last item, at index 5 + total (26 when total is 21), is the final travel, whose
        // second text is 测试游记0.
        assertEquals("测试游记0", texts(row(list, 5 + total)).get(1));

        assertEquals("优质用户", texts(header(a, 3)).get(0));
        assertEquals("热门推荐", texts(header(a, 4)).get(0));
        RecyclerView recommend = header(a, 4).findViewById(R.id.rv);
        BaseQuickAdapter<?, ?> rec = (BaseQuickAdapter<?, ?>) recommend.getAdapter();
        // The 热门推荐 section holds its own paged list, filled the same way until it also reaches the
        // total.
        await("recommended travels, page by page", () -> {
            recommend.scrollToPosition(recommend.getAdapter().getItemCount() - 1);
            return rec.getData().size() == total;
        });
        assertEquals(Arrays.asList("川西小环线五日", "山野行者"), texts(row(recommend, 0)));

        // Clearing history empties the keyword views, hides their whole section and removes the
        // stored preference.
        header(a, 2).findViewById(R.id.imgClearHistory).performClick();
        assertEquals(0, history.getChildCount());
        assertEquals(View.GONE, ((View) history.getParent()).getVisibility());
        assertNull(PreferencesUtils.getString(a, "search_history"));
    }

    private static SearchActivity open() {
        // A fresh SearchActivity without extras opens straight on the landing page.
        return Robolectric.buildActivity(SearchActivity.class).setup().get();
    }

    /** The result list of tab i (综合, 游记, 视频, 用户) once its answer is shown. */
    private static RecyclerView tab(SearchActivity a, int i) {
        // The page is selected and settle() called before the fragment's view is read; the wait
        // then needs only one item, which may be an empty-view row.
        ViewPager pager = a.findViewById(R.id.viewPager);
        pager.setCurrentItem(i);
        settle();
        Fragment f = ((FragmentPagerAdapter) pager.getAdapter()).getItem(i);
        RecyclerView rv = f.getView().findViewById(R.id.rvSearch);
        await("results of tab " + i, () -> rv.getAdapter().getItemCount() > 0);
        return rv;
    }

    private static void imeSearch(SearchActivity a, String word) {
        EditText et = a.findViewById(R.id.etSearch);
        et.setText(word);
        // Sends the keyboard's search action as a user pressing search would, then settles.
        et.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        settle();
    }

    private static List<String> rows(RecyclerView rv) {
        List<String> out = new ArrayList<>();
        // Each row becomes its texts joined by a slash, e.g. 云南大理洱海骑行/山野行者 | 260views 1likes.
        for (int i = 0; i < rv.getAdapter().getItemCount(); i++) out.add(String.join("/", texts(row(rv, i))));
        return out;
    }

    @Test
    public void typedTextGetsHighlightedTipsAfterAPauseAndATipSearches() {
        SearchActivity a = open();
        EditText et = a.findViewById(R.id.etSearch);
        RecyclerView list = a.findViewById(R.id.rvDefault);
        // Tips wait for a pause in typing: after 299 ms nothing was requested, and one more
        // millisecond sends the request.
        et.setText("大");
        ShadowLooper.idleMainLooper(299, TimeUnit.MILLISECONDS);
        BaseQuickAdapter<?, ?> tips = (BaseQuickAdapter<?, ?>) list.getAdapter();
        assertEquals(View.VISIBLE, a.findViewById(R.id.imgClear).getVisibility());
        assertTrue("no request before the pause", tips.getData().isEmpty());
        ShadowLooper.idleMainLooper(1, TimeUnit.MILLISECONDS);
        await("tips", () -> !tips.getData().isEmpty());
        TextView tip = row(list, 1).findViewById(R.id.txtTip);
        assertEquals("云南大理洱海骑行", tip.getText().toString());
        // The tip is a Spanned whose colored spans use the highlight color only where they cover
        // the typed 大; any other span must use another color.
        Spanned text = (Spanned) tip.getText();
        int hl = a.getResources().getColor(R.color.search_tips);
        for (ForegroundColorSpan span : text.getSpans(0, text.length(), ForegroundColorSpan.class)) {
            String part = text.subSequence(text.getSpanStart(span), text.getSpanEnd(span)).toString();
            assertEquals(part, part.equals("大"), span.getForegroundColor() == hl);
        }

        a.findViewById(R.id.imgClear).performClick(); // emptied: the tips go and the landing page returns
        ShadowLooper.idleMainLooper(400, TimeUnit.MILLISECONDS);
        // After 400 ms the list has a different adapter again, the landing page's, and the tips
        // adapter's data was emptied.
        assertNotSame(tips, list.getAdapter());
        assertEquals(View.GONE, a.findViewById(R.id.imgClear).getVisibility());
        assertTrue(tips.getData().isEmpty());

        et.setText("大理");
        ShadowLooper.idleMainLooper(300, TimeUnit.MILLISECONDS);
        await("tips", () -> !tips.getData().isEmpty());
        // Tapping a tip copies it into the box and runs the search, showing the result area whose
        // 综合 tab has the 游记 section.
        row(list, 1).performClick();
        assertEquals("云南大理洱海骑行", et.getText().toString());
        assertEquals(View.VISIBLE, a.findViewById(R.id.linSearchResult).getVisibility());
        assertEquals("[游记, 云南大理洱海骑行/山野行者 | 260views 1likes]", rows(tab(a, 0)).toString());
    }

    @Test
    public void keywordSearchFillsTheFourTabsAndSectionTitlesSwitchTabs() {
        SearchActivity a = open();
        imeSearch(a, ""); // an empty keyword does nothing
        assertEquals(View.GONE, a.findViewById(R.id.linSearchResult).getVisibility());
        // Nothing is saved to history for the empty keyword.
        assertNull(PreferencesUtils.getString(a, "search_history"));

        imeSearch(a, "海");
        assertEquals(View.VISIBLE, a.findViewById(R.id.linSearchResult).getVisibility());
        RecyclerView total = tab(a, 0);
        List<String> all = rows(total);
        // 综合 groups results in sections, each led by a title row: 游记 with three travels, 视频 with
        // one, then 用户 with the matching users.
        assertEquals(Arrays.asList("游记", "云南大理洱海骑行/山野行者 | 260views 1likes", "厦门鼓浪屿慢时光/海边的猫 | 210views 0likes",
                "川西小环线五日/山野行者 | 320views 2likes", "视频", "青岛海边的一天/海边的猫 | 95播放", "用户"), all.subList(0, 7));
        assertTrue(all.get(7), all.get(7).startsWith("海边的猫/"));
        ViewPager pager = a.findViewById(R.id.viewPager);
        // Section titles switch the pager: 视频 to tab 2, 用户 to tab 3, 游记 to tab 1.
        row(total, 4).findViewById(R.id.txtTypeName).performClick();
        assertEquals(2, pager.getCurrentItem());
        row(total, 6).findViewById(R.id.txtTypeName).performClick();
        assertEquals(3, pager.getCurrentItem());
        row(total, 0).findViewById(R.id.txtTypeName).performClick();
        assertEquals(1, pager.getCurrentItem());
        // Each single tab lists the same items as its 综合 section.
        List<String> travels = new ArrayList<>(all.subList(1, 4)), users = new ArrayList<>(all.subList(7, all.size()));
        travels.add("没有更多了"); // the end footer of a short page
        users.add("没有更多了");
        assertEquals(travels, rows(tab(a, 1)));
        assertEquals("[青岛海边的一天/海边的猫 | 95播放, 没有更多了]", rows(tab(a, 2)).toString());
        assertEquals(users, rows(tab(a, 3)));

        imeSearch(a, "没有这种地方");
        // A keyword with no match gives every tab a single empty-view row.
        for (int i = 0; i < 4; i++) assertEquals("[抱歉，没有找到相关内容]", rows(tab(a, i)).toString());
        // Both searched keywords are stored, oldest first in the JSON; the empty search added
        // nothing.
        assertEquals("{\"海\":\"海\",\"没有这种地方\":\"没有这种地方\"}", PreferencesUtils.getString(a, "search_history"));
    }

    private static RecyclerView loaded(SearchActivity a, int header) {
        // Section 1 is the hot list, which has its own id; the other sections keep their list
        // under R.id.rv.
        RecyclerView rv = header == 1 ? a.findViewById(R.id.rvHotSearch) : header(a, header).findViewById(R.id.rv);
        await("list " + header, () -> rv.getAdapter() != null && rv.getAdapter().getItemCount() > 0);
        return rv;
    }

    /**
     * Checks the started screen, then returns the extra as text through String.valueOf, so an
     * absent key reads null.
     */
    private static String extra(Intent i, Class<?> screen, String key) {
        assertEquals(screen.getName(), i.getComponent().getClassName());
        return String.valueOf(i.getExtras().get(key));
    }

    @Test
    public void travelsOpenTheirDetailAndUsersTheirProfileFromEveryList() {
        SearchActivity a = open();
        // Hot search row 0 and 热门推荐 row 1 open travel details by their ids.
        row(loaded(a, 1), 0).performClick();
        assertEquals("t2001", extra(started(a), ActivityDetailPage.class, "keytid"));
        row(loaded(a, 4), 1).performClick();
        assertEquals("t2003", extra(started(a), ActivityDetailPage.class, "keytid"));
        RecyclerView users = loaded(a, 3);
        String name = texts(row(users, 0)).get(0);
        row(users, 0).findViewById(R.id.imgAvatar).performClick();
        Intent profile = started(a);
        assertEquals(name, extra(profile, PersonHomePageActivity.class, "userName"));
        // The userName passed to the profile matches the server user found under the passed
        // userId.
        synchronized (db()) {
            assertEquals(name, db().user(profile.getStringExtra("userId")).userName);
        }
        RecyclerView list = a.findViewById(R.id.rvDefault);
        // Row 6 is the first all-watched travel after the six sections; its cover opens the detail
        // and its portrait the author's profile.
        await("all watched", () -> list.getAdapter().getItemCount() > 6);
        row(list, 6).findViewById(R.id.imageview).performClick();
        assertEquals("t2003", extra(started(a), ActivityDetailPage.class, "keytid"));
        row(list, 6).findViewById(R.id.iv_portrait).performClick();
        profile = started(a);
        assertEquals("u1003/自驾老王", extra(profile, PersonHomePageActivity.class, "userId") + "/" + profile.getStringExtra("userName"));

        imeSearch(a, "青岛");
        row(tab(a, 0), 1).performClick(); // the row itself is linTravelRoot
        Intent detail = started(a);
        assertEquals("t2005", extra(detail, ActivityDetailPage.class, "keytid"));
        // Video results also pass the cover URL and its width and height, here 720 by 1280.
        assertEquals("https://cdn.sample-app.example/qkk/travel/t2005/cover.jpg 720x1280",
                detail.getStringExtra("bgurl") + " " + detail.getIntExtra("bgw", 0) + "x" + detail.getIntExtra("bgh", 0));
        imeSearch(a, "小鹿");
        RecyclerView found = tab(a, 3); // its empty view from 青岛 counts as a row until the users come
        await("the user found", () -> !((BaseQuickAdapter<?, ?>) found.getAdapter()).getData().isEmpty());
        row(found, 0).performClick(); // relUserRoot
        profile = started(a);
        assertEquals("u1004/背包小鹿", extra(profile, PersonHomePageActivity.class, "userId") + "/" + profile.getStringExtra("userName"));
    }

    private static int icon(View v) {
        // Icons are compared by the resource id the drawable was created from.
        return shadowOf(((ImageView) v).getDrawable()).getCreatedFromResId();
    }

    private static boolean follows(String from, String to) {
        synchronized (db()) {
            return db().has("follow", from, to);
        }
    }

    @Test
    public void followAndUnfollowFromSearchNeedsLoginAndNotSelf() {
        SearchActivity out = open();
        // Logged out, the follow button of a recommended user opens login instead.
        row(loaded(out, 3), 0).findViewById(R.id.imgAdd).performClick();
        assertEquals(LoginActivity.class.getName(), started(out).getComponent().getClassName());

        // Logged in as u1004, whose own name is 背包小鹿 as the last search shows.
        login("u1004");
        SearchActivity a = open();
        RecyclerView users = loaded(a, 3);
        int i = 0;
        while (!texts(row(users, i)).contains("自驾老王")) i++;
        int at = i;
        View add = row(users, at).findViewById(R.id.imgAdd);
        assertEquals(R.mipmap.icon_search_user_add, icon(add));
        add.performClick();
        await("followed", () -> follows("u1004", "u1003"));
        // The icon switches from add to added; it is polled apart from the server follow.
        await("icon", () -> icon(row(users, at).findViewById(R.id.imgAdd)) == R.mipmap.icon_search_user_added);
        row(users, at).findViewById(R.id.imgAdd).performClick();
        await("unfollowed", () -> !follows("u1004", "u1003"));

        imeSearch(a, "猫"); // 海边的猫, whom u1004 follows
        View attention = row(tab(a, 3), 0).findViewById(R.id.imgAttention);
        // The search result shows the existing follow as the added icon, and tapping it unfollows.
        assertEquals(R.mipmap.icon_search_user_added, icon(attention));
        attention.performClick();
        await("unfollowed", () -> !follows("u1004", "u1002"));
        await("icon", () -> icon(row(tab(a, 3), 0).findViewById(R.id.imgAttention)) == R.mipmap.icon_search_user_add);

        imeSearch(a, "小鹿"); // oneself
        // Searching oneself and tapping follow gives a toast.
        row(tab(a, 3), 0).findViewById(R.id.imgAttention).performClick();
        assertEquals("不能关注自己", ShadowToast.getTextOfLatestToast());
    }
}
