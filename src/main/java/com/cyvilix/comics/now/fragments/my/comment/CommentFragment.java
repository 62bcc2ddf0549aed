/*
 * Shows the user's own comments or the replies to them in one paged list, chosen by two selectable
 * tabs, and lets the user post a reply or delete an entry. A full load (refresh, or the swipe
 * gesture, calling loadComments) asks for the first page and replaces the adapter's rows.
 * loadMoreComments appends the next page when scrolling stops on the last row. Both loaders share
 * lastTimestamp as the paging cursor and the adapter's load mode as a gate, so only one page
 * request runs at a time. Network callbacks do their view work through posts to the fragment's
 * handler, and they skip it once isViewGone reports true. The reply input panel is shown while the
 * keyboard covers the window and reset through hideInput when the keyboard closes.
 */
package com.cyvilix.comics.now.fragments.my.comment;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.google.gson.reflect.TypeToken;
import com.cyvilix.comics.now.R;
import com.cyvilix.comics.now.activities.comment.CommentActivity;
import com.cyvilix.comics.now.activities.comment.CommentReplyActivity;
import com.cyvilix.comics.now.activities.reader.ReaderActivity;
import com.cyvilix.comics.now.fragments.BaseFragment;
import com.cyvilix.comics.now.fragments.my.comment.CommentAdapter.LOAD_MODE;
import com.cyvilix.comics.now.model.comment.ModelUserComment;
import com.cyvilix.comics.now.utils.AppPrefs;
import com.cyvilix.comics.now.utils.CommUtils;
import com.cyvilix.comics.now.utils.FlurryHelper;
import com.cyvilix.comics.now.utils.ToastUtil;
import com.cyvilix.comics.now.utils.http.ApiService;
import com.cyvilix.comics.now.utils.http.HttpRequest;
import com.cyvilix.comics.now.view.LoadingDialog;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class CommentFragment extends BaseFragment {

    @BindView(R.id.ll_empty)
    View vEmpty;
    @BindView(R.id.tv_my_comment)
    TextView tvMyComment;
    @BindView(R.id.tv_reply_to_me)
    TextView tvReplyToMe;
    @BindView(R.id.srl_comment)
    SwipeRefreshLayout srlComment;
    @BindView(R.id.rv_comment)
    RecyclerView rvComment;
    @BindView(R.id.ll_reply_input)
    LinearLayout llReplyInput;
    @BindView(R.id.v_reply_out)
    View vReplyOut;
    @BindView(R.id.et_comment)
    EditText etComment;
    @BindView(R.id.ll_comment)
    LinearLayout llComment;

    /**
     * Holds the shown rows and the load mode. The scroll listener and the tab switches read the
     * mode, and both loaders write it.
     */
    private CommentAdapter adapter;

    /**
     * Paging cursor for getUserComments. It is reset to "0" on each full load and replaced by the
     * server's timestamp after every successful page; a failed full load puts the old one back.
     */
    private String lastTimestamp;

    /**
     * Comment id passed to replyComment. It is set by onReplyClick or by the reply item of the
     * popup menu, and hideInput clears it to "".
     */
    private String replyToCommentId;

    /**
     * Shared modal shown while a reply or delete request runs. Each callback of those requests
     * dismisses it through dismissLoadingDialog.
     */
    private Dialog loadingDialog;

    /**
     * Built once by initMenuPopup. onReplyToMeClick rebinds the click listeners of the three menu
     * items for the tapped comment before showing it.
     */
    private PopupWindow menuPopup;
    private TextView menuReplyView;
    private TextView menuReplyContentView;
    private TextView menuContentView;

    /**
     * Every network callback and the delayed reply action run their view code through this
     * handler, and releaseResources removes whatever is still pending.
     */
    private Handler handler = new Handler();

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_comment;
    }

    /**
     * Creates the adapter that setListeners attaches the action listener to and that the scroll
     * listener checks. Also creates the shared loading dialog and the popup menu.
     */
    @Override
    protected void initViews() {
        adapter = new CommentAdapter(getContext());
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        rvComment.setLayoutManager(layoutManager);
        rvComment.setAdapter(adapter);
        loadingDialog = LoadingDialog.create(getContext());

        initMenuPopup();
    }

    /**
     * The menu layout has a cancel item and an outer area (v_out), and either one closes the menu.
     * The three action items get their listeners later, per comment.
     */
    private void initMenuPopup() {
        View menuView = View.inflate(getContext(), R.layout.layout_comment_menu_view, null);
        menuReplyView = (TextView) menuView.findViewById(R.id.tv_menu_reply);
        menuReplyContentView = (TextView) menuView.findViewById(R.id.tv_menu_reply_content);
        menuContentView = (TextView) menuView.findViewById(R.id.tv_menu_content);
        menuView.findViewById(R.id.tv_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismissMenuPopup();
            }
        });
        menuView.findViewById(R.id.v_out).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismissMenuPopup();
            }
        });
        // The popup is MATCH_PARENT in both directions and focusable, so it covers the whole
        // window while open.
        menuPopup = new PopupWindow(menuView, WindowManager.LayoutParams.MATCH_PARENT,
                WindowManager.LayoutParams.MATCH_PARENT, true);
        menuPopup.setTouchable(true);
        menuPopup.setOutsideTouchable(true);
        // Gives the popup a background drawable that has no bitmap.
        menuPopup.setBackgroundDrawable(new BitmapDrawable(getResources(), (Bitmap) null));
        menuPopup.setAnimationStyle(R.style.popup_window_bottom_anim);
    }

    private void dismissMenuPopup() {
        if (menuPopup != null && menuPopup.isShowing()) {
            menuPopup.dismiss();
        }
    }

    /**
     * A pending new reply, flagged in AppPrefs, opens the replies tab; otherwise the own-comments
     * tab opens. refresh then loads the selected tab.
     */
    @Override
    protected void initData() {
        super.initData();
        if (AppPrefs.isNewReply(getContext())) {
            tvReplyToMe.setSelected(true);
            tvMyComment.setSelected(false);
        } else {
            tvMyComment.setSelected(true);
            tvReplyToMe.setSelected(false);
        }

        refresh();
    }

    /**
     * Also bound to the empty placeholder, so tapping it retries the load. It shows the list
     * container and the spinner before loading, because loadComments leaves both to its callers.
     */
    @OnClick(R.id.ll_empty)
    void refresh() {
        vEmpty.setVisibility(View.GONE);
        srlComment.setVisibility(View.VISIBLE);
        srlComment.setRefreshing(true);
        loadComments();
    }

    /**
     * hideInput runs first, so the reply target is dropped even when the switch is refused.
     */
    @OnClick(R.id.tv_my_comment)
    void changeToMyComment() {
        hideInput();

        // A switch is refused while a full load (spinner showing) or a page load (LOADING) is
        // running. loadComments renders its result with the tab flag read when the response
        // arrives, so without this guard an old tab's response would be shown under the new tab.
        if (srlComment == null || srlComment.isRefreshing()
                || adapter.getLoadMode() == CommentAdapter.LOAD_MODE.LOADING) {
            return;
        }

        // Rows are cleared only on a real tab change. Tapping the selected tab again just reloads
        // it, and leaving the replies tab ends the timed "page_reply" event.
        if (!tvMyComment.isSelected()) {
            adapter.clearComments();
            FlurryHelper.endEvent("page_reply");
        }
        tvReplyToMe.setSelected(false);
        tvMyComment.setSelected(true);
        refresh();
    }

    @OnClick(R.id.tv_reply_to_me)
    void changeToReplyToMe() {
        hideInput();

        if (srlComment == null || srlComment.isRefreshing()
                || adapter.getLoadMode() == CommentAdapter.LOAD_MODE.LOADING) {
            return;
        }

        // Entering the replies tab clears the old rows and starts the timed "page_reply" event
        // that changeToMyComment, onPageEnd and onPause end.
        if (!tvReplyToMe.isSelected()) {
            adapter.clearComments();
            FlurryHelper.logEventTimed("page_reply");
        }
        tvReplyToMe.setSelected(true);
        tvMyComment.setSelected(false);
        refresh();
    }

    /**
     * Also called from the global layout listener on every layout pass while the keyboard is
     * closed, so closing the keyboard in any way drops the reply target. The typed text is kept.
     */
    @OnClick(R.id.v_reply_out)
    void hideInput() {
        replyToCommentId = "";
        etComment.setHint(R.string.comment_hint);
        etComment.clearFocus();
        llReplyInput.setVisibility(View.GONE);
        CommUtils.hideKeyboard(etComment);
    }

    /**
     * Sends the trimmed text as a reply to replyToCommentId, which is "" when no comment was
     * picked. Blank input shows a toast and sends nothing.
     */
    @OnClick(R.id.tv_comment)
    void comment() {
        final String commentContent = etComment.getText().toString().trim();
        if (commentContent.isEmpty()) {
            ToastUtil.show(getContext(), R.string.comment_submit_empty);
            return;
        }

        FlurryHelper.logEvent("publish_page_reply");
        loadingDialog.show();
        // The third argument is the constant 2 on every call made from this fragment.
        ApiService.getInstance(getContext()).replyComment(replyToCommentId,
                commentContent, 2, new HttpRequest.ResultCallback() {
                    @Override
                    public void onSuccess(String response) throws JSONException {
                        // Once the view is gone the result is dropped and nothing is posted.
                        if (isViewGone()) {
                            return;
                        }

                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                // On success the input is cleared and the fragment switches to the
                                // own-comments tab, which reloads it. On failure the text stays in
                                // place so the user can send it again.
                                etComment.getText().clear();
                                dismissLoadingDialog();
                                CommUtils.hideKeyboard(etComment);
                                ToastUtil.show(getContext(), R.string.comment_success);
                                changeToMyComment();
                            }
                        });
                    }

                    @Override
                    public void onError(int errorCode) {
                        if (isViewGone()) {
                            return;
                        }

                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                dismissLoadingDialog();
                                ToastUtil.show(getActivity(), R.string.error_load_data_network);
                            }
                        });
                    }

                    @Override
                    public void onNetworkUnavailable() {
                        super.onNetworkUnavailable();
                        if (isViewGone()) {
                            return;
                        }

                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                dismissLoadingDialog();
                                ToastUtil.show(getActivity(), R.string.error_no_network);
                            }
                        });
                    }
                });
    }

    /**
     * The null check covers calls made while the views are unbound.
     */
    public void scrollToTop() {
        if (rvComment != null) {
            rvComment.scrollToPosition(0);
        }
    }

    private void dismissLoadingDialog() {
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
    }

    /**
     * Hides the keyboard when the page is left. It ends "page_reply" only if the replies tab is
     * open, which matches the start in onPageStart.
     */
    @Override
    public void onPageEnd() {
        CommUtils.hideKeyboard(etComment);
        if (tvReplyToMe != null && tvReplyToMe.isSelected()) {
            FlurryHelper.endEvent("page_reply");
        }
        super.onPageEnd();
    }

    @Override
    protected void setListeners() {
        super.setListeners();
        // The swipe gesture shows the spinner itself, so the gesture calls loadComments directly
        // instead of refresh.
        srlComment.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                loadComments();
            }
        });

        adapter.setListener(new CommentAdapter.CommentActionListener() {
            @Override
            public void onChapterClick(ModelUserComment comment) {
                Intent intent = new Intent(getContext(), ReaderActivity.class);
                intent.putExtra("manga_id", comment.getMangaId());
                intent.putExtra("chapter_index", Integer.parseInt(comment.getChapterIndex()));
                intent.putExtra("source_type", tvMyComment.isSelected() ? 10 : 11);
                startActivity(intent);
            }

            @Override
            public void onDeleteClick(final int position, final ModelUserComment comment) {
                LoadingDialog.create(getContext(), R.mipmap.img_clearcache,
                        getContext().getString(R.string.dlg_cancel),
                        getContext().getString(R.string.dlg_confirm),
                        getContext().getString(R.string.dialog_delete_comment), new LoadingDialog.DialogButtonListener() {
                            @Override
                            public void onCancel() {
                            }

                            @Override
                            public void onConfirm() {
                                // replies are deleted as type 3, top-level comments as type 2
                                int replyType = comment.getReplyType() > 0 ? 3 : 2;
                                deleteComment(position, comment.getId(), comment.getChapterId(), replyType);
                            }
                        }, true).show();
            }

            @Override
            public void onReplyClick(final ModelUserComment comment) {
                etComment.setHint(getString(R.string.reply_hint, comment.getUserNickName()));
                replyToCommentId = comment.getId();
                CommUtils.showKeyboard(etComment);
            }

            @Override
            public void onReplyToMeClick(final ModelUserComment comment) {
                menuReplyView.setText(getContext().getString(R.string.my_comment_menu_reply,
                        comment.getUserNickName()));
                menuReplyView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        dismissMenuPopup();
                        // The keyboard opens 500 ms after the popup is dismissed. The isViewGone
                        // check covers the fragment leaving during that delay, and
                        // releaseResources drops the pending runnable.
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                if (!isViewGone()) {
                                    etComment.setHint(getString(R.string.reply_hint, comment.getUserNickName()));
                                    replyToCommentId = comment.getId();
                                    CommUtils.showKeyboard(etComment);
                                }
                            }
                        }, 500);
                    }
                });
                menuReplyContentView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        dismissMenuPopup();
                        Intent intent = new Intent(getContext(), CommentReplyActivity.class);
                        intent.putExtra("comment_id", comment.getSourceCommentId());
                        startActivity(intent);
                    }
                });
                menuContentView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        dismissMenuPopup();
                        Intent intent = new Intent(getContext(), ReaderActivity.class);
                        intent.putExtra("manga_id", comment.getMangaId());
                        intent.putExtra("chapter_index", Integer.parseInt(comment.getChapterIndex()));
                        intent.putExtra("source_type", tvMyComment.isSelected() ? 10 : 11);
                        startActivity(intent);
                    }
                });

                // The menu is anchored to the fragment's root view at the bottom.
                if (menuPopup != null) {
                    menuPopup.showAtLocation(getView(), Gravity.BOTTOM, 0, 0);
                }
            }

            @Override
            public void onItemClick(ModelUserComment comment) {
                Intent intent = new Intent(getContext(), CommentActivity.class);
                intent.putExtra("manga_id", comment.getMangaId());
                intent.putExtra("manga_name", comment.getMangaName());
                intent.putExtra("manga_cover", comment.getMangaCover());
                intent.putExtra("manga_pic", comment.getMangaPic());

                intent.putExtra("chapter_id", comment.getChapterId());
                intent.putExtra("chapter_name", comment.getChapterName());
                intent.putExtra("chapter_cover", comment.getChapterCover());
                intent.putExtra("chapter_index", Integer.parseInt(comment.getChapterIndex()));

                startActivity(intent);
            }

            @Override
            public void onSourceCommentClick(String sourceCommentId) {
                Intent intent = new Intent(getContext(), CommentReplyActivity.class);
                intent.putExtra("comment_id", sourceCommentId);
                startActivity(intent);
            }
        });

        RecyclerView.OnScrollListener scrollListener = new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                if (isViewGone()) {
                    return;
                }

                // load the next page once scrolling stops at the last item
                LinearLayoutManager linearLayoutManager = ((LinearLayoutManager) recyclerView.getLayoutManager());
                // Pages only when scrolling has stopped, the last row is visible and no full load
                // is running. The mode must be WAIT_TO_LOAD, which rules out LOADING and BOTTOM.
                // Example: with 20 items, a last visible position of 19 equals 20 - 1, so the next
                // page loads.
                if (newState == RecyclerView.SCROLL_STATE_IDLE
                        && linearLayoutManager.findLastVisibleItemPosition() == linearLayoutManager.getItemCount() - 1
                        && !srlComment.isRefreshing()
                        && adapter.getLoadMode() == LOAD_MODE.WAIT_TO_LOAD) {
                    loadMoreComments();
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
            }
        };
        rvComment.addOnScrollListener(scrollListener);

        // Runs on every layout pass of the window. The covered height is the decor view's height
        // minus the bottom of the visible frame. Example: 1920 - 1920 = 0, which is below 200, so
        // hideInput runs; 1920 - 1100 = 820, so the panel is shown.
        llComment.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                int screenHeight = getActivity().getWindow().getDecorView().getHeight();
                Rect r = new Rect();
                getActivity().getWindow().getDecorView().getWindowVisibleDisplayFrame(r);
                // the keyboard counts as closed when less than 200px of the window is covered
                if (screenHeight - r.bottom < 200) {
                    hideInput();
                } else {
                    llReplyInput.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    /**
     * The row at the captured position is removed only after the server confirms the delete. Any
     * failure keeps the row and shows a toast.
     */
    private void deleteComment(final int position, String commentId, String chapterId, int replyType) {
        loadingDialog.show();
        ApiService.getInstance(getContext()).deleteComment(replyType, commentId, chapterId, new HttpRequest.ResultCallback() {
            @Override
            public void onSuccess(String response) {
                if (isViewGone()) {
                    return;
                }

                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        dismissLoadingDialog();
                        adapter.removeComment(position);
                        ToastUtil.show(getContext(), R.string.delete_success);
                        // Deleting the last row switches the view to the empty placeholder.
                        updateEmptyView();
                    }
                });
            }

            @Override
            public void onError(int errorCode) {
                if (isViewGone()) {
                    return;
                }

                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        dismissLoadingDialog();
                        ToastUtil.show(getContext(), R.string.error_load_data_network);
                    }
                });
            }

            @Override
            public void onNetworkUnavailable() {
                super.onNetworkUnavailable();
                if (isViewGone()) {
                    return;
                }

                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        dismissLoadingDialog();
                        ToastUtil.show(getContext(), R.string.error_no_network);
                    }
                });
            }
        });
    }

    /**
     * A full load for the selected tab. It replaces the rows, sets the cursor for paging and, for
     * the replies tab, clears the new-reply flag.
     */
    private void loadComments() {
        FlurryHelper.logEvent("refresh_page_my");
        // "0" requests the first page. BOTTOM stops the scroll listener from paging while the full
        // load is in flight. A failed load puts back the cursor and mode of the rows still shown.
        final String shownTimestamp = lastTimestamp;
        final LOAD_MODE shownMode = adapter.getLoadMode();
        lastTimestamp = "0";
        adapter.setLoadMode(LOAD_MODE.BOTTOM);

        // 1: my comments, 2: replies to me
        final int replyType = tvMyComment.isSelected() ? 1 : 2;
        ApiService.getInstance(getContext()).getUserComments(replyType, lastTimestamp,
                new HttpRequest.ResultCallback() {
                    @Override
                    public void onSuccess(String response) throws JSONException {
                        // getString and getBoolean throw JSONException when "list", "nextPage" or
                        // "timestamp" is missing. Because "timestamp" is read last, the cursor is
                        // still unchanged when that happens.
                        JSONObject jsonObject = new JSONObject(response);
                        final List<ModelUserComment> data = CommUtils.fromJson(
                                jsonObject.getString("list"),
                                new TypeToken<ArrayList<ModelUserComment>>() {
                                }.getType());
                        final boolean hasNextPage = jsonObject.getBoolean("nextPage");
                        // The cursor advances before the isViewGone check, so it moves even when
                        // the result is not shown.
                        lastTimestamp = jsonObject.getString("timestamp");
                        if (isViewGone()) {
                            return;
                        }

                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                // The second argument is read when the post runs, so it reflects
                                // the tab selected at that moment.
                                adapter.setComments(data, tvReplyToMe.isSelected());
                                // WAIT_TO_LOAD lets the scroll listener ask for another page, and
                                // BOTTOM stops paging.
                                adapter.setLoadMode(hasNextPage ? LOAD_MODE.WAIT_TO_LOAD : LOAD_MODE.BOTTOM);
                                srlComment.setRefreshing(false);
                                updateEmptyView();
                                if (replyType == 2) {
                                    AppPrefs.setNewReply(getContext(), false);
                                }
                            }
                        });
                    }

                    @Override
                    public void onError(int errorCode) {
                        if (isViewGone()) {
                            return;
                        }

                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                lastTimestamp = shownTimestamp;
                                adapter.setLoadMode(shownMode);
                                updateEmptyView();
                                srlComment.setRefreshing(false);
                                ToastUtil.show(getContext(), R.string.error_load_data_network);
                            }
                        });
                    }

                    @Override
                    public void onNetworkUnavailable() {
                        super.onNetworkUnavailable();
                        if (isViewGone()) {
                            return;
                        }

                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                lastTimestamp = shownTimestamp;
                                adapter.setLoadMode(shownMode);
                                updateEmptyView();
                                srlComment.setRefreshing(false);
                                ToastUtil.show(getContext(), R.string.error_no_network);
                            }
                        });
                    }
                });
    }

    /**
     * LOADING blocks the scroll listener and both tab switches until a callback changes the mode.
     */
    private void loadMoreComments() {
        adapter.setLoadMode(LOAD_MODE.LOADING);

        int replyType = tvMyComment.isSelected() ? 1 : 2;
        // The cursor this page was requested with. It is compared on success to detect a refresh
        // that ran in between. Example: the page is requested with "1500", a refresh sets "0", and
        // the page is dropped.
        final String pageTimestamp = lastTimestamp;
        ApiService.getInstance(getContext()).getUserComments(replyType, lastTimestamp,
                new HttpRequest.ResultCallback() {
                    @Override
                    public void onSuccess(String response) throws JSONException {
                        JSONObject jsonObject = new JSONObject(response);
                        final List<ModelUserComment> data = CommUtils.fromJson(
                                jsonObject.getString("list"),
                                new TypeToken<ArrayList<ModelUserComment>>() {
                                }.getType());
                        final boolean hasNextPage = jsonObject.getBoolean("nextPage");
                        // A refresh since then reset the cursor; the page is dropped.
                        if (!pageTimestamp.equals(lastTimestamp)) {
                            return;
                        }
                        lastTimestamp = jsonObject.getString("timestamp");
                        if (isViewGone()) {
                            return;
                        }

                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                adapter.addComments(data);
                                adapter.setLoadMode(hasNextPage ? LOAD_MODE.WAIT_TO_LOAD : LOAD_MODE.BOTTOM);
                            }
                        });
                    }

                    @Override
                    public void onError(int errorCode) {
                        if (isViewGone()) {
                            return;
                        }

                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                // lastTimestamp is left as it was, so the next idle scroll at the
                                // bottom asks for the same page again.
                                adapter.setLoadMode(LOAD_MODE.WAIT_TO_LOAD);
                            }
                        });
                    }

                    @Override
                    public void onNetworkUnavailable() {
                        super.onNetworkUnavailable();
                        if (isViewGone()) {
                            return;
                        }

                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                adapter.setLoadMode(LOAD_MODE.WAIT_TO_LOAD);
                            }
                        });
                    }
                });
    }

    /**
     * With no rows, the list container is hidden and the tappable placeholder shown, and tapping
     * it calls refresh. Otherwise the reverse.
     */
    private void updateEmptyView() {
        if (adapter.getItemCount() == 0) {
            vEmpty.setVisibility(View.VISIBLE);
            srlComment.setVisibility(View.GONE);
        } else {
            vEmpty.setVisibility(View.GONE);
            srlComment.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Removes the scroll listener and all pending posts, including the 500 ms reply action, so no
     * queued work touches views after release. Callbacks that arrive later still check isViewGone.
     */
    @Override
    protected void releaseResources() {
        rvComment.clearOnScrollListeners();
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
    }

    @Override
    public void onPageStart() {
        super.onPageStart();
        // Restarts "page_reply" when the page comes back with the replies tab open. The null
        // checks cover calls made before the views are bound.
        if (tvReplyToMe != null && tvReplyToMe.isSelected()) {
            FlurryHelper.logEventTimed("page_reply");
        }
        // A reply that arrived while the page was away switches to the replies tab, unless a load
        // is running. Without bound views initData makes that choice once they exist.
        if (tvReplyToMe != null && AppPrefs.isNewReply(getContext())) {
            changeToReplyToMe();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (tvReplyToMe != null && tvReplyToMe.isSelected()) {
            FlurryHelper.logEventTimed("page_reply");
        }
    }

    @Override
    public void onPause() {
        if (tvReplyToMe != null && tvReplyToMe.isSelected()) {
            FlurryHelper.endEvent("page_reply");
        }
        super.onPause();
    }
}
