/*
 * Lifecycle hooks that mirror the fragment's own, plus the two loading triggers, refresh and
 * loadMore.
 */
package com.cyvilix.comics.now.fragments.explore.featured;

/**
 * Served by FeaturedFragmentPresenter; FeaturedFragment forwards its lifecycle, pull-to-refresh
 * and paging to it.
 */
public interface FeaturedPresenter {
    void onStart();

    void onResume();

    void onPause();

    void onDestroy();

    void refresh();

    void loadMore();
}
