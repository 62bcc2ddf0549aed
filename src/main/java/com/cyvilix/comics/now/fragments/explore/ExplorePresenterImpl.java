/*
 * Links ExploreFragment to its two child pages. setupPager installs an adapter whose getItem and
 * instantiateItem fill featuredFragment and categoryFragment. The other methods dispatch by
 * position, where 0 is featured, 1 is category and any other value is ignored.
 */
package com.cyvilix.comics.now.fragments.explore;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.view.ViewGroup;

import com.cyvilix.comics.now.R;
import com.cyvilix.comics.now.fragments.BaseFragment;
import com.cyvilix.comics.now.fragments.explore.category.CategoryFragment;
import com.cyvilix.comics.now.fragments.explore.featured.FeaturedFragment;

/**
 * Holds the two child pages and forwards tab events to them. Each call is a no-op until the
 * adapter has created or restored that page.
 */
public class ExplorePresenterImpl implements ExplorePresenter {

    Context context;
    Fragment fragment;
    ExploreView view;

    private FeaturedFragment featuredFragment;
    private CategoryFragment categoryFragment;

    public ExplorePresenterImpl(Fragment fragment, ExploreView view) {
        this.context = fragment.getContext();
        this.fragment = fragment;
        this.view = view;
    }

    @Override
    public void setupPager(int currentTab) {
        // The child fragment manager ties the pages to the hosting fragment. selectTab runs right
        // after, so the starting page is resumed and the title bar is styled.
        view.setAdapter(new ExplorePagerAdapter(fragment.getChildFragmentManager()));
        view.selectTab(currentTab);
    }

    @Override
    public void onTabSelected(int tab) {
        switch (tab) {
            case 0: {
                if (featuredFragment != null) {
                    featuredFragment.scrollToTop();
                }
            }
            break;

            case 1: {
                if (categoryFragment != null) {
                    categoryFragment.scrollToTop();
                }
            }
            break;
        }
    }

    @Override
    public void refreshAll() {
        if (featuredFragment != null) {
            featuredFragment.scrollToTop();
            featuredFragment.reload();
        }

        if (categoryFragment != null) {
            categoryFragment.scrollToTop();
            categoryFragment.reload();
        }
    }

    @Override
    public boolean isBusy() {
        // The featured page is asked isBusy and the category page isLoading. A page not created
        // yet counts as idle, so with no pages the result is false.
        boolean featuredBusy = false;
        boolean categoryBusy = false;

        if (featuredFragment != null) {
            featuredBusy = featuredFragment.isBusy();
        }

        if (categoryFragment != null) {
            categoryBusy = categoryFragment.isLoading();
        }

        return featuredBusy || categoryBusy;
    }

    @Override
    public void resumeCategory() {
        // Only the category page has a toolbar to expand or collapse; nothing happens to the
        // featured page.
        if (categoryFragment != null) {
            categoryFragment.expandToolbar();
        }
    }

    @Override
    public void pauseCategory() {
        if (categoryFragment != null) {
            categoryFragment.collapseToolbar();
        }
    }

    @Override
    public void resumeTab(int tab) {
        switch (tab) {

            case 0: {
                if (featuredFragment != null) {
                    featuredFragment.onPageStart();
                }
            }
            break;

            case 1: {
                if (categoryFragment != null) {
                    categoryFragment.onPageStart();
                }
            }
            break;
        }
    }

    @Override
    public void pauseTab(int tab) {
        switch (tab) {
            case 0: {
                if (featuredFragment != null) {
                    featuredFragment.onPageEnd();
                }
            }
            break;

            case 1: {
                if (categoryFragment != null) {
                    categoryFragment.onPageEnd();
                }
            }
            break;
        }
    }

    public class ExplorePagerAdapter extends FragmentPagerAdapter {

        /**
         * Page count and titles both come from this array. Its order must match the positions
         * handled in getItem().
         */
        private final int[] tabTitles = new int[]{R.string.tab_featured, R.string.tab_category};

        public ExplorePagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // Position must be 0 or 1, because any other index falls outside tabTitles and throws.
            return context.getString(tabTitles[position]);
        }

        @Override
        public int getCount() {
            return tabTitles.length;
        }

        @Override
        public Fragment getItem(int position) {
            // Each page is created once and then reused. Any position other than 0 or 1 returns
            // null.
            BaseFragment fragment = null;

            switch (position) {
                case 0: {
                    if (featuredFragment == null) {
                        featuredFragment = new FeaturedFragment();
                    }
                    fragment = featuredFragment;
                }
                break;

                case 1: {
                    if (categoryFragment == null) {
                        categoryFragment = new CategoryFragment();
                    }
                    fragment = categoryFragment;
                }
                break;
            }

            return fragment;
        }

        /**
         * Pages that the fragment manager restored (after the screen is recreated) come back
         * without getItem, so the fields are set from what the pager shows.
         */
        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // super gives back either the fragment the manager already holds or a new one from
            // getItem, and both are stored. The casts assume position 0 holds a FeaturedFragment
            // and position 1 a CategoryFragment.
            Object item = super.instantiateItem(container, position);
            if (position == 0) {
                featuredFragment = (FeaturedFragment) item;
            } else if (position == 1) {
                categoryFragment = (CategoryFragment) item;
            }
            return item;
        }
    }
}
