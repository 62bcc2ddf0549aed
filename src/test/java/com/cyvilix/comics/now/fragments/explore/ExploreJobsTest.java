/*
 * Drives the explore tab of MainActivity under Robolectric against the stub server that setUp
 * starts. It covers the featured list's sections, paging, banner auto-advance, cache fallback and
 * clicks, as well as the category tab's filters, sort and paging, tab switching, and the
 * fragment's behaviour after the screen is recreated. Every test first calls launch(), which
 * stores the activity that featuredList, count and assertShowsTheCachedPage read, so launch must
 * come before those helpers. Loads from the server finish on other threads and are waited for with
 * TestSupport.await polling a condition, while work posted to the main thread is run through the
 * shadow main looper.
 */
package com.cyvilix.comics.now.fragments.explore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.cyvilix.comics.now.R;
import com.cyvilix.comics.now.TestSupport;
import com.cyvilix.comics.now.activities.detail.DetailActivity;
import com.cyvilix.comics.now.activities.main.MainActivity;
import com.cyvilix.comics.now.activities.rank.RankActivity;
import com.cyvilix.comics.now.fragments.explore.category.CategoryAdapter;
import com.cyvilix.comics.now.fragments.explore.featured.FeaturedAdapter;
import com.cyvilix.comics.now.fragments.explore.featured.FeaturedAdapterBase;
import com.cyvilix.comics.now.utils.database.DatabaseManager;
import com.cyvilix.comics.now.view.discrete.CoverAdapter;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import stub.StubServer;

