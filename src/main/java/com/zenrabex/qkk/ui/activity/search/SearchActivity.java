/*
 * Drives a search screen with two states swapped by visibility: a default list and a tabbed result
 * pager with four fragments. The default list stacks search history, hot searches, recommended
 * users and recommended travels as headers above a paged travel feed. Typing swaps that list for a
 * debounced list of tips. Searching from the keyboard, a tip or a history chip saves the word into
 * a history of at most eight entries, kept in preferences, and passes the keyword to every result
 * fragment. Each paged list asks for its first page with pageType 2 and seq 0, then sends pageType
 * 1 with the SEQ of its last loaded item, and stops once a page has fewer than ten items.
 */
package com.zenrabex.qkk.ui.activity.search;

import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.blankj.utilcode.util.ConvertUtils;
import com.google.android.material.tabs.TabLayout;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.zenrabex.qkk.R;
import com.zenrabex.qkk.account.Account;
import com.zenrabex.qkk.api.CommentApi;
import com.zenrabex.qkk.api.SearchApi;
import com.zenrabex.qkk.bean.HomePageTravelBean;
import com.zenrabex.qkk.bean.RespListResult;
import com.zenrabex.qkk.bean.resonse.EmptyResult;
import com.zenrabex.qkk.bean.search.HotSearch;
import com.zenrabex.qkk.bean.search.SearchResult;
import com.zenrabex.qkk.bean.search.SearchTip;
import com.zenrabex.qkk.bean.search.SearchUser;
import com.zenrabex.qkk.biz.UserUtils;
import com.zenrabex.qkk.biz.event.EventAttention;
import com.zenrabex.qkk.biz.event.SwitchSearchTabEvent;
import com.zenrabex.qkk.detailpage.ActivityDetailPage;
import com.zenrabex.qkk.http.http2.HttpManager;
import com.zenrabex.qkk.http.http2.RequestCallback;
import com.zenrabex.qkk.ui.activity.person.PersonHomePageActivity;
import com.zenrabex.qkk.ui.adapter.MyFragmentPagerAdapter;
import com.zenrabex.qkk.ui.adapter.search.HotSearchAdapter;
import com.zenrabex.qkk.ui.adapter.search.RecommendTravelAdapter;
import com.zenrabex.qkk.ui.adapter.search.RecommendUserAdapter;
import com.zenrabex.qkk.ui.adapter.search.SearchTipsAdapter;
import com.zenrabex.qkk.ui.adapter.search.TravelAdapter;
import com.zenrabex.qkk.ui.base.BaseActivity;
import com.zenrabex.qkk.ui.fragment.search.AbsSearchFragment;
import com.zenrabex.qkk.ui.fragment.search.SearchTotalFragment;
import com.zenrabex.qkk.ui.fragment.search.SearchTravelFragment;
import com.zenrabex.qkk.ui.fragment.search.SearchUserFragment;
import com.zenrabex.qkk.ui.fragment.search.SearchVideoFragment;
import com.zenrabex.qkk.ui.widget.PredicateLayout;
import com.zenrabex.qkk.ui.widget.recyclerView.HorizontalSimpleLoadMoreView;
import com.zenrabex.qkk.util.PreferencesUtils;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.ListIterator;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONObject;

public class SearchActivity extends BaseActivity {
    private EditText etSearchContent;
    private ImageView imgClear;
    private RecyclerView rvSearchDefault;
    private LinearLayout linSearchResult;
    private TabLayout tabLayout;
    private ViewPager viewPager;
    /**
     * Tab captions, one for each entry of fragmentList and in the same order; initSearchTab loops
     * over this array to set custom tab views, so its length must match the fragment count.
     */
    private String[] titles = {"综合", "游记", "视频", "用户"};

