/*
 * Hosts the featured feed: a RecyclerView inside a pull-to-refresh layout. An empty view with a
 * feedback link can replace it. A FeaturedFragmentPresenter is created in initViews and started in
 * initData and again on reload. It receives resume, pause and destroy calls and drives the screen
 * back through the FeaturedView methods. A scroll listener shows or hides the parent
 * ExploreFragment's title bar by the last scroll direction. It also asks for the next page when
 * the load-more row is the last visible row after scrolling stops.
 */
package com.cyvilix.comics.now.fragments.explore.featured;

import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.BindView;
import butterknife.OnClick;

import com.cyvilix.comics.now.R;
import com.cyvilix.comics.now.fragments.BaseFragment;
import com.cyvilix.comics.now.fragments.explore.ExploreFragment;
import com.cyvilix.comics.now.utils.CommUtils;
import com.cyvilix.comics.now.utils.FlurryHelper;
import com.cyvilix.comics.now.utils.Logger;

public class FeaturedFragment extends BaseFragment implements FeaturedView {

	@BindView(R.id.ll_empty)
	View llEmptyView;

	@BindView(R.id.rv_featured)
	RecyclerView rvFeatured;

	@BindView(R.id.srl_featured)
	SwipeRefreshLayout srlFeatured;

	@BindView(R.id.ll_feedback)
	View vFeedback;

	private FeaturedPresenter presenter;
	/**
	 * Direction of the latest scroll step. onScrolled sets it, and it is read when a scroll stops
	 * being a drag.
	 */
	private boolean isScrollingDown = false;

	@Override
	protected int getLayoutId() {
		return R.layout.fragment_featured;
	}

	@Override
	protected void initViews() {
		presenter = new FeaturedFragmentPresenter(getContext(),
				this);
	}

	/**
	 * Guarded because the binding sets rvFeatured to null on unbind.
	 */
	public void scrollToTop() {
		if (rvFeatured != null) {
			rvFeatured.scrollToPosition(0);
		}
	}

	@Override
	protected void initData() {
		super.initData();
		if (presenter != null) {
			presenter.onStart();
		}
	}

	@Override
	public void setAdapter(FeaturedAdapter adapter, GridLayoutManager gridLayoutManager) {
		rvFeatured.setLayoutManager(gridLayoutManager);
		rvFeatured.setAdapter(adapter);
	}

	@Override
	public void onResume() {
		if (presenter != null) {
			presenter.onResume();
		}
		super.onResume();
	}

	@Override
	public void onPause() {
		if (presenter != null) {
			presenter.onPause();
		}
		super.onPause();
	}

	@Override
	protected void releaseResources() {
		// Scroll listeners are removed before the presenter is destroyed, so no later scroll event
		// can call presenter.loadMore.
		rvFeatured.clearOnScrollListeners();
		if (presenter != null) {
			presenter.onDestroy();
		}
	}

