/*
 * Shows a rank screen: a three-column grid of rank types above a swipe-refreshable list of ranks,
 * with an empty view and a feedback link when nothing can be shown. initData reads the preselected
 * type from the launching intent, builds the filter adapter and RankPresenterImpl, then asks the
 * presenter for types. The presenter answers through showRankTypes or showRankTypesError, and
 * showRankTypes passes the selected type back to switchRankType. The rank adapter only arrives
 * later through setupRecyclerView, so rvRank may have no adapter until then. Loading state lives
 * in the refresh spinner and the rank adapter's load mode, which isLoading combines.
 */
package com.cyvilix.comics.now.activities.rank;

import android.content.Intent;
import android.os.Build;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.cyvilix.comics.now.R;
import com.cyvilix.comics.now.RankType;
import com.cyvilix.comics.now.activities.BaseActivity;
import com.cyvilix.comics.now.utils.CommUtils;
import com.cyvilix.comics.now.utils.Logger;
import com.cyvilix.comics.now.utils.ScreenUtils;

import java.util.List;

public class RankActivity extends BaseActivity implements RankView {

	@BindView(R.id.srl_rank)
	SwipeRefreshLayout srlRank;
	@BindView(R.id.rv_rank)
	RecyclerView rvRank;
	@BindView(R.id.rv_filter)
	RecyclerView rvFilter;
	@BindView(R.id.ll_title)
	View vHeader;
	@BindView(R.id.tv_title)
	TextView tvTitle;
	@BindView(R.id.ll_empty)
	View llEmpty;
	@BindView(R.id.ll_feedback)
	View vFeedBack;
	private RankFilterAdapter filterAdapter;
	private RankPresenter presenter;
	/**
	 * Preselected type from the "type" extra, 0 when absent; it is applied only when the types
	 * arrive, through filterAdapter.setData.
	 */
	int type = 0;
	@Override
	protected int getLayoutId() {
		return R.layout.activity_rank;
	}


	@OnClick(R.id.iv_back)
	void back(){
		this.finish();
	}

	@OnClick(R.id.tv_empty_refresh)
	void refresh()
	{
		// With no types loaded yet, this reloads the types, which then lead to switchRankType through
		// showRankTypes. Otherwise only the selected type's rank is reloaded.
		resetRankList();
		vFeedBack.setVisibility(View.VISIBLE);
		if (filterAdapter.getItemCount() == 0) {
			showLoading();
			presenter.loadRankTypes();
		}
		else
			presenter.switchRankType(filterAdapter.getSelectedType());

	}

	@OnClick(R.id.tv_feedback)
	void feedback()
	{
		CommUtils.sendFeedbackMail(false, this);
	}

