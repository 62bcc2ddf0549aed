/*
 * Carries out CommentEventListener requests for one comment thread through ApiService. loadReplies
 * resets the shared timestamp cursor and fetches the question with the first reply page.
 * loadMoreReplies continues from the cursor that the previous response stored. sendReply publishes
 * a reply. updateLike flips a like at once, then rolls it back if the request fails, using
 * pendingIds to allow one request per comment. Network callbacks parse the response on their own
 * thread and change shared state there. View calls are skipped once view.isDestroying() is true,
 * and release() drops updates already queued but not yet run.
 */
package com.cyvilix.comics.now.activities.comment;

import android.content.Context;
import android.os.Handler;

import com.cyvilix.comics.now.R;
import com.cyvilix.comics.now.model.detail.ModelComment;
import com.cyvilix.comics.now.model.detail.ModelCommentReplyDetail;
import com.cyvilix.comics.now.utils.CommUtils;
import com.cyvilix.comics.now.utils.FlurryHelper;
import com.cyvilix.comics.now.utils.ToastUtil;
import com.cyvilix.comics.now.utils.http.ApiService;
import com.cyvilix.comics.now.utils.http.HttpRequest;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Drives the comment detail screen. Each callback runs the request, then posts any view update
 * through the handler so it runs on the thread that built this presenter.
 */
public class CommentReplyPresenter implements CommentEventListener {
    /**
     * Both references are held for the presenter's whole life. Callbacks check view.isDestroying()
     * before posting anything that touches the view.
     */
    private CommentDetailView view;
    private Context context;
    /**
     * The no-argument Handler binds to the constructing thread's Looper, so this presenter must be
     * created on a thread that has one.
     */
    private Handler handler = new Handler();
    /**
     * The paging cursor shared by loadReplies and loadMoreReplies. It is written by their success
     * callbacks and stays null until loadReplies first runs.
     */
    private String timestamp;
    /**
     * Comment ids whose like or unlike request is still running. It blocks a second toggle on the
     * same comment until the first request finishes.
     */
    private List<String> pendingIds = Collections.synchronizedList(new ArrayList<>());

    /**
     * Only stores references. No request starts until a listener method is called.
     */
    public CommentReplyPresenter(Context context, CommentDetailView view) {
        this.context = context;
        this.view = view;
    }

    @Override
    public void loadReplies(final String commentId) {
        // "0" restarts paging. Each response then replaces it with the cursor for the page after
        // it.
        timestamp = "0";
        ApiService.getInstance(context)
                .getCommentReplies(commentId, timestamp, new HttpRequest.ResultCallback() {

                    @Override
                    public void onSuccess(String response) throws JSONException {
                        // If "question", "list", "nextPage" or "timestamp" is missing, a getter
                        // throws JSONException and onSuccess ends before any view update is
                        // posted.
                        JSONObject json = new JSONObject(response);
                        // The "question" value is itself a JSON string, parsed into one
                        // ModelComment.
                        final ModelComment question = CommUtils.fromJson(json.getString("question"), ModelComment.class);
                        // The TypeToken subclass keeps the ArrayList element type. A plain class
                        // literal would lose it, and the items would not parse as
                        // ModelCommentReplyDetail.
                        final List<ModelCommentReplyDetail> replies = CommUtils.fromJson(json.getString("list"), new com.google.gson.reflect.TypeToken<ArrayList<ModelCommentReplyDetail>>() { }.getType());
                        final boolean hasNext = json.getBoolean("nextPage");
                        // The cursor is read after the other keys, so a missing key throws before
                        // the cursor moves. It is stored before the destroying check, so it still
                        // advances when the result is dropped.
                        timestamp = json.getString("timestamp");

                        // Once the view reports it is destroying, nothing is posted and the
                        // response is dropped.
                        if (view.isDestroying()) {
                            return;
                        }
                        // question, replies and hasNext are final locals, so the Runnable can
                        // still read them when it runs on the handler's thread.
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                view.showCommentDetail(question, replies, hasNext);
                            }
                        });

                    }

