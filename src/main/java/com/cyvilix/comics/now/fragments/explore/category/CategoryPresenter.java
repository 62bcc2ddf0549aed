/*
 * Lists what CategoryFragment asks of its presenter: fetching filters, loading, refreshing or
 * paging categories by filter name and sort type, and detaching.
 */
package com.cyvilix.comics.now.fragments.explore.category;

interface CategoryPresenter {
    void loadFilters();
    void refreshCategories(String key, int sortType);
    void detach();
    void loadMoreCategories(String key, int sortType);
    void loadCategories(String filterName, int sortType);
}