    /**
     * Result pages in tab order: total, travel, video, user; switchTab relies on indexes 1 to 3
     * for the last three.
     */
    private List<AbsSearchFragment> fragmentList = new ArrayList<>();
    /**
     * Backs rvSearchDefault while the query is empty; its headers hold the fixed sections and its
     * items are the paged travel feed.
     */
    private TravelAdapter travelAdapter = new TravelAdapter();
    /**
     * Swapped into rvSearchDefault whenever the query is non-empty; its 30dp spacer header is
     * added once in initView.
     */
    private SearchTipsAdapter searchTipsAdapter = new SearchTipsAdapter();
    private HotSearchAdapter hotSearchAdapter = new HotSearchAdapter();
    private RecommendTravelAdapter recommendTravelAdapter = new RecommendTravelAdapter();
    private RecommendUserAdapter recommendUserAdapter = new RecommendUserAdapter();

    private View hotSearchView;
    private View viewRecommendTravel;
    private View viewRecommendUser;

    private View viewSearchHistory;
    private PredicateLayout preSearchHistory;
    // Access-ordered map that keeps only the 8 most recently used search words
    private Map<String, String> searchHistoryMap = new LinkedHashMap<String, String>(10, 1.0F, true) {
        @Override
        protected boolean removeEldestEntry(Map.Entry<String, String> eldest) {
            return this.size() > 8;
        }
    };