	@Override
	protected void setListeners() {
		super.setListeners();
		srlFeatured.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
			@Override
			public void onRefresh() {
				FlurryHelper.logEvent("refresh_page_feature");
				if (presenter != null) {
					presenter.refresh();
				}
			}
		});
		rvFeatured.addOnScrollListener(new RecyclerView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
				// The whole handler is skipped once isViewGone reports true, since it casts and
				// uses the parent fragment.
				if (!isViewGone()) {
					GridLayoutManager layoutManager = (GridLayoutManager) recyclerView.getLayoutManager();
					// The title bar changes only after the finger lifts or the scroll settles, not
					// during the drag itself.
					if (newState != RecyclerView.SCROLL_STATE_DRAGGING) {
						if (isScrollingDown) {
							((ExploreFragment) getParentFragment()).hideTitleBar();
						} else {
							((ExploreFragment) getParentFragment()).showTitleBar();
						}
					}
					if (newState == RecyclerView.SCROLL_STATE_IDLE) {
						int lastVisiblePosition = layoutManager.findLastVisibleItemPosition();
						// A page is requested only if the last adapter row is visible, that row is
						// the load-more holder, no pull refresh is running and the mode is
						// WAIT_TO_LOAD. A LOADING or BOTTOM footer never starts another request.
						if (lastVisiblePosition == layoutManager.getItemCount() - 1) {
							RecyclerView.ViewHolder holder = rvFeatured.findViewHolderForAdapterPosition(lastVisiblePosition);
							if (holder == null || !(holder instanceof FeaturedAdapter.LoadMoreHolder)) {
								Logger.d("FeaturedFragment", "holder == null");
								return;
							}
							RecyclerView.Adapter adapter = rvFeatured.getAdapter();
							if (adapter != null && adapter instanceof FeaturedAdapter && !srlFeatured.isRefreshing()) {
								FeaturedAdapter featuredAdapter = (FeaturedAdapter) adapter;
								if (featuredAdapter.getLoadMode() == FeaturedAdapter.LOAD_MODE.WAIT_TO_LOAD) {
									presenter.loadMore();
								}
							}
						}
					}
				}
			}


			@Override
			public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
				super.onScrolled(recyclerView, dx, dy);
				// A dy of 0 or an upward step counts as not scrolling down, which shows the title
				// bar again.
				isScrollingDown = dy > 0;
			}
		});
	}

	/**
	 * The empty view's retry button also reveals the feedback link.
	 */
	@OnClick(R.id.tv_empty_refresh)
	void refresh() {
		reload();
		vFeedback.setVisibility(View.VISIBLE);
	}

	@OnClick(R.id.tv_feedback)
	void feedback() {
		CommUtils.sendFeedbackMail(false, getContext());
	}

	/**
	 * Switches back to the list before restarting the presenter's first load.
	 */
	public void reload() {
		showContent();
		if (presenter != null) {
			presenter.onStart();
		}
	}

	@Override
	public void notifyDataChanged() {
		Logger.d("FeaturedFragment", "setUIRefreshComplete");
		srlFeatured.setRefreshing(false);
	}

	@Override
	public void showContent() {
		llEmptyView.setVisibility(View.GONE);
		srlFeatured.setVisibility(View.VISIBLE);
	}

	@Override
	public void showEmptyView() {
		llEmptyView.setVisibility(View.VISIBLE);
		srlFeatured.setVisibility(View.GONE);
	}

	@Override
	public void showLoading() {
		Logger.d("FeaturedFragment", "setUIRefreshing");
		srlFeatured.setRefreshing(true);
	}

	@Override
	public void showCategoryTab() {
		Fragment fragment = getParentFragment();
		Logger.d("FeaturedFragment", " is explore = " + (fragment instanceof ExploreFragment));
		if (fragment != null && fragment instanceof ExploreFragment) {
			((ExploreFragment) fragment).showCategoryTab();
		}
	}

	@Override
	public void notifyBannerChanged() {
		RecyclerView.Adapter rvAdapter = rvFeatured.getAdapter();
		if (rvAdapter != null) {
			// The cast assumes the adapter given to setAdapter is a FeaturedAdapter.
			FeaturedAdapter adapter = (FeaturedAdapter) rvAdapter;
			int count = adapter.getBannerCount();
			Logger.d("FeaturedFragment", "changeBannerNext count = " + count);
			if (count > 0) {
				// The banner row is position 0. If it is scrolled off and has no holder, the
				// advance is skipped.
				RecyclerView.ViewHolder holder = rvFeatured.findViewHolderForAdapterPosition(0);
				if (holder != null) {
					((FeaturedAdapter.BannerHolder) holder).scrollToNext();
				}
			}
		}
	}

	@Override
	public void onPageStart() {
		super.onPageStart();
		FlurryHelper.logEventTimed("page_feature");
	}

	@Override
	public void onPageEnd() {
		FlurryHelper.endEvent("page_feature");
		super.onPageEnd();
	}
	
	/**
	 * Reports busy while a pull refresh runs or a page is loading. With the views unbound it
	 * reports true, so callers hold off.
	 */
	public boolean isBusy() {
		boolean isBusy;
		if (srlFeatured != null && rvFeatured != null) {
			RecyclerView.Adapter rvAdapter = rvFeatured.getAdapter();
			isBusy = (rvAdapter != null && rvAdapter instanceof FeaturedAdapter) ?
					srlFeatured.isRefreshing() || ((FeaturedAdapter) rvAdapter).getLoadMode() == FeaturedAdapter.LOAD_MODE.LOADING :
					srlFeatured.isRefreshing();
		} else {
			isBusy = true;
		}
		return isBusy;
	}
}
