/*
 * The calls MainActivity makes on its presenter: start, tab navigation with a page, intents, back
 * presses and teardown.
 */
package com.cyvilix.comics.now.activities.main;

import android.content.Intent;

public interface MainPresenter {
    void start();

    void handleIntent(Intent intent);

    void navigateTo(int index, int page);

    void destroy();

    void handleBack();
}
