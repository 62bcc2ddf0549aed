/*
 * Calls the explore presenter makes back into its fragment during pager setup.
 */
package com.cyvilix.comics.now.fragments.explore;

interface ExploreView {

    void setAdapter(ExplorePresenterImpl.ExplorePagerAdapter adapter);

    void selectTab(int tab);

}
