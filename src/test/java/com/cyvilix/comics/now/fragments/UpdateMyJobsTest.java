/*
 * Drives MainActivity under Robolectric against a local stub server to check the updates tab and
 * the "my" tab's subscriptions, history and comments pages. Each test seeds state first, through
 * the database or through real ApiService requests sent with call(), then builds the activity. It
 * then waits with TestSupport.await until the asynchronous lists settle before reading rows and
 * launched intents. The helpers main() and openMy() hold the start-up order every test relies on:
 * build the activity, wait for the server ip, then open the my tab and wait for its fragment view.
 */
package com.cyvilix.comics.now.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.cyvilix.comics.now.History;
import com.cyvilix.comics.now.R;
import com.cyvilix.comics.now.Subscribe;
import com.cyvilix.comics.now.TestSupport;
import com.cyvilix.comics.now.activities.main.MainActivity;
import com.cyvilix.comics.now.activities.reader.ReaderActivity;
import com.cyvilix.comics.now.activities.search.SearchActivity;
import com.cyvilix.comics.now.utils.AppPrefs;
import com.cyvilix.comics.now.utils.database.DatabaseManager;
import com.cyvilix.comics.now.utils.http.ApiService;
import com.cyvilix.comics.now.utils.http.HttpRequest;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Method;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.Consumer;

import stub.ReaderApi;
import stub.StubServer;

