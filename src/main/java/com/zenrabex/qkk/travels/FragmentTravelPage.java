/*
 * Shows a two-column staggered feed of travel items and loads it page by page through
 * ModelTravelPage. The view is inflated once, and then initView wires the prompt layouts,
 * pull-to-refresh, grid, decoration and scroll listener before the first load. mSeq is the paging
 * cursor: each successful load sets it to the smallest SEQ in the batch, and that value is sent
 * with the next request. A refresh resets mSeq to 0 but keeps the old value in mOldSeq, so it can
 * be restored if the refresh fails or returns nothing. A filter choice arrives as an
 * EventSelectTravelMode, which clears the list and starts a refresh.
 */
package com.zenrabex.qkk.travels;

import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.zenrabex.qkk.App;
import com.zenrabex.qkk.R;
import com.zenrabex.qkk.base.FragmentBase;
import com.zenrabex.qkk.biz.event.EventSelectTravelMode;
import com.zenrabex.qkk.home.ActivityMain;
import com.zenrabex.qkk.http.onDataResponseListener;
import com.zenrabex.qkk.ui.activity.search.SearchActivity;
import com.zenrabex.qkk.util.LogHelper;
import com.zenrabex.qkk.util.StatusBarUtil;

import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class FragmentTravelPage extends FragmentBase implements View.OnClickListener
{
	/**
	 * Once set, onCreateView returns this same view, so registration and the first load run only
	 * once per fragment instance.
	 */
	protected View mView;
	protected PtrFrameLayout mPtrFrameLayout;
	private View mSearchLayout;
	protected RecyclerView mRecyView;
	protected StaggeredGridLayoutManager mManager;
	protected AdapterTravelPage mAdapter;

	/**
	 * Set in onBegin and cleared by every callback that runs; while it is true, reaching the
	 * bottom does not start another load.
	 */
	protected boolean mIsLoading;
	/**
	 * Cleared only by an empty page, and set again by a successful refresh.
	 */
	protected boolean mHasMoreData = true;

	/**
	 * The adapter is given this same list, so every change here must be followed by a notify call
	 * on mAdapter.
	 */
	protected ArrayList<TravelPageTravelBean> mData = new ArrayList<TravelPageTravelBean>();

	/**
	 * Sent as SEQ with each request; 0 asks for the first page.
	 */
	protected int mSeq = 0;
	/**
	 * Restored into mSeq when a refresh fails or comes back empty, so paging resumes where it was
	 * before the refresh.
	 */
	protected int mOldSeq = 0;

	/**
	 * Comma-separated value sent as travelType; onEvent replaces it.
	 */
	protected String mTravelType = "1,2,3";

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState)
	{
		// Keeps EventBus registration to a single call, matching the single unregister in
		// onDestroy.
		if (mView == null)
		{
			EventBus.getDefault().register(this);
			mView = inflater.inflate(R.layout.fragment_travelpage, container,
					false);
			initView();
			// The first load counts as a refresh, so its result replaces mData.
			loadData(true);
		}
		return mView;
	}

	public void initView()
	{
		View loadingLayout = mView.findViewById(R.id.layout_loading);
		View neterrorLayout = mView.findViewById(R.id.layout_neterror);
		View servererrorLayout = mView.findViewById(R.id.layout_servererror);
		View nocontentLayout = mView.findViewById(R.id.layout_nocontent);

		loadingLayout.setOnClickListener(this);
		neterrorLayout.setOnClickListener(this);
		servererrorLayout.setOnClickListener(this);
		nocontentLayout.setOnClickListener(this);

		// Set up here, before any loadData callback calls the show or dismiss prompt methods.
		setPromptLayout(loadingLayout, neterrorLayout, servererrorLayout,
				nocontentLayout);

		mSearchLayout = mView.findViewById(R.id.serchlayout);

		View filterView = mSearchLayout.findViewById(R.id.iv_filter);

		filterView.setOnClickListener(this);

		View searchView = mSearchLayout.findViewById(R.id.iv_search);

		searchView.setOnClickListener(this);

		mPtrFrameLayout = mView.findViewById(R.id.ptr_refresh);

		mPtrFrameLayout.setPtrHandler(new PtrDefaultHandler()
		{
			@Override
			public void onRefreshBegin(PtrFrameLayout frame)
			{
				refrshData();
			}
		});

		mRecyView = mView.findViewById(R.id.recyview);

		mManager = new StaggeredGridLayoutManager(2,
				StaggeredGridLayoutManager.VERTICAL);

		// With GAP_HANDLING_NONE, items are never moved between the two columns to close gaps.
		mManager.setGapStrategy(StaggeredGridLayoutManager.GAP_HANDLING_NONE);

		mRecyView.setLayoutManager(mManager);
		mRecyView.setHasFixedSize(true);
		mRecyView.setItemAnimator(new DefaultItemAnimator());

		// Measured once and captured by the decoration below.
		final int statusBarH = StatusBarUtil.getStatusBarHeigh(mActivity);
		mRecyView.addItemDecoration(new RecyclerView.ItemDecoration()
		{
			@Override
			public void getItemOffsets(Rect outRect, View itemView,
					RecyclerView parent, RecyclerView.State state)
			{
				int position = parent.getChildAdapterPosition(itemView);
				StaggeredGridLayoutManager.LayoutParams layoutParams = (StaggeredGridLayoutManager.LayoutParams) itemView
						.getLayoutParams();
				int spanIndex = layoutParams.getSpanIndex();

				// Only the first two items, which head the two columns, get a top inset of the
				// status bar height; every other item gets no offset.
				if (position == 0 || position == 1)
				{
					outRect.set(0, statusBarH, 0, 0);
				}
			}
		});

		mAdapter = new AdapterTravelPage(mActivity, mData);

		mRecyView.setAdapter(mAdapter);

		// The host must be an ActivityMain, because this cast runs unconditionally.
		mActivityMain = (ActivityMain) mActivity;
		mRecyView.addOnScrollListener(new RecyclerView.OnScrollListener()
		{

			@Override
			public void onScrolled(RecyclerView recyclerView, int dx, int dy)
			{
				if (mActivityMain != null)
				{
					// Only a vertical step larger than sTabThreshold counts: scrolling down hides
					// the tab view and the search bar, and scrolling up shows them again.
					if (dy > ActivityMain.sTabThreshold)
					{
						mActivityMain.hideTabview(true, mSearchLayout);
					}
					else if (dy < -ActivityMain.sTabThreshold)
					{
						mActivityMain.showTabview(true, mSearchLayout);
					}
				}
			}

			public void onScrollStateChanged(RecyclerView recyclerView,
					int newState)
			{
				super.onScrollStateChanged(recyclerView, newState);
				// The next page is requested only when scrolling has stopped at the very bottom,
				// no load is running and the last page was not empty.
				if (newState == RecyclerView.SCROLL_STATE_IDLE)
				{
					if (mHasMoreData && !mIsLoading)
					{
						if (!mRecyView.canScrollVertically(1))
						{
							loadData(false);
						}
					}
				}
			}
		});
	}

	private ActivityMain mActivityMain;

	@Override
	public void doubleClick()
	{
		if (mRecyView != null)
		{
			// Gives the first visible position of each column; only column 0 is checked.
			int[] firstPositions = mManager.findFirstVisibleItemPositions(null);

			// A far jump is cut short first: at position 40 the list jumps to 8, then animates
			// from 8 to 0.
			if (firstPositions[0] > 8)
			{
				mRecyView.scrollToPosition(8);
			}

			mRecyView.smoothScrollToPosition(0);
		}
	}

	protected void refrshData()
	{
		// Kept so a failed or empty refresh can put the cursor back.
		mOldSeq = mSeq;
		mSeq = 0;
		loadData(true);
	}

	protected void loadData(final boolean isRefresh)
	{
		LogHelper.d("travelpage", "loadData start mSeq = " + mSeq);

		ModelTravelPage model = new ModelTravelPage();

		model.getTravelPageJournalList(mActivity, mSeq, mTravelType,
				new onDataResponseListener<List<TravelPageTravelBean>>()
				{
					@Override
					public void onBegin()
					{
						mIsLoading = true;

						// The full-screen loading prompt appears only when nothing is shown yet;
						// otherwise the current list stays visible.
						if (mData.size() == 0)
						{
							showLoadingLayout();
						}
					}

					@Override
					public void onDataSucess(List<TravelPageTravelBean> response)
					{
						// Once the fragment is destroyed, the result is dropped.
						if (mIsDestory)
						{
							return;
						}

						LogHelper.d("travelpage",
								"loadData success = " + response.size());

						// ModelTravelPage sends empty lists to onDataEmpty, so the list here is
						// never empty. The cursor starts at the last item's SEQ and the loop
						// lowers it to the minimum: SEQs 50, 48, 49 give 49 and then 48.
						mSeq = response.get(response.size() - 1).SEQ;
						for (int i = 0; i < response.size(); i++)
						{
							TravelPageTravelBean bean = response.get(i);
							LogHelper.d("travelpage", "loadData pos = " + i
									+ ", SEQ = " + bean.SEQ);

							if (bean.SEQ < mSeq)
							{
								mSeq = bean.SEQ;
							}
						}
						// A refresh replaces the whole list and turns paging back on after an
						// earlier empty page.
						if (isRefresh)
						{
							mData.clear();
							mData.addAll(response);
							mHasMoreData = true;
							mAdapter.notifyDataSetChanged();

							// Ends the pull-to-refresh header on a later pass of the main handler,
							// after the list update above.
							App.sMainHanlder.post(new Runnable()
							{
								@Override
								public void run()
								{
									mPtrFrameLayout.refreshComplete();
								}
							});
						}
						else
						{
							// Only the new range is notified: with 20 items shown and 10 received,
							// the insert is at 20 with a count of 10.
							int start = mData.size();

							mData.addAll(response);
							mAdapter.notifyContentItemRangeInserted(start,
									response.size());
						}

						dismissAllPromptLayout();
						mAdapter.hideFooter();
						mIsLoading = false;
					}

					@Override
					public void onDataEmpty()
					{
						if (mIsDestory)
						{
							return;
						}
						LogHelper.d("travelpage", "loadData onDataEmpty");

						mIsLoading = false;
						// An empty page stops load-more until the next successful refresh.
						mHasMoreData = false;

						dismissAllPromptLayout();
						mAdapter.hideFooter();

						// An empty refresh keeps the current list and restores the cursor saved in
						// refrshData.
						if (isRefresh)
						{
							mPtrFrameLayout.refreshComplete();
							mSeq = mOldSeq;
						}

						if (mData.size() == 0)
						{
							showNoContentLayout();
						}
					}

					@Override
					public void onDataFailed(String info)
					{
						if (mIsDestory)
						{
							return;
						}
						mIsLoading = false;

						dismissAllPromptLayout();
						mAdapter.hideFooter();

						if (isRefresh)
						{
							mPtrFrameLayout.refreshComplete();
							mSeq = mOldSeq;
						}

						// The failure message is shown as a toast; the full-screen server error
						// prompt appears only when the list is empty.
						showToast(info);

						if (mData.size() == 0)
						{
							showServeErrorLayout();
						}
					}

					@Override
					public void onNetError()
					{
						if (mIsDestory)
						{
							return;
						}
						mIsLoading = false;

						dismissAllPromptLayout();
						mAdapter.hideFooter();

						if (isRefresh)
						{
							mPtrFrameLayout.refreshComplete();
							mSeq = mOldSeq;
						}

						// A network failure is shown as a toast; the full-screen prompt appears
						// only when nothing is listed.
						showToast("网络连接失败");

						if (mData.size() == 0)
						{
							showNetErrorLayout();
						}
					}
				});
	}

	@Override
	public void onClick(View v)
	{
		// Clicks on the four prompt layouts fall through to default and do nothing here.
		switch (v.getId())
		{
		case R.id.iv_filter:
			Intent selectMode = new Intent(mActivity, ActivitySelectTravelMode.class);
			mActivity.startActivity(selectMode);
			mActivity.overridePendingTransition(R.anim.fade_in, R.anim.activity_retain);
			break;

		case R.id.iv_search:
			Intent intent = new Intent(mActivity, SearchActivity.class);
			mActivity.startActivity(intent);
			mActivity.overridePendingTransition(
					R.anim.activity_in_right2left, R.anim.activity_out_right2left);
			break;
		default:
			break;
		}
	}

	@Subscribe
	public void onEvent(EventSelectTravelMode event)
	{
		if (event != null)
		{
			// An empty type, or the type already in use, is ignored without reloading.
			if (!TextUtils.isEmpty(event.mTravelType))
			{
				if(!mTravelType.equals(event.mTravelType))
				{
					mTravelType = event.mTravelType;
					// The old mode's travels and paging position do not carry over.
					mData.clear();
					mAdapter.notifyDataSetChanged();
					mSeq = 0;
					// autoRefresh leads to refrshData, which copies this 0 into mOldSeq, so a
					// failed reload restores 0 rather than the old mode's cursor.
					mPtrFrameLayout.autoRefresh(true);
				}
			}
		}
	}

	@Override
	public void onDestroy()
	{
		// Pairs with the single register in onCreateView.
		EventBus.getDefault().unregister(this);
		super.onDestroy();
	}
}
