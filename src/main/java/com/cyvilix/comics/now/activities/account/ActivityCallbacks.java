package com.cyvilix.comics.now.activities.account;

import android.content.Intent;

/**
 * onActivityResult has the same signature as the Activity method; the others are called by the
 * activity to set up, start a Google or Facebook sign-in, and release.
 */
public interface ActivityCallbacks {
    void onActivityResult(int requestCode, int resultCode, Intent data);
    void init();
    void loginWithGoogle();
    void loginWithFacebook();
    void release();
}
