/*
 * Loads a comic's detail through ApiService, subscribes or unsubscribes it on the server and in
 * the local DatabaseManager, and rotates cover images on a timer. HttpRequest callbacks may run on
 * any thread, so each view update is posted to timerHandler, which also carries the cover tick.
 * detailData is the shared state: loadDetail fills it, and toggleSubscribe does nothing until it
 * is set. release empties the handler, which drops both the tick and any view updates still
 * queued.
 */
package com.cyvilix.comics.now.activities.detail;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.cyvilix.comics.now.History;
import com.cyvilix.comics.now.R;
import com.cyvilix.comics.now.Subscribe;
import com.cyvilix.comics.now.model.ModelSubscribe;
import com.cyvilix.comics.now.model.NavItem;
import com.cyvilix.comics.now.model.detail.ModelDetail;
import com.cyvilix.comics.now.utils.AppPrefs;
import com.cyvilix.comics.now.utils.CommUtils;
import com.cyvilix.comics.now.utils.ShareUtils;
import com.cyvilix.comics.now.utils.ToastUtil;
import com.cyvilix.comics.now.utils.database.DatabaseManager;
import com.cyvilix.comics.now.utils.http.ApiService;
import com.cyvilix.comics.now.utils.http.HttpRequest;

import java.util.List;

