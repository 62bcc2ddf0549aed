/*
 * Shows a chapter's comments on two swipeable pages, a hot list and an updated list, above a text
 * box for posting a new chapter comment or replying to an existing one. initData reads the manga
 * and chapter details from the launching intent and passes the chapter id to both page fragments.
 * It also watches layout passes to tell when the soft keyboard closes, which ends reply mode.
 * comment() sends either a reply or a new chapter comment depending on isReplying, and network
 * callbacks post their UI work back through handler. Chapter comments posted successfully are
 * collected and handed back to the caller when the screen is left.
 */
package com.cyvilix.comics.now.activities.comment;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.cyvilix.comics.now.R;
import com.cyvilix.comics.now.activities.BaseActivity;
import com.cyvilix.comics.now.model.detail.ModelComment;
import com.cyvilix.comics.now.utils.CommUtils;
import com.cyvilix.comics.now.utils.FlurryHelper;
import com.cyvilix.comics.now.utils.ToastUtil;
import com.cyvilix.comics.now.utils.http.ApiService;
import com.cyvilix.comics.now.utils.http.HttpRequest.ResultCallback;
import com.cyvilix.comics.now.view.LoadingDialog;

import java.util.ArrayList;

import org.json.JSONException;

public class CommentActivity extends BaseActivity {

    @BindView(R.id.ll_comment)
    LinearLayout llComment;

    @BindView(R.id.tv_title)
    TextView tvTitle;

    @BindView(R.id.tv_hottest)
    TextView tvHottest;

    @BindView(R.id.tv_updated)
    TextView tvUpdated;

    @BindView(R.id.vp_comment)
    ViewPager vpComment;

    @BindView(R.id.et_comment)
    EditText etComment;

    @BindView(R.id.ll_title)
    View vHeader;

    /**
     * Created in initData, so comment() relies on initData having run before the send button can
     * be used.
     */
    private Dialog loadingDialog;
    private String mangaId;
    private String mangaName;
    private String mangaCover;
    private String mangaPic;
    private String chapterId;
    private String chapterName;
    private String chapterCover;
    /**
     * Starts at 1 and is overwritten in initData, which also uses 1 as the fallback when the
     * intent has no "chapter_index".
     */
    private int chapterIndex = 1;

    /**
     * Network callbacks post their view updates here, so they run on the thread that built the
     * activity; releaseResources drops any posts still queued.
     */
    private Handler handler = new Handler();
    /**
     * Holds only chapter comments posted successfully on this screen, newest at index 0. Replies
     * are never added, so a session with only replies returns RESULT_CANCELED.
     */
    private ArrayList<ModelComment> comments = new ArrayList<>();

    private HotCommentFragment hotFragment;
    private UpdateCommentFragment updateFragment;
    /**
     * isReplying and replyToId are set together by setReplyTarget and reset together by the layout
     * listener in initData; comment() reads both to choose between reply and new comment.
     */
    private boolean isReplying = false;
    private String replyToId;
    /**
     * The keyboard state seen on the previous layout pass, compared with the current one to detect
     * a close.
     */
    private boolean keyboardShown = false;

    /**
     * The caller receives the posted comments under the "comment" extra with RESULT_OK, or
     * RESULT_CANCELED with no data when none were posted.
     */
    @OnClick(R.id.iv_back)
    void back() {
        if (!comments.isEmpty()) {
            Intent intent = new Intent();
            intent.putParcelableArrayListExtra("comment", comments);
            setResult(Activity.RESULT_OK, intent);
        } else {
            setResult(Activity.RESULT_CANCELED);
        }
        finish();
    }

    @Override
    public void onBackPressed() {
        // Sends the system back key through back() so the result is set here too; finish() in
        // back() closes the screen.
        back();
    }

    @OnClick(R.id.tv_hottest)
    void clickHottest() {
        // Only changes the page; the page-change listener from setupViews updates which tab is
        // shown as selected.
        if (vpComment.getCurrentItem() != 0) {
            vpComment.setCurrentItem(0);
        }
    }

    @OnClick(R.id.tv_updated)
    void clickUpdated() {
        if (vpComment.getCurrentItem() != 1) {
            vpComment.setCurrentItem(1);
        }
    }

