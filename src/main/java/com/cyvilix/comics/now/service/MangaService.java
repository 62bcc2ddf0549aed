/*
 * Long-running service that registers the device's JPush alias and tags, sets up an hourly sync
 * account, and shows an evening recall notification from a time receiver. onCreate starts JPush,
 * registers the time receiver, starts a worker thread and posts the account setup to it, in that
 * order. Tag registration retries every minute through messageHandler until JPush reports success,
 * which is stored in the JPush-init pref. The service asks to be restarted from onStartCommand and
 * starts itself again from onDestroy.
 */
package com.cyvilix.comics.now.service;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Message;

import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.TagAliasCallback;

import com.cyvilix.comics.now.R;
import com.cyvilix.comics.now.utils.AppPrefs;
import com.cyvilix.comics.now.utils.CommUtils;
import com.cyvilix.comics.now.utils.DeviceInfoUtils;
import com.cyvilix.comics.now.utils.Logger;
import com.cyvilix.comics.now.utils.NotificationHelper;
import com.cyvilix.comics.now.utils.PathConfig;

import java.util.Calendar;
import java.util.LinkedHashSet;
import java.util.Set;
import java.util.TimeZone;

public class MangaService extends Service {

    private Context context;
    private HandlerThread initThread;
    private Handler initHandler;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        Logger.d("MangaService", "onCreate");
        super.onCreate();

        context = this;

        initJPush();

        registerBroadcast();

        // Must run before addSyncAccount, which posts to initHandler and would hit a null handler
        // otherwise.
        startInitThread();