public class DetailPresenterImpl implements CommentView {
    private Context context;
    private DetailView view;
    private DatabaseManager localDb;
    private ModelDetail detailData;
    /**
     * Created without a Looper, so it binds to the looper of the thread that constructs the
     * presenter, and runnables posted here run on that thread.
     */
    private Handler timerHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                // Message 1 is the refresh tick, which re-arms itself every 3000 ms until
                // stopCoverTimer or release removes it.
                case 1:
                    onTimerTick();
                    // Removing before re-sending keeps a single tick pending, so a tick can never
                    // be doubled.
                    removeMessages(1);
                    sendEmptyMessageDelayed(1, 3000);
                    break;
            }
        }
    };
    /**
     * Guards startCoverTimer so repeated calls do not restart the 3500 ms first delay.
     */
    private boolean timerRunning = false;

    public DetailPresenterImpl(Context context, DetailView view) {
        this.context = context;
        this.view = view;
        // Used to read reading history and to store or remove subscription records.
        localDb = DatabaseManager.getInstance(context);
    }

    @Override
    public void loadDetail(int sourceType, final String mangaId) {
        // Each branch below skips posting when the view reports it is destroying.
        ApiService.getInstance(context).getBookDetail(mangaId, sourceType, new HttpRequest.ResultCallback() {
            @Override
            public void onSuccess(String json) {
                // Assigned before the null check, so a failed parse also clears any earlier detail
                // and toggleSubscribe then does nothing.
                detailData = CommUtils.fromJson(json, ModelDetail.class);
                // Built before the null check, so it is computed even when parsing fails.
                final List<NavItem> shareTargets = ShareUtils.getShareTargets(context, 4);
                if (detailData == null) {
                    // Sends a parse failure into this callback's own onError with code -1000, so
                    // the view gets the same showLoadError as a failed request.
                    onError(-1000);
                    return;
                }
                if (!view.isDestroying()) {
                    timerHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            // detailData is read when the runnable runs, not when it was posted.
                            view.showDetail(detailData, shareTargets);
                        }
                    });
                }
            }

            @Override
            public void onError(int errorCode) {
                if (!view.isDestroying()) {
                    timerHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            view.showLoadError();
                        }
                    });
                }
            }

            @Override
            public void onNetworkUnavailable() {
                // The base handling runs first, and then the view gets the same load error as in
                // onError.
                super.onNetworkUnavailable();
                if (!view.isDestroying()) {
                    timerHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            view.showLoadError();
                        }
                    });
                }
            }
        });
    }

    @Override
    public void toggleSubscribe(final String mangaId, boolean isSubscribed, final int sourceType) {
        if (detailData != null) {
            if (isSubscribed) {
                ApiService.getInstance(context).unlikeBook(mangaId, sourceType, new HttpRequest.ResultCallback() {
                    @Override
                    public void onSuccess(String json) {
                        if (!view.isDestroying()) {
                            // The local record is removed only after the server confirms, and
                            // before the UI is told. Both steps are skipped if the view is
                            // destroying.
                            localDb.removeSubscribe(mangaId);

                            timerHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    view.onUnsubscribed();
                                    ToastUtil.show(context, R.string.cancel_subscribe_success);
                                }
                            });
                        }
                    }

                    // A server error shows error_load_data_network, while onNetworkUnavailable
                    // shows error_no_network. The like branch below keeps the same split.
                    @Override
                    public void onError(int errorCode) {
                        if (!view.isDestroying()) {
                            timerHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    view.showActionError();
                                    ToastUtil.show(context, R.string.error_load_data_network);
                                }
                            });
                        }
                    }

                    @Override
                    public void onNetworkUnavailable() {
                        super.onNetworkUnavailable();
                        if (!view.isDestroying()) {
                            timerHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    view.showActionError();
                                    ToastUtil.show(context, R.string.error_no_network);
                                }
                            });
                        }
                    }
                });
            } else if (detailData != null) {
                History history = localDb.getHistoryById(mangaId);
                // The reading progress sent with the like is the stored history's chapter count,
                // or 0 when the comic has no history. For example, a history at chapter count 12
                // sends 12.
                int historyIndex = 0;
                if (history != null) {
                    historyIndex = history.getChapterCount();
                }
                ApiService.getInstance(context).likeBook(mangaId, detailData.getPic(), detailData.getCover(), detailData.getName(), historyIndex, sourceType, new HttpRequest.ResultCallback() {
                    @Override
                    public void onSuccess(String json) {
                        if (!view.isDestroying()) {
                            // The server reply supplies the latest chapter count, the latest
                            // chapter name and the timestamp for the local record.
                            final ModelSubscribe model = CommUtils.fromJson(json, ModelSubscribe.class);

                            Subscribe subscribe = new Subscribe();
                            String token = AppPrefs.getToken(context);
                            // A null or empty login token marks the subscription as local, and the
                            // token is stored as it is.
                            subscribe.setIsLocal(TextUtils.isEmpty(token));
                            subscribe.setToken(token);
                            subscribe.setMangaId(mangaId);
                            subscribe.setCover(detailData.getCover());
                            subscribe.setPic(detailData.getPic());
                            subscribe.setName(detailData.getName());
                            // Both chapter-count fields get the same server value here.
                            subscribe.setChapterCount(model.getLastChapterCount());
                            subscribe.setLastChapterCount(model.getLastChapterCount());
                            subscribe.setLastChapterName(model.getLastChapterName());
                            // History is read again instead of reusing historyIndex, so the record
                            // reflects any progress saved while the request was in flight.
                            History history = localDb.getHistoryById(mangaId);
                            subscribe.setReadSpeed(history == null ? 0 : history.getChapterCount());
                            subscribe.setReadTime(System.currentTimeMillis());
                            subscribe.setTimestamp(model.getTimestamp());
                            // Saved on the callback thread before the UI update is posted.
                            localDb.saveSubscribe(subscribe);

                            timerHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    view.onSubscribed();
                                    ToastUtil.show(context, R.string.subscribe_success);
                                }
                            });
                        }
                    }

                    @Override
                    public void onError(int errorCode) {
                        if (!view.isDestroying()) {
                            timerHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    view.showActionError();
                                    ToastUtil.show(context, R.string.error_load_data_network);
                                }
                            });
                        }
                    }

                    @Override
                    public void onNetworkUnavailable() {
                        super.onNetworkUnavailable();
                        if (!view.isDestroying()) {
                            timerHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    view.showActionError();
                                    ToastUtil.show(context, R.string.error_no_network);
                                }
                            });
                        }
                    }
                });
            }
        }
    }

    @Override
    public void startCoverTimer() {
        if (!timerRunning) {
            timerHandler.removeMessages(1);
            timerHandler.sendEmptyMessageDelayed(1, 3500);
            timerRunning = true;
        }
    }

    private void onTimerTick() {
        // Runs on timerHandler's thread.
        view.showNextCover();
    }

    @Override
    public void stopCoverTimer() {
        timerHandler.removeMessages(1);
        timerRunning = false;
    }

    @Override
    public void release() {
        if (timerHandler != null) {
            timerHandler.removeCallbacksAndMessages(null);
        }
    }
}
