/*
 * The comments detail can arrive before or after the views exist: setComments stores it and
 * applies it at once if the adapter exists, and initViews applies any stored detail once it builds
 * the adapter. Paging keeps a timestamp cursor that is seeded from the detail and replaced by each
 * page response. Network callbacks do nothing when the view is gone; otherwise they post their UI
 * work through one Handler, which releaseResources clears. Like and unlike update the row first,
 * send the request, and undo the change if it fails, while a pending id set ignores repeat taps.
 */
package com.cyvilix.comics.now.activities.detail;

import android.content.Intent;
import android.os.Handler;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.BindView;

import com.google.gson.reflect.TypeToken;
import com.cyvilix.comics.now.R;
import com.cyvilix.comics.now.fragments.BaseFragment;
import com.cyvilix.comics.now.model.detail.ModelComment;
import com.cyvilix.comics.now.model.detail.ModelDetail;
import com.cyvilix.comics.now.utils.FlurryHelper;
import com.cyvilix.comics.now.utils.CommUtils;
import com.cyvilix.comics.now.utils.ToastUtil;
import com.cyvilix.comics.now.utils.http.ApiService;
import com.cyvilix.comics.now.utils.http.HttpRequest;
import com.cyvilix.comics.now.view.scrollable.ScrollableHelper;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Comment tab of the manga detail screen. It shows the comments carried by a ModelDetail, pages in
 * further ones using a timestamp cursor, and gives its list to ScrollableHelper as the scrollable
 * view.
 */
public class DetailCommentFragment extends BaseFragment implements ScrollableHelper.Scrollable {
    @BindView(R.id.rv_container)RecyclerView rvComment;

    /**
     * Bound to the thread that constructs the fragment, so posted runnables run there and not on
     * the network callback thread.
     */
    private Handler handler = new Handler();
    private DetailCommentAdapter commentAdapter;
    private ModelDetail mangaDetail;
    private String mangaId;
    /**
     * Sent as the cursor of the next page request. setComments sets it from the detail, and each
     * successful page replaces it with the response's "timestamp".
     */
    private long timestamp;
    // ids of comments whose like/unlike request is still in flight
    private List<String> pendingCommentIds = new ArrayList<>();

    @Override protected int getLayoutId() {return R.layout.layout_recyclerview;}

    /**
     * detail must not be null because its timestamp is read unconditionally. The load mode is
     * WAIT_TO_LOAD when the detail reports a next page and BOTTOM otherwise.
     */
    public void setComments(String id, ModelDetail detail) {
        this.mangaId = id;
        this.mangaDetail = detail;
        timestamp = detail.getTimestamp();
        if (commentAdapter != null) {
            commentAdapter.setLoadMode(detail.isNextPage() ? DetailCommentAdapter.LOAD_MODE.WAIT_TO_LOAD : DetailCommentAdapter.LOAD_MODE.BOTTOM);
            commentAdapter.setDetail(detail);
        }

    }

    /**
     * Both subscribe toggles do nothing until initViews has created the adapter.
     */
    public void showSubscribed() {
        if (commentAdapter != null) {
            commentAdapter.setSubscribed(true);
        }
    }

    public void showUnsubscribed() {
        if (commentAdapter != null) {
            commentAdapter.setSubscribed(false);
        }
    }