/** The explore tab inside MainActivity (first start opens it) against the stub server. */
@RunWith(RobolectricTestRunner.class)
public class ExploreJobsTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Tests that stop the server early also set this to null, so tearDown only stops a server that
     * is still running.
     */
    private StubServer server;
    /**
     * Replaced on each launch, so after a finish and a relaunch the helpers always read the newest
     * activity.
     */
    private MainActivity activity;

    @Before
    public void setUp() throws Exception {
        server = TestSupport.startServer(app);
    }

    @After
    public void tearDown() throws Exception {
        TestSupport.awaitIdle();
        if (server != null) server.stop();
        TestSupport.resetSingletons();
    }

    private MainActivity launch() {
        // setup() runs the activity through create, start, resume and visible, so the explore
        // views exist once launch returns.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        return activity;
    }

    private RecyclerView featuredList() {
        return activity.findViewById(R.id.rv_featured);
    }

    /**
     * Walks every adapter position rather than the laid-out children, so rows scrolled off screen
     * are counted too. For example, the first featured page gives 1 banner, 4 popular and 3
     * theme-title rows.
     */
    private int count(RecyclerView list, int viewType) {
        int n = 0;
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            if (list.getAdapter().getItemViewType(i) == viewType) n++;
        }
        return n;
    }

    /** Scrolls to the list's end and lets the scroll come to rest, as a user's swipe does. */
    private void scrollToEnd(RecyclerView list) {
        // Jumping to the last position alone does not animate a scroll. The 10-pixel
        // smoothScrollBy afterwards makes the list move, and idleFor runs that animation until it
        // settles.
        list.scrollToPosition(list.getAdapter().getItemCount() - 1);
        shadowOf(Looper.getMainLooper()).idle();
        list.smoothScrollBy(0, 10);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    /**
     * count compares against these ordinals, so the checks hold only while the adapter reports
     * ITEM_TYPE ordinals as its view types.
     */
    private static int type(FeaturedAdapterBase.ITEM_TYPE type) {
        return type.ordinal();
    }

    @Test
    public void featuredShowsSectionsPagesThemesToTheEndCachesAndOpensDetailAndRank() {
        launch();
        // A theme title appearing means the first themes page has arrived, not just the adapter
        // being attached.
        TestSupport.await(() -> featuredList().getAdapter() != null
                && count(featuredList(), type(FeaturedAdapterBase.ITEM_TYPE.ITEM_TYPE_RECOMMEND_TITLE)) > 0);
        RecyclerView list = featuredList();
        FeaturedAdapter adapter = (FeaturedAdapter) list.getAdapter();
        assertEquals(1, count(list, type(FeaturedAdapterBase.ITEM_TYPE.ITEM_TYPE_BANNER)));
        assertEquals(4, count(list, type(FeaturedAdapterBase.ITEM_TYPE.ITEM_TYPE_MOST_POPULAR_CONTENT)));
        assertEquals(3, count(list, type(FeaturedAdapterBase.ITEM_TYPE.ITEM_TYPE_RECOMMEND_TITLE)));
        // WAIT_TO_LOAD after the first page means the adapter expects more pages to come.
        assertEquals(FeaturedAdapterBase.LOAD_MODE.WAIT_TO_LOAD, adapter.getLoadMode());
        // The cache-fallback test relies on this stored reply to rebuild the page when the server
        // cannot be read.
        assertNotNull(DatabaseManager.getInstance(app).getCache("featured_most_popular"));

        // The banner moves on by itself every 3.5 s.
        RecyclerView banner = TestSupport.row(list, 0).findViewById(R.id.dsv_banner);
        // Row 0 of the featured list is the banner, and its nested list holds three covers.
        CoverAdapter covers = (CoverAdapter) banner.getAdapter();
        assertEquals(3, covers.getRealCount());
        assertEquals(0, covers.getRealPosition());
        // Four seconds passes one 3.5 s step but not two (7 s), so the real position goes from 0
        // to exactly 1.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        assertEquals(1, covers.getRealPosition());

        // Three themes a page: two more pages, then the list ends. A page goes in above the footer.
        int footer = adapter.getItemCount() - 1;
        List<Integer> inserted = new ArrayList<>();
        // Only the start index of each insert is recorded. A single entry equal to the footer
        // index shows the page went in as one range placed before the footer.
        adapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onItemRangeInserted(int start, int count) {
                inserted.add(start);
            }
        });
        scrollToEnd(list);
        // Three titles to six is exactly one more page.
        TestSupport.await(() -> count(list, type(FeaturedAdapterBase.ITEM_TYPE.ITEM_TYPE_RECOMMEND_TITLE)) == 6);
        assertEquals(List.of(footer), inserted);
        scrollToEnd(list);
        // The second scroll fetches the third page (nine titles), after which the adapter switches
        // to BOTTOM and adds one bottom row.
        TestSupport.await(() -> adapter.getLoadMode() == FeaturedAdapterBase.LOAD_MODE.BOTTOM);
        assertEquals(9, count(list, type(FeaturedAdapterBase.ITEM_TYPE.ITEM_TYPE_RECOMMEND_TITLE)));
        assertEquals(1, count(list, type(FeaturedAdapterBase.ITEM_TYPE.ITEM_TYPE_BOTTOM)));

        // The hottest comic heads most popular.
        int popular = 3; // banner, rank header, popular title
        View item = TestSupport.row(list, popular);
        assertEquals("Letters to Spring", ((TextView) item.findViewById(R.id.tv_name)).getText().toString());
        // The click's result is read from the shadow activity's queue of started activities, which
        // getNextStartedActivity pops.
        item.performClick();
        Intent detail = shadowOf(activity).getNextStartedActivity();
        assertEquals(DetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("m1006", detail.getStringExtra("manga_id"));
        assertEquals(3, detail.getIntExtra("source_type", -1));

        // Row 1 is the rank header; its v_rank_up_20 view opens RankActivity with type 1.
        TestSupport.row(list, 1).findViewById(R.id.v_rank_up_20).performClick();
        Intent rank = shadowOf(activity).getNextStartedActivity();
        assertEquals(RankActivity.class.getName(), rank.getComponent().getClassName());
        assertEquals(1, rank.getIntExtra("type", -1));
    }

    @Test
    public void featuredShowsTheCachedPageWhenRepliesCannotBeReadOrTheServerIsDown() {
        launch();
        // Waiting for all four popular items lets the first launch store the cache that the later
        // launches fall back to.
        TestSupport.await(() -> featuredList().getAdapter() != null
                && count(featuredList(), type(FeaturedAdapterBase.ITEM_TYPE.ITEM_TYPE_MOST_POPULAR_CONTENT)) == 4);
        activity.finish();

        // Replies with nothing to read
        server.route("api/home/part1", request -> null);
        server.route("api/home/theme/list", request -> null);
        assertShowsTheCachedPage();
        activity.finish();

        server.stop();
        // Nulled so that tearDown does not stop the server a second time.
        server = null;
        assertShowsTheCachedPage();
    }

    /**
     * Relaunches, opens explore by hand, waits for the refresh to end, and expects the same counts
     * as the cached first page: 1 banner, 4 popular and 3 titles, with no further pages.
     */
    private void assertShowsTheCachedPage() {
        launch();
        activity.findViewById(R.id.iv_explore).performClick(); // no longer the first start
        // isRefreshing turning false marks the end of the load attempt, whether it failed or not.
        TestSupport.await(() -> activity.findViewById(R.id.srl_featured) != null
                && !((android.support.v4.widget.SwipeRefreshLayout)
                activity.findViewById(R.id.srl_featured)).isRefreshing());
        // Still visible, unlike the no-cache case where this layout is hidden and the empty view
        // is shown.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.srl_featured).getVisibility());
        assertEquals(1, count(featuredList(), type(FeaturedAdapterBase.ITEM_TYPE.ITEM_TYPE_BANNER)));
        assertEquals(4, count(featuredList(), type(FeaturedAdapterBase.ITEM_TYPE.ITEM_TYPE_MOST_POPULAR_CONTENT)));
        assertEquals(3, count(featuredList(), type(FeaturedAdapterBase.ITEM_TYPE.ITEM_TYPE_RECOMMEND_TITLE)));
    }

    @Test
    public void featuredShowsTheEmptyViewWithNoCacheAndNoServer() {
        // The server is stopped before the very first launch, so nothing has been cached yet.
        server.stop();
        server = null;
        launch();
        View featured = featuredList().getRootView().findViewById(R.id.srl_featured);
        TestSupport.await(() -> featured.getVisibility() == View.GONE);
        // The empty view is looked up in the featured layout's parent, so it must sit in the same
        // container.
        View empty = ((View) featured.getParent()).findViewById(R.id.ll_empty);
        assertEquals(View.VISIBLE, empty.getVisibility());
    }

    @Test
    public void categoriesAreStoredFilteredSortedPagedAndOpenAComic() {
        launch();
        activity.findViewById(R.id.tv_tab_category).performClick();
        RecyclerView results = activity.findViewById(R.id.rv_category);
        RecyclerView filters = activity.findViewById(R.id.rv_filter);
        // The results list filling means the category list has been fetched as well.
        TestSupport.await(() -> results.getAdapter().getItemCount() > 0);
        assertEquals(9, DatabaseManager.getInstance(app).getCategories().size());
        assertEquals(9, filters.getAdapter().getItemCount());

        // "Fantasy": one comic a page, newest first, then the second page ends the list.
        TestSupport.row(filters, 1).findViewById(R.id.tv_name).performClick();
        // WAIT_TO_LOAD with two items means one comic plus the footer row.
        TestSupport.await(() -> ((CategoryAdapter) results.getAdapter()).getLoadMode() == CategoryAdapter.LOAD_MODE.WAIT_TO_LOAD);
        assertEquals(2, results.getAdapter().getItemCount());
        List<String> inserted = new ArrayList<>();
        results.getAdapter().registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onItemRangeInserted(int start, int count) {
                inserted.add(start + "+" + count);
            }
        });
        scrollToEnd(results);
        TestSupport.await(() -> ((CategoryAdapter) results.getAdapter()).getLoadMode() == CategoryAdapter.LOAD_MODE.BOTTOM);
        // Two comics plus the footer row. The "1+1" insert means one item at position 1, which was
        // the old footer index.
        assertEquals(3, results.getAdapter().getItemCount());
        // The list is told that the second page's comic went in above the footer.
        assertEquals(List.of("1+1"), inserted);

        // Hottest first: Blade of the North Wind (500) before Sky Harbor (100).
        activity.findViewById(R.id.tv_hottest).performClick();
        // Changing the sort reloads from the first page, so the wait is for WAIT_TO_LOAD again
        // before reading row 0.
        TestSupport.await(() -> ((CategoryAdapter) results.getAdapter()).getLoadMode() == CategoryAdapter.LOAD_MODE.WAIT_TO_LOAD);
        View first = TestSupport.row(results, 0);
        assertEquals("Blade of the North Wind", ((TextView) first.findViewById(R.id.tv_manga_name)).getText().toString());
        first.performClick();
        Intent detail = shadowOf(activity).getNextStartedActivity();
        assertEquals("m1005", detail.getStringExtra("manga_id"));
        assertEquals(7, detail.getIntExtra("source_type", -1));
    }

    @Test
    public void exploreSwitchesTabsAndKeepsTheCurrentOneAcrossMainTabs() {
        launch();
        ViewPager pager = activity.findViewById(R.id.vp_explore);
        assertEquals(0, pager.getCurrentItem());
        activity.findViewById(R.id.tv_tab_category).performClick();
        // Each click is followed by idling the main looper so any posted page change has run
        // before the pager is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, pager.getCurrentItem());

        activity.findViewById(R.id.iv_updated).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        activity.findViewById(R.id.iv_explore).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Leaving for the updated tab and coming back keeps page 1 (category) rather than
        // resetting to featured.
        assertEquals(1, pager.getCurrentItem());

        activity.findViewById(R.id.tv_tab_featured).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, pager.getCurrentItem());
    }

    @Test
    public void exploreReloadsItsRestoredPagesAfterTheScreenIsRecreated() throws Exception {
        // Hosts ExploreFragment in a plain FragmentActivity, so only the fragment's own state
        // survives recreation.
        ActivityController<FragmentActivity> host = Robolectric.buildActivity(FragmentActivity.class).setup();
        // commitNow adds the fragment synchronously, before the wait for its views starts.
        host.get().getSupportFragmentManager().beginTransaction()
                .add(android.R.id.content, new ExploreFragment()).commitNow();
        TestSupport.await(() -> host.get().findViewById(R.id.srl_featured) != null);
        TestSupport.awaitIdle();
        host.recreate(); // the pages come back from the fragment manager
        TestSupport.await(() -> host.get().findViewById(R.id.srl_featured) != null);
        // Lets the restored pages finish their reload, so the refresh indicator checked next
        // reflects a completed load.
        TestSupport.awaitIdle();
        SwipeRefreshLayout featured = host.get().findViewById(R.id.srl_featured);
        assertFalse(featured.isRefreshing());
        // A gender switch reloads the featured page.
        host.get().findViewById(R.id.iv_gender_change).performClick();
        // Checked right after the click with no idling, so the refresh must begin synchronously in
        // the click handler.
        assertTrue(featured.isRefreshing());
    }
}