    /**
     * Used only to delay and cancel the tips request; its runnables run on the looper of the
     * thread that built the activity.
     */
    private Handler handler = new Handler();
    private TextWatcher textWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            // Cancelling first makes every keystroke restart the 300 ms wait, so fast typing sends
            // just one tips request, after the last change.
            handler.removeCallbacks(runnableLoadSearchTips);
            if (etSearchContent.length() > 0) {
                imgClear.setVisibility(View.VISIBLE);
                handler.postDelayed(runnableLoadSearchTips, 300);
                rvSearchDefault.setAdapter(searchTipsAdapter);
                rvSearchDefault.setVisibility(View.VISIBLE);
                linSearchResult.setVisibility(View.GONE);
            } else {
                // An emptied field drops stale tips and restores the default feed; any tips load
                // still pending was removed above, so it cannot fire on empty text.
                searchTipsAdapter.getData().clear();
                searchTipsAdapter.notifyDataSetChanged();
                imgClear.setVisibility(View.GONE);

                rvSearchDefault.setAdapter(travelAdapter);
                linSearchResult.setVisibility(View.GONE);
                rvSearchDefault.setVisibility(View.VISIBLE);
            }
        }
    };

    /**
     * Held in a field so that the same instance can be both posted and removed; a new lambda per
     * keystroke could not be cancelled.
     */
    private Runnable runnableLoadSearchTips = () -> loadSearchTips();


    @Override
    protected int attachLayoutId() {
        return R.layout.activity_search2;
    }

    @Override
    protected void initData() throws NullPointerException {
        // Registration is what lets switchTab receive SwitchSearchTabEvent posts.
        EventBus.getDefault().register(this);

        // Starts four independent network loads; each callback fills only its own adapter and
        // header, so the order in which they complete does not matter.
        loadHotSearch();

        loadRecommend();
        loadRecommendUser();
        loadTravel();
    }

    @Override
    protected void initView() {
        etSearchContent = findViewById(R.id.etSearch);
        imgClear = findViewById(R.id.imgClear);

        rvSearchDefault = findViewById(R.id.rvDefault);
        rvSearchDefault.setAdapter(travelAdapter);
        // A 20dp empty header, added first so it stays at position 0 of the default list.
        View headerTravel = new View(this);
        int height = ConvertUtils.dp2px(20);
        RecyclerView.LayoutParams layoutParams = new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height);
        headerTravel.setLayoutParams(layoutParams);
        travelAdapter.addHeaderView(headerTravel);


        View headerSearchTips = new View(this);
        headerSearchTips.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ConvertUtils.dp2px(30)));
        searchTipsAdapter.addHeaderView(headerSearchTips);

        // Adds the history header after the spacer; the hot search header inserted at index 1
        // below lands between them, giving the order spacer, hot search, history, recommended
        // users, recommended travels, all-see.
        loadSearchHistory();

        hotSearchView = LayoutInflater.from(this).inflate(R.layout.layout_search_hot, null, false);
        hotSearchView.setVisibility(View.VISIBLE);
        travelAdapter.addHeaderView(hotSearchView, 1);

        initRecommendUser();

        viewRecommendTravel = LayoutInflater.from(this).inflate(R.layout.layout_search_high_quality_user, null, false);
        TextView txtTitle = viewRecommendTravel.findViewById(R.id.txtTitle);
        txtTitle.setText("热门推荐");

        RecyclerView rvRecommendTravel = viewRecommendTravel.findViewById(R.id.rv);
        rvRecommendTravel.setLayoutManager(new LinearLayoutManager(this, RecyclerView.HORIZONTAL, false));
        rvRecommendTravel.setAdapter(recommendTravelAdapter);
        // No load-more listener is set here; renderRecommendTravel registers loadRecommend once a
        // page has arrived.
        recommendTravelAdapter.setLoadMoreView(new HorizontalSimpleLoadMoreView());
        travelAdapter.addHeaderView(viewRecommendTravel);

        View allSeeView = LayoutInflater.from(this).inflate(R.layout.layout_search_all_see, null, false);
        travelAdapter.addHeaderView(allSeeView);


        initSearchTab();

        setListener();

    }

    private void initRecommendUser() {
        viewRecommendUser = LayoutInflater.from(this).inflate(R.layout.layout_search_high_quality_user, null, false);
        viewRecommendUser.setVisibility(View.GONE);
        TextView txtTitle = viewRecommendUser.findViewById(R.id.txtTitle);
        txtTitle.setText("优质用户");

        RecyclerView rvRecommendUser = viewRecommendUser.findViewById(R.id.rv);
        rvRecommendUser.setLayoutManager(new LinearLayoutManager(this, RecyclerView.HORIZONTAL, false));
        rvRecommendUser.setAdapter(recommendUserAdapter);
        recommendUserAdapter.setLoadMoreView(new HorizontalSimpleLoadMoreView());
        recommendUserAdapter.setOnLoadMoreListener(this::loadRecommendUser, rvRecommendUser);
        travelAdapter.addHeaderView(viewRecommendUser);
    }


    private void initSearchTab() {
        fragmentList.add(new SearchTotalFragment());
        fragmentList.add(new SearchTravelFragment());
        fragmentList.add(new SearchVideoFragment());
        fragmentList.add(new SearchUserFragment());

        linSearchResult = findViewById(R.id.linSearchResult);
        tabLayout = findViewById(R.id.tabs);
        viewPager = findViewById(R.id.viewPager);
        // With four pages, a limit of 4 keeps every page alive once created, so switching tabs
        // does not destroy pages that search() has already fed.
        viewPager.setOffscreenPageLimit(4);

        MyFragmentPagerAdapter myFragmentPagerAdapter = new MyFragmentPagerAdapter(getSupportFragmentManager(), fragmentList);
        viewPager.setAdapter(myFragmentPagerAdapter);

        tabLayout.setupWithViewPager(viewPager);// 将TabLayout和ViewPager关联起来。
        for (int i = 0; i < titles.length; i++) {
            TabLayout.Tab tab = tabLayout.getTabAt(i);
            if (null != tab) {
                View view = getTabView(titles[i]);
                // The selection listener is attached only after setupWithViewPager has selected
                // tab 0, so the first tab gets its selected style here by hand.
                if (i == 0 && view instanceof TextView) {
                    TextView tabText = (TextView) view;
                    tabText.setTextSize(20);
                    tabText.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
                }
                tab.setCustomView(view);
            }
        }

        // Selected tabs show 20sp bold text and unselected ones 14sp normal; the instanceof checks
        // skip any custom view whose root is not a TextView.
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                viewPager.setCurrentItem(tab.getPosition());
                View tabView = tab.getCustomView();
                if (tabView instanceof TextView) {
                    TextView tabText = (TextView) tabView;
                    tabText.setTextSize(20);
                    tabText.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
                }
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
                View tabView = tab.getCustomView();
                if (tabView instanceof TextView) {
                    TextView tabText = (TextView) tabView;
                    tabText.setTextSize(14);
                    tabText.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
                }
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });
    }

    /**
     * The tab styling code only takes effect when the root of item_search_tab_txt is a TextView.
     */
    private View getTabView(String title) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.item_search_tab_txt, null);
        TextView txt_title = view.findViewById(R.id.tab_item_textview);
        txt_title.setText(title);
        return view;
    }

    private void setListener() {
        findViewById(R.id.img_back).setOnClickListener(view -> finish());
        findViewById(R.id.imgClear).setOnClickListener(view -> etSearchContent.setText(""));

        // Only the keyboard's search action is consumed: it hides the soft keyboard, runs search()
        // and returns true; any other action returns false and gets default handling.
        etSearchContent.setOnEditorActionListener((textView, actionId, keyEvent) -> {
            boolean search = false;
            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                InputMethodManager manager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                manager.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);

                search();
                search = true;
            }
            return search;
        });

        etSearchContent.addTextChangedListener(textWatcher);

        // Feed paging is bound to rvSearchDefault, which also shows the tips adapter while the
        // user types.
        travelAdapter.setOnLoadMoreListener(this::loadTravel, rvSearchDefault);

        // A tap on the image opens the travel detail and a tap on the portrait opens the author's
        // home page; other child views are ignored.
        travelAdapter.setOnItemChildClickListener((adapter, view, position) -> {
            HomePageTravelBean item = travelAdapter.getItem(position);
            if (view.getId() == R.id.imageview) {
                turnToTravelDetail(item.travelID);
            } else if (view.getId() == R.id.iv_portrait) {
                PersonHomePageActivity.start(this, item.UID, item.userName);
            }
        });

        // The add button toggles the follow state through attention, which gets the position so it
        // can redraw that row after the response.
        recommendUserAdapter.setOnItemChildClickListener((adapter, view, position) -> {
            if (view.getId() == R.id.imgAvatar) {
                SearchUser item = recommendUserAdapter.getItem(position);
                PersonHomePageActivity.start(this, item.getUID(), item.getUserName());
            } else if (view.getId() == R.id.imgAdd) {
                attention(position);

            }
        });

        hotSearchAdapter.setOnItemClickListener((adapter, view, position) -> {
            turnToTravelDetail(hotSearchAdapter.getItem(position).getTravelID());
        });

        recommendTravelAdapter.setOnItemClickListener((adapter, view, position) -> {
            turnToTravelDetail(recommendTravelAdapter.getItem(position).travelID);

        });

        searchTipsAdapter.setOnItemClickListener((adapter, view, position) -> {
            setContentAndSearch(searchTipsAdapter.getItem(position).getTipsContent());
        });

    }

    private void loadSearchHistory() {
        // History is stored as one JSON object whose keys and values are both the search word;
        // putAll goes through the capped map, so more than eight stored entries are trimmed on
        // load.
        String searchHistory = PreferencesUtils.getString(this, "search_history");
        if (!TextUtils.isEmpty(searchHistory)) {
            Gson gson = new Gson();
            LinkedHashMap<String, String> hashMap = gson.fromJson(searchHistory, new TypeToken<LinkedHashMap<String, String>>() {
            }.getType());
            searchHistoryMap.putAll(hashMap);
        }

        viewSearchHistory = LayoutInflater.from(this).inflate(R.layout.layout_search_history, null, false);
        preSearchHistory = viewSearchHistory.findViewById(R.id.preHistory);

        ImageView imgClearHistory = viewSearchHistory.findViewById(R.id.imgClearHistory);
        // Clearing removes the chips, the stored string and the in-memory map, then hides the
        // section until a new search adds a word.
        imgClearHistory.setOnClickListener(view -> {
            preSearchHistory.removeAllViews();
            PreferencesUtils.putString(this, "search_history", null);
            searchHistoryMap.clear();
            viewSearchHistory.setVisibility(View.GONE);
        });
        renderSearchHistory();
        travelAdapter.addHeaderView(viewSearchHistory);
    }

    /**
     * Rebuilds all chips on every call. The iterator starts past the last entry and walks
     * backwards, so the newest word comes first: history a, b, c with c saved last shows as c, b,
     * a. Each chip reruns its word through setContentAndSearch.
     */
    private void renderSearchHistory() {
        preSearchHistory.removeAllViews();
        List<Map.Entry<String, String>> entries = new ArrayList<>(searchHistoryMap.entrySet());
        ListIterator<Map.Entry<String, String>> it = entries.listIterator(searchHistoryMap.size());
        while (it.hasPrevious()) {
            Map.Entry<String, String> entry = it.previous();
            View view = LayoutInflater.from(SearchActivity.this).inflate(R.layout.item_search_history, null, false);
            TextView txtHistory = view.findViewById(R.id.txtHistory);
            txtHistory.setText(entry.getKey());
            txtHistory.setOnClickListener(v -> setContentAndSearch(txtHistory.getText().toString()));

            preSearchHistory.addView(view);
        }

        // Hidden while the history is empty and shown again as soon as a word is saved.
        viewSearchHistory.setVisibility(searchHistoryMap.isEmpty() ? View.GONE : View.VISIBLE);
    }


    private void loadHotSearch() {
        HttpManager.getInstance()
                .createApi(SearchApi.class)
                .getHotSearch()
                .enqueue(new RequestCallback<RespListResult<HotSearch>>(this) {
                    @Override
                    public void onSucceed(RespListResult<HotSearch> respListResult) {
                        renderHotSearch(respListResult.getList());
                    }

                    @Override
                    public void onFailed(String errorCode, String errorMsg) {

                    }
                });
    }

    /**
     * The adapter is attached each time data arrives; an empty list leaves the section's
     * visibility as it was.
     */
    private void renderHotSearch(List<HotSearch> hotSearches) {
        RecyclerView rvHotSearch = hotSearchView.findViewById(R.id.rvHotSearch);
        hotSearchAdapter.setNewData(hotSearches);
        rvHotSearch.setAdapter(hotSearchAdapter);
        if (!hotSearches.isEmpty()) {
            hotSearchView.setVisibility(View.VISIBLE);
        }
    }

    private void loadRecommend() {
        // The first request uses pageType 2 and seq 0; later ones send pageType 1 with the SEQ of
        // the last item held. Example: if the strip holds three items whose last SEQ is 57, the
        // next call sends pageType 1, seq 57.
        int pageType = 2, seq = 0;
        if (recommendTravelAdapter != null && recommendTravelAdapter.getData().size() > 0) {
            pageType = 1;
            seq = recommendTravelAdapter.getData().get(recommendTravelAdapter.getData().size() - 1).SEQ;
        }
        HttpManager.getInstance().createApi(SearchApi.class)
                .getRecommend(pageType, seq)
                .enqueue(new RequestCallback<RespListResult<HomePageTravelBean>>(this) {
                    @Override
                    public void onSucceed(RespListResult<HomePageTravelBean> resp) {
                        renderRecommendTravel(resp.getList());
                    }

                    @Override
                    public void onFailed(String errorCode, String errorMsg) {
                        // Only ends the loading state; the adapter's data, and so the next seq,
                        // stay unchanged.
                        if (recommendTravelAdapter != null) {
                            recommendTravelAdapter.loadMoreComplete();
                        }
                    }
                });
    }

    /**
     * loadMoreComplete ends the loading state before the page is appended; the load-more listener
     * is set again on every page and always points at loadRecommend.
     */
    private void renderRecommendTravel(List<HomePageTravelBean> list) {
        recommendTravelAdapter.loadMoreComplete();
        recommendTravelAdapter.addData(list);
        recommendTravelAdapter.setOnLoadMoreListener(this::loadRecommend);
        if (!recommendTravelAdapter.getData().isEmpty()) {
            viewRecommendTravel.setVisibility(View.VISIBLE);
        }
        // A page with fewer than ten items is taken as the last: 7 items, for example, end paging,
        // with loadMoreEnd called with its flag set to true.
        if (list.size() < 10) {
            recommendTravelAdapter.loadMoreComplete();
            recommendTravelAdapter.loadMoreEnd(true);
        }
    }

    /**
     * Uses the same paging scheme as loadRecommend, reading SEQ through getSEQ; called from
     * initData and from the strip's load-more listener.
     */
    private void loadRecommendUser() {
        int pageType = 2, seq = 0;
        if (recommendUserAdapter != null && recommendUserAdapter.getData().size() > 0) {
            pageType = 1;
            seq = recommendUserAdapter.getData().get(recommendUserAdapter.getData().size() - 1).getSEQ();
        }

        HttpManager.getInstance().createApi(SearchApi.class).getHighQuantityUser(pageType, seq)
                .enqueue(new RequestCallback<RespListResult<SearchUser>>(this) {
                    @Override
                    public void onSucceed(RespListResult<SearchUser> searchUserRespListResult) {
                        renderRecommendUser(searchUserRespListResult.getList());
                    }

                    @Override
                    public void onFailed(String errorCode, String errorMsg) {
                        if (recommendUserAdapter != null) {
                            recommendUserAdapter.loadMoreComplete();
                        }
                    }
                });
    }

    /**
     * The user section starts hidden in initRecommendUser and is shown only once at least one user
     * is held.
     */
    private void renderRecommendUser(List<SearchUser> list) {
        recommendUserAdapter.loadMoreComplete();
        recommendUserAdapter.addData(list);
        Log.d("SearchActivity", "usersize = " + list.size());
        if (list.size() < 10) {
            recommendUserAdapter.loadMoreComplete();
            recommendUserAdapter.loadMoreEnd(true);
        }

        if (!recommendUserAdapter.getData().isEmpty()) {
            viewRecommendUser.setVisibility(View.VISIBLE);
        }
    }

    /**
     * put moves a word that was already saved to the newest position; the whole map is rewritten
     * to preferences on every search, then the chips are rebuilt.
     */
    private void saveSearchRecord(String searchWord) {
        searchHistoryMap.put(searchWord, searchWord);
        PreferencesUtils.putString(SearchActivity.this, "search_history", new JSONObject(searchHistoryMap).toString());
        renderSearchHistory();
    }

    /**
     * Pages the main travel feed with the same pageType and seq scheme, taking SEQ from the last
     * feed item loaded.
     */
    private void loadTravel() {
        int pageType = 2, seq = 0;
        if (travelAdapter != null && travelAdapter.getData().size() > 0) {
            pageType = 1;
            seq = travelAdapter.getData().get(travelAdapter.getData().size() - 1).SEQ;
        }

        HttpManager.getInstance().createApi(SearchApi.class)
                .getAllWatchedTravelList(pageType, seq)
                .enqueue(new RequestCallback<RespListResult<HomePageTravelBean>>(this) {
                    @Override
                    public void onSucceed(RespListResult<HomePageTravelBean> resp) {
                        renderAllWatchedTravel(resp.getList());
                    }

                    @Override
                    public void onFailed(String errorCode, String errorMsg) {
                        if (travelAdapter != null) {
                            travelAdapter.loadMoreComplete();
                        }
                    }
                });
    }

    /**
     * Unlike the recommendation strips, the feed's load-more listener is set once, in setListener.
     */
    private void renderAllWatchedTravel(List<HomePageTravelBean> list) {
        travelAdapter.loadMoreComplete();
        travelAdapter.addData(list);
        if (list.size() < 10) {
            travelAdapter.loadMoreComplete();
            travelAdapter.loadMoreEnd(true);
        }
    }

    /**
     * Clears the current tips before the request so that old suggestions do not stay on screen
     * while it is pending; the query is the field's text at the moment the delay runs out.
     */
    private void loadSearchTips() {
        searchTipsAdapter.setNewData(new ArrayList<>());
        HttpManager.getInstance().createApi(SearchApi.class)
                .getSearchTipsList(etSearchContent.getText().toString())
                .enqueue(new RequestCallback<RespListResult<SearchTip>>(this) {
                    @Override
                    public void onSucceed(RespListResult<SearchTip> respListResult) {
                        // Passes the field's text as it stands when the response arrives.
                        searchTipsAdapter.setSearchContent(etSearchContent.getText().toString());
                        searchTipsAdapter.setNewData(respListResult.getList());
                    }

                    @Override
                    public void onFailed(String errorCode, String errorMsg) {

                    }
                });
    }

    /**
     * Detaching the watcher stops setText from sending a tips request and swapping rvSearchDefault
     * to the tips adapter; the cursor moves to the end before the watcher is reattached, then
     * search() runs on the new text.
     */
    private void setContentAndSearch(String s) {
        etSearchContent.removeTextChangedListener(textWatcher);
        etSearchContent.setText(s);
        etSearchContent.setSelection(etSearchContent.length());
        etSearchContent.addTextChangedListener(textWatcher);
        search();
    }

    /**
     * Empty text is ignored. Otherwise the word is saved to history, passed to all four result
     * fragments, and the result pager replaces the default list. The clear button is shown here
     * because setContentAndSearch bypasses the watcher that normally shows it.
     */
    private void search() {
        String keyWord = etSearchContent.getText().toString();
        if (!TextUtils.isEmpty(keyWord)) {
            imgClear.setVisibility(View.VISIBLE);

            saveSearchRecord(keyWord);
            for (AbsSearchFragment fragment : fragmentList) {
                fragment.search(keyWord);
            }
            linSearchResult.setVisibility(View.VISIBLE);
            rvSearchDefault.setVisibility(View.GONE);
        }
    }

    /**
     * Maps the three title types of SearchResult to pages 1, 2 and 3, which matches fragmentList;
     * any other switch type leaves the current page unchanged.
     */
    @Subscribe
    public void switchTab(SwitchSearchTabEvent event) {
        int switchType = event.getSwitchType();
        if (switchType == SearchResult.TYPE_TRAVEL_TITLE) {
            viewPager.setCurrentItem(1);
        } else if (switchType == SearchResult.TYPE_VIDEO_TITLE) {
            viewPager.setCurrentItem(2);
        } else if (switchType == SearchResult.TYPE_USER_TITLE) {
            viewPager.setCurrentItem(3);
        }
    }

    /**
     * Shared by feed images, hot searches and recommended travels; the detail page receives only
     * the travel ID.
     */
    private void turnToTravelDetail(String travelID) {
        Intent intent = new Intent(mContext, ActivityDetailPage.class);
        intent.putExtra(ActivityDetailPage.KEY_TRAVEL_ID, travelID);
        startActivityAnim(intent);
    }

    /**
     * Returns early when goLogin returns false, and shows a toast instead of following when the
     * user's UID is the current account's own.
     */
    private void attention(int position) {
        if (!UserUtils.goLogin(this)) {
            return;
        }
        SearchUser user = recommendUserAdapter.getItem(position);
        if (Account.getInstance().mUID.equals(user.getUID())) {
            showToast("不能关注自己");
            return;
        }

        showLoading();
        // Toggle: follow when not followed yet, otherwise unfollow
        final int followFlag = user.getFollowStatus() == 0 ? 1 : 0;
        HttpManager.getInstance()
                .createApi(CommentApi.class)
                .attention(user.getUID(), followFlag)
                .enqueue(new RequestCallback<EmptyResult>(this) {
                    @Override
                    public void onSucceed(EmptyResult emptyResult) {
                        dismissLoading();

                        // The local item changes only after the server accepts. EventAttention
                        // then broadcasts the new state as a boolean, and only this row is
                        // redrawn.
                        user.setFollowStatus(followFlag);
                        EventBus.getDefault().post(new EventAttention(user.getUID(), followFlag == 1));
                        recommendUserAdapter.notifyItemChanged(position);
                    }

                    @Override
                    public void onFailed(String errorCode, String errorMsg) {
                        // On failure the item's follow status stays as it was and the server's
                        // message is shown.
                        dismissLoading();
                        showToast(errorMsg);
                    }
                });
    }

}
