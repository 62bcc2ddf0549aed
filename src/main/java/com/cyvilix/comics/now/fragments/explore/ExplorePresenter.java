/*
 * Tab and page control the explore fragment uses: pager setup, per-tab resume and pause, reload,
 * busy check and toolbar.
 */
package com.cyvilix.comics.now.fragments.explore;

public interface ExplorePresenter {

    void setupPager(int currentTab);

    void onTabSelected(int tab);

    void refreshAll();

    boolean isBusy();

    void resumeCategory();

    void resumeTab(int tab);

    void pauseCategory();

    void pauseTab(int tab);
}
