/*
 * Drives a chapter reader screen: it fetches a chapter from ApiService, keeps it as the current
 * reader model, and passes it and related data to the ReaderScreen by posting onto uiHandler.
 * Likes, favorites and subscription changes update the view first, then call the API and revert
 * the view if the call fails; pending lists or a flag block repeated requests. Reading time, image
 * load failures and leaving the screen are sent as JSON events through uploadContentLogs. The host
 * must call resume and pause around the visible period, and destroy once, which releases the
 * brightness observer and the worker thread created in the constructor.
 */
package com.cyvilix.comics.now.activities.reader;

import android.content.Context;
import android.content.Intent;
import android.database.ContentObserver;
import android.os.Handler;
import android.os.HandlerThread;
import android.provider.Settings;
import android.text.TextUtils;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.google.gson.reflect.TypeToken;
import com.cyvilix.comics.now.App;
import com.cyvilix.comics.now.History;
import com.cyvilix.comics.now.R;
import com.cyvilix.comics.now.Subscribe;
import com.cyvilix.comics.now.activities.account.AccountSelectActivity;
import com.cyvilix.comics.now.model.ModelSubscribe;
import com.cyvilix.comics.now.model.detail.ModelComment;
import com.cyvilix.comics.now.model.detail.ModelCommentReply;
import com.cyvilix.comics.now.model.reader.ModelReader;
import com.cyvilix.comics.now.model.reader.ModelSimilar;
import com.cyvilix.comics.now.utils.CommUtils;
import com.cyvilix.comics.now.utils.AppPrefs;
import com.cyvilix.comics.now.utils.DeviceInfoUtils;
import com.cyvilix.comics.now.utils.NetworkUtil;
import com.cyvilix.comics.now.utils.SerializeUtil;
import com.cyvilix.comics.now.utils.ShareUtils;
import com.cyvilix.comics.now.utils.ToastUtil;
import com.cyvilix.comics.now.utils.database.DatabaseManager;
import com.cyvilix.comics.now.utils.http.ApiService;
import com.cyvilix.comics.now.utils.http.HttpRequest;
import com.cyvilix.comics.now.view.CustomHintDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements ReaderView while calling back into a ReaderScreen; every callback that updates the
 * screen first checks view.isDestroying().
 */
public class ReaderPresenter implements ReaderView {
    private ReaderScreen view;
    private Context context;
    /**
     * Created with no Looper argument, so it posts to the looper of the thread that constructs the
     * presenter; all view updates from callbacks go through it.
     */
    private Handler uiHandler = new Handler();
    private ModelReader reader;
    /**
     * currentChapter is the chapter on screen and changes only when a load succeeds;
     * loadingChapter is the one last requested. Both start at 1.
     */
    private int currentChapter = 1;
    private int loadingChapter = 1;

    /**
     * Start times in milliseconds for the book and chapter reading events; 0 means no timing is
     * running and suppresses the matching report.
     */
    private long bookStartTime = 0;
    private long chapterStartTime = 0;
    /**
     * Taken at construction and never reset, including by resume; interceptBack measures its
     * five-minute threshold from it.
     */
    private long openTime = System.currentTimeMillis();
    /**
     * Cached screen brightness, refreshed by brightnessObserver on each change, so getBrightness
     * needs no system call.
     */
    private int brightness;

    private HandlerThread workerThread;
    private Handler workerHandler;

    private DatabaseManager localDb;
    /**
     * Its Handler is bound to the constructing thread, so onChange runs on that thread.
     */
    private ContentObserver brightnessObserver = new ContentObserver(new Handler()) {
        @Override
        public void onChange(boolean selfChange) {
            brightness = CommUtils.getScreenBrightness(context);
        }
    };

    public ReaderPresenter(Context context, ReaderScreen view) {
        this.context = context;
        this.view = view;
        localDb = DatabaseManager.getInstance(context);
        brightness = CommUtils.getScreenBrightness(this.context);
        // Registered here and unregistered in destroy, which must run to release it.
        this.context.getContentResolver().registerContentObserver(Settings.System.getUriFor(Settings.System.SCREEN_BRIGHTNESS), true, brightnessObserver);

        // A single worker thread runs loadShareTargets; destroy quits it.
        workerThread = new HandlerThread("reader", 1);
        workerThread.start();
        workerHandler = new Handler(workerThread.getLooper());
        // Starts the share-target query at once; the result reaches the view later through
        // uiHandler.
        loadShareTargets();
    }