/** The updates tab and the "my" tab (subscriptions, history, my comments) inside MainActivity. */
@RunWith(RobolectricTestRunner.class)
public class UpdateMyJobsTest {
    /**
     * Set fresh in setUp for each test, then read by the helpers that reach ApiService and
     * DatabaseManager.
     */
    private Application app;
    /**
     * Started per test and stopped in tearDown; the server-less test stops it early itself.
     */
    private StubServer server;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        server = TestSupport.startServer(app);
        // Clears the first-run flag and signs in as "t1" before any activity is built; tests that
        // need other values overwrite them first.
        AppPrefs.setFirst(app, false);
        AppPrefs.setToken(app, "t1");
    }

    @After
    public void tearDown() throws Exception {
        // Waits for idle before stopping the server, so a request still in flight is not answered
        // by a server that is already gone.
        TestSupport.awaitIdle();
        server.stop();
        TestSupport.resetSingletons();
    }

    @Test
    public void dailyUpdatesShowTheWeekLikeAChapterAndOpenAComicAtTheChapterRead() {
        // The saved read position for m1006 is chapter 1, which is the chapter_index the reader
        // intent must carry below.
        History read = new History();
        read.setTitle("m1006");
        read.setChapterCount(1);
        DatabaseManager.getInstance(app).saveHistory(read);

        MainActivity main = main();
        RecyclerView week = main.findViewById(R.id.rv_week_day);
        RecyclerView list = main.findViewById(R.id.rv_container);
        // seven update days, each a title row and one chapter, then the feedback footer
        TestSupport.await(() -> list.getAdapter().getItemCount() == 15);
        assertEquals(7, week.getAdapter().getItemCount());
        // Today is the last of the seven day rows, index 6.
        assertEquals("Today", text(TestSupport.row(week, 6), R.id.tv_week_day));
        View newest = TestSupport.row(list, 1);
        assertEquals("Letters to Spring", text(newest, R.id.tv_name));
        assertEquals("Chapter 2", text(newest, R.id.tv_chapter_name));
        assertEquals("62", text(newest, R.id.tv_praise));

        // Liking a chapter goes to the server under the token "t1", so the wait checks the
        // server's like list rather than the view.
        newest.findViewById(R.id.tv_praise).performClick();
        TestSupport.await(() -> ReaderApi.chapterLikes(server, "m1006-c2").contains("t1"));
        // Row 1 is fetched again instead of reusing newest, because the adapter may rebind the row
        // after the like; the count must go from 62 to 63.
        assertTrue(TestSupport.row(list, 1).findViewById(R.id.tv_praise).isSelected());
        assertEquals("63", text(TestSupport.row(list, 1), R.id.tv_praise));

        newest.performClick();
        Intent reader = shadowOf(main).getNextStartedActivity();
        assertEquals(ReaderActivity.class.getName(), reader.getComponent().getClassName());
        assertEquals("m1006", reader.getStringExtra("manga_id"));
        assertEquals(1, reader.getIntExtra("chapter_index", -1));
    }

    @Test
    public void withoutTheServerTheUpdatesTabOffersRetryAndThenFeedback() {
        // Stopped before the activity is built, and main() is not used, because main() waits for a
        // server ip that never arrives without the server.
        server.stop();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        View empty = main.findViewById(R.id.ll_empty);
        TestSupport.await(() -> empty.getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, main.findViewById(R.id.ll_feedback).getVisibility());

        // One retry on the empty view is enough to reveal the feedback row, which was GONE before
        // it; the empty view then shows again.
        click(main.findViewById(R.id.tv_empty_refresh));
        assertEquals(View.VISIBLE, main.findViewById(R.id.ll_feedback).getVisibility());
        TestSupport.await(() -> empty.getVisibility() == View.VISIBLE);
    }

    @Test
    public void withoutSignInTheSubscriptionsTabOffersSearch() {
        // An empty token is the signed-out case: no name rows appear and row 0 carries the search
        // button instead.
        AppPrefs.setToken(app, "");
        MainActivity main = openMy();
        RecyclerView list = main.findViewById(R.id.rv_subscribe);
        // Reading rows only after the refresh ends keeps a late load from adding rows after the
        // check.
        TestSupport.await(() -> !((SwipeRefreshLayout) main.findViewById(R.id.srl_subscribe)).isRefreshing());
        assertEquals(0, texts(list, R.id.tv_name).size());
        TestSupport.row(list, 0).findViewById(R.id.tv_search).performClick();
        assertEquals(SearchActivity.class.getName(),
                shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void subscriptionsListTheLikedBooksOpenOneAndUnsubscribeDropsIt() {
        like("m1001");
        like("m1002");
        MainActivity main = openMy();
        RecyclerView list = main.findViewById(R.id.rv_subscribe);
        TestSupport.await(() -> texts(list, R.id.tv_name).size() == 2);
        assertTrue(texts(list, R.id.tv_name).containsAll(Arrays.asList("Sky Harbor", "Night Shift Detective")));

        TestSupport.row(list, texts(list, R.id.tv_name).indexOf("Sky Harbor")).performClick();
        Intent reader = shadowOf(main).getNextStartedActivity();
        assertEquals(ReaderActivity.class.getName(), reader.getComponent().getClassName());
        assertEquals("m1001", reader.getStringExtra("manga_id"));
        assertEquals(1, reader.getIntExtra("chapter_index", -1));
        // The source_type is the same 8 that like() sends to the server.
        assertEquals(8, reader.getIntExtra("source_type", -1));

        // as the detail page unsubscribes: on the server, then in the database
        call(callback -> ApiService.getInstance(app).unlikeBook("m1002", 8, callback));
        // The list must drop m1002 after both steps, leaving only Sky Harbor.
        DatabaseManager.getInstance(app).removeSubscribe("m1002");
        TestSupport.await(() -> texts(list, R.id.tv_name).equals(Arrays.asList("Sky Harbor")));
    }

    @Test
    public void syncKeepsTheHigherReadProgressAndFlagsNewChapters() {
        // A local subscription for m1001 already exists before the server sync runs, and it is
        // signed with the same token "t1".
        DatabaseManager.getInstance(app).saveSubscribe(new Subscribe(null, "m1001", "Sky Harbor", null, null,
                "Chapter 2", 2, 2, 3, 1L, "t1", true, null));
        // m1002 is liked before m1001, yet Sky Harbor must be row 0 with the new tag, its progress
        // shown as Ch. 3 and its chapter count stored as 3.
        like("m1002");
        like("m1001");
        MainActivity main = openMy();
        RecyclerView list = main.findViewById(R.id.rv_subscribe);
        TestSupport.await(() -> texts(list, R.id.tv_name).size() == 2);

        View updated = TestSupport.row(list, 0);
        assertEquals("Sky Harbor", text(updated, R.id.tv_name));
        assertEquals(View.VISIBLE, updated.findViewById(R.id.iv_new_tag).getVisibility());
        assertEquals("Ch. 3", text(updated, R.id.tv_read_speed));
        View other = TestSupport.row(list, 1);
        assertEquals(View.GONE, other.findViewById(R.id.iv_new_tag).getVisibility());
        assertEquals("Ch. 1", text(other, R.id.tv_read_speed));
        assertEquals(3, (int) DatabaseManager.getInstance(app).getSubscribeByMangaId("m1001").getChapterCount());
    }

    @Test
    public void historyListsWhatWasReadAndOpensTheReaderAtTheLastChapter() {
        // History starts with one entry, so the first wait checks that the tab lists exactly it.
        saveHistory("m1001", "Sky Harbor", 2);
        MainActivity main = openMy();
        click(myView(main).findViewById(R.id.tv_history));
        RecyclerView list = main.findViewById(R.id.rv_history);
        TestSupport.await(() -> texts(list, R.id.tv_name).equals(Arrays.asList("Sky Harbor")));

        // The newest save comes first: Garden of Iron goes above Sky Harbor.
        saveHistory("m1003", "Garden of Iron", 1);
        TestSupport.await(() -> texts(list, R.id.tv_name).equals(Arrays.asList("Garden of Iron", "Sky Harbor")));
        // reading a comic again replaces its entry, which moves to the top
        saveHistory("m1001", "Sky Harbor", 3);
        TestSupport.await(() -> texts(list, R.id.tv_name).equals(Arrays.asList("Sky Harbor", "Garden of Iron")));
        // The re-saved entry shows its new chapter, 3, and the reader opens at that index.
        assertEquals("Ch. 3", text(TestSupport.row(list, 0), R.id.tv_read_speed));

        TestSupport.row(list, 0).performClick();
        Intent reader = shadowOf(main).getNextStartedActivity();
        assertEquals(ReaderActivity.class.getName(), reader.getComponent().getClassName());
        assertEquals("m1001", reader.getStringExtra("manga_id"));
        assertEquals(3, reader.getIntExtra("chapter_index", -1));
    }

    @Test
    public void myCommentsLoadPageByPage() throws Exception {
        // Twelve comments are posted in order, so comment 12 is the newest.
        for (int i = 1; i <= 12; i++) {
            comment("comment " + i);
        }
        MainActivity main = openMy();
        click(myView(main).findViewById(R.id.tv_comment));
        RecyclerView list = main.findViewById(R.id.rv_comment);
        // a page of ten, newest first, then the load-more row
        TestSupport.await(() -> list.getAdapter().getItemCount() == 11);
        assertEquals("comment 12", text(TestSupport.row(list, 0), R.id.tv_comment));

        // Touching row 10, the load-more row, makes sure it is laid out before the scroll is
        // simulated.
        TestSupport.row(list, 10);
        // setScrollState is private, so it is reached by reflection. Going to dragging and then
        // back to idle makes RecyclerView dispatch onScrollStateChanged. Setting idle from idle
        // would change nothing and dispatch nothing.
        Method setScrollState = RecyclerView.class.getDeclaredMethod("setScrollState", int.class);
        setScrollState.setAccessible(true);
        setScrollState.invoke(list, RecyclerView.SCROLL_STATE_DRAGGING);
        setScrollState.invoke(list, RecyclerView.SCROLL_STATE_IDLE);
        // After the second page all 12 comments plus one trailing row give 13 items, with the
        // oldest, comment 1, at index 11.
        TestSupport.await(() -> list.getAdapter().getItemCount() == 13);
        assertEquals("comment 1", text(TestSupport.row(list, 11), R.id.tv_comment));
    }

    @Test
    public void deletingACommentRemovesItOnTheServerAndFromTheList() {
        comment("first");
        comment("second");
        MainActivity main = openMy();
        click(myView(main).findViewById(R.id.tv_comment));
        RecyclerView list = main.findViewById(R.id.rv_comment);
        TestSupport.await(() -> texts(list, R.id.tv_comment).equals(Arrays.asList("second", "first")));

        TestSupport.row(list, 0).findViewById(R.id.iv_delete).performClick();
        // tv_right is the confirming button of the dialog the delete icon opens.
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_right).performClick();
        TestSupport.await(() -> texts(list, R.id.tv_comment).equals(Arrays.asList("first")));

        // loading the tab again asks the server, which no longer has it
        click(main.findViewById(R.id.tv_my_comment));
        TestSupport.await(() -> !((SwipeRefreshLayout) main.findViewById(R.id.srl_comment)).isRefreshing());
        assertEquals(Arrays.asList("first"), texts(list, R.id.tv_comment));
    }

    @Test
    public void afterTheScreenIsRebuiltTheCommentsTabStillOpensNewReplies() {
        comment("first");
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        // The server ip is awaited before the my tab is clicked, so the start-up answer cannot
        // land after this test ends.
        TestSupport.await(() -> !AppPrefs.getServerIp(app).isEmpty());
        click(controller.get().findViewById(R.id.rl_my));
        TestSupport.await(() -> controller.get().findViewById(R.id.rv_comment) != null);

        // as on a rotation: the tabs' pages come back from saved state
        controller.recreate();
        View my = myView(controller.get());
        SwipeRefreshLayout comments = my.findViewById(R.id.srl_comment);
        TestSupport.await(() -> !comments.isRefreshing());
        // The new-reply flag is set only after the rebuilt comments page stops refreshing, then
        // clicking the comments tab must select the reply-to-me switch.
        AppPrefs.setNewReply(app, true);
        click(my.findViewById(R.id.tv_comment));
        assertTrue(my.findViewById(R.id.tv_reply_to_me).isSelected());
    }

    @Test
    public void myTabSwitchesBetweenSubscriptionsHistoryAndComments() {
        MainActivity main = openMy();
        View my = myView(main);
        ViewPager pager = my.findViewById(R.id.vp_my);
        // The pager pages follow the tab order: subscriptions 0, history 1, comments 2, with
        // exactly one tab selected at a time.
        assertEquals(0, pager.getCurrentItem());
        assertTrue(my.findViewById(R.id.tv_subscribe).isSelected());

        click(my.findViewById(R.id.tv_history));
        assertEquals(1, pager.getCurrentItem());
        assertTrue(my.findViewById(R.id.tv_history).isSelected());
        assertFalse(my.findViewById(R.id.tv_subscribe).isSelected());

        click(my.findViewById(R.id.tv_comment));
        assertEquals(2, pager.getCurrentItem());
        assertTrue(my.findViewById(R.id.tv_comment).isSelected());
        assertFalse(my.findViewById(R.id.tv_history).isSelected());
    }

    /** MainActivity once its start-up init has answered (a late answer would set this server's ip in a later test). */
    private MainActivity main() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        TestSupport.await(() -> !AppPrefs.getServerIp(app).isEmpty());
        return main;
    }

    /**
     * Waits for both the fragment view and its subscription list, since the fragment is added
     * asynchronously after the click.
     */
    private MainActivity openMy() {
        MainActivity main = main();
        click(main.findViewById(R.id.rl_my));
        TestSupport.await(() -> myView(main) != null && main.findViewById(R.id.rv_subscribe) != null);
        return main;
    }

    /**
     * Returns null while the fragment with the tag "MyFragment" is not yet added or has no view,
     * which lets openMy poll on it.
     */
    private static View myView(MainActivity main) {
        android.support.v4.app.Fragment my = main.getSupportFragmentManager().findFragmentByTag("MyFragment");
        return my == null ? null : my.getView();
    }

    /**
     * Subscribes as the signed-in token through the real client, with empty optional fields; the 8
     * here is what the reader intent must carry back.
     */
    private void like(String mangaId) {
        call(callback -> ApiService.getInstance(app).likeBook(mangaId, "", "", "", 1, 8, callback));
    }

    /**
     * Every comment goes to the same chapter, m1001-c1 of Sky Harbor, so ordering depends only on
     * posting order.
     */
    private void comment(String content) {
        call(callback -> ApiService.getInstance(app).submitChapterComment("m1001", "Sky Harbor", "", "", "",
                "Chapter 1", "m1001-c1", 1, content, callback));
    }

    /** Sends a request through the app's ApiService and waits for its success. */
    private static void call(Consumer<HttpRequest.ResultCallback> request) {
        // 0 means still pending, 1 success, and any other value is the error code. The atomic
        // holder is used because the callback may run on another thread than the waiting test.
        AtomicInteger result = new AtomicInteger();
        request.accept(new HttpRequest.ResultCallback() {
            @Override
            public void onSuccess(String response) {
                result.set(1);
            }

            @Override
            public void onError(int code) {
                result.set(code);
            }
        });
        // An onError call with code 0 would leave the value at 0, so the wait would not end.
        TestSupport.await(() -> result.get() != 0);
        assertEquals(1, result.get());
    }

    private void saveHistory(String mangaId, String name, int chapter) {
        History history = new History();
        history.setTitle(mangaId);
        history.setCover(name);
        history.setChapterCount(chapter);
        // A second save for the same mangaId replaces the entry and moves it to the top of the
        // history list.
        DatabaseManager.getInstance(app).saveHistory(history);
    }

    /** Clicks, then lets the looper run (ButterKnife ignores a second click before that). */
    private static void click(View view) {
        view.performClick();
        // Running the main looper for 100 ms lets posted work from the click finish, so a
        // following click is not ignored.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    /** The texts of this view id in the list's rows that have it, in adapter order. */
    private static List<String> texts(RecyclerView list, int id) {
        List<String> texts = new ArrayList<>();
        // Rows that are null or lack the id, such as footer or placeholder rows, are skipped, so
        // the result can be shorter than the item count.
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            View row = TestSupport.row(list, i);
            View view = row == null ? null : row.findViewById(id);
            if (view != null) texts.add(((TextView) view).getText().toString());
        }
        return texts;
    }

    private static String text(View view, int id) {
        // Throws ClassCastException if the found view is not a TextView, and NullPointerException
        // if the id is absent from the row.
        return ((TextView) view.findViewById(id)).getText().toString();
    }
}
