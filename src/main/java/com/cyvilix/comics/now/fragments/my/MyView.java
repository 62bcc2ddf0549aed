/*
 * Lets TabControllerImpl install its pager adapter into the hosting fragment.
 */
package com.cyvilix.comics.now.fragments.my;

public interface MyView {
    void setPagerAdapter(TabControllerImpl.TabPagerAdapter pagerAdapter);
}
