/*
 * Shows the category browser: a grid of filter names above a swipe-to-refresh list of categories,
 * run by a CategoryPresenter that reports back through the CategoryView methods. Startup calls
 * loadFilters. showCategories installs the filters and then loads the list for the selected filter
 * and current sortType. showError shows the empty view when no filters exist, and otherwise loads
 * the list with the filters already held. Sort buttons, filter taps, swipe refresh and reaching an
 * idle load-more footer all pass the selected filter name and sortType to the presenter, and
 * isLoading blocks new sort or filter requests while a load runs. Two animators slide the root's
 * top margin between an expanded and a collapsed height.
 */
package com.cyvilix.comics.now.fragments.explore.category;

import android.animation.ValueAnimator;
import android.os.Build;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.cyvilix.comics.now.Category;
import com.cyvilix.comics.now.R;
import com.cyvilix.comics.now.fragments.BaseFragment;
import com.cyvilix.comics.now.fragments.explore.ExploreFragment;
import com.cyvilix.comics.now.utils.CommUtils;
import com.cyvilix.comics.now.utils.FlurryHelper;
import com.cyvilix.comics.now.utils.Logger;
import com.cyvilix.comics.now.utils.ScreenUtils;
import com.cyvilix.comics.now.utils.database.DatabaseManager;

import java.util.List;

public class CategoryFragment extends BaseFragment implements CategoryView {
    /**
     * Filled by CategoryFragment_ViewBinding and set back to null by its unbind, which is why
     * scrollToTop and isLoading check for null.
     */
    @BindView(R.id.rl_root) View vRoot;
    @BindView(R.id.rv_filter) RecyclerView rvFilter;
    @BindView(R.id.ll_filter) View llFilter;
    @BindView(R.id.tv_hottest) TextView tvHottest;
    @BindView(R.id.tv_updated) TextView tvUpdated;
    @BindView(R.id.tv_chapters) TextView tvChapters;

    @BindView(R.id.srl_category) SwipeRefreshLayout srlCategory;
    @BindView(R.id.rv_category) RecyclerView rvCategory;
    @BindView(R.id.ll_empty) View vEmpty;
    @BindView(R.id.ll_feedback) View vFeedback;

    private CategoryPresenter presenter;
    private FilterAdapter filterAdapter;

    /**
     * The hottest, chapters and updated buttons set this to 1, 2 and 3; the start value 3 matches
     * tvUpdated being selected in initViews.
     */
    private int sortType = 3;

    /**
     * Holds the sign of the most recent onScrolled dy; the scroll-state callback reads it to
     * choose whether to hide or show the title bar.
     */
    private boolean isScrollingDown = false;

