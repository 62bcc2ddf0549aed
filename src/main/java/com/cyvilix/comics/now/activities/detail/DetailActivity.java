/*
 * Shows one comic's detail screen. It reads its extras, loads the detail through
 * DetailPresenterImpl and shows the result through the DetailView callbacks. initData reads the
 * extras and builds the presenter, both page fragments and the pager. setupViews uses those
 * objects, so it relies on running after initData, and it starts the load. showDetail fills the
 * header, the cover carousel and the fragments, and stores the detail for the share and subscribe
 * buttons. Subscription state starts from the local database and then changes only through
 * onSubscribed and onUnsubscribed. Reading progress is re-read from History on every resume.
 */
package com.cyvilix.comics.now.activities.detail;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.cyvilix.comics.now.History;
import com.cyvilix.comics.now.R;
import com.cyvilix.comics.now.activities.BaseActivity;
import com.cyvilix.comics.now.activities.reader.ReaderActivity;
import com.cyvilix.comics.now.model.NavItem;
import com.cyvilix.comics.now.model.detail.ModelDetail;
import com.cyvilix.comics.now.utils.CommUtils;
import com.cyvilix.comics.now.utils.ShareUtils;
import com.cyvilix.comics.now.utils.ToastUtil;
import com.cyvilix.comics.now.utils.database.DatabaseManager;
import com.cyvilix.comics.now.view.discrete.DiscreteScrollView;
import com.cyvilix.comics.now.view.scrollable.ScrollableLayout;

import java.util.List;

/**
 * A comic's detail page. Extras: "manga_id", "source_type" (default 9, as the reader uses) and
 * "select_chapter": when true a chosen chapter goes back to the caller as the result instead of
 * opening the reader. The header (covers, name, categories, description) scrolls away above the
 * two pages, chapters and comments.
 */
public class DetailActivity extends BaseActivity implements DetailView {
    @BindView(R.id.v_data)
    View vData;
    @BindView(R.id.ll_empty)
    View vEmpty;
    @BindView(R.id.ll_feedback)
    View vFeedBack;
    @BindView(R.id.iv_share)
    ImageView ivShare;
    @BindView(R.id.tv_title)
    TextView tvTitle;
    @BindView(R.id.tv_name)
    TextView tvName;
    @BindView(R.id.ll_category)
    LinearLayout llCategory;
    @BindView(R.id.tv_indicator)
    TextView tvIndicator;
    @BindView(R.id.dsv_cover)
    DiscreteScrollView dsvCover;
    @BindView(R.id.tv_description)
    TextView tvDescription;
    @BindView(R.id.tv_chapter)
    TextView tvChapter;
    @BindView(R.id.sl_container)
    ScrollableLayout slContainer;
    @BindView(R.id.iv_shadow)
    View ivShadow;
    @BindView(R.id.vp_container)
    ViewPager vpContainer;
    @BindView(R.id.ll_subscribe)
    View llSubscribe;
    @BindView(R.id.tv_subscribe)
    TextView tvSubscribe;
    @BindView(R.id.iv_subscribe)
    ImageView ivSubscribe;
    @BindView(R.id.tv_read)
    TextView tvRead;

    /**
     * The collapsed description shows at most this many lines. clickDescription switches between
     * this limit and no limit.
     */
    private static final int DESCRIPTION_LINES = 3;

    private String mangaId;
    private int sourceType;
    private boolean selectChapter;

    private DetailPresenterImpl presenter;
    private DetailChapterFragment chapterFragment;
    private DetailCommentFragment commentFragment;
    private List<NavItem> shareTargets;
    /**
     * Null until showDetail runs. share() and subscribe() do nothing while it is null.
     */
    private ModelDetail detail;