    /**
     * setListeners uses commentAdapter directly, so it needs this method to have run first.
     */
    @Override protected void initViews() {
        commentAdapter = new DetailCommentAdapter(getContext());
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getContext());
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        rvComment.setLayoutManager(linearLayoutManager);
        rvComment.setAdapter(commentAdapter);
        if (mangaDetail != null) {
            commentAdapter.setLoadMode(mangaDetail.isNextPage() ? DetailCommentAdapter.LOAD_MODE.WAIT_TO_LOAD : DetailCommentAdapter.LOAD_MODE.BOTTOM);
            commentAdapter.setDetail(mangaDetail);
        }
    }

    public void scrollToTop() {
        // The null check covers calls made while the view is not bound.
        if (rvComment != null) {
            rvComment.scrollToPosition(0);
        }
    }

    @Override public View getScrollableView() {
        return rvComment;
    }

    @Override protected void releaseResources() {
        // Removing pending posts stops already queued runnables from touching the adapter after
        // release.
        rvComment.clearOnScrollListeners();
        if (handler != null) handler.removeCallbacksAndMessages(null);
    }

    @Override protected void setListeners() {
        super.setListeners();

        // loads the next page once the list comes to rest on its last item
        RecyclerView.OnScrollListener scrollListener = new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                LinearLayoutManager manager = (LinearLayoutManager) recyclerView.getLayoutManager();
                // The cast relies on the LinearLayoutManager set in initViews. A page is requested
                // only when scrolling has stopped with the last item in view.
                if (newState == RecyclerView.SCROLL_STATE_IDLE && manager.findLastVisibleItemPosition() == manager.getItemCount() - 1) {
                    // Only WAIT_TO_LOAD starts a request. LOADING blocks a second request while
                    // one is in flight, and BOTTOM ends paging.
                    if (commentAdapter.getLoadMode() == DetailCommentAdapter.LOAD_MODE.WAIT_TO_LOAD) {
                        loadMoreComments();
                    }
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
            }
        };
        rvComment.addOnScrollListener(scrollListener);

        commentAdapter.setActionListener(new DetailCommentAdapter.CommentActionListener() {
            // Opens the compose screen and passes the id under the "manga_id" key that
            // MangaCommentActivity reads.
            @Override public void onPublish() {
                FlurryHelper.logEvent("click_page_manga_details_publish");
                Intent intent = new Intent(getContext(), MangaCommentActivity.class);
                intent.putExtra("manga_id", mangaId);
                startActivity(intent);
            }

            @Override public void onPraise(int position, String commentId, boolean praised) {
                toggleCommentLike(position, commentId, praised);
            }
        });
    }

    private void loadMoreComments() {
        // LOADING is set before the request goes out, so further scroll events cannot start a
        // second request.
        commentAdapter.setLoadMode(DetailCommentAdapter.LOAD_MODE.LOADING);
        ApiService.getInstance(getContext()).getBookComments(mangaId, timestamp + "", new HttpRequest.ResultCallback() {
            @Override public void onSuccess(String response) throws JSONException {
                JSONObject jsonObject = new JSONObject(response);
                final List<ModelComment> list = CommUtils.fromJson(jsonObject.getString("list"), new TypeToken<ArrayList<ModelComment>>() {}.getType());
                final boolean nextPage = jsonObject.getBoolean("nextPage");
                // The cursor moves forward on the callback thread even when the view is gone and
                // the page is not shown.
                timestamp = jsonObject.getLong("timestamp");

                // When the view is gone nothing is posted, and the load mode stays LOADING.
                if (!isViewGone()) {
                    handler.post(new Runnable() {
                        @Override public void run() {
                            commentAdapter.appendComments(list);
                            commentAdapter.setLoadMode(nextPage ? DetailCommentAdapter.LOAD_MODE.WAIT_TO_LOAD : DetailCommentAdapter.LOAD_MODE.BOTTOM);
                        }
                    });
                }
            }

            @Override public void onError(int errorCode) {
                if (!isViewGone()) {
                    handler.post(new Runnable() {
                        @Override public void run() {
                            // Resetting to WAIT_TO_LOAD lets the next stop at the bottom of the
                            // list try again.
                            commentAdapter.setLoadMode(DetailCommentAdapter.LOAD_MODE.WAIT_TO_LOAD);
                            ToastUtil.show(getContext(), R.string.error_load_data_network);
                        }
                    });
                }
            }

            @Override public void onNetworkUnavailable() {
                super.onNetworkUnavailable();
                if (!isViewGone()) {
                    handler.post(new Runnable() {
                        @Override public void run() {
                            commentAdapter.setLoadMode(DetailCommentAdapter.LOAD_MODE.WAIT_TO_LOAD);
                            ToastUtil.show(getContext(), R.string.error_no_network);
                        }
                    });
                }
            }
        });
    }

    /**
     * The adapter is updated before the request, and a failure sets the opposite state back. For
     * example, a like on comment "c1" adds "c1" to the pending set and shows it liked; another tap
     * on "c1" is ignored until a callback removes it; an error removes it and shows the comment
     * unliked again.
     */
    private void toggleCommentLike(final int position, final String commentId, final boolean toPraise) {
        if (pendingCommentIds.contains(commentId)) return;
        pendingCommentIds.add(commentId);
        commentAdapter.setPraised(position, toPraise);

        if (toPraise) {
            ApiService.getInstance(getContext()).likeComment(commentId, 1, new HttpRequest.ResultCallback() {
                @Override public void onSuccess(String response) {
                    // On success the row already shows the new state, so only the pending entry is
                    // cleared.
                    pendingCommentIds.remove(commentId);
                }

                @Override public void onError(int errorCode) {
                    if (!isViewGone()) {
                        pendingCommentIds.remove(commentId);
                        handler.post(new Runnable() {
                            @Override public void run() {
                                ToastUtil.show(getContext(), R.string.error_load_data_network);
                                // The like failed, so the row goes back to not praised.
                                commentAdapter.setPraised(position, false);
                            }
                        });
                    }
                }

                @Override public void onNetworkUnavailable() {
                    super.onNetworkUnavailable();
                    if (!isViewGone()) {
                        pendingCommentIds.remove(commentId);
                        handler.post(new Runnable() {
                            @Override public void run() {
                                ToastUtil.show(getContext(), R.string.error_no_network);
                                commentAdapter.setPraised(position, false);
                            }
                        });
                    }
                }
            });
        } else {
            // Mirrors the like branch, except that a failure restores the praised state.
            ApiService.getInstance(getContext()).unlikeComment(commentId, 1, new HttpRequest.ResultCallback() {
                @Override public void onSuccess(String response) {
                    pendingCommentIds.remove(commentId);
                }

                @Override public void onError(int errorCode) {
                    if (!isViewGone()) {
                        pendingCommentIds.remove(commentId);
                        handler.post(new Runnable() {
                            @Override public void run() {
                                ToastUtil.show(getContext(), R.string.error_load_data_network);
                                commentAdapter.setPraised(position, true);
                            }
                        });
                    }
                }

                @Override public void onNetworkUnavailable() {
                    super.onNetworkUnavailable();
                    if (!isViewGone()) {
                        pendingCommentIds.remove(commentId);
                        handler.post(new Runnable() {
                            @Override public void run() {
                                ToastUtil.show(getContext(), R.string.error_no_network);
                                commentAdapter.setPraised(position, true);
                            }
                        });
                    }
                }
            });
        }
    }
}