    @Override
    protected void releaseResources() {
        // Dropping the page listener and every queued runnable keeps late network results from
        // touching views during teardown.
        vpComment.clearOnPageChangeListeners();
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
    }

    private void dismissDialog() {
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_comment;
    }

    @OnClick(R.id.tv_comment)
    void comment() {
        String content = etComment.getText().toString().trim();
        // The text is trimmed first, so input made only of spaces also counts as empty and sends
        // nothing.
        if (content.isEmpty()) {
            ToastUtil.show(this, R.string.comment_submit_empty);
            return;
        }
        loadingDialog.show();
        // Reply mode sends to replyToId with the literal 1 passed through as given.
        if (isReplying) {
            ApiService.getInstance(this).replyComment(replyToId, content, 1, new ResultCallback() {
                @Override
                public void onSuccess(String responseJson) throws JSONException {
                    // The destroying check runs on the callback's thread before posting; the
                    // posted runnable does not check again.
                    if (!isDestroying()) {
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                etComment.getText().clear();
                                dismissDialog();
                                CommUtils.hideKeyboard(etComment);
                                ToastUtil.show(CommentActivity.this, R.string.comment_success);
                                // Both pages reload from the server so the new reply shows on
                                // whichever page is open.
                                hotFragment.refreshComments();
                                updateFragment.refreshComments();
                            }
                        });
                    }
                }

                @Override
                public void onError(int code) {
                    if (!isDestroying()) {
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                dismissDialog();
                                ToastUtil.show(CommentActivity.this, R.string.error_load_data_network);
                            }
                        });
                    }
                }

                @Override
                public void onNetworkUnavailable() {
                    // The base callback's handling runs first, then the dialog closes and the
                    // no-network message is shown.
                    super.onNetworkUnavailable();
                    if (!isDestroying()) {
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                dismissDialog();
                                ToastUtil.show(CommentActivity.this, R.string.error_no_network);
                            }
                        });
                    }
                }
            });
        } else {
            // Only new chapter comments are logged to analytics; replies are not.
            FlurryHelper.logEvent("publish_page_chapter_comment");
            ApiService.getInstance(this).submitChapterComment(mangaId, mangaName, mangaCover, mangaPic,
                    chapterCover, chapterName, chapterId, chapterIndex, content, new ResultCallback() {
                        @Override
                        public void onSuccess(String responseJson) {
                            // The response is parsed on the callback's thread, before posting, so
                            // only view work runs on the handler.
                            final ModelComment comment = CommUtils.fromJson(responseJson, ModelComment.class);
                            if (!isDestroying()) {
                                handler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        etComment.getText().clear();
                                        dismissDialog();
                                        CommUtils.hideKeyboard(etComment);
                                        ToastUtil.show(CommentActivity.this, R.string.comment_success);
                                        hotFragment.refreshComments();
                                        updateFragment.refreshComments();
                                        // Inserting at index 0 keeps the returned list newest
                                        // first.
                                        comments.add(0, comment);
                                    }
                                });
                            }
                        }

                        @Override
                        public void onError(int code) {
                            if (!isDestroying()) {
                                handler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        dismissDialog();
                                        ToastUtil.show(CommentActivity.this, R.string.error_load_data_network);
                                    }
                                });
                            }
                        }

                        @Override
                        public void onNetworkUnavailable() {
                            super.onNetworkUnavailable();
                            if (!isDestroying()) {
                                handler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        dismissDialog();
                                        ToastUtil.show(CommentActivity.this, R.string.error_no_network);
                                    }
                                });
                            }
                        }
                    });
        }
    }

    /**
     * Puts the input into reply mode for commentId, with the nickname in the hint. The mode lasts
     * until the layout listener sees the opened keyboard hidden again.
     */
    public void setReplyTarget(String commentId, String nickName) {
        etComment.setHint(getString(R.string.reply_hint, nickName));
        // comment() sends the reply to this id until the layout listener clears reply mode.
        replyToId = commentId;
        isReplying = true;
        // Opening the keyboard makes a layout pass record keyboardShown as true, so the next pass
        // that finds it closed ends reply mode.
        CommUtils.showKeyboard(etComment);
    }

    @Override
    protected void initData() {
        tvTitle.setText(R.string.chapter_comments);
        tvHottest.setSelected(true);
        loadingDialog = LoadingDialog.create(this);
        // A missing string extra is stored as null and later passed unchanged to
        // submitChapterComment.
        mangaId = getIntent().getStringExtra("manga_id");
        mangaName = getIntent().getStringExtra("manga_name");
        mangaCover = getIntent().getStringExtra("manga_cover");
        mangaPic = getIntent().getStringExtra("manga_pic");
        chapterId = getIntent().getStringExtra("chapter_id");
        chapterCover = getIntent().getStringExtra("chapter_cover");
        chapterName = getIntent().getStringExtra("chapter_name");
        chapterIndex = getIntent().getIntExtra("chapter_index", 1);

        // One Bundle is shared by both fragments, so both load comments for the same chapter id
        // under "manga_chapter_id".
        Bundle bundle = new Bundle();
        bundle.putString("manga_chapter_id", chapterId);
        hotFragment = new HotCommentFragment();
        hotFragment.setArguments(bundle);
        updateFragment = new UpdateCommentFragment();
        updateFragment.setArguments(bundle);
        // The adapter returns hotFragment and updateFragment, so both must be created before it is
        // set.
        vpComment.setAdapter(new CommentPagerAdapter(getSupportFragmentManager()));
        llComment.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                Rect r = new Rect();
                llComment.getWindowVisibleDisplayFrame(r);

                // heightDifference is the part of the root view below the visible frame. For
                // example, a root height of 1920 with the frame bottom at 1100 gives 820, which
                // counts as the keyboard being open; when the frame bottom returns to 1920 the
                // result is 0, which counts as closed.
                int screenHeight = llComment.getRootView().getHeight();
                int heightDifference = screenHeight - r.bottom;
                // keyboard hidden after it was seen open: leave reply mode. Layout passes before the
                // keyboard has opened keep the reply target.
                if (heightDifference < 200 && keyboardShown) {
                    isReplying = false;
                    replyToId = "";
                    etComment.setHint(R.string.comment_hint);
                    etComment.clearFocus();
                }
                // Saved for the next pass, so leaving reply mode happens only on the
                // open-to-closed change.
                keyboardShown = heightDifference >= 200;
            }
        });
    }

    @Override
    protected void setupViews() {
        super.setupViews();
        // Keeps the tab highlight in step with swiping, matching the click handlers that switch
        // pages by index.
        vpComment.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                if (position == 0) {
                    tvHottest.setSelected(true);
                    tvUpdated.setSelected(false);
                } else {
                    tvHottest.setSelected(false);
                    tvUpdated.setSelected(true);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        FlurryHelper.logEventTimed("page_chapter_comment");
    }

    @Override
    protected void onPause() {
        // Hides the keyboard before pausing and ends the timed event that onResume started, so
        // each resume is paired with one end.
        CommUtils.hideKeyboard(etComment);
        FlurryHelper.endEvent("page_chapter_comment");
        super.onPause();
    }

    /**
     * Returns the same two fragment fields on every getItem call; the page count is fixed at 2.
     * After a recreation the pager reuses the restored fragments, so instantiateItem points the
     * fields at the fragments actually shown.
     */
    class CommentPagerAdapter extends FragmentPagerAdapter {

        public CommentPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        /**
         * FragmentPagerAdapter calls this only when its FragmentManager has no fragment for that
         * position yet.
         */
        @Override
        public Fragment getItem(int position) {
            if (position == 0) {
                return hotFragment;
            }
            return updateFragment;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // The casts assume position 0 always holds a HotCommentFragment and position 1 an
            // UpdateCommentFragment.
            Fragment fragment = (Fragment) super.instantiateItem(container, position);
            if (position == 0) {
                hotFragment = (HotCommentFragment) fragment;
            } else {
                updateFragment = (UpdateCommentFragment) fragment;
            }
            return fragment;
        }

        @Override
        public int getCount() {
            // Two pages, matching the indexes 0 and 1 used by the tab clicks and the page-change
            // listener.
            return 2;
        }
    }
}
