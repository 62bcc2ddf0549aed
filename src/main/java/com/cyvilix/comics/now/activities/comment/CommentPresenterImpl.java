/*
 * Loads one chapter's comments a page at a time and sends like or unlike requests, reporting every
 * result to a CommentListView. Both loaders read the same reply shape: a JSON object with a
 * comment list, a nextPage flag and a timestamp that becomes the cursor for the next loadNextPage
 * call, so loadFirstPage has to run before paging. View updates are posted through one Handler,
 * and release() drops whatever is still queued. Likes are shown at once and rolled back if the
 * request fails, while loadingIds allows one request per comment at a time.
 */
package com.cyvilix.comics.now.activities.comment;

import android.content.Context;
import android.os.Handler;

import com.cyvilix.comics.now.R;
import com.cyvilix.comics.now.model.detail.ModelComment;
import com.cyvilix.comics.now.utils.CommUtils;
import com.cyvilix.comics.now.utils.ToastUtil;
import com.cyvilix.comics.now.utils.http.ApiService;
import com.cyvilix.comics.now.utils.http.HttpRequest;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class CommentPresenterImpl implements CommentPresenter {
    private Context context;
    private CommentListView view;

    /**
     * Paging cursor shared by both loaders: loadFirstPage sets it to "0", and each successful
     * reply overwrites it with that reply's timestamp, which the following loadNextPage sends.
     */
    private String lastTimestamp;
    /**
     * Bound to the Looper of the thread that constructs the presenter, so posted view updates run
     * on that thread whatever thread a request callback arrives on.
     */
    private Handler handler = new Handler();
    /**
     * Ids of comments whose like or unlike request is in flight; updateLike ignores a comment
     * while its id is here. Each add, contains and remove locks the list, and the removals come
     * from the request callbacks.
     */
    private List<String> loadingIds = Collections.synchronizedList(new ArrayList<>());

    public CommentPresenterImpl(Context context, CommentListView view, int pageId) {
        this.context = context;
        this.view = view;
    }

    @Override
    public void loadFirstPage(String chapterId, final int pageId) {
        // Discards the cursor of any earlier listing, so a refresh starts over instead of
        // continuing after the last page fetched.
        lastTimestamp = "0";
        ApiService.getInstance(context).getChapterComments(chapterId, pageId, lastTimestamp, new HttpRequest.ResultCallback() {
            @Override
            public void onSuccess(String result) throws JSONException {
                JSONObject jObj = new JSONObject(result);
                // A reply without a list, nextPage or timestamp key makes the getter throw
                // JSONException before the cursor changes or anything is posted.
                final List<ModelComment> comments = CommUtils.fromJson(jObj.getString("list")
                        , new com.google.gson.reflect.TypeToken<ArrayList<ModelComment>>() {
                        }.getType());
                final boolean hasNextPage = jObj.getBoolean("nextPage");
                lastTimestamp = jObj.getString("timestamp");
                // The check runs before posting; if the view goes away after it, only release()
                // removing the queued runnable keeps showComments from running.
                if (!view.isViewGone())
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            // showList comes first so a listing that follows a failed load
                            // replaces the empty view before its rows are set.
                            view.showList();
                            view.showComments(comments, hasNextPage);
                        }
                    });
            }

            @Override
            public void onError(int errorCode) {
                if (!view.isViewGone())
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            view.showLoadError();
                        }
                    });
            }

            @Override
            public void onNetworkUnavailable() {
                super.onNetworkUnavailable();
                if (!view.isViewGone())
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            view.showLoadError();
                        }
                    });
            }
        });
    }

    @Override
    public void loadNextPage(String chapterId, final int pageId) {
        ApiService.getInstance(context).getChapterComments(chapterId, pageId, lastTimestamp, new HttpRequest.ResultCallback() {
            @Override
            public void onSuccess(String result) throws JSONException {
                JSONObject jObj = new JSONObject(result);
                final List<ModelComment> comments = CommUtils.fromJson(jObj.getString("list")
                        , new com.google.gson.reflect.TypeToken<ArrayList<ModelComment>>() {
                        }.getType());
                final boolean hasNextPage = jObj.getBoolean("nextPage");
                lastTimestamp = jObj.getString("timestamp");
                if (!view.isViewGone())
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            view.appendComments(comments, hasNextPage);
                        }
                    });

            }

            @Override
            public void onError(int errorCode) {
                if (!view.isViewGone())
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            // The cursor is untouched on failure, so when the view retries,
                            // loadNextPage asks for the same page again.
                            view.onLoadMoreFailed();
                        }
                    });
            }

            @Override
            public void onNetworkUnavailable() {
                super.onNetworkUnavailable();
                if (!view.isViewGone())
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            view.onLoadMoreFailed();
                        }
                    });
            }
        });
    }

    @Override
    public void updateLike(final int position, final String commentId, final boolean shouldLike) {
        // A second tap on the same comment while its request runs is dropped.
        if (loadingIds.contains(commentId))
            return;
        loadingIds.add(commentId);
        // The row changes before the server answers. Example: tapping like on row 3 marks it liked
        // at once; if the request fails, the posted runnable shows a toast and sets row 3 back to
        // unliked, and the freed id allows another try.
        view.updateLikeState(position, shouldLike);
        if (shouldLike) {
            ApiService.getInstance(context).likeComment(commentId, 2, new HttpRequest.ResultCallback() {
                @Override
                public void onSuccess(String result) {
                    // On success the id is freed for the next tap, and nothing is posted because
                    // the row already shows the new state.
                    loadingIds.remove(commentId);
                }

                @Override
                public void onError(int errorCode) {
                    if (view.isViewGone())
                        return;
                    loadingIds.remove(commentId);
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            ToastUtil.show(context, R.string.error_load_data_network);
                            view.updateLikeState(position, false);
                        }
                    });
                }

                @Override
                public void onNetworkUnavailable() {
                    super.onNetworkUnavailable();
                    if (view.isViewGone())
                        return;
                    loadingIds.remove(commentId);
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
            // Mirror of the like branch: a failure sets the row back to liked.
            ApiService.getInstance(context).unlikeComment(commentId, 2, new HttpRequest.ResultCallback() {
                @Override
                public void onSuccess(String result) {
                    loadingIds.remove(commentId);
                }

                @Override
                public void onError(int errorCode) {
                    if (view.isViewGone())
                        return;
                    loadingIds.remove(commentId);
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            ToastUtil.show(context, R.string.error_load_data_network);
                            view.updateLikeState(position, true);
                        }
                    });
                }

                @Override
                public void onNetworkUnavailable() {
                    super.onNetworkUnavailable();
                    if (view.isViewGone())
                        return;
                    loadingIds.remove(commentId);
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

    @Override
    public void release() {
        // A null token removes every runnable this handler still holds, so no queued list or like
        // update reaches a view that is being torn down.
        if (handler != null)
            handler.removeCallbacksAndMessages(null);
    }
}