                    @Override
                    public void onError(int code) {
                        // The error code is not used: every failure shows the same network-error
                        // toast and hides the full-screen loading state.
                        if (view.isDestroying()) {
                            return;
                        }
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                view.hideLoading();
                                ToastUtil.show(context, R.string.error_load_data_network);
                            }
                        });
                    }

                    @Override
                    public void onNetworkUnavailable() {
                        // The base callback handling runs first, then the same destroying check
                        // used by the other callbacks.
                        super.onNetworkUnavailable();
                        if (view.isDestroying()) {
                            return;
                        }
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                view.hideLoading();
                                ToastUtil.show(context, R.string.error_no_network);
                            }
                        });
                    }
                });
    }

    // Loads the next page of replies, continuing from the last timestamp
    @Override
    public void loadMoreReplies(final String commentId) {
        // Expects loadReplies to have run first. Before that, timestamp is still null.
        ApiService.getInstance(context)
                .getCommentReplies(commentId, timestamp, new HttpRequest.ResultCallback() {

                    @Override
                    public void onSuccess(String response) throws JSONException {
                        JSONObject json = new JSONObject(response);
                        // Unlike the first page, no "question" is read. Only "list", "nextPage"
                        // and "timestamp" are needed.
                        final List<ModelCommentReplyDetail> replies = CommUtils.fromJson(json.getString("list"), new com.google.gson.reflect.TypeToken<ArrayList<ModelCommentReplyDetail>>() { }.getType());
                        final boolean hasNext = json.getBoolean("nextPage");
                        // Advancing the cursor here means the next call continues after this page.
                        // For example, a response with timestamp T makes the next loadMoreReplies
                        // send T.
                        timestamp = json.getString("timestamp");

                        if (view.isDestroying()) {
                            return;
                        }
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                // showReplies receives only the new page. Adding it to the rows
                                // already shown is the view's job.
                                view.showReplies(replies, hasNext);
                            }
                        });
                    }

                    @Override
                    public void onError(int code) {
                        if (view.isDestroying()) {
                            return;
                        }
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                // Only the load-more indicator is hidden, so replies already on
                                // screen stay in place.
                                view.hideLoadingMore();
                                ToastUtil.show(context, R.string.error_load_data_network);
                            }
                        });
                    }

                    @Override
                    public void onNetworkUnavailable() {
                        super.onNetworkUnavailable();
                        if (view.isDestroying()) {
                            return;
                        }
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                view.hideLoadingMore();
                                ToastUtil.show(context, R.string.error_no_network);
                            }
                        });
                    }
                });
    }

    @Override
    public void sendReply(final String commentId, final String content, final int type) {
        // The analytics event is logged only for type 2. The request itself is sent for every
        // type.
        if (type == 2) {
            FlurryHelper.logEvent("publish_page_reply");
        }
        // content and type are sent unchanged, and nothing here checks for empty content.
        ApiService.getInstance(context).replyComment(commentId, content, type, new HttpRequest.ResultCallback() {
            @Override
            public void onSuccess(String response) throws JSONException {
                // The response body is not read, so any successful answer counts as published.
                if (view.isDestroying()) {
                    return;
                }
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // The progress indicator is hidden before onReplyPublished, so the view's
                        // own handling starts without it showing.
                        view.hideSendProgress();
                        view.onReplyPublished();
                    }
                });
            }

            @Override
            public void onError(int code) {
                if (view.isDestroying()) {
                    return;
                }
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        view.hideSendProgress();
                        ToastUtil.show(context, R.string.error_load_data_network);
                    }
                });
            }

            @Override
            public void onNetworkUnavailable() {
                super.onNetworkUnavailable();
                if (view.isDestroying()) {
                    return;
                }
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        view.hideSendProgress();
                        ToastUtil.show(context, R.string.error_no_network);
                    }
                });
            }
        });
    }

    @Override
    public void release() {
        if (handler != null) {
            // A null token removes every queued callback and message. Updates already posted but
            // not yet run never reach the view. Requests still in flight are not cancelled, and
            // their callbacks can post again.
            handler.removeCallbacksAndMessages(null);
        }
    }

    /**
     * position picks the list row to redraw, and commentId is the key in pendingIds. Example:
     * liking comment "c1" at row 3 adds "c1", shows row 3 as liked and sends likeComment. A second
     * tap before the answer returns at once. On failure "c1" is removed and row 3 is set back to
     * not liked.
     */
    @Override
    public void updateLike(final int position, final String commentId, final boolean isLike) {
        // While a request for this comment is pending, a further tap is ignored and the view is
        // not updated.
        if (pendingIds.contains(commentId)) {
            return;
        }
        // The id is added before the request starts, so the block holds however quickly the answer
        // comes back.
        pendingIds.add(commentId);
        // Optimistic update: the new state is shown before the server answers and is reverted on
        // failure.
        view.updateLikeState(position, isLike);
        if (isLike) {
            // The second argument, 2, is passed to likeComment unchanged. The same value is used
            // for unlike.
            ApiService.getInstance(context).likeComment(commentId, 2, new HttpRequest.ResultCallback() {
                @Override
                public void onSuccess(String response) {
                    // Success needs no view change, because the optimistic state already matches.
                    pendingIds.remove(commentId);
                }

                @Override
                public void onError(int code) {
                    if (view.isDestroying()) {
                        return;
                    }
                    // The id is released before the rollback is posted, so the user can tap again
                    // straight away.
                    pendingIds.remove(commentId);
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            ToastUtil.show(context, R.string.error_load_data_network);
                            // Rolls back the failed like by showing the comment as not liked.
                            view.updateLikeState(position, false);
                        }
                    });
                }

                @Override
                public void onNetworkUnavailable() {
                    super.onNetworkUnavailable();
                    if (view.isDestroying()) {
                        return;
                    }
                    // Same order as onError: free the id, then post the toast and the rollback.
                    pendingIds.remove(commentId);
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            ToastUtil.show(context, R.string.error_no_network);
                            view.updateLikeState(position, false);
                        }
                    });
                }
            });
        } else {
            // Mirrors the like branch, except that a failed unlike restores the liked state.
            ApiService.getInstance(context).unlikeComment(commentId, 2, new HttpRequest.ResultCallback() {
                @Override
                public void onSuccess(String response) {
                    // Success only frees the id, because the row already shows the unliked state.
                    pendingIds.remove(commentId);
                }

                @Override
                public void onError(int code) {
                    if (view.isDestroying()) {
                        return;
                    }
                    pendingIds.remove(commentId);
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            ToastUtil.show(context, R.string.error_load_data_network);
                            // Rolls back the failed unlike by showing the comment as liked again.
                            view.updateLikeState(position, true);
                        }
                    });
                }

                @Override
                public void onNetworkUnavailable() {
                    super.onNetworkUnavailable();
                    if (view.isDestroying()) {
                        return;
                    }
                    pendingIds.remove(commentId);
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            ToastUtil.show(context, R.string.error_no_network);
                            view.updateLikeState(position, true);
                        }
                    });
                }
            });
        }
    }
}