	@Override
	protected void initData() {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			// From KitKat on, the header's top margin is set to the status bar height so the title
			// row starts below the status bar.
			LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) vHeader.getLayoutParams();
			layoutParams.topMargin = ScreenUtils.getStatusBarHeight(this);
			vHeader.setLayoutParams(layoutParams);
		}
		tvTitle.setText(R.string.rank_title);
		Intent intent = getIntent();
		if (intent != null)
		{
			type = intent.getIntExtra("type", 0);
		}
		filterAdapter = new RankFilterAdapter(this);
		GridLayoutManager layoutManager = new GridLayoutManager(this, 3);
		// Every position takes one of the three columns, so the types fill three per row.
		layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
			@Override
			public int getSpanSize(int position) {
				return 1;
			}
		});
		rvFilter.setLayoutManager(layoutManager);
		rvFilter.setAdapter(filterAdapter);
		presenter = new RankPresenterImpl(this, this);
		// The spinner is started before the request, so isLoading reports true and filter taps are
		// ignored until the types come back.
		showLoading();
		presenter.loadRankTypes();
	}

	@Override
	public void showRankTypes(List<RankType> types) {
		// An empty type list is handled like a failure: the filter is hidden, the spinner stopped
		// and the empty view shown. With types present, the spinner is not stopped here and keeps
		// running while switchRankType loads the ranks.
		if (types.isEmpty()) {
			rvFilter.setVisibility(View.GONE);
			hideLoading();
			showEmptyView();
		} else {
			rvFilter.setVisibility(View.VISIBLE);
			filterAdapter.setData(type, types);
			presenter.switchRankType(filterAdapter.getSelectedType());
		}
	}
	@Override
	public void showRankTypesError() {
		hideLoading();
		rvFilter.setVisibility(View.GONE);
		showEmptyView();
	}

	@Override
	public void setupRecyclerView(RankAdapter adapter, LinearLayoutManager layoutManager) {
		rvRank.setLayoutManager(layoutManager);
		rvRank.setAdapter(adapter);
	}

	@Override
	protected void releaseResources() {
		// The paging scroll listener is removed before the presenter is destroyed.
		rvRank.clearOnScrollListeners();
		presenter.destroy();
	}

	@Override
	public void hideLoading() {
		srlRank.setRefreshing(false);
	}

	@Override
	public void resetRankList() {
		// resetRankList and showEmptyView flip the same two views in opposite directions, so only
		// one of llEmpty and srlRank is visible.
		llEmpty.setVisibility(View.GONE);
		srlRank.setVisibility(View.VISIBLE);
	}

	@Override
	public void showEmptyView() {
		llEmpty.setVisibility(View.VISIBLE);
		srlRank.setVisibility(View.GONE);
	}

	@Override
	protected void setupViews() {
		super.setupViews();
		srlRank.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
			@Override
			public void onRefresh() {
				// A pull that arrives before initData has created the presenter does nothing.
				if(presenter != null){
					// Same branching as refresh(), but an existing type list goes through
					// loadRanks instead of switchRankType.
					if(filterAdapter.getItemCount() == 0){
						showLoading();
						presenter.loadRankTypes();
					}else{
						presenter.loadRanks(filterAdapter.getSelectedType());
					}
				}
			}
		});

		rvRank.addOnScrollListener(new RecyclerView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
				if (!isDestroying()) {
					LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
					if (newState == RecyclerView.SCROLL_STATE_IDLE) {
						int lastPosition = layoutManager.findLastVisibleItemPosition();
						// Load the next page once the load-more footer is reached
						if (lastPosition == layoutManager.getItemCount() - 1) {
							RecyclerView.ViewHolder holder = rvRank.findViewHolderForAdapterPosition(lastPosition);
							// The holder is null when the last row is not laid out. Any other
							// holder type means the last row is a rank rather than the footer, and
							// in both cases nothing is loaded.
							if (holder == null || !(holder instanceof RankAdapter.LoadMoreViewHolder)) {
								Logger.d("CategoryFragment", "holder == null");
								return;
							}
							RecyclerView.Adapter adapter = rvRank.getAdapter();
							// The next page is requested only when no full refresh is running and
							// the adapter is in WAIT_TO_LOAD. An idle scroll while a page is
							// LOADING therefore cannot send a second request.
							if (adapter != null && adapter instanceof RankAdapter && !srlRank.isRefreshing() &&
									((RankAdapter) adapter).getLoadMode() == RankAdapter.LOAD_MODE.WAIT_TO_LOAD) {
									presenter.loadMoreRanks(filterAdapter.getSelectedType());
							}

						}
					}
				}
			}

			@Override
			public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
				super.onScrolled(recyclerView, dx, dy);
			}
		});
		filterAdapter.setOnItemClickListener(new RankFilterAdapter.OnItemClickListener() {
			@Override
			public void onItemClick(RankType rankType, int position) {
				boolean isLoading = isLoading();
				Logger.d("RankActivity","isLoading = " + isLoading);
				// A tap during any load is ignored, so the highlighted type stays the one whose
				// ranks are loading.
				if (!isLoading) {
					filterAdapter.setSelectedPosition(position);
					presenter.switchRankType(filterAdapter.getSelectedType());
				}
			}
		});
	}

	@Override
	public void showLoading() {
		srlRank.setRefreshing(true);
	}

	/**
	 * Until the presenter supplies a RankAdapter, only the spinner counts. After that, a running
	 * spinner or LOADING load mode counts. For example, spinner off with the adapter LOADING gives
	 * true.
	 */
	public boolean isLoading() {
		RecyclerView.Adapter adapter = rvRank.getAdapter();
		return adapter != null && adapter instanceof RankAdapter
				? ((srlRank.isRefreshing() || ((RankAdapter) adapter).getLoadMode() == RankAdapter.LOAD_MODE.LOADING)) :
				srlRank.isRefreshing();
	}
}
