/*
 * Runs the account screen. It reads the signed-in user from preferences, shows the image cache
 * size, offers confirm dialogs for logout and cache clearing, checks the server for a newer app
 * version and lists share targets. init() must run before logout() and clearCache() do anything.
 * release() must run at the end to unregister the login observer and stop the worker thread.
 * Results from the network callback and from the worker thread are posted to mainHandler, after a
 * check that the view is still present and mainHandler is still set. A content observer on the
 * login status URI redraws the user info when a change is signalled.
 */
package com.cyvilix.comics.now.fragments.account;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.database.ContentObserver;
import android.os.Handler;
import android.os.HandlerThread;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.widget.TextView;

import com.cyvilix.comics.now.R;
import com.cyvilix.comics.now.activities.account.AccountSelectActivity;
import com.cyvilix.comics.now.model.NavItem;
import com.cyvilix.comics.now.model.init.ModelVersion;
import com.cyvilix.comics.now.utils.CommUtils;
import com.cyvilix.comics.now.utils.AppPrefs;
import com.cyvilix.comics.now.utils.DeviceInfoUtils;
import com.cyvilix.comics.now.utils.MarketLauncher;
import com.cyvilix.comics.now.utils.ShareUtils;
import com.cyvilix.comics.now.utils.ToastUtil;
import com.cyvilix.comics.now.utils.database.DatabaseManager;
import com.cyvilix.comics.now.utils.http.ApiService;
import com.cyvilix.comics.now.utils.http.HttpRequest;
import com.cyvilix.comics.now.view.LoadingDialog;

import java.util.List;

public class AccountPresenterImpl implements AccountPresenter {

    private AccountView view;

    private Fragment fragment;
    private Context context;

    /**
     * Built with no looper argument, so it binds to the looper of the thread that constructs the
     * presenter, and all view updates are posted through it. release() sets it to null, and the
     * callbacks test for that before posting.
     */
    private Handler mainHandler = new Handler();
    private HandlerThread handlerThread;
    private Handler workHandler;

    private DatabaseManager databaseManager;
    private Dialog logoutDialog;
    private Dialog clearCacheDialog;

