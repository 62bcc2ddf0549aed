/*
 * Runs a search screen as the view half of a presenter pair. initData builds the list headers,
 * adapters, loading dialog and a SearchPresenterImpl, and setupViews wires the listeners, so it
 * needs initData to have run first. The presenter answers through the SearchView methods. The
 * history ListView (carrying the hot-tag and history headers), the results RecyclerView and the
 * empty view share the screen, and each of showHistory, showEmpty and showSearchResults leaves
 * exactly one of them visible. Paging depends on the result adapter's load mode: reaching the
 * bottom sets LOADING and calls loadMore, and setHasMore later sets WAIT_TO_LOAD or BOTTOM.
 */
package com.cyvilix.comics.now.activities.search;

import android.app.Dialog;
import android.content.Intent;
import android.os.Build;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.facebook.drawee.view.SimpleDraweeView;
import com.cyvilix.comics.now.HotSearch;
import com.cyvilix.comics.now.R;
import com.cyvilix.comics.now.SearchHistory;
import com.cyvilix.comics.now.activities.BaseActivity;
import com.cyvilix.comics.now.activities.detail.DetailActivity;
import com.cyvilix.comics.now.model.ModelHot;
import com.cyvilix.comics.now.model.ModelSearch;
import com.cyvilix.comics.now.utils.CommUtils;
import com.cyvilix.comics.now.utils.FlurryHelper;
import com.cyvilix.comics.now.utils.FontUtils;
import com.cyvilix.comics.now.utils.ScreenUtils;
import com.cyvilix.comics.now.view.LoadingDialog;
import com.cyvilix.comics.now.view.flowlayout.FlowLayout;
import com.cyvilix.comics.now.view.flowlayout.TagFlowLayout;

import java.util.List;

public class SearchActivity extends BaseActivity implements SearchView {

    @BindView(R.id.ll_title) View vHeader;
    @BindView(R.id.et_input) EditText etSearch;
    @BindView(R.id.iv_clear) ImageView ivClear;
    @BindView(R.id.lv_history) ListView lvHistory;
    @BindView(R.id.rv_result) RecyclerView rvResult;
    @BindView(R.id.ll_empty) View vEmpty;
    @BindView(R.id.ll_hot) View llHot;
    @BindView(R.id.tv_next_batch) TextView tvNextBatch;
    @BindView(R.id.pg_progress) ProgressBar pgProgress;

    /**
     * Three fixed "hot" slots, each made of a container, cover, name and category line;
     * showHotList fills them in list order, so slot 1 gets element 0.
     */
    @BindView(R.id.v_hot1)View vHot1;
    @BindView(R.id.iv_hot_cover1)SimpleDraweeView ivHotCover1;
    @BindView(R.id.tv_hot_name1)TextView tvHotName1;
    @BindView(R.id.tv_hot_tag1)TextView tvHotCategory1;

    @BindView(R.id.v_hot2)View vHot2;
    @BindView(R.id.iv_hot_cover2)SimpleDraweeView ivHotCover2;
    @BindView(R.id.tv_hot_name2)TextView tvHotName2;
    @BindView(R.id.tv_hot_tag2)TextView tvHotCategory2;

    @BindView(R.id.v_hot3)View vHot3;
    @BindView(R.id.iv_hot_cover3)SimpleDraweeView ivHotCover3;
    @BindView(R.id.tv_hot_name3)TextView tvHotName3;
    @BindView(R.id.tv_hot_tag3)TextView tvHotCategory3;

    /**
     * Inflated in initData rather than bound, because they live in ListView headers and not in the
     * activity layout; each header is removed from the list when its adapter turns out empty.
     */
    private View historyHeaderView;
    private View hotHeaderView;
    /**
     * The clear-history button sits inside historyHeaderView, so it goes away whenever that header
     * is removed.
     */
    private ImageView clearHistoryView;

    /**
     * Both views sit inside hotHeaderView: the tag cloud filled by showTags and the button that
     * asks the presenter for fresh tags.
     */
    private TagFlowLayout hotTagLayout;
    private ImageView hotChangeView;

    private SearchHistoryAdapter historyAdapter;
    private SearchHotAdapter hotSearchAdapter;

    /**
     * Holds the search results and the load mode that gates paging in the scroll listener.
     */
    private SearchAdapter resultAdapter;

