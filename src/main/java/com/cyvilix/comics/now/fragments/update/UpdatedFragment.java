/*
 * Shows a daily-updates feed: a strip of seven day labels above a list of update cards grouped
 * under header rows. initData queues label building on a worker thread, then on the main thread
 * starts a network fetch and a cache load; both end in populateList, which flattens cards into
 * header and item rows and posts them to the adapter. Scrolling the list moves the day selection
 * and slides the header, and tapping a day jumps the list, with weekDaySyncing keeping the two
 * apart. Card taps open detail, reader or comment screens, or flip a like at once and undo it on
 * failure.
 */
package com.cyvilix.comics.now.fragments.update;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import butterknife.BindView;
import butterknife.OnClick;

import com.cyvilix.comics.now.Cache;
import com.cyvilix.comics.now.History;
import com.cyvilix.comics.now.R;
import com.cyvilix.comics.now.activities.comment.CommentActivity;
import com.cyvilix.comics.now.activities.detail.DetailActivity;
import com.cyvilix.comics.now.activities.reader.ReaderActivity;
import com.cyvilix.comics.now.activities.search.SearchActivity;
import com.cyvilix.comics.now.fragments.BaseFragment;
import com.cyvilix.comics.now.model.update.ModelUpdateDay;
import com.cyvilix.comics.now.model.update.UpdateState;
import com.cyvilix.comics.now.utils.CommUtils;
import com.cyvilix.comics.now.utils.FlurryHelper;
import com.cyvilix.comics.now.utils.ScreenUtils;
import com.cyvilix.comics.now.utils.SerializeUtil;
import com.cyvilix.comics.now.utils.ToastUtil;
import com.cyvilix.comics.now.utils.AppPrefs;
import com.cyvilix.comics.now.utils.database.DatabaseManager;
import com.cyvilix.comics.now.utils.http.ApiService;
import com.cyvilix.comics.now.utils.http.HttpRequest;
import com.cyvilix.comics.now.view.LoadingDialog;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class UpdatedFragment extends BaseFragment {

    /**
     * Filled in from the layout by UpdatedFragment_ViewBinding and set back to null by its unbind,
     * so these are only usable between binding and unbinding.
     */
    @BindView(R.id.ll_header) LinearLayout llHeader;
    @BindView(R.id.rv_week_day) RecyclerView rvWeekDay;
    @BindView(R.id.srl_container) SwipeRefreshLayout srlContainer;
    @BindView(R.id.rv_container) RecyclerView rvContainer;
    @BindView(R.id.ll_empty) View vEmpty;
    @BindView(R.id.ll_feedback) View vFeedback;
    @BindView(R.id.rl_root) View vRoot;

    /**
     * Holds the flattened header and item rows; its getHeaderPosition and getWeekday translate
     * between adapter positions and group indexes for the day strip.
     */
    private UpdateAdapter dayAdapter;

    private WeekAdapter weekDayAdapter;
    /**
     * The worker thread and its handler run label building and cache reads off the main thread;
     * initViews creates them before initData posts to them, and releaseResources drops queued work
     * and quits the thread.
     */
    private HandlerThread workerThread;
    private Handler workerHandler;
    /**
     * Bound to the looper of the thread that constructs the fragment and used to hand results to
     * the views; releaseResources clears its queue and sets it to null, and posts to it are
     * preceded by isViewGone() checks.
     */
    private Handler mainHandler = new Handler();
    private DatabaseManager cacheManager;

    /**
     * Set true just before leaving for another screen, a dialog or the feedback mail, and cleared
     * in onResume; while true, onPageEnd skips the leave event.
     */
    private boolean navigatedAway = false;
    /**
     * True after a day tap has jumped the list, so the scroll listener does not recompute the
     * selection from the jumped-to row; a user drag or scrollToTop clears it.
     */
    private boolean weekDaySyncing = false;
    /**
     * Direction of the latest scroll step, read when scrolling settles to choose between hiding
     * and showing the header.
     */
    private boolean scrollingDown = false;
    /**
     * Shared by both header animators, so neither starts while the other runs; their end and
     * cancel callbacks reset it.
     */
    private boolean headerAnimating = false;
    private ValueAnimator hideHeaderAnimator;
    private ValueAnimator showHeaderAnimator;

    /**
     * Adapter position of the card whose comment screen was opened last; onActivityResult adds the
     * returned comment count there.
     */
    private int pendingCommentIndex = 0;
    /**
     * Chapter ids with a like or unlike request in flight; toggleLike ignores taps on a chapter
     * already listed.
     */
    private List<String> likingChapterIds = new ArrayList<>();

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_updated;
    }

    @OnClick(R.id.iv_search) void turnToSearch() {
        navigatedAway = true;
        startActivity(new Intent(getContext(), SearchActivity.class));
    }

    /**
     * Retry from the empty view; it also reveals the feedback view.
     */
    @OnClick(R.id.tv_empty_refresh) void refresh() {
        startRefresh();
        vFeedback.setVisibility(View.VISIBLE);
    }

    @OnClick(R.id.tv_feedback) void feedback() {
        navigatedAway = true;
        CommUtils.sendFeedbackMail(false, getContext());
    }

    /**
     * Hides the empty view and turns the spinner on before fetching, so updateEmptyView keeps the
     * list shown until the network answer stops the spinner.
     */
    public void startRefresh() {
        vEmpty.setVisibility(View.GONE);
        srlContainer.setVisibility(View.VISIBLE);
        srlContainer.setRefreshing(true);
        fetchUpdates();
    }

    @Override
    protected void initViews() {
        // From API 19 on, the root view is pushed down by the status bar height so content starts
        // below it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) vRoot.getLayoutParams();
            lp.topMargin = ScreenUtils.getStatusBarHeight(getContext());
            vRoot.setLayoutParams(lp);
        }

        // Started here, before initData posts work to workerHandler.
        workerThread = new HandlerThread("update");
        workerThread.start();
        workerHandler = new Handler(workerThread.getLooper());
        cacheManager = DatabaseManager.getInstance(getContext());

        weekDayAdapter = new WeekAdapter(getContext());
        LinearLayoutManager lm = new LinearLayoutManager(getContext());
        lm.setOrientation(LinearLayoutManager.HORIZONTAL);
        rvWeekDay.setLayoutManager(lm);
        rvWeekDay.setAdapter(weekDayAdapter);
        // A zero change duration makes selection changes in the strip redraw at once instead of
        // animating.
        rvWeekDay.getItemAnimator().setChangeDuration(0L);

        dayAdapter = new UpdateAdapter(getContext());
        lm = new LinearLayoutManager(getContext());
        lm.setOrientation(LinearLayoutManager.VERTICAL);
        rvContainer.setLayoutManager(lm);
        rvContainer.setAdapter(dayAdapter);

        initAnimators();
        // Starts the timed page event as soon as the views are ready.
        onPageStart();
    }

    /**
     * Both animators move the header's top margin between 0 and minus the pixel value
     * CommUtils.dpToPx gives for 56, over 300 ms; the hide accelerates out and the show
     * decelerates in.
     */
    private void initAnimators() {
        final int margin = CommUtils.dpToPx(getContext(), 56.0F);
        hideHeaderAnimator = ValueAnimator.ofInt(0, -margin);
        hideHeaderAnimator.setInterpolator(new AccelerateInterpolator());
        hideHeaderAnimator.setDuration(300);
        hideHeaderAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override public void onAnimationUpdate(ValueAnimator animation) {
                // Animation callbacks can fire after the view is gone, so each one checks
                // isViewGone() before touching llHeader.
                if (!isViewGone()) {
                    RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) llHeader.getLayoutParams();
                    lp.topMargin = (int) animation.getAnimatedValue();
                    llHeader.setLayoutParams(lp);
                }
            }
        });
        hideHeaderAnimator.addListener(new Animator.AnimatorListener() {
            @Override public void onAnimationStart(Animator animation) {
            }

            // Ending or cancelled, the hide leaves the header INVISIBLE, which is the state
            // hideHeader and showHeader test to decide whether to run.
            @Override public void onAnimationEnd(Animator animation) {
                headerAnimating = false;
                if (!isViewGone()) {
                    llHeader.setVisibility(View.INVISIBLE);
                }
            }

            @Override public void onAnimationCancel(Animator animation) {
                headerAnimating = false;
                if (!isViewGone()) {
                    llHeader.setVisibility(View.INVISIBLE);
                }
            }

            @Override public void onAnimationRepeat(Animator animation) {
            }
        });

        showHeaderAnimator = ValueAnimator.ofInt(-margin, 0);
        showHeaderAnimator.setInterpolator(new DecelerateInterpolator());
        showHeaderAnimator.setDuration(300);
        showHeaderAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override public void onAnimationUpdate(ValueAnimator animation) {
                if (!isViewGone()) {
                    RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) llHeader.getLayoutParams();
                    lp.topMargin = (int) animation.getAnimatedValue();
                    llHeader.setLayoutParams(lp);
                }
            }
        });
        showHeaderAnimator.addListener(new Animator.AnimatorListener() {
            // The header is made visible at the start so it can be seen sliding back in from the
            // negative margin.
            @Override public void onAnimationStart(Animator animation) {
                if (!isViewGone()) {
                    llHeader.setVisibility(View.VISIBLE);
                }
            }

            // The show sets VISIBLE at its start, so its end only has to release the guard.
            @Override public void onAnimationEnd(Animator animation) {
                headerAnimating = false;
            }

            @Override public void onAnimationCancel(Animator animation) {
                headerAnimating = false;
            }

            @Override public void onAnimationRepeat(Animator animation) {
            }
        });
    }

    /**
     * Builds the seven strip labels on the worker thread: five entries from weekday_mid, then
     * yesterday and today. The index is (DAY_OF_WEEK + i) % 7, so when DAY_OF_WEEK is 4 the loop
     * takes entries 4, 5, 6, 0 and 1; the array needs at least seven entries.
     */
    private void loadWeekDays() {
        workerHandler.post(new Runnable() {
            @Override public void run() {
                final List<String> dayList = new ArrayList<>();
                int day = Calendar.getInstance().get(Calendar.DAY_OF_WEEK);
                String[] weekText = getContext().getResources().getStringArray(R.array.weekday_mid);
                for (int i = 0; i < 5; i++) {
                    dayList.add(weekText[(day + i) % 7]);
                }
                dayList.add(getContext().getString(R.string.yesterday_short));
                dayList.add(getContext().getString(R.string.today_short));

                // The fragment's view may be gone by the time the worker runs this, and then
                // nothing is posted back.
                if (!isViewGone()) {
                    mainHandler.post(new Runnable() {
                        @Override public void run() {
                            weekDayAdapter.setDays(dayList);
                            // The spinner goes on before both loads start, so a cache result
                            // arriving first neither stops it nor shows the empty view.
                            srlContainer.setRefreshing(true);
                            fetchUpdates();
                            // Network and cache loads run at the same time; afterwards the strip
                            // scrolls to its last item, today.
                            loadCachedData();
                            ((LinearLayoutManager) rvWeekDay.getLayoutManager())
                                    .scrollToPositionWithOffset(weekDayAdapter.getItemCount() - 1, 0);
                        }
                    });
                }
            }
        });
    }

    @Override
    protected void initData() {
        super.initData();
        loadWeekDays();
    }

    /**
     * Clearing weekDaySyncing lets the scroll listener reselect the day from the rows as the list
     * returns to the top.
     */
    public void scrollToTop() {
        weekDaySyncing = false;
        if (rvContainer != null) {
            rvContainer.scrollToPosition(0);
        }
    }

    @Override
    protected void releaseResources() {
        // Removes the scroll listeners, drops queued tasks on both handlers and quits the worker
        // thread, leaving all three fields null.
        rvContainer.clearOnScrollListeners();
        if (workerHandler != null) {
            workerHandler.removeCallbacksAndMessages(null);
            workerHandler = null;
        }
        if (workerThread != null) {
            workerThread.quit();
            workerThread = null;
        }
        if (mainHandler != null) {
            mainHandler.removeCallbacksAndMessages(null);
            mainHandler = null;
        }
    }

    @Override
    protected void setListeners() {
        super.setListeners();
        // A pull-to-refresh only refetches from the network; the cache is not reread.
        srlContainer.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override public void onRefresh() {
                FlurryHelper.logEvent("refresh_page_daily_update");
                fetchUpdates();
            }
        });

        weekDayAdapter.setOnWeekSelectListener(new WeekAdapter.WeekSelectListener() {
            @Override public void onWeekSelected(int position) {
                // Only while srlContainer.isRefreshing() is false does a tap on a weekday change the
                // selection or scroll the list.
                if (!srlContainer.isRefreshing()) {
                    // Example: tapping position 6, today, jumps to the header of group 0, the
                    // newest; position 5, yesterday, jumps to group 1.
                    weekDayAdapter.setSelectedDay(position);
                    // Set before the jump so the onScrolled calls it causes skip reselection,
                    // which would otherwise pick the day from whichever row lands first.
                    weekDaySyncing = true;
                    // week days run oldest first, update groups newest first
                    ((LinearLayoutManager) rvContainer.getLayoutManager()).scrollToPositionWithOffset(
                            dayAdapter.getHeaderPosition(6 - position), 0);
                    rvWeekDay.smoothScrollToPosition(position);
                }
            }
        });

        rvContainer.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override public void onScrolled(RecyclerView rv, int dx, int dy) {
                super.onScrolled(rv, dx, dy);
                if (!isViewGone()) {
                    scrollingDown = dy > 0;
                    // A user drag ends a tap-driven jump and hands the selection back to the
                    // scroll position.
                    if (weekDaySyncing && rv.getScrollState() == RecyclerView.SCROLL_STATE_DRAGGING) {
                        weekDaySyncing = false;
                    }
                    if (!weekDaySyncing) {
                        try {
                            // Maps the first visible row back to a strip position by mirroring
                            // dayAdapter.getWeekday with 6 - x, as onWeekSelected mirrors the
                            // other way: a value of 0 gives position 6.
                            int pos = ((LinearLayoutManager) rv.getLayoutManager()).findFirstVisibleItemPosition();
                            pos = 6 - dayAdapter.getWeekday(pos);
                            // The strip is scrolled only when setSelectedDay returns true.
                            if (weekDayAdapter.setSelectedDay(pos)) {
                                rvWeekDay.smoothScrollToPosition(pos);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            }

            @Override public void onScrollStateChanged(RecyclerView rv, int newState) {
                super.onScrollStateChanged(rv, newState);
                // Acts once a drag ends, hiding the header after a downward step and showing it
                // after an upward or zero one.
                if (!isViewGone() && newState != RecyclerView.SCROLL_STATE_DRAGGING) {
                    if (scrollingDown) {
                        hideHeader();
                    } else {
                        showHeader();
                    }
                }
            }
        });

        dayAdapter.setListener(new UpdateAdapter.UpdateListener() {
            @Override public void onTitleClick(ModelUpdateDay day) {
                navigatedAway = true;
                FlurryHelper.logEvent("click_card_page_daily_update");
                Intent detail = new Intent(getContext(), DetailActivity.class);
                detail.putExtra("manga_id", day.getMangaId());
                detail.putExtra("source_type", 1);
                startActivity(detail);
            }

            @Override public void onCoverClick(ModelUpdateDay day) {
                navigatedAway = true;
                FlurryHelper.logEvent("click_card_page_daily_update");
                Intent read = new Intent(getContext(), ReaderActivity.class);
                String mangaId = day.getMangaId();
                // linkContent is parsed as the chapter index, so a non-numeric value throws
                // NumberFormatException here.
                int index = Integer.parseInt(day.getLinkContent());
                // For a manga with no subscription the index is replaced by the history's chapter
                // count, or 1 with no history: a history count of 12 opens chapter 12.
                if (cacheManager.getSubscribeByMangaId(mangaId) == null) {
                    History history = cacheManager.getHistoryById(mangaId);
                    index = history == null ? 1 : history.getChapterCount();
                }
                read.putExtra("manga_id", mangaId);
                read.putExtra("chapter_index", index);
                read.putExtra("source_type", 1);
                startActivity(read);
            }

            @Override public void onPraiseClick(int position, ModelUpdateDay day) {
                FlurryHelper.logEvent("click_card_page_daily_update");
                toggleLike(position, day);
            }

            @Override public void onCommentClick(int position, ModelUpdateDay day) {
                navigatedAway = true;
                FlurryHelper.logEvent("click_card_page_daily_update");
                // The position is stored because the result comes back to onActivityResult without
                // it.
                pendingCommentIndex = position;
                Intent comment = new Intent(getContext(), CommentActivity.class);
                comment.putExtra("manga_id", day.getMangaId());
                comment.putExtra("manga_name", day.getName());
                comment.putExtra("manga_cover", day.getMangaCover());
                comment.putExtra("manga_pic", day.getMangaPic());
                comment.putExtra("chapter_id", day.getChapterId());
                comment.putExtra("chapter_name", day.getLastChapterName());
                comment.putExtra("chapter_cover", day.getCover());
                comment.putExtra("chapter_index", Integer.parseInt(day.getLinkContent()));
                // Request code 0 is the case onActivityResult handles.
                startActivityForResult(comment, 0);
            }

            @Override public void onFeedbackClick() {
                navigatedAway = true;
                // Opens a dialog rather than another screen, yet still counts as navigating away.
                LoadingDialog.create(1, getContext()).show();
            }
        });
    }

    private void hideHeader() {
        if (hideHeaderAnimator != null && llHeader.getVisibility() != View.INVISIBLE
                && !headerAnimating) {
            headerAnimating = true;
            hideHeaderAnimator.start();
        }
    }

    private void showHeader() {
        if (showHeaderAnimator != null && llHeader.getVisibility() != View.VISIBLE
                && !headerAnimating) {
            headerAnimating = true;
            showHeaderAnimator.start();
        }
    }

    /**
     * Reads the "update" entry that fetchUpdates writes, on the worker thread. Without one,
     * updateEmptyView(false) runs, which leaves the spinner alone and shows the empty view only if
     * the spinner is off; otherwise the stored list is deserialized and passed to populateList as
     * non-network data.
     */
    private void loadCachedData() {
        workerHandler.post(new Runnable() {
            @Override public void run() {
                Cache cache = cacheManager.getCache("update");
                if (cache == null) {
                    if (!isViewGone()) {
                        mainHandler.post(new Runnable() {
                            @Override public void run() {
                                updateEmptyView(false);
                            }
                        });
                    }
                } else {
                    final List<ModelUpdateDay> data = (List<ModelUpdateDay>) SerializeUtil.deserialize(cache.getData());
                    populateList(data, false);
                }
            }
        });
    }

    /**
     * Requests the popular-day list, parses its "list" field into ModelUpdateDay objects with
     * Gson, stores the serialized list under the "update" key read by loadCachedData, then
     * populates the adapter as a network result. Failures post updateEmptyView(true), which stops
     * the spinner and shows the empty view when the adapter has no rows, plus a toast.
     */
    private void fetchUpdates() {
        ApiService.getInstance(getContext()).getPopularDay(new HttpRequest.ResultCallback() {
            @Override public void onSuccess(String response) throws JSONException {
                JSONObject json = new JSONObject(response);
                List<ModelUpdateDay> list = CommUtils.fromJson(json.getString("list"),
                        new com.google.gson.reflect.TypeToken<ArrayList<ModelUpdateDay>>() {
                        }.getType());
                cacheManager.saveCache(SerializeUtil.serialize(list), "update");
                populateList(list, true);
            }

            @Override public void onError(int code) {
                if (!isViewGone()) {
                    mainHandler.post(new Runnable() {
                        @Override public void run() {
                            updateEmptyView(true);
                            ToastUtil.show(getContext(), R.string.error_load_data_network);
                        }
                    });
                }
            }

            @Override public void onNetworkUnavailable() {
                // Calls the base handler first, then reports like onError with a no-network
                // message.
                super.onNetworkUnavailable();
                if (!isViewGone()) {
                    mainHandler.post(new Runnable() {
                        @Override public void run() {
                            updateEmptyView(true);
                            ToastUtil.show(getContext(), R.string.error_no_network);
                        }
                    });
                }
            }
        });
    }

    /**
     * Flattens the list into header rows (type 1) and item rows (type 0); headerPositions maps
     * each group index to its header's adapter position.
     */
    private void populateList(List<ModelUpdateDay> list, final boolean fromNetwork) {
        final List<UpdateState> data = new ArrayList<>();
        // Starting lastTime and groupIndex at -1 makes the first item open group 0 with its header
        // at position 0.
        long lastTime = -1;
        int groupIndex = -1;
        final Map<Integer, Integer> headerPositions = new HashMap<>();

        // A null list yields no rows, which updateEmptyView then treats as empty.
        if (list != null) {
            for (int i = 0; i < list.size(); i++) {
                ModelUpdateDay day = list.get(i);

                // a new timestamp starts a group with its own header row
                if (lastTime != day.getTimestamp()) {
                    // Only consecutive items are compared: timestamps A, A, B give a header for
                    // group 0 at 0, two items, a header for group 1 at 3 and one item, with
                    // headerPositions {0=0, 1=3}; A, B, A would make three groups.
                    groupIndex++;
                    UpdateState state = new UpdateState();
                    state.setIndex(1);
                    state.setCount(groupIndex);
                    headerPositions.put(groupIndex, data.size());
                    data.add(state);

                    lastTime = day.getTimestamp();
                }

                // Item rows carry their group index and the day, while header rows carry only the
                // group index.
                UpdateState state = new UpdateState();
                state.setIndex(0);
                state.setCount(groupIndex);
                state.setUpdateDay(day);
                data.add(state);
            }
        }

        // Rows are built on the calling thread and only handed to the adapter and views through
        // mainHandler.
        if (!isViewGone()) {
            mainHandler.post(new Runnable() {
                @Override public void run() {
                    dayAdapter.setData(data, headerPositions);
                    updateEmptyView(fromNetwork);
                }
            });
        }
    }

    /**
     * Only a network result (fromNetwork true) stops the refresh indicator, so cached data cannot end
     * a refresh that is still running.
     */
    private void updateEmptyView(boolean fromNetwork) {
        if (fromNetwork) {
            // Example: after a failed fetch with no rows the spinner stops first, so the check
            // below shows the empty view.
            srlContainer.setRefreshing(false);
        }
        // The empty view replaces the list only when there are no rows and srlContainer.isRefreshing() is
        // false.
        if (dayAdapter.getItemCount() == 0 && !srlContainer.isRefreshing()) {
            vEmpty.setVisibility(View.VISIBLE);
            srlContainer.setVisibility(View.GONE);
        } else {
            vEmpty.setVisibility(View.GONE);
            srlContainer.setVisibility(View.VISIBLE);
        }
    }

    @Override public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case 0:
                    if (data != null) {
                        // Only RESULT_OK with a non-empty "comment" list changes the card; its
                        // size is added to the count at pendingCommentIndex, so two returned
                        // comments add 2.
                        List commentList =
                                data.getParcelableArrayListExtra("comment");
                        if (commentList != null && !commentList.isEmpty()) {
                            dayAdapter.addCommentCount(pendingCommentIndex, commentList.size());
                        }
                    }
                    break;
            }
        }
    }

    /**
     * Flips the like on screen first, then sends a like or unlike. Success only releases the
     * chapter from likingChapterIds; a failure while the view exists releases it, shows a toast
     * and flips the card back. The card is addressed by the position captured at tap time.
     */
    private void toggleLike(final int position, ModelUpdateDay day) {
        final String chapterId = day.getChapterId();
        // A chapter with a request in flight is ignored, so repeated taps cannot send overlapping
        // like and unlike calls.
        if (!likingChapterIds.contains(chapterId)) {
            likingChapterIds.add(chapterId);

            boolean liking = !day.isLike();
            // The new state is shown before the server answers.
            dayAdapter.setPraised(position, liking);
            if (liking) {
                ApiService.getInstance(getContext()).likeChapter(day.getMangaId(), chapterId,
                        day.getLinkContent(), new HttpRequest.ResultCallback() {
                            @Override public void onSuccess(String response) {
                                likingChapterIds.remove(chapterId);
                            }

                            @Override public void onError(int code) {
                                if (!isViewGone()) {
                                    likingChapterIds.remove(chapterId);
                                    mainHandler.post(new Runnable() {
                                        @Override public void run() {
                                            ToastUtil.show(getContext(), R.string.error_load_data_network);
                                            // The like failed, so the card goes back to not
                                            // praised.
                                            dayAdapter.setPraised(position, false);
                                        }
                                    });
                                }
                            }

                            @Override public void onNetworkUnavailable() {
                                super.onNetworkUnavailable();
                                if (!isViewGone()) {
                                    likingChapterIds.remove(chapterId);
                                    mainHandler.post(new Runnable() {
                                        @Override public void run() {
                                            ToastUtil.show(getContext(), R.string.error_no_network);
                                            dayAdapter.setPraised(position, false);
                                        }
                                    });
                                }
                            }
                        });
            } else {
                ApiService.getInstance(getContext()).unlikeChapter(day.getMangaId(), chapterId,
                        day.getLinkContent(), new HttpRequest.ResultCallback() {
                            @Override public void onSuccess(String response) {
                                likingChapterIds.remove(chapterId);
                            }

                            @Override public void onError(int code) {
                                if (!isViewGone()) {
                                    likingChapterIds.remove(chapterId);
                                    mainHandler.post(new Runnable() {
                                        @Override public void run() {
                                            ToastUtil.show(getContext(), R.string.error_load_data_network);
                                            // The unlike failed, so the card goes back to praised.
                                            dayAdapter.setPraised(position, true);
                                        }
                                    });
                                }
                            }

                            @Override public void onNetworkUnavailable() {
                                super.onNetworkUnavailable();
                                if (!isViewGone()) {
                                    likingChapterIds.remove(chapterId);
                                    mainHandler.post(new Runnable() {
                                        @Override public void run() {
                                            ToastUtil.show(getContext(), R.string.error_no_network);
                                            dayAdapter.setPraised(position, true);
                                        }
                                    });
                                }
                            }
                        });
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Back from the other screen, so leaving the page from here on logs again.
        navigatedAway = false;
    }

    /**
     * The timed event's name depends on AppPrefs.isFirstRun, and onPageEnd ends the name chosen by
     * the same test, so both must see the same answer for the pair to match.
     */
    @Override
    public void onPageStart() {
        super.onPageStart();
        if (getContext() != null) {
            if (AppPrefs.isFirstRun(getContext())) {
                FlurryHelper.logEventTimed("page_daily_update");
            } else {
                FlurryHelper.logEventTimed("page_daily_update_no_1");
            }
        }
    }

    /**
     * Ends the timed event and logs a leave event only when navigatedAway is false; with no
     * context nothing is logged and super.onPageEnd is not called.
     */
    @Override
    public void onPageEnd() {
        if (getContext() != null) {
            if (AppPrefs.isFirstRun(getContext())) {
                FlurryHelper.endEvent("page_daily_update");
                if (!navigatedAway) {
                    FlurryHelper.logEvent("leave_page_daily_update");
                }
            } else {
                FlurryHelper.endEvent("page_daily_update_no_1");
                if (!navigatedAway) {
                    FlurryHelper.logEvent("leave_page_daily_update_no_1");
                }
            }
            super.onPageEnd();
        }
    }
}
