/*
 * Screen operations the presenter drives: attaching the list, reporting teardown, showing rank
 * types or their error, and switching among loading, empty and list states.
 */
package com.cyvilix.comics.now.activities.rank;

import android.support.v7.widget.LinearLayoutManager;

import com.cyvilix.comics.now.RankType;

import java.util.List;

interface RankView {
    void setupRecyclerView(RankAdapter adapter, LinearLayoutManager layoutManager);
    boolean isDestroying();

    void showRankTypes(List<RankType> types);
    void showRankTypesError();

    void hideLoading();
    void resetRankList();
    void showEmptyView();
    void showLoading();
}