    private SearchPresenter presenter;
    /**
     * Modal dialog shown while a fresh search runs; hideProgress closes it when results or the
     * empty state arrive.
     */
    private Dialog loadingDialog;

    @OnClick(R.id.iv_back) void back() {
        finish();
    }

    /**
     * Entry point for the search button, the keyboard search action and history-row taps. A query
     * that is empty after trimming (for example "   ") does nothing. Old results are cleared
     * before the request, and the dialog stays up until showSearchResults or showEmpty calls
     * hideProgress.
     */
    @OnClick(R.id.tv_search) void search() {
        if (etSearch.getText().toString().trim().length() == 0) return;
        CommUtils.hideKeyboard(etSearch);
        resultAdapter.clearResults();
        loadingDialog.show();
        presenter.search(etSearch.getText().toString().trim());
    }

    @OnClick(R.id.iv_clear) void clearInput() {
        etSearch.getText().clear();
    }

    /**
     * Swaps the "next batch" button for a spinner; only showNextBatchButton swaps them back, so a
     * request that never answers leaves the spinner showing.
     */
    @OnClick(R.id.tv_next_batch) void nextBatch() {
        tvNextBatch.setVisibility(View.GONE);
        pgProgress.setVisibility(View.VISIBLE);
        presenter.loadNextBatch();
    }

    @OnClick(R.id.tv_feedback) void feedback() {
        LoadingDialog.create(4, this).show();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_search;
    }

    @Override
    protected void initData() {

        // The cast assumes the header's parent is a LinearLayout; with any other parent it would
        // throw ClassCastException.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            //修改header margin top 为状态栏高度
            LinearLayout.LayoutParams headerLp = (LinearLayout.LayoutParams) vHeader.getLayoutParams();
            headerLp.topMargin = ScreenUtils.getStatusBarHeight(this);
            vHeader.setLayoutParams(headerLp);
        }

        etSearch.setTypeface(FontUtils.loadTypeface(this, 1));

        historyHeaderView = View.inflate(this, R.layout.layout_search_history_header, null);
        clearHistoryView = historyHeaderView.findViewById(R.id.iv_history_clear);

        hotHeaderView = View.inflate(this, R.layout.layout_search_history_hot, null);
        hotTagLayout = hotHeaderView.findViewById(R.id.tfl_search_hot);
        hotChangeView = hotHeaderView.findViewById(R.id.iv_hot_change);

        hotSearchAdapter = new SearchHotAdapter(this);
        hotTagLayout.setAdapter(hotSearchAdapter);
        // Header order matters: the hot header is added first, so it sits above the history
        // header, and with both present getHeaderViewsCount() is 2. Both are added before
        // setAdapter, which ListView requires on platforms older than KitKat.
        lvHistory.addHeaderView(hotHeaderView);

        lvHistory.addHeaderView(historyHeaderView);

        historyAdapter = new SearchHistoryAdapter(this);
        lvHistory.setAdapter(historyAdapter);

        resultAdapter = new SearchAdapter(this);
        LinearLayoutManager llm = new LinearLayoutManager(this);
        llm.setOrientation(LinearLayoutManager.VERTICAL);
        rvResult.setLayoutManager(llm);
        rvResult.setAdapter(resultAdapter);

        loadingDialog = LoadingDialog.create(this);

