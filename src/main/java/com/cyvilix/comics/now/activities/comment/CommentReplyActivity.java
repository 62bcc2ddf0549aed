/*
 * Shows one comment with its replies and sends new replies to it. initData reads the comment_id
 * extra, builds the presenter and list, installs a layout listener that watches the soft keyboard,
 * and starts the first load. setupViews uses the adapter and presenter made in initData, so it
 * must run after it; it wires pull-to-refresh, the adapter's praise and reply taps, and paging at
 * the end of the list. The fields parentId and replyMode hold the current reply target. A tap on
 * an item sets that target, and a keyboard close or a full data load puts it back on the comment
 * itself. The CommentDetailView callbacks below turn results into changes to the list, spinner,
 * dialog and input.
 */
package com.cyvilix.comics.now.activities.comment;

import android.app.Dialog;
import android.graphics.Rect;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.ViewTreeObserver;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.cyvilix.comics.now.R;
import com.cyvilix.comics.now.activities.BaseActivity;
import com.cyvilix.comics.now.model.detail.ModelComment;
import com.cyvilix.comics.now.model.detail.ModelCommentReplyDetail;
import com.cyvilix.comics.now.utils.CommUtils;
import com.cyvilix.comics.now.utils.ToastUtil;
import com.cyvilix.comics.now.view.LoadingDialog;

import java.util.List;

/**
 * 进入页面需要传递一个comment_id，根据这个id获取对应的评论以及下面的回复，
 * 拿到数据后进行展示
 * <p>
 * 输入框默认回复这条评论，点击某条回复时改为回复该回复的作者，并传递对应的回复id
 * <p>
 * 滑动到列表底部时加载更多回复
 * <p>
 * 点赞只刷新对应的项，不刷新整个列表
 */
public class CommentReplyActivity extends BaseActivity implements CommentDetailView {
    @BindView(R.id.tv_title)
    TextView tvTitle;
    @BindView(R.id.srl_reply)
    SwipeRefreshLayout srlReply;
    @BindView(R.id.rv_reply)
    RecyclerView rvReply;
    @BindView(R.id.et_comment)
    EditText etComment;
    @BindView(R.id.ll_comment)
    LinearLayout llComment;

