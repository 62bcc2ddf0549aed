/*
 * Shows one chapter's comments in a pull-to-refresh list, asking a CommentPresenterImpl for pages
 * with page id 2 and getting results back through the CommentListView methods. The first page
 * comes from initData, a swipe or the empty view's refresh button. Further pages load when
 * scrolling stops on the last row. The adapter's load mode is the shared flag that stops a second
 * scroll-triggered request while one is marked LOADING. An error on the first page swaps the list
 * for the empty view.
 */
package com.cyvilix.comics.now.activities.comment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.BindView;
import butterknife.OnClick;

import com.cyvilix.comics.now.R;
import com.cyvilix.comics.now.fragments.BaseFragment;
import com.cyvilix.comics.now.model.detail.ModelComment;
import com.cyvilix.comics.now.utils.CommUtils;

import java.util.List;

public class HotCommentFragment extends BaseFragment implements CommentListView {
    /**
     * Filled in by HotCommentFragment_ViewBinding, which writes these package-private fields
     * directly and sets them to null in unbind().
     */
    @BindView(R.id.rv_container)
    RecyclerView rvComment;
    @BindView(R.id.ll_empty)
    View vEmpty;
    @BindView(R.id.ll_feedback)
    View vFeedBack;
    @BindView(R.id.srl_container)
    SwipeRefreshLayout srlContainer;

    private CommentPresenter presenter;
    private CommentAdapter adapter;
    private String chapterId;

    @Override
    protected int getLayoutId() {
        return R.layout.layout_ptr_recyclerview;
    }

    @Override
    protected void initViews() {
        adapter = new CommentAdapter(getContext());
        LinearLayoutManager lm = new LinearLayoutManager(getContext());
        lm.setOrientation(LinearLayoutManager.VERTICAL);
        rvComment.setLayoutManager(lm);
        rvComment.setAdapter(adapter);

        // presenter is null until this runs, and initData, the refresh listener and the adapter
        // listener all call it. Without a manga_chapter_id argument, chapterId stays null and is
        // passed as is to every load.
        presenter = new CommentPresenterImpl(getContext(), this, 1);
        Bundle cmBundle = getArguments();
        if (cmBundle != null)
            chapterId = cmBundle.getString("manga_chapter_id");
    }

    @OnClick(R.id.tv_empty_refresh)
    void reload() {
        // showList also stops the refresh spinner here, so setRefreshing(true) has to come after
        // it.
        showList();
        // Only this path reveals the feedback view; the other load paths leave it as it is.
        vFeedBack.setVisibility(View.VISIBLE);
        srlContainer.setRefreshing(true);
        presenter.loadFirstPage(chapterId, 2);
    }

    void refreshComments() {
        showList();
        srlContainer.setRefreshing(true);
        presenter.loadFirstPage(chapterId, 2);
    }

    @OnClick(R.id.tv_feedback)
    void feedback() {
        CommUtils.sendFeedbackMail(false, getContext());
    }

    @Override
    protected void initData() {
        super.initData();
        // Starting the spinner before the request makes the scroll listener's isRefreshing check
        // block next-page loads until showComments or showLoadError stops it.
        srlContainer.setRefreshing(true);
        presenter.loadFirstPage(chapterId, 2);
    }

    @Override
    protected void setListeners() {
        super.setListeners();
        srlContainer.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // No showList or setRefreshing here: the swipe gesture has already started the
                // spinner on a visible list.
                presenter.loadFirstPage(chapterId, 2);
            }
        });
        RecyclerView.OnScrollListener scrollListener = new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
            }

            @Override
            public void onScrollStateChanged(RecyclerView rv, int newState) {
                super.onScrollStateChanged(rv, newState);
                if (isViewGone())
                    return;
                LinearLayoutManager lm = (LinearLayoutManager) rv.getLayoutManager();
                // load the next page once scrolling stops on the last item
                if (newState == RecyclerView.SCROLL_STATE_IDLE && lm.findLastVisibleItemPosition() == lm.getItemCount() - 1 && !srlContainer.isRefreshing()
                        && adapter.getLoadMode() == CommentAdapter.LOAD_MODE.WAIT_TO_LOAD) {
                    // Marking LOADING before the request keeps the next idle event from sending a
                    // second one, until appendComments or onLoadMoreFailed sets the mode again.
                    // The isRefreshing guard keeps a next page from going out while loadFirstPage
                    // is resetting the cursor. Example: with 20 rows, the last visible row 19
                    // equals 20 - 1, so page two is requested.
                    adapter.setLoadMode(CommentAdapter.LOAD_MODE.LOADING);
                    presenter.loadNextPage(chapterId, 2);
                }
            }
        };
        rvComment.addOnScrollListener(scrollListener);
        adapter.setListener(new CommentAdapter.CommentListener() {
            @Override
            public void onLike(int position, String commentId, boolean liked) {
                presenter.updateLike(position, commentId, liked);
            }

            @Override
            public void onReplyTo(String commentId, String userName) {
                // The cast assumes the host is a CommentActivity; any other host throws
                // ClassCastException.
                if (getActivity() != null) {
                    ((CommentActivity) getActivity()).setReplyTarget(commentId, userName);
                }

            }

            @Override
            public void onReply(ModelComment comment) {
                Intent intent = new Intent(getContext(), CommentReplyActivity.class);
                intent.putExtra("comment_id", comment.getId());
                startActivity(intent);
            }
        });
    }

    @Override
    public void showComments(List<ModelComment> list, boolean hasNextPage) {
        // Stopping the spinner re-enables scroll paging, and hasNextPage false sets BOTTOM, which
        // the scroll listener never loads from.
        srlContainer.setRefreshing(false);
        adapter.setLoadMode(hasNextPage ? CommentAdapter.LOAD_MODE.WAIT_TO_LOAD : CommentAdapter.LOAD_MODE.BOTTOM);
        adapter.setComments(list);
    }

    @Override
    public void appendComments(List<ModelComment> list, boolean hasNextPage) {
        adapter.setLoadMode(hasNextPage ? CommentAdapter.LOAD_MODE.WAIT_TO_LOAD : CommentAdapter.LOAD_MODE.BOTTOM);
        adapter.appendComments(list);
    }

    @Override
    public void onLoadMoreFailed() {
        // Back to WAIT_TO_LOAD, so the next idle stop on the last row retries.
        adapter.setLoadMode(CommentAdapter.LOAD_MODE.WAIT_TO_LOAD);
    }

    @Override
    public void showLoadError() {
        srlContainer.setRefreshing(false);
        vEmpty.setVisibility(View.VISIBLE);
        srlContainer.setVisibility(View.GONE);
    }

    @Override
    public void showList() {
        srlContainer.setRefreshing(false);
        vEmpty.setVisibility(View.GONE);
        srlContainer.setVisibility(View.VISIBLE);
    }

    @Override
    public void updateLikeState(int position, boolean liked) {
        adapter.updateLike(position, liked);
    }

    @Override
    protected void releaseResources() {
        // Removing the scroll listener stops further page requests, and presenter.release() drops
        // view updates that are still queued.
        rvComment.clearOnScrollListeners();
        presenter.release();
    }
}