    private void loadShareTargets() {
        // Runs ShareUtils.getShareTargets with the argument 4 on the worker thread, off the thread
        // that owns uiHandler.
        workerHandler.post(new Runnable() {
            @Override
            public void run() {
                final List targets = ShareUtils.getShareTargets(context, 4);
                // Skips posting once the view is being destroyed, because destroy only clears
                // posts already queued and a later post would still run on a closing screen.
                if (view.isDestroying() || uiHandler == null) return;
                uiHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        view.showShareTargets(targets);
                    }
                });
            }
        });
    }

    @Override
    public int getBrightness() {
        return brightness;
    }

    @Override
    public void loadChapter(String bookId, final int chapter, final boolean fromHistory, final boolean isNext, int sourceType) {
        // loadingChapter is set before the request so getPendingChapterIndex reports it at once.
        // For example, reading chapter 3 and asking for 4 gives pending 4 and current 3; if
        // chapter 4 has no pages, they stay that way.
        view.showProgress();
        loadingChapter = chapter;
        ApiService.getInstance(context).getChapterDetail(bookId, chapter, sourceType, new HttpRequest.ResultCallback() {
            @Override
            public void onSuccess(String result) {
                // The parsed model is a local that the posted Runnable captures; the reader field
                // is replaced only inside that Runnable.
                ModelReader reader = CommUtils.fromJson(result, ModelReader.class);
                if (reader == null) {
                    // An unparseable response takes the same path as a request error: empty state
                    // plus a network error toast.
                    onError(-1000);
                } else if (reader != null && (reader.getPages() == null || reader.getPages().isEmpty())) {
                    // No pages means there is no chapter in that direction. The current content
                    // stays, and the button for that direction is disabled.
                    if (!view.isDestroying()) {
                        uiHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                if (isNext) {
                                    view.showNoNextChapter();
                                    ToastUtil.show(context, R.string.is_last_chapter);
                                } else {
                                    view.showNoPreviousChapter();
                                    ToastUtil.show(context, R.string.is_first_chapter);
                                }
                            }
                        });
                    }
                } else {
                    // Runs before the posted Runnable changes currentChapter, so failed images are
                    // filed under the chapter being left.
                    flushPictureErrors();
                    if (!view.isDestroying()) {
                        uiHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                // Reports the chapter being left, so it must run before reader,
                                // currentChapter and chapterStartTime are overwritten on the next
                                // three lines.
                                reportChapterReading();
                                ReaderPresenter.this.reader = reader;
                                currentChapter = chapter;
                                chapterStartTime = System.currentTimeMillis();
                                // Records the chapter as read as soon as it is shown, apart from
                                // the page-level history that saveReadHistory writes on pause.
                                localDb.saveReadChapter(ReaderPresenter.this.reader.getMangaId(), currentChapter);
                                int pos = 0;
                                // Only a load from history restores a page position and starts the
                                // book timer if it is not running; other loads open at position 0.
                                if (fromHistory) {
                                    if (bookStartTime == 0) {
                                        bookStartTime = System.currentTimeMillis();
                                    }
                                    ReaderPresenter.this.pictureErrors = new JSONArray();
                                    History history = localDb.getHistoryById(bookId);
                                    // saveReadHistory stores the chapter index in chapterCount and
                                    // the page in lastChapterCount, so the page is reused only for
                                    // the same chapter: saved chapter 7, page 12 gives pos 12 when
                                    // chapter 7 loads, and pos 0 for chapter 8.
                                    if (history != null && currentChapter == history.getChapterCount()) {
                                        pos = history.getLastChapterCount();
                                    }
                                }
                                // pos is 0 unless restored above; isNext tells the view which
                                // direction the new chapter came from.
                                view.showReader(ReaderPresenter.this.reader, isNext, pos);
                            }
                        });
                        // Called from this callback rather than from the posted Runnable, so the
                        // similar-manga request can start before the view shows the chapter.
                        loadSimilarManga(reader);
                    }
                }
            }

            @Override
            public void onError(int errorCode) {
                // Clears the reader area with showEmpty instead of keeping the previous chapter,
                // unlike the no-pages case.
                if (!view.isDestroying()) {
                    uiHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            view.showEmpty();
                            ToastUtil.show(context, R.string.error_load_data_network);
                        }
                    });
                }
            }

            @Override
            public void onNetworkUnavailable() {
                // The base handling runs first; this override adds the empty state and a
                // no-network toast.
                super.onNetworkUnavailable();
                if (!view.isDestroying()) {
                    uiHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            view.showEmpty();
                            ToastUtil.show(context, R.string.error_no_network);
                        }
                    });
                }
            }
        });
    }

    /**
     * Fetches titles related by manga id and category; a missing "list" or "timestamp" key makes
     * getString throw JSONException out of onSuccess, which declares it, before anything is
     * stored.
     */
    private void loadSimilarManga(ModelReader reader) {
        ApiService.getInstance(context).likeBookWithCategories(reader.getMangaId(), reader.getCategory(), new HttpRequest.ResultCallback() {
            @Override
            public void onSuccess(String result) throws JSONException {
                JSONObject jsonObject = new JSONObject(result);
                // The "list" value is read as text and parsed by CommUtils.fromJson into a list of
                // ModelSimilar.
                final List<ModelSimilar> similars = CommUtils.fromJson(jsonObject.getString("list"), new TypeToken<ArrayList<ModelSimilar>>() {
                }.getType());
                // The response timestamp is saved to AppPrefs before the list is posted to the
                // view.
                final String timestamp = jsonObject.getString("timestamp");
                if (!view.isDestroying()) {
                    AppPrefs.setSimilarTimestamp(context, timestamp);
                    uiHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            view.showSimilar(similars);
                        }
                    });
                }
            }

            // Failures are ignored, so the similar section is simply not updated.
            @Override
            public void onError(int errorCode) {
            }
        });
    }

    @Override
    public int getChapterIndex() {
        return currentChapter;
    }

    /**
     * Differs from getChapterIndex while a load is in flight or after a load found no pages.
     */
    @Override
    public int getPendingChapterIndex() {
        return loadingChapter;
    }

    @Override
    public ModelReader getReader() {
        return reader;
    }

    /**
     * Comment ids with a like or unlike request in flight; another tap on the same comment is
     * ignored until that request ends.
     */
    private List<String> pendingLikes = new ArrayList<String>();

    @Override
    public void likeComment(final int position, final String commentId, boolean like) {
        if (pendingLikes.contains(commentId)) return;
        pendingLikes.add(commentId);
        // The screen shows the new state before the server answers; the failure paths set it back
        // to the opposite value.
        view.setCommentLiked(position, like);
        if (like) {
            ApiService.getInstance(context).likeComment(commentId, 2, new HttpRequest.ResultCallback() {
                @Override
                public void onSuccess(String result) {
                    pendingLikes.remove(commentId);
                }

                @Override
                public void onError(int errorCode) {
                    // When the view is destroying, the id is left in pendingLikes and no revert is
                    // posted.
                    if (!view.isDestroying()) {
                        pendingLikes.remove(commentId);
                        uiHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                ToastUtil.show(context, R.string.error_load_data_network);
                                view.setCommentLiked(position, false);
                            }
                        });
                    }
                }

                @Override
                public void onNetworkUnavailable() {
                    super.onNetworkUnavailable();
                    if (!view.isDestroying()) {
                        pendingLikes.remove(commentId);
                        uiHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                ToastUtil.show(context, R.string.error_no_network);
                                view.setCommentLiked(position, false);
                            }
                        });
                    }
                }
            });
        } else {
            // Mirror of the like branch; a failure restores the liked state, true.
            ApiService.getInstance(context).unlikeComment(commentId, 2, new HttpRequest.ResultCallback() {
                @Override
                public void onSuccess(String result) {
                    pendingLikes.remove(commentId);
                }

                @Override
                public void onError(int errorCode) {
                    if (!view.isDestroying()) {
                        pendingLikes.remove(commentId);
                        uiHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                ToastUtil.show(context, R.string.error_load_data_network);
                                view.setCommentLiked(position, true);
                            }
                        });
                    }
                }

                @Override
                public void onNetworkUnavailable() {
                    super.onNetworkUnavailable();
                    if (!view.isDestroying()) {
                        pendingLikes.remove(commentId);
                        uiHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                ToastUtil.show(context, R.string.error_no_network);
                                view.setCommentLiked(position, true);
                            }
                        });
                    }
                }
            });
        }
    }

    /**
     * Reads every field from reader, so it may be called only after a chapter has loaded; the
     * comment is tied to currentChapter and the chapter id.
     */
    @Override
    public void sendComment(String message) {
        ApiService.getInstance(context).submitChapterComment(reader.getMangaId(),
                reader.getMangaName(), reader.getMangaCover(), reader.getMangaPic(),
                reader.getChapterCover(), reader.getChapterName(), reader.get_id(), currentChapter,
                message, new HttpRequest.ResultCallback() {
                    @Override
                    public void onSuccess(String result) {
                        // Returns before parsing when the view is going away, so the response is
                        // dropped.
                        if (view.isDestroying()) return;
                        final ModelComment comment = CommUtils.fromJson(result, ModelComment.class);
                        uiHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                view.hideProgress();
                                view.showComment(comment);
                            }
                        });
                    }

                    @Override
                    public void onError(int errorCode) {
                        if (!view.isDestroying()) {
                            uiHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    view.hideProgress();
                                    ToastUtil.show(context, R.string.error_load_data_network);
                                }
                            });
                        }
                    }

                    @Override
                    public void onNetworkUnavailable() {
                        super.onNetworkUnavailable();
                        if (!view.isDestroying()) {
                            uiHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    view.hideProgress();
                                    ToastUtil.show(context, R.string.error_no_network);
                                }
                            });
                        }
                    }
                });
    }

    @Override
    public void replyComment(final int position, String commentId, String content) {
        // On success the parsed reply is shown under the comment at position, as the caller's list
        // numbers it.
        ApiService.getInstance(context).replyComment(commentId, content, 1, new HttpRequest.ResultCallback() {
            @Override
            public void onSuccess(String result) {
                // Parses before the destroying check, unlike sendComment; in both cases nothing
                // reaches a closing view.
                final ModelCommentReply reply = CommUtils.fromJson(result, ModelCommentReply.class);
                if (!view.isDestroying()) {
                    uiHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            view.hideProgress();
                            view.showCommentReplies(position, reply);
                        }
                    });
                }
            }

            @Override
            public void onError(int errorCode) {
                if (!view.isDestroying()) {
                    uiHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            view.hideProgress();
                            ToastUtil.show(context, R.string.error_load_data_network);
                        }
                    });
                }
            }

            @Override
            public void onNetworkUnavailable() {
                super.onNetworkUnavailable();
                if (!view.isDestroying()) {
                    uiHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            view.hideProgress();
                            ToastUtil.show(context, R.string.error_no_network);
                        }
                    });
                }
            }
        });
    }

    /**
     * Chapter ids with a favorite or unfavorite request in flight, keyed by id so a different
     * chapter can be toggled meanwhile.
     */
    private List<String> pendingFavorites = new ArrayList<String>();

    @Override
    public void likeChapter(boolean liked) {
        // Without a loaded chapter there is no id to send, so the tap does nothing and the view is
        // left unchanged.
        if (reader == null) return;
        // Captured now because a later loadChapter may replace reader before the response arrives.
        final String chapterId = reader.get_id();
        if (pendingFavorites.contains(chapterId)) return;
        pendingFavorites.add(chapterId);
        view.setChapterLiked(liked);
        if (liked) {
            ApiService.getInstance(context).likeChapter(reader.getMangaId(), chapterId,
                    currentChapter + "", new HttpRequest.ResultCallback() {
                        @Override
                        public void onSuccess(String result) {
                            pendingFavorites.remove(chapterId);
                        }

                        @Override
                        public void onError(int errorCode) {
                            if (view.isDestroying()) return;
                            pendingFavorites.remove(chapterId);
                            // Reverts the button only if the same chapter is still on screen. If
                            // the user has moved from chapter A to B, a failure for A leaves B's
                            // button untouched.
                            if (reader != null && chapterId.equals(reader.get_id())) {
                                uiHandler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        ToastUtil.show(context, R.string.error_load_data_network);
                                        view.setChapterLiked(false);
                                    }
                                });
                            }
                        }

                        @Override
                        public void onNetworkUnavailable() {
                            super.onNetworkUnavailable();
                            if (view.isDestroying()) return;
                            pendingFavorites.remove(chapterId);
                            if (reader != null && chapterId.equals(reader.get_id())) {
                                uiHandler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        ToastUtil.show(context, R.string.error_no_network);
                                        view.setChapterLiked(false);
                                    }
                                });
                            }
                        }
                    });
        } else {
            // Same as the favorite branch, except a failure restores the favorited state, true.
            ApiService.getInstance(context).unlikeChapter(reader.getMangaId(), chapterId,
                    currentChapter + "", new HttpRequest.ResultCallback() {
                        @Override
                        public void onSuccess(String result) {
                            pendingFavorites.remove(chapterId);
                        }

                        @Override
                        public void onError(int errorCode) {
                            if (view.isDestroying()) return;
                            pendingFavorites.remove(chapterId);
                            if (reader != null && chapterId.equals(reader.get_id())) {
                                uiHandler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        ToastUtil.show(context, R.string.error_load_data_network);
                                        view.setChapterLiked(true);
                                    }
                                });
                            }
                        }

                        @Override
                        public void onNetworkUnavailable() {
                            super.onNetworkUnavailable();
                            if (view.isDestroying()) return;
                            pendingFavorites.remove(chapterId);
                            if (reader != null && chapterId.equals(reader.get_id())) {
                                uiHandler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        ToastUtil.show(context, R.string.error_no_network);
                                        view.setChapterLiked(true);
                                    }
                                });
                            }
                        }
                    });
        }
    }

    /**
     * Blocks overlapping subscribe requests; set before the call and cleared in every callback
     * path that runs while the view is alive.
     */
    boolean subscribing = false;

    @Override
    public void subscribe(final int sourceType, boolean isLiked) {
        // With no stored token, the user is sent to account selection and no request is made;
        // progress is hidden first.
        if (TextUtils.isEmpty(AppPrefs.getToken(context))) {
            view.hideProgress();
            context.startActivity(new Intent(context, AccountSelectActivity.class));
            return;
        }
        // A second call while a request is pending, or before a chapter has loaded, only hides
        // progress.
        if (subscribing || reader == null) {
            view.hideProgress();
            return;
        }
        // The favorite state is shown before the request; the failure paths restore the opposite
        // value.
        view.setFavorite(isLiked);
        subscribing = true;
        if (isLiked) {
            ApiService.getInstance(context).likeBook(reader.getMangaId(), reader.getMangaPic(),
                    reader.getMangaCover(), reader.getMangaName(), currentChapter, sourceType, new HttpRequest.ResultCallback() {
                        @Override
                        public void onSuccess(String result) {
                            if (!view.isDestroying()) {
                                // Builds the local subscription from the current reader and the
                                // server reply. chapterCount and lastChapterCount both take the
                                // server's latest chapter count, and readSpeed records the chapter
                                // being read.
                                ModelSubscribe model = CommUtils.fromJson(result, ModelSubscribe.class);
                                Subscribe subscribe = new Subscribe();
                                String token = AppPrefs.getToken(context);
                                // The token is read again here, and isLocal is true only if it is
                                // empty at this point.
                                subscribe.setIsLocal(TextUtils.isEmpty(token));
                                subscribe.setToken(token);
                                subscribe.setMangaId(reader.getMangaId());
                                subscribe.setCover(reader.getMangaCover());
                                subscribe.setPic(reader.getMangaPic());
                                subscribe.setName(reader.getMangaName());
                                subscribe.setChapterCount(model.getLastChapterCount());
                                subscribe.setLastChapterCount(model.getLastChapterCount());
                                subscribe.setLastChapterName(model.getLastChapterName());
                                subscribe.setReadSpeed(currentChapter);
                                subscribe.setReadTime(System.currentTimeMillis());
                                subscribe.setTimestamp(model.getTimestamp());
                                localDb.saveSubscribe(subscribe);
                                // Cleared directly here, while the failure paths clear the flag
                                // inside their posted Runnables.
                                subscribing = false;
                                uiHandler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        view.hideProgress();
                                        ToastUtil.show(context, R.string.subscribe_success);
                                    }
                                });
                            }
                        }

                        @Override
                        public void onError(int errorCode) {
                            if (!view.isDestroying()) {
                                uiHandler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        subscribing = false;
                                        view.hideProgress();
                                        ToastUtil.show(context, R.string.error_load_data_network);
                                        view.setFavorite(false);
                                    }
                                });
                            }
                        }

                        @Override
                        public void onNetworkUnavailable() {
                            super.onNetworkUnavailable();
                            if (!view.isDestroying()) {
                                uiHandler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        subscribing = false;
                                        view.hideProgress();
                                        ToastUtil.show(context, R.string.error_no_network);
                                        view.setFavorite(false);
                                    }
                                });
                            }
                        }
                    });
        } else {
            // On success, unsubscribing only removes the local record and shows a toast; the
            // favorite state was already set by setFavorite above.
            ApiService.getInstance(context).unlikeBook(reader.getMangaId(), sourceType, new HttpRequest.ResultCallback() {
                @Override
                public void onSuccess(String result) {
                    if (!view.isDestroying()) {
                        // Uses reader as it is when the reply arrives, so the id removed belongs
                        // to the model current at that moment.
                        localDb.removeSubscribe(reader.getMangaId());
                        subscribing = false;
                        uiHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                ToastUtil.show(context, R.string.cancel_subscribe_success);
                            }
                        });
                    }
                }

                @Override
                public void onError(int errorCode) {
                    if (!view.isDestroying()) {
                        uiHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                subscribing = false;
                                ToastUtil.show(context, R.string.error_load_data_network);
                                view.setFavorite(true);
                            }
                        });
                    }
                }

                @Override
                public void onNetworkUnavailable() {
                    super.onNetworkUnavailable();
                    if (!view.isDestroying()) {
                        uiHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                subscribing = false;
                                ToastUtil.show(context, R.string.error_no_network);
                                view.setFavorite(true);
                            }
                        });
                    }
                }
            });
        }
    }

    @Override
    public void resume() {
        // With a chapter loaded, both timers restart at the same instant, so the next pause
        // reports each visible period separately; without a chapter, both stay 0.
        if (reader == null) {
            bookStartTime = 0;
            chapterStartTime = 0;
        } else {
            bookStartTime = System.currentTimeMillis();
            chapterStartTime = bookStartTime;
        }
    }

    @Override
    public void pause() {
        // History is saved on every pause with a chapter, even when timing is off; the reports
        // below also need the book timer.
        saveReadHistory();
        if (reader != null && bookStartTime != 0) {
            // The timers are not cleared after reporting; resume sets fresh start times.
            reportBookReading();
            reportChapterReading();
            reportPictureErrors();
        }
    }

    /**
     * With reader null and timers at 0, a later pause saves nothing and reports nothing.
     */
    @Override
    public void reset() {
        reader = null;
        bookStartTime = 0;
        chapterStartTime = 0;
    }

    /**
     * Writes one History row for the current manga and, if it is subscribed, updates that
     * subscription's read time and chapter.
     */
    private void saveReadHistory() {
        if (reader == null) return;
        History history = new History();
        history.setTitle(reader.getMangaId());
        history.setChapterCount(currentChapter);
        history.setLastChapterCount(view.getPage());
        history.setToken(reader.getChapterName());
        history.setCover(reader.getMangaName());
        history.setData(SerializeUtil.serialize(reader.getCategory()));
        history.setUrl(reader.getMangaCover());
        history.setChapterName(reader.getMangaPic());
        localDb.saveHistory(history);
        // Only a manga that is already subscribed is touched; no subscription is created here.
        Subscribe subscribe = localDb.getSubscribeByMangaId(reader.getMangaId());
        if (null != subscribe) {
            subscribe.setReadTime(System.currentTimeMillis());
            subscribe.setReadSpeed(currentChapter);
            subscribe.setLastChapterCount(subscribe.getChapterCount());
            localDb.updateSubscribe(subscribe);
        }
    }

    private void reportBookReading() {
        if (bookStartTime == 0 || reader == null) return;
        try {
            // One time_book_reading event covers bookStartTime to now; clickId joins a random UUID
            // with the same millisecond value used for time and endTime.
            long now = System.currentTimeMillis();
            JSONArray params = new JSONArray();
            JSONObject event = new JSONObject();
            event.put("name", "time_book_reading");
            event.put("code", "2001");
            event.put("clickId", UUID.randomUUID().toString() + "-" + now);
            event.put("time", now);
            event.put("isNetwork", NetworkUtil.getNetworkType(context));
            event.put("clickVal", 1);
            JSONObject obj = new JSONObject();
            obj.put("mangaId", reader.getMangaId());
            obj.put("name", reader.getMangaName());
            obj.put("startTime", bookStartTime);
            obj.put("endTime", now);
            event.put("info", obj);
            params.put(event);
            // No callback is passed, so nothing here reacts to the upload's outcome.
            ApiService.getInstance(context).uploadContentLogs(params, null);
        } catch (Exception e) {
            // Any failure while building or sending is printed and swallowed, so pause goes on to
            // the next report.
            e.printStackTrace();
        }
    }

    private void reportChapterReading() {
        // chapterStartTime is nonzero only while reader is set: resume sets it only with a
        // reader, loadChapter sets it after storing one, and reset clears both together.
        if (chapterStartTime == 0) return;
        try {
            // Same envelope as the book event, carrying the chapter name, the index as a string
            // and the chapter's own start time.
            long now = System.currentTimeMillis();
            JSONArray params = new JSONArray();
            JSONObject event = new JSONObject();
            event.put("name", "time_chapter_reading");
            event.put("code", "3001");
            event.put("clickId", UUID.randomUUID().toString() + "-" + now);
            event.put("time", now);
            event.put("isNetwork", NetworkUtil.getNetworkType(context));
            event.put("clickVal", 1);
            JSONObject obj = new JSONObject();
            obj.put("mangaId", reader.getMangaId());
            obj.put("name", reader.getMangaName());
            obj.put("cahpterName", reader.getChapterName());
            obj.put("chapterIndex", currentChapter + "");
            obj.put("startTime", chapterStartTime);
            obj.put("endTime", now);
            event.put("info", obj);
            params.put(event);
            ApiService.getInstance(context).uploadContentLogs(params, null);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Failed image URLs per chapter, waiting for the next reportPictureErrors; each entry holds
     * index, name and an errMsgs array.
     */
    private JSONArray pictureErrors = new JSONArray();

    private void flushPictureErrors() {
        List<String> urls = view.getAdapter().getFailedUrls();
        // Nothing is recorded when no image failed or no chapter is loaded.
        if (urls.isEmpty() || reader == null) return;
        // Stays set for the rest of the process; interceptBack checks it to suppress the rating
        // prompt.
        App.imageLoadFailed = true;
        try {
            // For example, two failed URLs on chapter 4 add one entry with index 4, the chapter
            // name and a two-item errMsgs array.
            JSONObject chapter = new JSONObject();
            chapter.put("index", currentChapter);
            chapter.put("name", reader.getChapterName());
            JSONArray array = new JSONArray();
            for (String item : urls) {
                array.put(item);
            }
            chapter.put("errMsgs", array);
            pictureErrors.put(chapter);
            // Cleared after the URLs are copied into array, so the next flush does not file them
            // again.
            view.getAdapter().getFailedUrls().clear();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void reportPictureErrors() {
        // Flushes the chapter on screen first, so its failures join the earlier chapters in one
        // upload.
        flushPictureErrors();
        if (reader == null || pictureErrors.length() == 0) return;
        try {
            long now = System.currentTimeMillis();
            JSONArray events = new JSONArray();
            JSONObject event = new JSONObject();
            event.put("name", "statistics_picture_invalid_info");
            event.put("code", "1002");
            event.put("clickId", UUID.randomUUID().toString() + "-" + now);
            event.put("time", now);
            event.put("isNetwork", NetworkUtil.getNetworkType(context));
            event.put("clickVal", 1);
            JSONObject info = new JSONObject();
            info.put("mangaId", reader.getMangaId());
            info.put("name", reader.getMangaName());
            info.put("chapters", pictureErrors);
            event.put("info", info);
            events.put(event);
            ApiService.getInstance(context).uploadContentLogs(events, null);
            // The buffer is replaced only after the upload call returns; if building the event
            // throws, the entries stay for the next pause.
            pictureErrors = new JSONArray();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void reportLeaveReader() {
        // Sent from destroy; unlike the time events, it carries the chapter index as a number and
        // has no start or end time.
        if (reader == null) return;
        try {
            long now = System.currentTimeMillis();
            JSONArray events = new JSONArray();
            JSONObject event = new JSONObject();
            event.put("name", "leave_reader");
            event.put("code", "4001");
            event.put("clickId", UUID.randomUUID().toString() + "-" + now);
            event.put("time", now);
            event.put("isNetwork", NetworkUtil.getNetworkType(context));
            event.put("clickVal", 1);
            JSONObject info = new JSONObject();
            info.put("mangaId", reader.getMangaId());
            info.put("mangaName", reader.getMangaName());
            info.put("chapterName", reader.getChapterName());
            info.put("chapterIndex", currentChapter);
            event.put("info", info);
            events.put(event);
            ApiService.getInstance(context).uploadContentLogs(events, null);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void destroy() {
        // Clears Fresco's in-memory image caches as the reader closes.
        Fresco.getImagePipeline().clearMemoryCaches();
        context.getContentResolver().unregisterContentObserver(brightnessObserver);
        if (workerHandler != null) {
            // Queued worker tasks are dropped, then the thread's looper is stopped.
            workerHandler.removeCallbacksAndMessages(null);
        }
        if (workerThread != null) {
            workerThread.quit();
        }
        if (uiHandler != null) {
            // Posted view updates that have not yet run are discarded; callbacks arriving later
            // still check isDestroying.
            uiHandler.removeCallbacksAndMessages(null);
        }
        // Runs last, after the queues are cleared; it posts nothing, so the cleared handlers do
        // not affect it.
        reportLeaveReader();
    }

    // Offers the rating prompt for a subscribed manga after five minutes of reading,
    // unless images failed to load or the user already answered it.
    @Override
    public boolean interceptBack(String bookId) {
        // The checks run in order, and the first match returns false so the back press proceeds
        // normally.
        if (App.imageLoadFailed) return false;
        if (AppPrefs.getFlag(context, "isRate")) return false;
        // This version-keyed flag is set after either answer, so a declined prompt can return
        // after a version change, while "isRate" blocks it for good once accepted.
        if (AppPrefs.getFlag(context, DeviceInfoUtils.getAppVersionName(context))) return false;
        // Only manga subscribed in the local database, looked up by bookId, qualify.
        if (localDb.getSubscribeByMangaId(bookId) == null) return false;
        long now = System.currentTimeMillis();
        // 5 * 60 * 1000 is 300000 ms measured from openTime; pressing back 4 minutes after opening
        // gives 240000, so the method returns false.
        if (now - openTime < 5 * 60 * 1000) return false;
        final CustomHintDialog dialog = new CustomHintDialog(context);
        dialog.show();
        // The buttons decide what happens next, so true is returned to consume the back press.
        dialog.setOnButtonClickListener(new CustomHintDialog.OnButtonClickListener() {
            @Override
            public void onPositiveClick() {
                dialog.dismiss();
                view.openStoreListing();
                AppPrefs.setFlag(context, "isRate", true);
                AppPrefs.setFlag(context, DeviceInfoUtils.getAppVersionName(context), true);
            }

            @Override
            public void onNegativeClick() {
                dialog.dismiss();
                // Declining closes the reader here, since the back press itself was consumed.
                view.closeReader();
                AppPrefs.setFlag(context, DeviceInfoUtils.getAppVersionName(context), true);
            }
        });
        // A tap outside the dialog does not close it.
        dialog.setCanceledOnTouchOutside(false);
        return true;
    }
}
