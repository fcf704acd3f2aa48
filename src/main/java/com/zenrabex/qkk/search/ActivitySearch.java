/*
 * Search screen that reads a keyword from the text field, asks ModelSearch for matching travel
 * entries and shows them in a vertical list. Both the search button and the keyboard's search
 * action hide the keyboard and call loadData, which skips empty or repeated keywords. The activity
 * and AdapterSearch share one list, mData, which the callbacks clear or refill before notifying
 * the adapter. mSearchString holds the keyword of the latest request, and every callback compares
 * against it so that answers to older searches are dropped.
 */
package com.zenrabex.qkk.search;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zenrabex.qkk.R;
import com.zenrabex.qkk.base.ActivityBase;
import com.zenrabex.qkk.bean.SearchPageTravelBean;
import com.zenrabex.qkk.http.onDataResponseListener;
import com.zenrabex.qkk.util.StatusBarUtil;

import java.util.ArrayList;
import java.util.List;

public class ActivitySearch extends ActivityBase implements View.OnClickListener {

    private ImageView mBack;
    private EditText mEtSearch;
    private RecyclerView mRecyView;
    private TextView mTitle;
    private TextView mTvNetError;

    private LinearLayoutManager mManager;
    private AdapterSearch mAdapter;

    /**
     * The same list instance is handed to AdapterSearch, so changes here only show after a notify
     * call on mAdapter.
     */
    private ArrayList<SearchPageTravelBean> mData = new ArrayList<>();

    /**
     * Keyword of the newest request; null until the first search and again after a failure or
     * network error.
     */
    private String mSearchString;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search);
        StatusBarUtil.setStatusBarBgColor(this, R.color.bai);
        StatusBarUtil.setStatusBarTextDark(getWindow(), true);
        initView();
    }

    private void initView() {

        View vLoading = findViewById(R.id.layout_loading);
        View vNetError = findViewById(R.id.layout_neterror);
        View vServeError = findViewById(R.id.layout_servererror);
        View vNoContent = findViewById(R.id.layout_nocontent);

        // Registering this listener makes the prompt layouts take taps, but onClick has no case
        // for their ids, so such taps do nothing there.
        vLoading.setOnClickListener(this);
        vNetError.setOnClickListener(this);
        vServeError.setOnClickListener(this);
        vNoContent.setOnClickListener(this);

        // 动态加载异常提示界面
        setPromptLayout(vLoading, vNetError, vServeError, vNoContent);

        mBack = findViewById(R.id.back);
        mEtSearch = findViewById(R.id.et_search);
        mRecyView = findViewById(R.id.recyview);

        findViewById(R.id.searchbtn).setOnClickListener(this);
        mBack.setOnClickListener(this);

        // 软键盘回车键搜索
        mEtSearch.setOnEditorActionListener(new TextView.OnEditorActionListener() {

            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Returning true only for the search action consumes it; other editor actions
                // return false and keep their default handling.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    //hide
                    InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    // toggleSoftInput flips the keyboard state rather than only hiding it, with
                    // HIDE_NOT_ALWAYS passed as the hide flag.
                    inputMethodManager.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
                    String keyword = mEtSearch.getText().toString();
                    if (!TextUtils.isEmpty(keyword)) {
                        loadData(keyword);
                    }
                    return true;
                }
                return false;
            }
        });

        mManager = new LinearLayoutManager(this);
        mManager.setOrientation(LinearLayoutManager.VERTICAL);
        mRecyView.setLayoutManager(mManager);
        mRecyView.setHasFixedSize(true);
        mRecyView.setItemAnimator(new DefaultItemAnimator());
        mAdapter = new AdapterSearch(this, mData);
        mRecyView.setAdapter(mAdapter);
    }

    private void loadData(final String keyword) {
        // Example: searching "hotel" twice in a row sends one request; the second call returns
        // here because mSearchString is still "hotel" after a success or empty result.
        if (TextUtils.isEmpty(keyword) || keyword.equals(mSearchString)) {
            return;
        }

        // Set before the request starts, so any reply for an earlier keyword already fails the
        // equality checks in the callbacks below.
        mSearchString = keyword;

        new ModelSearch().getSearchList(
                ActivitySearch.this,
                keyword,
                new onDataResponseListener<List<SearchPageTravelBean>>() {

                    @Override
                    public void onBegin() {
                        // onBegin runs synchronously inside getSearchList before the request is
                        // sent, so the old results disappear at once.
                        showLoadingLayout();

                        mData.clear();
                        mAdapter.notifyDataSetChanged();
                    }

                    @Override
                    public void onDataSucess(List<SearchPageTravelBean> data) {
                        if (mIsDestory) {
                            return;
                        }

                        // Example: the user searches "a" and then "b"; if the reply for "a"
                        // arrives late, mSearchString is "b" and that stale list is ignored.
                        if (!keyword.equals(mSearchString)) {
                            return;
                        }

                        dismissAllPromptLayout();

                        mData.clear();
                        mData.addAll(data);
                        mAdapter.notifyDataSetChanged();
                    }

                    @Override
                    public void onDataEmpty() {
                        if (mIsDestory || !keyword.equals(mSearchString)) {
                            return;
                        }

                        // Empty results keep mSearchString, so the same keyword is not requested
                        // again until another keyword is searched.
                        dismissAllPromptLayout();
                        showNoContentLayout();
                    }

                    @Override
                    public void onDataFailed(String failCause) {
                        if (mIsDestory || !keyword.equals(mSearchString)) {
                            return;
                        }
                        // The same words may be searched again after a failure.
                        mSearchString = null;

                        dismissAllPromptLayout();
                        showToast(failCause);
                        showServeErrorLayout();
                    }

                    @Override
                    public void onNetError() {
                        if (mIsDestory || !keyword.equals(mSearchString)) {
                            return;
                        }
                        // Reset here too, which lets loadData accept this keyword again.
                        mSearchString = null;

                        dismissAllPromptLayout();
                        showToast("网络连接失败");
                        showNetErrorLayout();
                    }


                });

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.searchbtn:
                //hide
                InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                inputMethodManager.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
                // Mirrors the editor action handler; loadData repeats the empty check and also
                // drops a keyword equal to the last one.
                String keyword = mEtSearch.getText().toString();
                if (!TextUtils.isEmpty(keyword)) {
                    loadData(keyword);
                }
                break;
            case R.id.back:
                onBackPressed();
                break;
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Called after super so the left-to-right animation replaces the default transition of the
        // finishing activity.
        overridePendingTransition(R.anim.activity_in_left2right, R.anim.activity_out_left2right);
    }
}