        addSyncAccount();
    }

    private void registerBroadcast() {
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_TIME_CHANGED);
        filter.addAction(Intent.ACTION_TIMEZONE_CHANGED);
        // TIME_TICK arrives once a minute and reaches only receivers registered in code, so the
        // recall check repeats each minute while the service lives.
        filter.addAction("android.intent.action.TIME_TICK");
        filter.setPriority(IntentFilter.SYSTEM_HIGH_PRIORITY);
        registerReceiver(timeChangeReceiver, filter);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            int flag = intent.getIntExtra("flag", -1);
            Logger.d("MangaService", "flag = " + flag);
            switch (flag) {
                // Flag 1 drops any pending retry and clears the init pref, because
                // updateAliasAndTags does nothing while that pref is true.
                case 1:
                    /* Force the tags to be registered again */
                    messageHandler.removeCallbacksAndMessages(null);
                    AppPrefs.setJpushInit(context, false);
                    updateAliasAndTags();
                    break;
                default:
                    break;
            }
        }
        return Service.START_STICKY;
    }

    @Override
    public void onDestroy() {
        messageHandler.removeCallbacksAndMessages(null);
        unregisterReceiver(timeChangeReceiver);
        stopInitThread();
        // Requests a fresh start as it dies; the pending retry, the receiver and the worker thread
        // are released first so the new instance sets them up again.
        Intent newIntent = new Intent(this, MangaService.class);
        this.startService(newIntent);
        super.onDestroy();
    }

    /* ================ JPUSH ============== */

    Handler messageHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Message 1001 is the delayed retry sent from the tag callback; it runs on the thread
            // that created this handler, the one that constructed the service.
            switch (msg.what) {
                // retry after a failed tag registration
                case 1001:
                    updateAliasAndTags();
                    break;
                default:
                    break;
            }
        }
    };

    private void initJPush() {
        JPushInterface.setDebugMode(false);
        JPushInterface.init(this);
        JPushInterface.setPushTime(this, null, 8, 0);
        updateAliasAndTags();
    }

    public void updateAliasAndTags() {
        // Registration runs only while the JPush-init pref is false; after a success, later calls
        // return at once until flag 1 clears it.
        if (!AppPrefs.isJpushInit(this)) {
            String alias = DeviceInfoUtils.getUdid();
            int gender = AppPrefs.getGender(context);
            Set<String> tags = new LinkedHashSet<>();
            // Raw offset in whole hours, truncated, without daylight saving: UTC+5:30 is
            // 19,800,000 ms, 330 minutes, tag "5"; UTC-3 gives "-3".
            String timeZone = String.valueOf(TimeZone.getDefault().getRawOffset() / 60000 / 60);
            tags.add(timeZone);
            tags.add("gp");
            // Gender 1 adds "male", 2 adds "female", and any other value adds no gender tag.
            if (gender == 1) {
                tags.add("male");
            } else if (gender == 2) {
                tags.add("female");
            }
            JPushInterface.setAliasAndTags(this, alias, tags, new TagAliasCallback() {
                @Override
                public void gotResult(int code, String s, Set<String> set) {
                    switch (code) {
                        case 0:
                            Logger.log("MangaService", "JPush init tag success");
                            AppPrefs.setJpushInit(context, true);
                            break;
                        default:
                            Logger.log("MangaService", "JPush init tag failed, code:" + code);
                            // Clearing first keeps at most one retry pending; message 1001 after
                            // 60,000 ms calls updateAliasAndTags again, and each failure schedules
                            // another.
                            messageHandler.removeCallbacksAndMessages(null);
                            messageHandler.sendEmptyMessageDelayed(1001, 60 * 1000);
                            break;
                    }
                }
            });
        }
    }

    private void startInitThread() {
        initThread = new HandlerThread("init", Thread.NORM_PRIORITY);
        initThread.start();
        initHandler = new Handler(initThread.getLooper());
    }

    private void stopInitThread() {
        if (initHandler != null) {
            initHandler.removeCallbacksAndMessages(null);
            initHandler = null;
        }
        if (initThread != null) {
            initThread.quit();
            initThread = null;
        }
    }

    private void addSyncAccount() {
        initHandler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    AccountManager accountManager = (AccountManager) getSystemService(ACCOUNT_SERVICE);
                    Account[] accounts = accountManager.getAccountsByType(getString(R.string.sync_account_type));
                    // Reuses the first account of the sync type or builds one named after the app.
                    // addAccountExplicitly returns false for an account already present, so
                    // automatic and hourly (3600 s) sync are set only on the run that adds it;
                    // errors are printed and ignored.
                    Account account = accounts.length > 0 ? accounts[0] :
                            new Account(getString(R.string.app_name), getString(R.string.sync_account_type));
                    if (accountManager.addAccountExplicitly(account, null, null)) {
                        ContentResolver.setSyncAutomatically(account, "com.cyvilix.comics.now.sync.provider", true);
                        ContentResolver.addPeriodicSync(account, "com.cyvilix.comics.now.sync.provider", Bundle.EMPTY, 3600);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /* =============== Handle time change ================ */

    BroadcastReceiver timeChangeReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The parameter context hides the service field, so the code below reaches the service
            // through MangaService.this.
            String action = intent.getAction().toString();
            if (action.equals(Intent.ACTION_TIME_CHANGED) || action.equals(Intent.ACTION_TIMEZONE_CHANGED) ||
                    action.equals("android.intent.action.TIME_TICK")) {
                /* Show recall notification */
                if (!PathConfig.isOffline) {
                    long days = CommUtils.getDaysSince(MangaService.this.context);
                    long now = System.currentTimeMillis();
                    // Continues only online, when getDaysSince is positive and the local hour is
                    // 21 or later.
                    if (days > 0 && Calendar.getInstance().get(Calendar.HOUR_OF_DAY) >= 21) {
                        // Whole days since the last recall notify time, truncated: 30 hours gives
                        // 1 and passes, 23 hours gives 0 and stops.
                        long waited = (now - AppPrefs.getRecallNotifyTime(MangaService.this.context)) / 1000 / 60 / 60 / 24;
                        if (waited >= 1) {
                            long lastOpenTime = AppPrefs.getLastOpenAppTime(MangaService.this.context);
                            Calendar calendar = Calendar.getInstance();
                            calendar.setTimeInMillis(lastOpenTime);
                            // Passes when the last app open fell on another day than now, counting
                            // whole days from the epoch in UTC, or when that open was at local
                            // hour 21 or later.
                            if (now / 1000 / 60 / 60 / 24 != lastOpenTime / 1000 / 60 / 60 / 24 ||
                                    calendar.get(Calendar.HOUR_OF_DAY) >= 21) {
                                NotificationHelper.getInstance(MangaService.this.context).showRecallNotification();
                            }
                        }
                    }
                }
            }
        }
    };

}