    private ValueAnimator showAnimator, hideAnimator;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_category;
    }

    @Override
    protected void initViews() {
        // The expanded margin is 48dp, plus the status bar height on KitKat and later; with 48dp
        // at 144px and a 72px status bar that gives 216px.
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) vRoot.getLayoutParams();
        int expandedMargin = CommUtils.dpToPx(getContext(), 48.0F);
        int collapsedMargin = ScreenUtils.getStatusBarHeight(getContext());
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            expandedMargin += collapsedMargin;
        }
        params.topMargin = expandedMargin;
        vRoot.setLayoutParams(params);

        tvUpdated.setSelected(true);

        filterAdapter = new FilterAdapter(getContext());

        // Four filters per row, each filling exactly one span.
        GridLayoutManager layoutManager = new GridLayoutManager(getContext(), 4);
        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                return 1;
            }
        });
        rvFilter.setLayoutManager(layoutManager);
        rvFilter.setAdapter(filterAdapter);

        // Filters stored in the local database are shown at once, and the filter area is made
        // visible only if there is at least one.
        filterAdapter.setFilters(DatabaseManager.getInstance(getContext()).getCategories());
        if (filterAdapter.getItemCount() > 0) {
            rvFilter.setVisibility(View.VISIBLE);
            llFilter.setVisibility(View.VISIBLE);
        }

        presenter = new CategoryPresenterImpl(getContext(), this);

        // On KitKat and later the collapsed margin keeps the status bar height (216px to 72px in
        // the example above); on older versions it collapses to 0.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            collapsedMargin = 0;
        }

        // Both animators write the margin only while isViewGone is false, so an update arriving
        // after the views are gone does nothing.
        hideAnimator = ValueAnimator.ofInt(expandedMargin, collapsedMargin);
        hideAnimator.setInterpolator(new AccelerateInterpolator());
        hideAnimator.setDuration(300);
        hideAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                if (!isViewGone()) {
                    LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) vRoot.getLayoutParams();
                    params.topMargin = (int) animation.getAnimatedValue();
                    vRoot.setLayoutParams(params);
                }
            }
        });

        showAnimator = ValueAnimator.ofInt(collapsedMargin, expandedMargin);
        showAnimator.setInterpolator(new DecelerateInterpolator());
        showAnimator.setDuration(300);

        showAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                if (!isViewGone()) {
                    LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) vRoot.getLayoutParams();
                    params.topMargin = (int) animation.getAnimatedValue();
                    vRoot.setLayoutParams(params);
                }
            }
        });
    }

    public void scrollToTop() {
        if (rvCategory != null) {
            rvCategory.scrollToPosition(0);
        }
    }

    @OnClick(R.id.tv_hottest)
    void filterHottest() {
        // Ignored while loading, and tapping the sort already in use sends no request; the other
        // two sort handlers follow the same pattern.
        if (isLoading()) {
            return;
        }
        if (sortType != 1) {
            sortType = 1;
            tvHottest.setSelected(true);
            tvUpdated.setSelected(false);
            tvChapters.setSelected(false);
            presenter.loadCategories(filterAdapter.getSelectedName(), sortType);
        }
    }

    @OnClick(R.id.tv_updated)
    void filterUpdated() {
        if (isLoading()) {
            return;
        }
        if (sortType != 3) {
            sortType = 3;
            tvUpdated.setSelected(true);
            tvHottest.setSelected(false);
            tvChapters.setSelected(false);
            presenter.loadCategories(filterAdapter.getSelectedName(), sortType);
        }
    }

    @OnClick(R.id.tv_chapters)
    void filterChapters() {
        if (isLoading()) {
            return;
        }
        if (sortType != 2) {
            sortType = 2;
            tvChapters.setSelected(true);
            tvHottest.setSelected(false);
            tvUpdated.setSelected(false);
            presenter.loadCategories(filterAdapter.getSelectedName(), sortType);
        }
    }

    @OnClick(R.id.tv_empty_refresh)
    void refresh() {
        // With no filters held, the request goes to loadFilters, whose showCategories callback
        // then loads the list; otherwise the list for the current filter is reloaded directly.
        showList();

        prepareRefresh();
        vFeedback.setVisibility(View.VISIBLE);
        if (filterAdapter.getItemCount() == 0) {
            presenter.loadFilters();
        } else {
            presenter.loadCategories(filterAdapter.getSelectedName(), sortType);
        }
    }

    @OnClick(R.id.tv_feedback)
    void feedback() {
        CommUtils.sendFeedbackMail(false, getContext());
    }

    /**
     * Reloading the filters also reloads the list, because showCategories asks for the categories
     * after installing them.
     */
    public void reload() {
        showList();
        presenter.loadFilters();
    }

    @Override
    protected void initData() {
        super.initData();

        // The spinner is turned on only when filters from the database are already present;
        // otherwise the filter area stays hidden until showCategories reveals it.
        presenter.loadFilters();

        if (filterAdapter.getItemCount() == 0) {
            rvFilter.setVisibility(View.GONE);
            llFilter.setVisibility(View.GONE);
        } else {
            prepareRefresh();
        }
    }

    @Override
    public void showCategories(List<Category> categories) {
        rvFilter.setVisibility(View.VISIBLE);
        llFilter.setVisibility(View.VISIBLE);
        showList();

        filterAdapter.setFilters(categories);

        presenter.loadCategories(filterAdapter.getSelectedName(), sortType);
    }

    @Override
    public void showError() {
        if (filterAdapter.getItemCount() == 0) {
            showContent();
            rvFilter.setVisibility(View.GONE);
            llFilter.setVisibility(View.GONE);
            showEmptyView();
        } else {
            showList();
            presenter.loadCategories(filterAdapter.getSelectedName(), sortType);
        }
    }

    @Override
    public void setupList(CategoryAdapter adapter, LinearLayoutManager layoutManager) {
        rvCategory.setLayoutManager(layoutManager);
        rvCategory.setAdapter(adapter);
    }

    @Override
    public void showContent() {
        srlCategory.setRefreshing(false);
    }

    public void showList() {
        srlCategory.setVisibility(View.VISIBLE);
        vEmpty.setVisibility(View.GONE);
    }

    @Override
    public void showEmptyView() {
        srlCategory.setVisibility(View.GONE);
        vEmpty.setVisibility(View.VISIBLE);
    }

    @Override
    protected void releaseResources() {
        presenter.detach();
    }

    @Override
    protected void setListeners() {
        super.setListeners();

        srlCategory.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                FlurryHelper.logEvent("refresh_page_category");

                // With no filters the swipe reloads filters, which goes on to load the list;
                // otherwise it asks for a refresh of the current filter and sort.
                if (filterAdapter.getItemCount() == 0) {
                    presenter.loadFilters();
                } else {
                    presenter.refreshCategories(filterAdapter.getSelectedName(), sortType);
                }
            }
        });

        rvCategory.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                if (isViewGone()) {
                    return;
                }

                // The title bar is hidden or shown at every scroll-state change except the start
                // of a drag. This cast requires the parent fragment to be an ExploreFragment.
                LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
                
                if (newState != RecyclerView.SCROLL_STATE_DRAGGING) {
                    if (isScrollingDown) {
                        ((ExploreFragment) getParentFragment()).hideTitleBar();
                    } else {
                        ((ExploreFragment) getParentFragment()).showTitleBar();
                    }
                }

                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    int last = layoutManager.findLastVisibleItemPosition();
                    // With 20 rows the count is 21, so the footer is at 20 and this fires only
                    // when that footer is fully reached while idle.
                    if (last == (layoutManager.getItemCount() - 1)){

                        RecyclerView.ViewHolder holder = rvCategory.findViewHolderForAdapterPosition(last);
                        // A BottomHolder at the end marks the last page, so nothing more is
                        // requested. A page is fetched only in WAIT_TO_LOAD while no swipe refresh
                        // runs, so one idle scroll starts one request.
                        if (holder != null && holder instanceof CategoryAdapter.LoadMoreHolder) {
                            RecyclerView.Adapter adapter = rvCategory.getAdapter();
                            if (adapter != null && adapter instanceof CategoryAdapter && !srlCategory.isRefreshing() &&
                                    ((CategoryAdapter) adapter).getLoadMode() == CategoryAdapter.LOAD_MODE.WAIT_TO_LOAD) {
                                presenter.loadMoreCategories(filterAdapter.getSelectedName(), sortType);
                            }
                        } else {
                            Logger.d("CategoryFragment", "holder == null");
                        }
                    }
                }

            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                isScrollingDown = dy > 0;
            }
        });

        filterAdapter.setOnFilterClickListener(new FilterAdapter.OnFilterClickListener() {
            @Override
            public void onFilterClick(String name, int position) {
                if (isLoading()) {
                    return;
                }
                // FilterAdapter already drops taps on the selected filter; here the highlight
                // moves before the list for the new name is requested.
                filterAdapter.setSelectedIndex(position);
                presenter.loadCategories(filterAdapter.getSelectedName(), sortType);
            }
        });
    }

    @Override
    public void prepareRefresh() {
        srlCategory.setRefreshing(true);
    }

    public boolean isLoading() {
        // Defaults to true, so before binding or after unbind the sort and filter handlers treat
        // the screen as busy and do nothing.
        boolean result = true;
        if (srlCategory != null && rvCategory != null) {
            RecyclerView.Adapter adapter = rvCategory.getAdapter();
            if (adapter != null && adapter instanceof CategoryAdapter) {
                CategoryAdapter categoryAdapter = (CategoryAdapter) adapter;
                result = srlCategory.isRefreshing() || (categoryAdapter.getLoadMode() == CategoryAdapter.LOAD_MODE.LOADING);
            } else {
                result = srlCategory.isRefreshing();
            }
        }
        return result;
    }


    /**
     * These start the animators built in initViews, so they must not be called before initViews
     * has run.
     */
    public void expandToolbar() {
        showAnimator.start();
    }

    public void collapseToolbar() {
        hideAnimator.start();
    }

    @Override
    public void onPageStart() {
        super.onPageStart();
        // Times the stay on this page from onPageStart until onPageEnd ends the same event name.
        FlurryHelper.logEventTimed("page_category");
    }

    @Override
    public void onPageEnd() {
        FlurryHelper.endEvent("page_category");
        super.onPageEnd();
    }
}
