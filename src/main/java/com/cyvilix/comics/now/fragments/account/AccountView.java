/*
 * Operations the account presenter calls to draw user info, cache size, share targets and loading
 * state, plus a check that the view is gone.
 */
package com.cyvilix.comics.now.fragments.account;

import com.cyvilix.comics.now.model.NavItem;

import java.util.List;

interface AccountView {

    void showUserInfo(String userName, String userAvatar);

    void showCacheSize(String size, boolean isLarge);

    void showShareTargets(List<NavItem> items);

    void showLoading();

    void hideLoading();

    boolean isViewGone();
}
