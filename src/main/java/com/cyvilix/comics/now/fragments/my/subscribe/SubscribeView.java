/*
 * Contract through which the subscription presenter hands over the list and toggles the loading
 * indicator.
 */
package com.cyvilix.comics.now.fragments.my.subscribe;

import android.support.v7.widget.LinearLayoutManager;

interface SubscribeView {
    void setupList(final SubscribeAdapter adapter, final LinearLayoutManager manager);

    boolean isViewGone();

    void showLoading();

    void hideLoading();
}
