package com.cyvilix.comics.now.activities.account;

import android.content.Intent;

/**
 * Same signatures as the matching Activity lifecycle and result methods.
 */
public interface ActivityCallbacks {
    void onActivityResult(int requestCode, int resultCode, Intent data);
    void onDestroy();
    void onPause();
    void onResume();
    void onStop();
}
