/*
 * Account screen actions handed to the presenter, including account switching, logout, cache
 * clearing and upgrade checks.
 */
package com.cyvilix.comics.now.fragments.account;

/**
 * What AccountFragment asks of its presenter.
 */
interface AccountPresenter {

    void init();

    void refresh();

    void selectAccount();

    void logout();

    void clearCache();

    void checkUpgrade();

    void release();
}
