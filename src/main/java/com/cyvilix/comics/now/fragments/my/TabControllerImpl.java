/*
 * Builds MyFragment's pager adapter and keeps references to its three page fragments, so that an
 * index can be routed to one of them: 0 subscribe, 1 history, 2 comment. The constructor gives the
 * view a TabPagerAdapter backed by the host's child fragment manager. The page fields are filled
 * by getItem and instantiateItem. Until a page exists, refresh, resume and pause calls for its
 * index do nothing, as do indices outside 0 to 2.
 */
package com.cyvilix.comics.now.fragments.my;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.view.ViewGroup;

import com.cyvilix.comics.now.R;
import com.cyvilix.comics.now.fragments.BaseFragment;
import com.cyvilix.comics.now.fragments.my.comment.CommentFragment;
import com.cyvilix.comics.now.fragments.my.history.HistoryFragment;
import com.cyvilix.comics.now.fragments.my.subscribe.SubscribeFragment;

public class TabControllerImpl implements TabController {
    /**
     * Each page field stays null until the pager first instantiates that page.
     */
    private HistoryFragment historyFragment;
    private SubscribeFragment subscribeFragment;
    private CommentFragment commentFragment;
    Context context;
    MyView view;
    public TabControllerImpl(Fragment fragment, MyView view) {
        // The context is read once here, so the fragment should be attached when the controller is
        // built; getPageTitle depends on it.
        context = fragment.getContext();
        this.view = view;
        // The child fragment manager makes the pages belong to the host fragment rather than to
        // its activity.
        view.setPagerAdapter(new TabPagerAdapter(fragment.getChildFragmentManager()));
    }

    @Override
    public void refreshPage(int position) {
        // Refreshing a page means scrolling it back to the top.
        switch (position) {
            case 0:
                if (subscribeFragment != null)
                    subscribeFragment.scrollToTop();
                break;
            case 1:
                if (historyFragment != null)
                    historyFragment.scrollToTop();
                break;
            case 2:
                if (commentFragment != null)
                    commentFragment.scrollToTop();
                break;
        }

    }

    @Override
    public void resumePage(int position) {
        // Resume and pause map an index to that page's onPageStart or onPageEnd, and they are
        // driven by MyFragment's currentPosition.
        switch (position) {
            case 0:
                if (subscribeFragment != null)
                    subscribeFragment.onPageStart();
                break;
            case 1:
                if (historyFragment != null)
                    historyFragment.onPageStart();
                break;
            case 2:
                if (commentFragment != null)
                    commentFragment.onPageStart();
                break;
        }
    }

    @Override
    public void pausePage(int currentPosition) {
        switch (currentPosition) {
            case 0:
                if (subscribeFragment != null)
                    subscribeFragment.onPageEnd();
                break;
            case 1:
                if (historyFragment != null)
                    historyFragment.onPageEnd();
                break;
            case 2:
                if (commentFragment != null)
                    commentFragment.onPageEnd();
                break;
        }
    }

    public class TabPagerAdapter extends FragmentPagerAdapter {

        public TabPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        /**
         * The order and length of this array define the page count and order, and they must match
         * the index cases in getItem and instantiateItem.
         */
        private final int[] titleIds = new int[]{
                R.string.tab_book,
                R.string.tab_history,
                R.string.tab_comment
        };

        @Override
        public CharSequence getPageTitle(int position) {
            // A position outside 0 to 2 throws here, since the array has three entries.
            return context.getString(titleIds[position]);
        }

        @Override
        public int getCount() {
            return titleIds.length;
        }

        @Override
        public Fragment getItem(int position) {
            // Each page is created at most once per controller, and a position outside 0 to 2
            // returns null.
            BaseFragment fragment = null;
            switch (position) {
                case 0:
                    if (subscribeFragment == null) {
                        subscribeFragment = new SubscribeFragment();
                    }
                    fragment = subscribeFragment;
                    break;
                case 1:
                    if (historyFragment == null) {
                        historyFragment = new HistoryFragment();
                    }
                    fragment = historyFragment;
                    break;
                case 2:
                    if (commentFragment == null) {
                        commentFragment = new CommentFragment();
                    }
                    fragment = commentFragment;
                    break;
            }
            return fragment;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // A pager restored from saved state gets its pages back from the fragment manager
            // without calling getItem, so the references are taken from here as well.
            Object fragment = super.instantiateItem(container, position);
            switch (position) {
                case 0:
                    // The cast matches the page class that getItem creates for this index.
                    subscribeFragment = (SubscribeFragment) fragment;
                    break;
                case 1:
                    historyFragment = (HistoryFragment) fragment;
                    break;
                case 2:
                    commentFragment = (CommentFragment) fragment;
                    break;
            }
            return fragment;
        }

    }
}
