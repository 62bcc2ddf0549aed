/*
 * Runs the main screen's control logic: tab switching, routing of notification intents, the
 * press-back-twice exit, the new-message indicator and the startup work. The activity calls
 * start() once, which records the open time, starts the "init" worker thread, registers the
 * message observer, asks the server for init data and runs first-launch setup. The server callback
 * writes that data into AppPrefs and the database, prefetches the splash image, then posts the
 * upgrade check to exitHandler. backPressedOnce is shared by handleBack and exitHandler, and
 * destroy() undoes what start() set up.
 */
package com.cyvilix.comics.now.activities.main;

import android.app.Dialog;
import android.content.Intent;
import android.database.ContentObserver;
import android.net.Uri;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.os.Process;
import android.text.TextUtils;
import android.widget.TextView;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;
import com.cyvilix.comics.now.R;
import com.cyvilix.comics.now.activities.BaseActivity;
import com.cyvilix.comics.now.activities.WebViewActivity;
import com.cyvilix.comics.now.activities.account.MyMsgActivity;
import com.cyvilix.comics.now.activities.detail.DetailActivity;
import com.cyvilix.comics.now.activities.reader.ReaderActivity;
import com.cyvilix.comics.now.model.init.ModelInit;
import com.cyvilix.comics.now.utils.AppPrefs;
import com.cyvilix.comics.now.utils.CommUtils;
import com.cyvilix.comics.now.utils.DeviceInfoUtils;
import com.cyvilix.comics.now.utils.FlurryHelper;
import com.cyvilix.comics.now.utils.Logger;
import com.cyvilix.comics.now.utils.MarketLauncher;
import com.cyvilix.comics.now.utils.PathConfig;
import com.cyvilix.comics.now.utils.ScreenUtils;
import com.cyvilix.comics.now.utils.ToastUtil;
import com.cyvilix.comics.now.utils.database.DatabaseManager;
import com.cyvilix.comics.now.utils.http.ApiService;
import com.cyvilix.comics.now.utils.http.HttpRequest;
import com.cyvilix.comics.now.view.LoadingDialog;

/**
 * Presenter for the main screen. start() creates the background "init" thread and its workHandler,
 * and destroy() quits it. exitHandler and msgObserver run on the thread that constructs the
 * presenter.
 */
public class MainPresenterImpl implements MainPresenter {

