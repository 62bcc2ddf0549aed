/*
 * Contract through which SubscribeFragment loads, refreshes and releases its data.
 */
package com.cyvilix.comics.now.fragments.my.subscribe;

interface SubscribePresenter {
    void loadData();
    void release();
    void refresh();
}