    /**
     * Set from the database in initData, and afterwards changed only by the presenter callbacks,
     * not at tap time.
     */
    private boolean isSubscribed;
    private boolean descriptionExpanded = false;
    /**
     * coverCount and coverIndex drive the "n/m" indicator and the automatic cover turning in
     * showNextCover.
     */
    private int coverCount;
    private int coverIndex;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_detail;
    }

    @Override
    protected void initData() {
        mangaId = getIntent().getStringExtra("manga_id");
        sourceType = getIntent().getIntExtra("source_type", 9);
        selectChapter = getIntent().getBooleanExtra("select_chapter", false);

        presenter = new DetailPresenterImpl(this, this);

        chapterFragment = new DetailChapterFragment();
        // The fragment receives its arguments here, before the pager attaches it.
        chapterFragment.setArgs(mangaId, selectChapter, sourceType);
        commentFragment = new DetailCommentFragment();
        vpContainer.setAdapter(new DetailPagerAdapter(getSupportFragmentManager()));
        // Page 0 is shown first, so the header starts out linked to the chapter list.
        slContainer.getHelper().setCurrentScrollableContainer(chapterFragment);

        // The subscribed state comes from whether a local Subscribe row exists for this mangaId.
        isSubscribed = DatabaseManager.getInstance(this).getSubscribeByMangaId(mangaId) != null;
        showSubscribeState();
        tvDescription.setMaxLines(DESCRIPTION_LINES);
    }

    @Override
    protected void setupViews() {
        super.setupViews();
        vpContainer.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // The header scrolls with whichever list is shown.
                slContainer.getHelper().setCurrentScrollableContainer(position == 0 ? chapterFragment : commentFragment);
                tvChapter.setSelected(position == 0);
            }
        });
        // Marks the chapter tab as selected at start, because onPageSelected does not fire for the
        // first page.
        tvChapter.setSelected(true);
        dsvCover.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    // The cover resting in the middle is the current one.
                    View center = recyclerView.findChildViewUnder(recyclerView.getWidth() / 2f, recyclerView.getHeight() / 2f);
                    if (center != null) {
                        // For example, resting on the third of four covers gives adapter position
                        // 2 and shows "3/4".
                        showCoverIndex(recyclerView.getChildAdapterPosition(center));
                    }
                }
            }
        });
        // The load starts only after both listeners are attached.
        presenter.loadDetail(sourceType, mangaId);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The history may have moved while the reader was open, so the read button text is
        // refreshed each time the screen comes back.
        showReadState();
    }

    @Override
    protected void releaseResources() {
        presenter.release();
    }

    @Override
    public void showDetail(ModelDetail detailData, List<NavItem> shareTargets) {
        this.detail = detailData;
        this.shareTargets = shareTargets;
        vData.setVisibility(View.VISIBLE);
        vEmpty.setVisibility(View.GONE);

        tvTitle.setText(detailData.getName());
        tvName.setText(detailData.getName());
        tvDescription.setText(detailData.getDescription());

        // Clearing first stops a reload from adding a second set of tags.
        llCategory.removeAllViews();
        String[] categories = detailData.getCategory();
        if (categories != null) {
            TagAdapter categoryAdapter = new TagAdapter(this, categories);
            for (int i = 0; i < categoryAdapter.getCount(); i++) {
                // A null convert view is passed, so every tag is a newly created view.
                llCategory.addView(categoryAdapter.createTagView(null, i, categoryAdapter.getTag(i)));
            }
        }

        String[] covers = detailData.getCovers();
        // A null cover array counts as 0, but the adapter still receives the null array.
        coverCount = covers == null ? 0 : covers.length;
        dsvCover.setAdapter(new CoverAdapter(this, covers));
        // Every load restarts the indicator at the first cover.
        showCoverIndex(0);
        // Covers turn by themselves while there is more than one.
        if (coverCount > 1) {
            presenter.startCoverTimer();
        } else {
            // Stopping the timer here halts one left running from an earlier load that had several
            // covers.
            presenter.stopCoverTimer();
        }

        int chapterCount = detailData.getChapters() == null ? 0 : detailData.getChapters().size();
        // The chapter tab shows the size of the chapter list, or 0 when the list is null.
        tvChapter.setText(getString(R.string.detail_chapters, chapterCount));
        chapterFragment.setDetail(detailData);
        commentFragment.setComments(mangaId, detailData);
        showReadState();
    }

    private void showCoverIndex(int index) {
        coverIndex = index;
        // Hidden for zero or one cover. The text is still set, for example "1/1", but is not
        // visible.
        tvIndicator.setVisibility(coverCount > 1 ? View.VISIBLE : View.GONE);
        tvIndicator.setText((index + 1) + "/" + coverCount);
    }

    /**
     * "Read" before any reading, "Continue chapter N" once the history has a chapter.
     */
    private void showReadState() {
        History history = DatabaseManager.getInstance(this).getHistoryById(mangaId);
        if (history != null && history.getChapterCount() != null) {
            // The history's chapterCount is used as the chapter number that reading continues
            // from.
            tvRead.setText(getString(R.string.detail_read_continue, history.getChapterCount()));
        } else {
            tvRead.setText(R.string.detail_read_start);
        }
    }

    private void showSubscribeState() {
        tvSubscribe.setText(isSubscribed ? R.string.detail_subscribed : R.string.detail_subscribe);
        ivSubscribe.setSelected(isSubscribed);
        // Re-enables the button that subscribe() disabled, whatever the outcome.
        llSubscribe.setEnabled(true);
    }

    @Override
    public void onSubscribed() {
        isSubscribed = true;
        showSubscribeState();
        // The comment page's header counts the subscribers.
        commentFragment.showSubscribed();
    }

    @Override
    public void onUnsubscribed() {
        isSubscribed = false;
        showSubscribeState();
        commentFragment.showUnsubscribed();
    }

    @Override
    public void showLoadError() {
        // Stopping the timer keeps ticks from scrolling a cover list that is now hidden.
        presenter.stopCoverTimer();
        vData.setVisibility(View.GONE);
        vEmpty.setVisibility(View.VISIBLE);
        vFeedBack.setVisibility(View.VISIBLE);
    }

    @Override
    public void showActionError() {
        // Re-enables the button but leaves isSubscribed unchanged, so the button keeps its
        // previous look.
        llSubscribe.setEnabled(true);
    }

    /**
     * Timer tick from the presenter: turns to the next cover, after the last back to the first.
     */
    @Override
    public void showNextCover() {
        if (coverCount > 1) {
            // For example, with coverCount 3 and coverIndex 2, (2 + 1) % 3 gives 0, so the
            // carousel goes back to the first cover.
            int next = (coverIndex + 1) % coverCount;
            dsvCover.smoothScrollToPosition(next);
            showCoverIndex(next);
        }
    }

    @OnClick(R.id.iv_share)
    void share() {
        if (detail == null) {
            return;
        }
        final String shareText = getString(R.string.detail_share_content, detail.getName());
        // With no share targets, the text goes to ShareUtils.shareText instead of the chooser
        // dialog.
        if (shareTargets == null || shareTargets.isEmpty()) {
            ShareUtils.shareText(this, shareText);
            return;
        }
        String[] titles = new String[shareTargets.size()];
        for (int i = 0; i < titles.length; i++) {
            titles[i] = shareTargets.get(i).getTitle();
        }
        new AlertDialog.Builder(this)
                .setTitle(R.string.detail_share_title)
                .setItems(titles, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // which indexes titles, and titles was built from shareTargets in the same
                        // order, so both refer to the same target.
                        Intent intent = shareTargets.get(which).getIntent();
                        intent.putExtra(Intent.EXTRA_TEXT, shareText);
                        startActivity(intent);
                    }
                })
                .show();
    }

    @OnClick(R.id.tv_title)
    void scrollToTop() {
        // Resets the header and both lists, so the whole screen returns to the top whichever page
        // is showing.
        slContainer.scrollTo(0, 0);
        chapterFragment.scrollToTop();
        commentFragment.scrollToTop();
    }

    @OnClick(R.id.tv_description)
    void clickDescription() {
        descriptionExpanded = !descriptionExpanded;
        // Integer.MAX_VALUE acts as no line limit.
        tvDescription.setMaxLines(descriptionExpanded ? Integer.MAX_VALUE : DESCRIPTION_LINES);
    }

    @OnClick(R.id.tv_chapter)
    void clickChapter() {
        vpContainer.setCurrentItem(0);
    }

    @OnClick(R.id.ll_subscribe)
    void subscribe() {
        if (detail == null) {
            return;
        }
        // Disabled until the presenter answers, so one tap sends one request.
        llSubscribe.setEnabled(false);
        // Passes the current state. onSubscribed, onUnsubscribed and showActionError each
        // re-enable the button.
        presenter.toggleSubscribe(mangaId, isSubscribed, sourceType);
    }

    @OnClick(R.id.iv_back)
    void back() {
        finish();
    }

    @OnClick(R.id.tv_empty_refresh)
    void refresh() {
        // Only the empty view is hidden. vData stays as it was until showDetail or showLoadError
        // runs.
        vEmpty.setVisibility(View.GONE);
        presenter.loadDetail(sourceType, mangaId);
    }

    @OnClick(R.id.tv_feedback)
    void feedback() {
        CommUtils.sendFeedbackMail(false, this);
    }

    /**
     * Opens the chapter of the reading history, or the first chapter. In select mode the chapter
     * goes back to the caller, with the extras the chapter list uses.
     */
    @OnClick(R.id.ll_read)
    void read() {
        History history = DatabaseManager.getInstance(this).getHistoryById(mangaId);
        // For example, with no history the chapter is 1, and with a history chapterCount of 5 it
        // is 5.
        int chapterIndex = history != null && history.getChapterCount() != null ? history.getChapterCount() : 1;
        // In select mode the intent has no target and only carries the extras back as the result.
        Intent intent = selectChapter ? new Intent() : new Intent(this, ReaderActivity.class);
        intent.putExtra("manga_id", mangaId);
        intent.putExtra("chapter_index", chapterIndex);
        intent.putExtra("source_type", sourceType);
        if (selectChapter) {
            setResult(Activity.RESULT_OK, intent);
            finish();
        } else {
            startActivity(intent);
        }
    }

    @OnClick(R.id.tv_download)
    void download() {
        // Only a toast is shown, and no download starts.
        ToastUtil.show(this, R.string.detail_download_unavailable);
    }

    class DetailPagerAdapter extends FragmentPagerAdapter {
        DetailPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            // Returns the instances the activity already holds, so the activity's calls go to the
            // same fragments the pager shows.
            return position == 0 ? chapterFragment : commentFragment;
        }

        @Override
        public int getCount() {
            // Two pages: 0 for chapters and 1 for comments, as onPageSelected and clickChapter
            // assume.
            return 2;
        }
    }
}