	private MainView view;
	private BaseActivity activity;
	private HandlerThread handlerThread;
	// Message 0 clears the pending "press back again" state
	private Handler exitHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
				case 0:
					if (backPressedOnce)
						backPressedOnce = false;
					break;
				default:
					break;
			}
		}
	};

	/**
	 * Null until start() creates it, so initOnFirstLaunch can only run after that point, and
	 * destroy() checks it for null in case start() never ran.
	 */
	private Handler workHandler;
	/**
	 * True from the first back press until message 0 clears it 2000 ms later. A second press in
	 * that window exits.
	 */
	private boolean backPressedOnce;
	/**
	 * Stays -1 until the first navigateTo, so the first animation is reported as coming from -1.
	 */
	private int currentTab = -1;
	/**
	 * Re-reads the new-message flag whenever DatabaseManager.msgUri or any URI under it changes.
	 * It is registered in initMsgObserver and unregistered in destroy.
	 */
	private ContentObserver msgObserver = new ContentObserver(new Handler()) {
		@Override
		public void onChange(boolean selfChange) {
			super.onChange(selfChange);
			if (!view.isDestroying())
				view.setNewMsgVisible(AppPrefs.isNewMsg(activity));
		}
	};

	/**
	 * Stores the references only; nothing runs until start().
	 */
	public MainPresenterImpl(BaseActivity activity, MainView view) {
		this.activity = activity;
		this.view = view;
	}

	@Override
	public void navigateTo(int index, int page) {
		view.selectTab(index);
		view.attachFragment(currentTab, index, page);
		currentTab = index;
	}

	@Override
	public void start() {
		PathConfig.lastLogTime = System.currentTimeMillis();
		AppPrefs.setLastOpenAppTime(activity);
		handlerThread = new HandlerThread("init", 5);
		// The thread must be started before getLooper() can return its looper.
		handlerThread.start();
		workHandler = new Handler(handlerThread.getLooper());
		// The worker handler already exists at this point, so initOnFirstLaunch can post to it.
		initMsgObserver();
		checkUpgrade();
		initOnFirstLaunch();
	}

	@Override
	public void handleIntent(Intent intent) {
		if (intent == null) return;
		Intent innerIntent = null;
		if (intent.hasExtra("skip_type")) {
			switch (intent.getIntExtra("skip_type", -1)) {
				case 1: {
					FlurryHelper.logEvent("click_notification_recall");
				}
				break;
				case 2: {
					FlurryHelper.logEvent("click_notification_manga_update");
					String mangaId = intent.getStringExtra("manga_id");
					// The chapter index falls back to 1 when the extra is missing.
					int chapterIndex = intent.getIntExtra("chapter_index", 1);
					innerIntent = new Intent(activity, ReaderActivity.class);
					innerIntent.putExtra("manga_id", mangaId);
					innerIntent.putExtra("chapter_index", chapterIndex);
					innerIntent.putExtra("source_type", 14);
					activity.startActivity(innerIntent);
				}
				break;
				case 3: {
					String url = intent.getStringExtra("url");
					innerIntent = new Intent(activity, WebViewActivity.class);
					innerIntent.putExtra("url", url);
					activity.startActivity(innerIntent);
				}
				break;
				case 4: {
					String mangaId = intent.getStringExtra("manga_id");
					innerIntent = new Intent(activity, DetailActivity.class);
					innerIntent.putExtra("manga_id", mangaId);
					innerIntent.putExtra("source_type", 14);
					activity.startActivity(innerIntent);
				}
				break;
				case 5:
					navigateTo(0, -1);
					break;
				case 6:
					navigateTo(1, 0);
					break;
				case 7:
					navigateTo(2, 2);
					break;
				case 8:
					// The tab switches before MyMsgActivity opens, so leaving the message screen
					// returns to tab 3.
					navigateTo(3, -1);
					innerIntent = new Intent(activity, MyMsgActivity.class);
					activity.startActivity(innerIntent);
					break;
				case 21:
					navigateTo(0, -1);
					break;
				case 22:
					navigateTo(1, 0);
					break;
				case 23:
					navigateTo(2, 2);
					break;
				case 24:
					navigateTo(3, -1);
					innerIntent = new Intent(activity, MyMsgActivity.class);
					activity.startActivity(innerIntent);
					break;
				case 18: {
					String mangaId = intent.getStringExtra("manga_id");
					int chapterIndex = intent.getIntExtra("chapter_index", 1);
					innerIntent = new Intent(activity, ReaderActivity.class);
					innerIntent.putExtra("manga_id", mangaId);
					innerIntent.putExtra("chapter_index", chapterIndex);
					innerIntent.putExtra("source_type", 14);
					activity.startActivity(innerIntent);
				}
				break;
				case 19: {
					String url = intent.getStringExtra("url");
					innerIntent = new Intent(activity, WebViewActivity.class);
					innerIntent.putExtra("url", url);
					activity.startActivity(innerIntent);
				}
				break;
				case 20: {
					String mangaId = intent.getStringExtra("manga_id");
					innerIntent = new Intent(activity, DetailActivity.class);
					innerIntent.putExtra("manga_id", mangaId);
					innerIntent.putExtra("source_type", 14);
					activity.startActivity(innerIntent);
				}
				break;
			}
		}
	}

	@Override
	public void destroy() {
		// Unregistering first stops msgObserver from touching the view after teardown. Removing
		// both handlers' messages drops a pending back-press reset and any queued first-launch
		// work before the thread quits.
		activity.getContentResolver().unregisterContentObserver(msgObserver);
		if (exitHandler != null) exitHandler.removeCallbacksAndMessages(null);
		if (workHandler != null) workHandler.removeCallbacksAndMessages(null);
		if (handlerThread != null) handlerThread.quit();
	}

	@Override
	public void handleBack() {
		if (backPressedOnce) {
			// AppPrefs.markNotFirst is called only on this confirmed exit, not when the activity
			// is closed any other way.
			activity.reportUsageTime();
			activity.reportLeavingApp(2);
			AppPrefs.markNotFirst(activity);
			activity.finish();
		} else {
			ToastUtil.show(activity, R.string.click_again_to_finish);
			backPressedOnce = true;
			exitHandler.sendEmptyMessageDelayed(0, 2000);
		}
	}

	private void initMsgObserver() {
		// The current state is read once before registering, so the indicator is correct before
		// any change notification arrives.
		view.setNewMsgVisible(AppPrefs.isNewMsg(activity));
		activity.getContentResolver().registerContentObserver(DatabaseManager.msgUri, true, msgObserver);
	}

	private void checkUpgrade() {
		// Cleared before the request, so the value stays cleared when the request fails, the
		// response does not parse, or it carries no IP.
		AppPrefs.setServerIp(activity, "");
		// onError is empty, so a failed request leaves only the cleared server IP and changes no
		// other stored value.
		ApiService.getInstance(activity).initialize(new HttpRequest.ResultCallback() {
			@Override
			public void onSuccess(String response) {
				Logger.d("MainActivityPresenterImpl", "checkUpgrade success response = " + response);
				// Responses arriving after the view starts destroying are ignored.
				if (!view.isDestroying() && exitHandler != null) {
					// When the response does not parse, nothing below runs, and splash, hot words,
					// issues and upgrade state all keep their old values.
					final ModelInit init = CommUtils.fromJson(response, ModelInit.class);
					if (init == null) return;
					if (init.getIp() != null)
						AppPrefs.setServerIp(activity, init.getIp());
					if (init.getHotWord() != null)
						DatabaseManager.getInstance(activity).replaceHotSearches(init.getHotWord());
					if (init.getIssues() != null)
						DatabaseManager.getInstance(activity).replaceIssues(init.getIssues());
					// With no begin page or an empty link, all three splash prefs are reset and
					// the action type becomes -1.
					if (init.getBeginPage() == null || TextUtils.isEmpty(init.getBeginPage().getLinkContent())) {
						AppPrefs.setSplashLinkContent(activity, "");
						AppPrefs.setSplashActionType(activity, -1);
						AppPrefs.setSplashActionVal(activity, "");
					} else {
						AppPrefs.setSplashLinkContent(activity, init.getBeginPage().getLinkContent());
						ImageRequest imageRequest = ImageRequestBuilder
								.newBuilderWithSource(Uri.parse(init.getBeginPage().getLinkContent()))
								.setLowestPermittedRequestLevel(ImageRequest.RequestLevel.FULL_FETCH).build();
						// The download starts with a null caller context and is not awaited.
						// FULL_FETCH allows the pipeline to go to the network when the image is
						// not cached.
						Fresco.getImagePipeline().prefetchToDiskCache(imageRequest, null);
						// When there is no action, the previously stored splash action type and
						// value are left as they were.
						if (init.getBeginPage().getAction() != null) {
							AppPrefs.setSplashActionType(activity, init.getBeginPage().getAction().getType());
							AppPrefs.setSplashActionVal(activity, init.getBeginPage().getAction().getVal());
						}
					}
					// The rest is posted to exitHandler's thread because it creates and shows a
					// dialog.
					exitHandler.post(new Runnable() {
						@Override
						public void run() {
							// Runs after the view check above, even if the view has begun
							// destroying by the time this is dequeued.
							AppPrefs.setServerDiffTime(activity, init.getServerTime());
							if (init.getSAQ() != null) {
								AppPrefs.setCanShowSaq(activity, init.getSAQ().isShow());
								AppPrefs.setSaqUrl(activity, init.getSAQ().getUrl());
							}
							// Example with the installed version at 40: offered 45 prompts even
							// when optional, because 45 - 40 >= 5. Offered 44 and optional shows
							// no prompt. Offered 41 with type 1 shows a forced prompt.
							int versionCode = DeviceInfoUtils.getAppVersionCode(activity);
							// Prompt on a forced upgrade, or when at least 5 versions behind
							if (init.getUpgrade() != null && ((init.getUpgrade().getVersionCode() > versionCode && init.getUpgrade().getType() == 1)
									|| (init.getUpgrade().getVersionCode() - versionCode >= 5))) {
								// On a forced upgrade, cancelling kills the app process, so the
								// app cannot be kept in use without upgrading.
								final boolean force = (init.getUpgrade().getType() == 1);
								// !force is passed as the dialog's last flag, so it is true only
								// for an optional upgrade.
								LoadingDialog.create(activity, activity.getString(R.string.dlg_cancel),
										activity.getString(R.string.upgrade_confirm), init.getUpgrade().getMessage(),
										new LoadingDialog.DialogContentListener() {
											@Override
											public void onCancel() {
												if (force)
													Process.killProcess(Process.myPid());
											}

											@Override
											public void onConfirm(Dialog dialog, TextView vRight, TextView vLeft) {
												// A forced upgrade keeps the dialog open showing the
												// upgrading text, while an optional one dismisses
												// it. The market is opened in both cases.
												if (init.getUpgrade().getType() == 1) {
													vRight.setText(R.string.upgrading);
												} else {
													dialog.dismiss();
												}
												MarketLauncher.openMarket(activity, init.getUpgrade().getUrl(),
														init.getUpgrade().getPkgName(), init.getUpgrade().getJumpType());
											}
										}, !force).show();
							}
						}
					});
				}
			}

			@Override
			public void onError(int errCode) {
			}
		});
	}

	private void initOnFirstLaunch() {
		// Screen setup runs on the "init" thread, while the install time is written right away on
		// the caller's thread. Both repeat on every start until the first-run flag is cleared.
		if (AppPrefs.isFirst(activity)) {
			// Depends on workHandler having been created in start() before this method is called.
			workHandler.post(new Runnable() {
				@Override
				public void run() {
					ScreenUtils.initOnFirstLaunch(activity);
				}
			});
			AppPrefs.setInstallTime(activity);
		}
	}

}
