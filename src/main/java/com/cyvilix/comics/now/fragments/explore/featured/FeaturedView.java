/*
 * Screen operations the presenter calls: attach the adapter, switch between loading, content and
 * empty states, and check whether the view is gone.
 */
package com.cyvilix.comics.now.fragments.explore.featured;

import android.support.v7.widget.GridLayoutManager;

public interface FeaturedView {
    void setAdapter(FeaturedAdapter adapter, GridLayoutManager manager);

    void notifyDataChanged();

    boolean isViewGone();

    void showContent();

    void showEmptyView();

    void showLoading();

    void showCategoryTab();

    void notifyBannerChanged();
}
