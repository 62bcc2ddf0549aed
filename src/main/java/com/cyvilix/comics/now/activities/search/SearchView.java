/*
 * Callbacks the search presenter uses to update the screen: saved history, hot tags, an empty
 * state, paged results with a more-flag and a next-batch button, and the hot list.
 */
package com.cyvilix.comics.now.activities.search;

import com.cyvilix.comics.now.HotSearch;
import com.cyvilix.comics.now.SearchHistory;
import com.cyvilix.comics.now.model.ModelHot;
import com.cyvilix.comics.now.model.ModelSearch;

import java.util.List;

/**
 * View contract of the search screen, driven by SearchPresenterImpl. isDestroying() gates late
 * network callbacks.
 */
public interface SearchView {
    void showHistory(List<SearchHistory> list);

    void showTags(List<HotSearch> list);

    void showEmpty();

    /**
     * Page 0 replaces the results, later pages are appended.
     */
    void showSearchResults(List<ModelSearch> list, int page);

    /**
     * Tells the view whether another results page can still be requested.
     */
    void setHasMore(boolean hasMore);

    void showNextBatchButton();

    void showHotList(List<ModelHot> list);

    boolean isDestroying();
}