        // Created after every adapter and the dialog exist, so any callback from the presenter
        // into this view finds them initialised.
        presenter = new SearchPresenterImpl(this, this);
    }

    /**
     * The null and isShowing checks let every result callback call this, including load-more pages
     * for which the dialog was never shown.
     */
    private void hideProgress() {
        if(loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
    }

    @Override
    protected void setupViews() {
        super.setupViews();

        etSearch.setOnEditorActionListener(new EditText.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    search();
                }
                // Returning false leaves the editor's default handling of the action in place
                // after the search starts.
                return false;
            }
        });

        etSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Reads the trimmed field text, so input made only of spaces keeps the clear icon
                // hidden.
                ivClear.setVisibility(
                        etSearch.getText().toString().trim().length() == 0 ? View.GONE : View.VISIBLE);
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        lvHistory.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // ListView positions count the headers. With both headers present, tapping the
                // third row gives 3 - 2 = 1, the second history item. Taps on a header give a
                // negative index and are ignored.
                position = position - lvHistory.getHeaderViewsCount();
                if (position < 0 || position >= historyAdapter.getCount()) {
                    return;
                }

                etSearch.setText(historyAdapter.getHistoryItem(position).getKeyword());
                // Puts the cursor after the filled-in keyword before running the search.
                etSearch.setSelection(etSearch.getText().length());
                search();
            }

        });

        hotTagLayout.setOnTagClickListener(new TagFlowLayout.OnTagClickListener() {
            @Override
            public boolean onTagClick(View view, int position, FlowLayout parent) {

                // A hot tag does not run a search: its link content is sent straight to
                // DetailActivity as the "manga_id" extra.
                FlurryHelper.logEvent("click_page_search_hot");

                Intent intent = new Intent(SearchActivity.this, DetailActivity.class);
                intent.putExtra("manga_id",
                        hotSearchAdapter.getItem(position).getLinkContent());
                startActivity(intent);
                return true;
            }
        });

        hotChangeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(presenter != null) {
                    presenter.refreshHot();
                }
            }
        });

        clearHistoryView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Asks for confirmation first; only confirming reaches presenter.clearHistory, and
                // cancelling does nothing.
                LoadingDialog.create(SearchActivity.this, R.mipmap.ic_delete_popup,
                        getString(R.string.dlg_cancel),
                        getString(R.string.dlg_confirm),
                        getString(R.string.clear_search_history),
                        new LoadingDialog.DialogButtonListener() {
                            @Override
                            public void onCancel() {

                            }

                            @Override
                            public void onConfirm() {
                                presenter.clearHistory();
                            }
                        }, true).show();
            }
        });

        rvResult.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);

                LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();

                // Fires only once scrolling settles with the last adapter item on screen. For
                // example, with 20 items the last visible position must be 19.
                if (newState == RecyclerView.SCROLL_STATE_IDLE
                        && layoutManager.findLastVisibleItemPosition() == (layoutManager.getItemCount() - 1)
                        && resultAdapter.getLoadMode() == SearchAdapter.LOAD_MODE.WAIT_TO_LOAD) {
                    // Switching to LOADING before the request makes later idle events fail the
                    // WAIT_TO_LOAD check. loadMore is therefore not called again until setHasMore
                    // resets the mode.
                    resultAdapter.setLoadMode(SearchAdapter.LOAD_MODE.LOADING);
                    presenter.loadMore();
                }
            }
        });

        resultAdapter.setOnItemListener(new SearchAdapter.OnItemListener() {
            @Override
            public void onItemClick(String mangaId) {
                Intent intent = new Intent(SearchActivity.this, DetailActivity.class);
                intent.putExtra("manga_id", mangaId);
                startActivity(intent);
            }

            @Override
            public void onShowDialog() {
                LoadingDialog.create(3, SearchActivity.this).show();
            }
        });

        // Separate from the row click above: this hands the whole SearchHistory entry to the
        // presenter instead of copying its keyword into the input.
        historyAdapter.setOnHistoryItemClickListener(new SearchHistoryAdapter.HistoryItemClickListener() {
            @Override
            public void onItemClick(int position) {
                presenter.searchHistory(historyAdapter.getHistoryItem(position));
            }
        });
    }

    @Override
    public void showHistory(List<SearchHistory> list) {
        rvResult.setVisibility(View.GONE);
        vEmpty.setVisibility(View.GONE);
        lvHistory.setVisibility(View.VISIBLE);
        historyAdapter.setHistoryList(list);
        // Checked after setHistoryList so the count reflects the new list; with no entries the
        // "history" header and its clear button leave the list.
        if(historyAdapter.getCount() == 0) {
            lvHistory.removeHeaderView(historyHeaderView);
        }
    }

    @Override
    public void showTags(List<HotSearch> list) {
        hotSearchAdapter.setData(list);
        // Same rule for hot tags: an empty tag list removes the whole hot header, including its
        // refresh button.
        if(hotSearchAdapter.getCount() == 0) {
            lvHistory.removeHeaderView(hotHeaderView);
        }
    }

    @Override
    public void showEmpty() {
        // Also reached after a search that returns nothing, so the loading dialog must be
        // dismissed here as well as in showSearchResults.
        hideProgress();
        lvHistory.setVisibility(View.GONE);
        rvResult.setVisibility(View.GONE);
        vEmpty.setVisibility(View.VISIBLE);
        FlurryHelper.logEvent("result_search_n");
    }

    @Override
    public void showSearchResults(List<ModelSearch> list, int page) {
        hideProgress();
        lvHistory.setVisibility(View.GONE);
        vEmpty.setVisibility(View.GONE);
        rvResult.setVisibility(View.VISIBLE);
        // The page number goes to the adapter together with the list; hideProgress above runs for
        // every page, not only the first.
        resultAdapter.setResults(list, page);
        FlurryHelper.logEvent("result_search_y");
    }

    @Override
    public void setHasMore(boolean hasMore) {
        // The only shown place that moves the load mode out of LOADING, which re-arms the scroll
        // listener or, with BOTTOM, stops paging.
        resultAdapter.setLoadMode(hasMore ? SearchAdapter.LOAD_MODE.WAIT_TO_LOAD : SearchAdapter.LOAD_MODE.BOTTOM);
    }

    @Override
    public void showNextBatchButton() {
        tvNextBatch.setVisibility(View.VISIBLE);
        pgProgress.setVisibility(View.GONE);
    }

    /**
     * Fills up to three slots. A slot without data becomes INVISIBLE, so it keeps its space in the
     * layout. Categories are joined with " - " after a "# " prefix: ["Action", "Comedy"] gives "#
     * Action - Comedy", and a null or empty list gives "# ". llHot is only made visible when at
     * least one element exists.
     */
    @Override
    public void showHotList(List<ModelHot> list) {
        if(list.size() > 0) {
            final ModelHot hot = list.get(0);
            ivHotCover1.setImageURI(hot.getCover());
            tvHotName1.setText(hot.getName());
            StringBuilder sb = new StringBuilder();
            if(hot.getCategory() != null && hot.getCategory().size() > 0) {
                for (String category : hot.getCategory()) {
                    if(sb.length() > 0) {
                        sb.append(" - ");
                    }
                    sb.append(category);
                }
            }
            tvHotCategory1.setText("# " + sb.toString());
            vHot1.setVisibility(View.VISIBLE);
            llHot.setVisibility(View.VISIBLE);

            // Captures this slot's own final element, so each slot opens the manga it shows even
            // after a later call refills the others.
            vHot1.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(SearchActivity.this, DetailActivity.class);
                    intent.putExtra("manga_id", hot.getMangaId());
                    startActivity(intent);
                }
            });
        } else {
            vHot1.setVisibility(View.INVISIBLE);
        }


        if(list.size() > 1) {
            final ModelHot hot = list.get(1);
            ivHotCover2.setImageURI(hot.getCover());
            tvHotName2.setText(hot.getName());
            StringBuilder sb = new StringBuilder();
            if(hot.getCategory() != null && hot.getCategory().size() > 0) {
                for (String category : hot.getCategory()) {
                    if(sb.length() > 0) {
                        sb.append(" - ");
                    }
                    sb.append(category);
                }
            }
            tvHotCategory2.setText("# " + sb.toString());
            vHot2.setVisibility(View.VISIBLE);

            vHot2.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(SearchActivity.this, DetailActivity.class);
                    intent.putExtra("manga_id", hot.getMangaId());
                    startActivity(intent);
                }
            });
        } else {
            vHot2.setVisibility(View.INVISIBLE);
        }

        if(list.size() > 2) {
            final ModelHot hot = list.get(2);
            ivHotCover3.setImageURI(hot.getCover());
            tvHotName3.setText(hot.getName());
            StringBuilder sb = new StringBuilder();
            if(hot.getCategory() != null && hot.getCategory().size() > 0) {
                for (String category : hot.getCategory()) {
                    if(sb.length() > 0) {
                        sb.append(" - ");
                    }
                    sb.append(category);
                }
            }
            tvHotCategory3.setText("# " + sb.toString());
            vHot3.setVisibility(View.VISIBLE);

            vHot3.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(SearchActivity.this, DetailActivity.class);
                    intent.putExtra("manga_id", hot.getMangaId());
                    startActivity(intent);
                }
            });
        } else {
            vHot3.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    protected void releaseResources() {
        // Detaches the scroll listener before destroying the presenter, so a late scroll event
        // cannot call loadMore on it.
        rvResult.clearOnScrollListeners();
        presenter.destroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
        FlurryHelper.logEventTimed("page_search");
    }

    @Override
    protected void onPause() {
        // Pairs with onResume: the timed "page_search" event started there is ended here on every
        // pause, and the keyboard is hidden before the screen leaves.
        CommUtils.hideKeyboard(etSearch);
        FlurryHelper.endEvent("page_search");
        super.onPause();
    }
}
