/*
 * Exposes a sync adapter whose only work, each time the system runs a sync, is to start
 * AwakeService. All service instances share one adapter held in a static field, which is created
 * once under a lock.
 */
package com.cyvilix.comics.now.sync;

import android.accounts.Account;
import android.app.Service;
import android.content.AbstractThreadedSyncAdapter;
import android.content.ContentProviderClient;
import android.content.Context;
import android.content.Intent;
import android.content.SyncResult;
import android.os.Bundle;
import android.os.IBinder;

import com.cyvilix.comics.now.service.AwakeService;

public class UpSyncService extends Service
{
    private static final Object lock = new Object();
    /**
     * Built with the application context, so the shared adapter does not keep any one service
     * instance alive. onBind relies on onCreate having set it.
     */
    private static SyncAdapter syncAdapter = null;

    @Override
    public void onCreate()
    {
        synchronized (lock)
        {
            if (syncAdapter == null)
            {
                syncAdapter = new SyncAdapter(getApplicationContext(), true);
            }
        }
    }

    @Override
    public IBinder onBind(Intent intent)
    {
        return syncAdapter.getSyncAdapterBinder();
    }

    static class SyncAdapter extends AbstractThreadedSyncAdapter
    {
        public SyncAdapter(Context context, boolean autoInitialize)
        {
            super(context, autoInitialize);
        }

        @Override
        public void onPerformSync(Account account, Bundle bundle, String authority, ContentProviderClient contentProviderClient,
                                  SyncResult syncResult)
        {
            // No data is read or written and syncResult is left unchanged; the sync serves only as
            // a trigger to start the service.
            getContext().startService(new Intent(getContext(), AwakeService.class));
        }
    }
}
