/*
 * Per-page actions that MyFragment sends to its pager pages by index.
 */
package com.cyvilix.comics.now.fragments.my;

interface TabController {
    void refreshPage(int currentItem);

    void resumePage(int position);

    void pausePage(int currentPosition);
}
