/*
 * An empty started service that refuses binding by returning null.
 */
package com.cyvilix.comics.now.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class AwakeService extends Service {

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

}
