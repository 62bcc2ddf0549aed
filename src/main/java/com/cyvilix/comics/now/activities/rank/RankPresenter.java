/*
 * Loading, paging and switching of rank lists and rank types, plus teardown.
 */
package com.cyvilix.comics.now.activities.rank;

interface RankPresenter {
    void loadRankTypes();
    void loadRanks(String typeId);
    void loadMoreRanks(String typeId);
    void switchRankType(String typeId);
    void destroy();
}
