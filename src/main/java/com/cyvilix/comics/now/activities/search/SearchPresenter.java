/*
 * Actions the search screen calls on its presenter, from searching and paging to hot refresh and
 * cleanup.
 */
package com.cyvilix.comics.now.activities.search;

import com.cyvilix.comics.now.SearchHistory;

/**
 * Drives the search screen: history, hot tags, hot books and paged search results.
 */
public interface SearchPresenter {
    void search(String keyword);

    void searchHistory(SearchHistory history);

    void loadMore();

    void loadNextBatch();

    void refreshHot();

    void clearHistory();

    void destroy();
}