    /**
     * The observer was built with mainHandler, so onChange is already delivered on that looper.
     * The extra post only defers the redraw to a later message, and it reads both values from
     * prefs fresh at that time.
     */
    private ContentObserver contentObserver = new ContentObserver(mainHandler) {

        @Override
        public void onChange(boolean selfChange) {
            super.onChange(selfChange);
            if (!view.isViewGone()) {
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        view.showUserInfo(AppPrefs.getUsername(context), AppPrefs.getUserAvatar(context));
                    }
                });
            }
        }
    };

    public AccountPresenterImpl(Fragment fragment, AccountView view) {
        this.fragment = fragment;
        this.view = view;
        // getContext() is null when the fragment is not attached, so the presenter has to be built
        // after attach. Every later call, including the observer and the dialogs, uses this stored
        // context.
        this.context = fragment.getContext();

        // Worker thread for loadShareTargets. It runs until release() quits it.
        this.handlerThread = new HandlerThread("account", 1);
        this.handlerThread.start();
        this.workHandler = new Handler(this.handlerThread.getLooper());
    }

    @Override
    public void init() {
        // Both dialogs are built once here and reused. Before init(), logout() and clearCache()
        // do nothing because the fields are still null.
        this.databaseManager = DatabaseManager.getInstance(context);

        this.logoutDialog = LoadingDialog.create(
                context,
                R.mipmap.ic_logout_popup,
                context.getString(R.string.dlg_cancel),
                context.getString(R.string.dlg_confirm),
                context.getString(R.string.account_logout_warn),
                new LoadingDialog.DialogButtonListener() {
                    @Override
                    public void onCancel() {
                        // do nothing
                    }

                    @Override
                    public void onConfirm() {
                        // The steps run in this order: the stored user is cleared, then unsynced
                        // subscriptions are dropped, then observers of subscribeUri are notified
                        // so they reread data that is already emptied.
                        AppPrefs.clearUser(context);
                        databaseManager.clearUnsyncedSubscribes();
                        context.getContentResolver().notifyChange(DatabaseManager.subscribeUri, null);
                    }
                }, true);

        clearCacheDialog = LoadingDialog.create(
                context,
                R.mipmap.img_clearcache,
                context.getString(R.string.dlg_cancel),
                context.getString(R.string.account_clear_cache_confirm),
                context.getString(R.string.account_clear_cache_content),
                new LoadingDialog.DialogButtonListener() {
                    @Override
                    public void onCancel() {
                        // do nothing
                    }

                    @Override
                    public void onConfirm() {
                        // Clears the pipeline's caches, then sets the label straight to 0 KB with
                        // the large flag off instead of measuring again.
                        com.facebook.drawee.backends.pipeline.Fresco.getImagePipeline().clearCaches();
                        view.showCacheSize("0 KB", false);
                        ToastUtil.show(context, context.getString(R.string.account_clear_cache_success));
                    }
                }, true);

        // User info is read from prefs right away. The share list loads on the worker thread and
        // arrives later.
        loadUserInfo();
        loadShareTargets();

        // Passing true for notifyForDescendants means changes to any URI under loginStatusUri also
        // reach the observer. It is registered last, after the first user info has already been
        // drawn from prefs.
        context.getContentResolver().registerContentObserver(DatabaseManager.loginStatusUri, true, contentObserver);
    }

    @Override
    public void checkUpgrade() {
        // This showLoading is matched by hideLoading in each of the three callbacks, except when
        // the view is gone or release() has run, because then the post is skipped.
        view.showLoading();
        ApiService.getInstance(context).checkUpgrade(new HttpRequest.ResultCallback() {

            @Override
            public void onSuccess(final String json) {
                if (!view.isViewGone() && mainHandler != null) {
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            // The JSON is parsed on the main thread. Only a server versionCode
                            // strictly above the installed one offers an update. For example,
                            // server 42 against installed 41 shows the dialog, while 41 or lower
                            // shows the latest-version toast.
                            final ModelVersion version = CommUtils.fromJson(json, ModelVersion.class);
                            int versionCode = DeviceInfoUtils.getAppVersionCode(context);
                            view.hideLoading();

                            if (version.getVersionCode() > versionCode) {
                                // Type 1 marks a forced update. Cancelling exits the process, and
                                // confirming keeps the dialog open with the upgrading text while
                                // the market opens. The last create argument is false in this
                                // case.
                                final boolean isForce = (version.getType() == 1);
                                LoadingDialog.create(context,
                                        context.getString(R.string.dlg_cancel),
                                        context.getString(R.string.upgrade_confirm),
                                        version.getMessage(),
                                        new LoadingDialog.DialogContentListener() {
                                            @Override
                                            public void onCancel() {
                                                if (isForce) {
                                                    System.exit(0);
                                                }
                                            }

                                            @Override
                                            public void onConfirm(Dialog dialog, TextView txt, TextView txtCancel) {
                                                if (version.getType() == 1) {
                                                    txt.setText(R.string.upgrading);
                                                } else {
                                                    dialog.dismiss();
                                                }
                                                MarketLauncher.openMarket(context,
                                                        version.getUrl(),
                                                        version.getPkgName(),
                                                        version.getJumpType());
                                            }
                                        }, !isForce).show();
                            } else {
                                ToastUtil.show(context, R.string.upgrade_is_lastest_version);
                            }
                        }
                    });
                }
            }

            @Override
            public void onError(int error) {
                if (!view.isViewGone() && mainHandler != null) {
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            view.hideLoading();
                            ToastUtil.show(context, R.string.error_load_data_network);
                        }
                    });
                }
            }

            @Override
            public void onNetworkUnavailable() {
                super.onNetworkUnavailable();
                if (!view.isViewGone() && mainHandler != null) {
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            ToastUtil.show(context, R.string.error_no_network);
                            view.hideLoading();
                        }
                    });
                }
            }
        });
    }

    @Override
    public void refresh() {
        // Reads only the main disk cache size, in bytes. isLarge is true above 300 MB (314,572,800
        // bytes), so 350 MB gives true and 200 MB gives false. A size of zero or below shows 0 KB.
        // Otherwise the two strings from formatFileSize, a number and a unit, are joined with no
        // separator.
        long size = com.facebook.drawee.backends.pipeline.Fresco.getImagePipelineFactory().getMainFileCache().getSize();
        boolean isLarge = size > 300 * 1024 * 1024;
        if (size > 0) {
            String[] data = CommUtils.formatFileSize(size);
            view.showCacheSize(data[0] + data[1], isLarge);
        } else {
            view.showCacheSize("0 KB", false);
        }
    }

    private void loadShareTargets() {
        workHandler.post(new Runnable() {
            @Override
            public void run() {
                // The list is built on the worker thread, and only the finished list is handed to
                // the main looper.
                final List<NavItem> items = ShareUtils.getShareTargets(context, 4);
                // Read once, since release() may clear the field on the main thread meanwhile.
                final Handler handler = mainHandler;
                if (!view.isViewGone() && handler != null) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            view.showShareTargets(items);
                        }
                    });
                }
            }
        });
    }

    private void loadUserInfo() {
        // Prefs are read on the caller's thread, unlike loadShareTargets. init() therefore draws
        // the user info before the share list arrives.
        String username = AppPrefs.getUsername(context);
        String avatarUrl = AppPrefs.getUserAvatar(context);
        view.showUserInfo(username, avatarUrl);
    }

    @Override
    public void selectAccount() {
        String username = AppPrefs.getUsername(context);
        // The account picker opens only when no username is stored, whether null or empty. A tap
        // from a signed-in user does nothing. The boolean extra login_from_account is set for the
        // started activity to read.
        if (TextUtils.isEmpty(username)) {
            Intent intent = new Intent(context, AccountSelectActivity.class);
            intent.putExtra("login_from_account", true);
            fragment.startActivity(intent);
        }
    }

    @Override
    public void logout() {
        if (logoutDialog != null) {
            logoutDialog.show();
        }
    }

    @Override
    public void clearCache() {
        if (clearCacheDialog != null) {
            clearCacheDialog.show();
        }
    }

    @Override
    public void release() {
        // Unregistered before mainHandler is cleared, so no later login change reaches onChange.
        context.getContentResolver().unregisterContentObserver(contentObserver);
        // Callbacks still queued on either handler are dropped, then the worker looper quits, and
        // quit() discards pending work without running it. Each step is null-guarded, so a second
        // release() only repeats the unregister.
        if (mainHandler != null) {
            mainHandler.removeCallbacksAndMessages(null);
            // Once this is null, the handler checks in checkUpgrade and loadShareTargets skip
            // their posts.
            mainHandler = null;
        }

        if (workHandler != null) {
            workHandler.removeCallbacksAndMessages(null);
            workHandler = null;
        }

        if (handlerThread != null) {
            handlerThread.quit();
            handlerThread = null;
        }
    }
}