    /**
     * Id of the comment this page shows, read from the intent; every load uses it, and it is the
     * default reply target.
     */
    private String commentId;
    private CommentEventListener presenter;
    /**
     * Id the next sent reply is attached to; it equals commentId unless a reply row was tapped.
     */
    private String parentId;
    private int replyMode = 1;   // 1:回复评论本身，2:回复评论下的某条回复
    /**
     * Whether the last layout pass saw the keyboard open, so the listener acts only on the change
     * from open to closed.
     */
    private boolean keyboardShown = false;
    /**
     * Shown while a reply is being sent and dismissed in hideSendProgress.
     */
    private Dialog loadingDialog;
    private CommentReplyDetailAdapter adapter;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_comment_reply;
    }

    @Override
    protected void initData() {
        tvTitle.setText(R.string.comment_details);
        loadingDialog = LoadingDialog.create(this);
        commentId = getIntent().getStringExtra("comment_id");
        if (TextUtils.isEmpty(commentId)) {
            //step:参数传递错误
            finish();
        }
        presenter = new CommentReplyPresenter(this, this);
        //  没回复别人，回复的就是 自己。
        parentId = commentId;
        adapter = new CommentReplyDetailAdapter(this);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        rvReply.setLayoutManager(layoutManager);
        rvReply.setAdapter(adapter);

        //键盘收起时恢复为回复评论本身
        llComment.getViewTreeObserver().addOnGlobalLayoutListener(
                new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        // The visible frame's bottom moves up when the keyboard covers the window.
                        // For example, a 1920 px root with a frame bottom of 1100 gives a
                        // difference of 820 (open), while a bottom of 1920 gives 0 (closed).
                        Rect r = new Rect();
                        llComment.getWindowVisibleDisplayFrame(r);
                        int screenHeight = llComment.getRootView().getHeight();
                        int heightDifference = screenHeight - r.bottom;
                        // Under 200 px counts as keyboard hidden. When the keyboard goes down after
                        // it was seen open, any chosen reply target falls back to the comment
                        // itself in mode 1; layout passes before it opens keep the target.
                        if (heightDifference < 200 && keyboardShown) {
                            //隐藏键盘状态
                            replyMode = 1;
                            parentId = commentId;
                            etComment.setHint(getString(R.string.reply_hint, adapter.getHeaderNickName()));
                            etComment.clearFocus();
                        }
                        // Recorded after the check so the reset above fires once per close, not on
                        // every later layout pass.
                        keyboardShown = heightDifference >= 200;
                    }
                });
        refreshComments();
    }

    @OnClick(R.id.iv_back)
    void back() {
        finish();
    }

    @OnClick(R.id.tv_comment)
    void comment() {
        // Input made only of whitespace is empty after trim and is not sent.
        final String comment = etComment.getText().toString().trim();
        if (comment.isEmpty()) {
            ToastUtil.show(this, R.string.comment_submit_empty);
        } else {
            // The dialog stays up until hideSendProgress dismisses it; the current parentId and
            // replyMode decide where the reply goes.
            loadingDialog.show();
            presenter.sendReply(parentId, comment, replyMode);
        }
    }

    /**
     * Turns the spinner on here because a call from code does not trigger SwipeRefreshLayout's own
     * indicator; showCommentDetail or hideLoading turns it off.
     */
    private void refreshComments() {
        srlReply.setRefreshing(true);
        presenter.loadReplies(commentId);
    }

    @Override
    protected void setupViews() {
        super.setupViews();
        srlReply.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // A user swipe already shows the spinner, so only the load is started here.
                presenter.loadReplies(commentId);
            }
        });

        adapter.setListener(new CommentReplyDetailAdapter.OnCommentActionListener() {
            @Override
            public void onPraiseClick(int position, String commentId, boolean isLike) {
                presenter.updateLike(position, commentId, isLike);
            }

            // The commentId parameter shadows the field, hence the qualified name below. Tapping
            // the header, whose id matches the page's comment, gives mode 1; tapping any reply
            // gives mode 2, with that reply's id as parentId.
            @Override
            public void onReplyClick(String commentId, String userName) {
                //回复评论本身为1，回复其中某条回复为2
                if (CommentReplyActivity.this.commentId.equals(commentId)) {
                    replyMode = 1;
                } else {
                    replyMode = 2;
                }
                etComment.setHint(getString(R.string.reply_hint, userName));
                parentId = commentId;
                CommUtils.showKeyboard(etComment);
            }
        });
        RecyclerView.OnScrollListener onScrollListener = new RecyclerView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // Does nothing once isDestroying() reports the activity is going away.
                if (isDestroying())
                    return;
                //滑动停止并且是最后一条展示的
                LinearLayoutManager lm = (LinearLayoutManager) recyclerView.getLayoutManager();
                // Loads the next page only when scrolling has stopped with the footer (the last
                // position) in view, no full refresh is running and the adapter is waiting.
                // Switching to LOADING first keeps later idle events from sending a second request
                // until showReplies or hideLoadingMore changes the mode.
                if (newState == RecyclerView.SCROLL_STATE_IDLE
                        && lm.findLastVisibleItemPosition() == lm.getItemCount() - 1
                        && !srlReply.isRefreshing()
                        && adapter.getLoadMode() == CommentReplyDetailAdapter.LOAD_MODE.WAIT_TO_LOAD) {
                    //只有处于等待加载状态时才加载更多
                    adapter.setLoadMode(CommentReplyDetailAdapter.LOAD_MODE.LOADING);
                    presenter.loadMoreReplies(commentId);
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
            }
        };
        rvReply.addOnScrollListener(onScrollListener);
    }

    @Override
    protected void releaseResources() {
        // Removes the paging listener and releases the presenter, so this page starts no more
        // loads.
        rvReply.clearOnScrollListeners();
        presenter.release();
    }

    @Override
    public void showCommentDetail(ModelComment comment, List<ModelCommentReplyDetail> replies, boolean enableLoadMore) {
        srlReply.setRefreshing(false);
        // enableLoadMore picks the footer: WAIT_TO_LOAD lets the scroll listener fetch more, and
        // BOTTOM ends paging.
        adapter.setLoadMode(enableLoadMore ? CommentReplyDetailAdapter.LOAD_MODE.WAIT_TO_LOAD :
                CommentReplyDetailAdapter.LOAD_MODE.BOTTOM);
        adapter.setData(comment, replies);
        // Replacing the list also puts the reply target back on the comment and shows its author's
        // name in the hint.
        replyMode = 1;
        parentId = commentId;
        etComment.setHint(getString(R.string.reply_hint, comment.getUserNickName()));
    }

    @Override
    public void showReplies(List<ModelCommentReplyDetail> replies, boolean enableLoadMore) {
        adapter.setLoadMode(enableLoadMore ? CommentReplyDetailAdapter.LOAD_MODE.WAIT_TO_LOAD :
                CommentReplyDetailAdapter.LOAD_MODE.BOTTOM);
        // The footer mode is set before appending, so the footer row is already redrawn when the
        // new rows go in above it.
        adapter.appendReplies(replies);
    }

    @Override
    public void hideLoading() {
        srlReply.setRefreshing(false);
    }

    @Override
    public void hideLoadingMore() {
        // Returns the footer to waiting so the next idle scroll at the end can try again.
        adapter.setLoadMode(CommentReplyDetailAdapter.LOAD_MODE.WAIT_TO_LOAD);
    }

    @Override
    public void onReplyPublished() {
        etComment.getText().clear();
        CommUtils.hideKeyboard(etComment);
        ToastUtil.show(this, R.string.comment_success);
        // Reloads the comment and its replies so the new reply appears.
        refreshComments();

    }

    @Override
    public void updateLikeState(int position, boolean isLiked) {
        // position is the adapter position that the praise tap passed to presenter.updateLike.
        adapter.updatePraise(position, isLiked);
    }

    @Override
    public void hideSendProgress() {
        if (loadingDialog != null && loadingDialog.isShowing())
            loadingDialog.dismiss();
    }

    @Override
    protected void onPause() {
        // Closes the keyboard before the page leaves the foreground.
        CommUtils.hideKeyboard(etComment);
        super.onPause();
    }
}
