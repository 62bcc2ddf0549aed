/*
 * Robolectric tests that open ReaderActivity on comic m1001 against a fresh StubServer and check
 * pages, chapter changes, stored history, taps, likes, subscriptions, comments, failed images and
 * the rate prompt. open() starts the reader at a chapter index and waits for adapter rows, and
 * row() scrolls a position into view before returning its view. Some tests swap a server route
 * with server.route to inject refusals or a held reply. Private state (presenter, openTime,
 * pendingFavorites) is reached by reflection, and onActivityResult is called directly. events()
 * reads log records the server received after a count taken at the test's start, so earlier
 * records are ignored.
 */
package com.cyvilix.comics.now.activities.reader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.Settings;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import com.cyvilix.comics.now.App;
import com.cyvilix.comics.now.History;
import com.cyvilix.comics.now.R;
import com.cyvilix.comics.now.ReadChapter;
import com.cyvilix.comics.now.TestSupport;
import com.cyvilix.comics.now.model.detail.ModelComment;
import com.cyvilix.comics.now.model.reader.ModelReader;
import com.cyvilix.comics.now.utils.AppPrefs;
import com.cyvilix.comics.now.utils.DeviceInfoUtils;
import com.cyvilix.comics.now.utils.database.DatabaseManager;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import stub.DetailApi;
import stub.LogApi;
import stub.StubServer;

/** The chapter reader against the stub server. Comic m1001 has chapters 1 to 3 of 3 pages each. */
@RunWith(RobolectricTestRunner.class)
public class ReaderJobsTest {
    private Application app;
    private StubServer server;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        server = TestSupport.startServer(app);
        // App.imageLoadFailed is static and outlives activities, so it is cleared before each
        // test.
        App.imageLoadFailed = false;
    }

    @After
    public void tearDown() throws Exception {
        TestSupport.awaitIdle();
        server.stop();
        TestSupport.resetSingletons();
    }

    @Test
    public void readsAChapterItsPagesInOrderWithIndicatorAndBrightness() {
        // The system brightness is set before the reader opens; the brightness popup's bar must
        // show this same 77.
        Settings.System.putInt(app.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, 77);
        ReaderActivity activity = open(1).get();
        assertEquals("Chapter 1", text(activity, R.id.tv_title));
        for (int i = 0; i < 3; i++) {
            // Page i of chapter 1 loads the image named for comic 1, chapter 1, page i + 1.
            assertTrue(activity.getAdapter().getPage(i).getSrc().endsWith("/img/page-1-1-" + (i + 1) + ".png"));
        }
        // The page indicator counts from 1, so row 0 shows "1".
        assertEquals("1", ((TextView) row(activity, 0).findViewById(R.id.tv_position)).getText().toString());
        // A shown page is kept in the memory cache (Robolectric never tells the window it is shown).
        ReflectionHelpers.callInstanceMethod(activity.getWindow().getDecorView().getRootView().getParent(),
                "dispatchAppVisibility", ReflectionHelpers.ClassParameter.from(boolean.class, true));
        Uri page = Uri.parse(activity.getAdapter().getPage(0).getSrc());
        // The memory cache is scanned for any key with this page's URI. The image only counts once
        // its bitmap has been decoded.
        TestSupport.await(() -> Fresco.getImagePipeline().getBitmapMemoryCache().contains(key -> key.containsUri(page)));
        click(activity.findViewById(R.id.iv_brightness));
        SeekBar bar = shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.sb_brightness);
        assertEquals(77, bar.getProgress());
    }

    @Test
    public void movesToTheNextAndPreviousChapterAndStoresWhatWasRead() {
        // Count of log records before this test, so events() looks only at later ones.
        int logged = LogApi.received("api/log/content").size();
        ActivityController<ReaderActivity> controller = open(1);
        ReaderActivity activity = controller.get();
        click(activity.findViewById(R.id.iv_next));
        TestSupport.await(() -> "Chapter 2".equals(text(activity, R.id.tv_title)));
        // the reading time of the chapter left goes out under that chapter's name and index
        TestSupport.await(() -> !events("time_chapter_reading", logged).isEmpty());
        // The first reading-time record after the mark belongs to the chapter just left. Its index
        // goes out as the string "1".
        JsonObject left = events("time_chapter_reading", logged).get(0);
        assertEquals("Chapter 1", left.get("cahpterName").getAsString());
        assertEquals("1", left.get("chapterIndex").getAsString());
        click(activity.findViewById(R.id.iv_previous));
        TestSupport.await(() -> "Chapter 1".equals(text(activity, R.id.tv_title)));
        boolean secondRead = false;
        // The chapter read before going back, index 2, is among the stored read chapters.
        for (ReadChapter read : DatabaseManager.getInstance(app).getReadChapters("m1001")) {
            secondRead |= read.getChapterIndex() == 2;
        }
        assertTrue(secondRead);
        // The pause stores the chapter on screen, 1, as the history's chapter count.
        controller.pause();
        assertEquals(1, (int) DatabaseManager.getInstance(app).getHistoryById("m1001").getChapterCount());
    }

    @Test
    public void reopeningResumesAtTheStoredChapterAndPage() {
        ActivityController<ReaderActivity> controller = open(2);
        RecyclerView list = controller.get().findViewById(R.id.rv_content);
        // Position 2 is the third page of chapter 2. The reader's page number follows the list
        // position.
        list.scrollToPosition(2);
        TestSupport.await(() -> controller.get().getPage() == 2);
        // The similar titles' reply is in before the reader closes (a late one would reach a closed page).
        ReaderAdapter adapter = controller.get().getAdapter();
        // Positions 0 to 2 are the three pages, 3 is the chapter detail row and 4 becomes the
        // similar-titles row once that reply is in.
        TestSupport.await(() -> adapter.getItemViewType(4) == adapter.TYPE_SIMILAR);
        // Only a full pause, stop and destroy has saved the history that is read next.
        controller.pause().stop().destroy();
        History history = DatabaseManager.getInstance(app).getHistoryById("m1001");
        assertEquals(2, (int) history.getChapterCount());

        // Reopening at the stored chapter lands on the stored page 2 as well.
        ReaderActivity again = open(history.getChapterCount()).get();
        assertEquals("Chapter 2", text(again, R.id.tv_title));
        TestSupport.await(() -> again.getPage() == 2);
    }

    @Test
    public void aTapOnTheBottomThirdTurnsThePageDownAndOnTheTopThirdBackUp() {
        ReaderActivity activity = open(1).get();
        RecyclerView list = activity.findViewById(R.id.rv_content);
        // The guide covers the pages on a first read and must be dismissed before taps reach the
        // page layer.
        click(activity.findViewById(R.id.v_guide)); // a first read shows the guide over the pages
        tap(activity, 3 / 4f); // above the bottom bar
        // A tap in the lower part scrolls by half the layer's height; for example, a 1200 px layer
        // gives an offset of 600.
        assertEquals(activity.findViewById(R.id.v_controller).getHeight() / 2, list.computeVerticalScrollOffset());
        tap(activity, 1 / 6f);
        // A tap in the upper part scrolls back by the same amount, to offset 0.
        assertEquals(0, list.computeVerticalScrollOffset());
    }

    @Test
    public void theLastChapterRefusesNext() {
        ReaderActivity activity = open(3).get();
        click(activity.findViewById(R.id.iv_next));
        // Chapter 3 is the last, so next turns its button off and shows the last-chapter toast.
        // The title stays on chapter 3.
        TestSupport.await(() -> !activity.findViewById(R.id.iv_next).isEnabled());
        assertEquals(app.getString(R.string.is_last_chapter), toast());
        assertEquals("Chapter 3", text(activity, R.id.tv_title));
    }

    @Test
    public void atTheChapterEndLikesSubscribesShowsSimilarAndPostsLikesAndRepliesToComments() {
        // A signed-in user, so likes and subscriptions are stored under token-1 on the server.
        AppPrefs.setToken(app, "token-1");
        ReaderActivity activity = open(1).get();
        ReaderAdapter adapter = activity.getAdapter();
        // similar titles share a category with Sky Harbor (Adventure, Fantasy)
        TestSupport.await(() -> adapter.getItemViewType(4) == adapter.TYPE_SIMILAR);
        assertEquals("Blade of the North Wind", ((TextView) row(activity, 4).findViewById(R.id.tv_name1)).getText().toString());

        View detail = row(activity, 3);
        click(detail.findViewById(R.id.tv_praise));
        // After the like, the count shown is 12. The reopened reader reads the same 12 from the
        // server at the end of the test.
        assertEquals(app.getString(R.string.reader_great, 12), ((TextView) row(activity, 3).findViewById(R.id.tv_praise)).getText().toString());
        click(detail.findViewById(R.id.tv_subscribe));
        TestSupport.await(() -> DatabaseManager.getInstance(app).getSubscribeByMangaId("m1001") != null);

        ((TextView) activity.findViewById(R.id.et_comment)).setText("What a harbor");
        click(activity.findViewById(R.id.ll_comment).findViewById(R.id.tv_comment));
        // The comment count on the bar turns "1" once the post returns. The new comment is then
        // the row at position 6.
        TestSupport.await(() -> "1".equals(text(activity, R.id.tv_comment_count)));
        View comment = row(activity, 6);
        assertEquals("What a harbor", ((TextView) comment.findViewById(R.id.tv_comment)).getText().toString());
        click(comment.findViewById(R.id.tv_praise));
        // A tap on the comment's text makes it the reply target, so the next send goes in as its
        // reply.
        comment.findViewById(R.id.tv_comment).performClick();
        ((TextView) activity.findViewById(R.id.et_comment)).setText("Agreed");
        click(activity.findViewById(R.id.ll_comment).findViewById(R.id.tv_comment));
        TestSupport.await(() -> DetailApi.chapterComments(server, "m1001-c1", "token-1", 1).get(0).getAsJsonObject().get("replyCount").getAsInt() == 1);
        JsonObject stored = DetailApi.chapterComments(server, "m1001-c1", "token-1", 1).get(0).getAsJsonObject();
        // The chapter comment read back with token-1 carries both the like and the reply.
        assertTrue(stored.get("isLike").getAsBoolean());
        assertEquals("Agreed", stored.getAsJsonArray("replyList").get(0).getAsJsonObject().get("content").getAsString());

        // A fresh reader of chapter 1 loads its chapter data again, which shows the like stayed on
        // the server.
        ModelReader reopened = presenter(open(1).get()).getReader();
        assertEquals(12, reopened.getHotCount());
        assertTrue(reopened.isLike());
    }

    @Test
    public void anEmptyCommentIsRefused() {
        ReaderActivity activity = open(1).get();
        ((TextView) activity.findViewById(R.id.et_comment)).setText("   ");
        click(activity.findViewById(R.id.ll_comment).findViewById(R.id.tv_comment));
        assertEquals(app.getString(R.string.comment_submit_empty), toast());
        // Only spaces count as empty: the toast shows and the chapter has no comments on the
        // server.
        assertEquals(0, DetailApi.chapterComments(server, "m1001-c1", null, 10).size());
    }

    @Test
    public void aFailedPageShowsItsRetryAndAFailedRetryOffersTheMail() throws Exception {
        // The first chapter of the first comic has its first page pointed at a missing image
        // before the reader opens. Row 0 then fails to load.
        JsonArray pages = server.catalogue.getAsJsonArray("comics").get(0).getAsJsonObject()
                .getAsJsonArray("chapters").get(0).getAsJsonObject().getAsJsonArray("pages");
        pages.get(0).getAsJsonObject().addProperty("src", "img/missing.png");
        int logged = LogApi.received("api/log/content").size();
        ActivityController<ReaderActivity> controller = open(1);
        ReaderActivity activity = controller.get();
        // Robolectric never tells the window it is shown, so Fresco would not send the rows' requests.
        ReflectionHelpers.callInstanceMethod(activity.getWindow().getDecorView().getRootView().getParent(),
                "dispatchAppVisibility", ReflectionHelpers.ClassParameter.from(boolean.class, true));
        TestSupport.await(() -> row(activity, 0).findViewById(R.id.v_failed).getVisibility() == View.VISIBLE);
        row(activity, 0).findViewById(R.id.tv_reload).performClick();
        // The retry fails too, and the mail prompt appears.
        TestSupport.await(() -> activity.findViewById(R.id.ll_email).getVisibility() == View.VISIBLE);
        // the failed page is reported at the first pause only, not again at later ones
        controller.pause().resume().pause();
        TestSupport.awaitIdle();
        assertEquals(1, events("statistics_picture_invalid_info", logged).size());
    }

    @Test
    public void aCommentResultReachingAReopenedReaderWithoutItsChapterClosesIt() {
        ActivityController<ReaderActivity> controller = open(1);
        // The similar titles' reply is in before the reader is rebuilt (a late one would reach the old page).
        ReaderAdapter adapter = controller.get().getAdapter();
        TestSupport.await(() -> adapter.getItemViewType(4) == adapter.TYPE_SIMILAR);
        // Opens the comment screen. The rebuilt reader later gets its result with request code 1.
        click(controller.get().findViewById(R.id.iv_comment));
        // the reader is built again while the comment screen is open, and its chapter does not come
        server.route("api/book/chapter/detail", request -> {
            throw new StubServer.ApiError(1002, "refused");
        });
        controller.recreate();
        ReaderActivity activity = controller.get();
        // An empty comment list arrives with RESULT_OK while no chapter is loaded; the reader must
        // finish.
        result(activity, 1, new Intent().putParcelableArrayListExtra("comment", new ArrayList<ModelComment>()));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void aChapterLikeFailingAfterAnotherChapterIsPickedIsDropped() throws Exception {
        List<Throwable> crashes = new CopyOnWriteArrayList<>();
        Thread.UncaughtExceptionHandler previous = Thread.getDefaultUncaughtExceptionHandler();
        // Errors thrown on any thread are collected instead of ending the run. The previous
        // handler is put back in finally.
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> crashes.add(e));
        try {
            CountDownLatch picked = new CountDownLatch(1);
            // The like reply is held until the latch opens, at most 5 seconds, and then fails.
            // This lets a chapter change happen while the like is in flight.
            server.route("api/book/chapter/like", request -> {
                try {
                    picked.await(5, TimeUnit.SECONDS);
                } catch (InterruptedException e) {
                    throw new AssertionError(e);
                }
                throw new StubServer.ApiError(1002, "refused");
            });
            ReaderActivity activity = open(1).get();
            click(row(activity, 3).findViewById(R.id.tv_praise));
            // chapter 2 picked from the detail page's list while the like is in flight
            result(activity, 0, new Intent().putExtra("manga_id", "m1001").putExtra("chapter_index", 2));
            picked.countDown();
            // the like's failure comes in before the new chapter is shown
            List<?> likes = ReflectionHelpers.getField(presenter(activity), "pendingFavorites");
            for (long end = System.currentTimeMillis() + 10000; !likes.isEmpty() && System.currentTimeMillis() < end; ) {
                Thread.sleep(10);
            }
            TestSupport.await(() -> "Chapter 2".equals(text(activity, R.id.tv_title)));
            TestSupport.awaitIdle();
            // No crash may have reached the handler; the message lists any that did.
            assertTrue(crashes.toString(), crashes.isEmpty());
        } finally {
            Thread.setDefaultUncaughtExceptionHandler(previous);
        }
    }

    @Test
    public void theRatePromptOnBackRatesOrLeaves() throws Exception {
        AppPrefs.setToken(app, "token-1");
        ReaderActivity leaving = promptOnBack();
        click(ShadowDialog.getLatestDialog().findViewById(R.id.tv_negative));
        assertTrue(leaving.isFinishing());
        // Leaving from the prompt does not set isRate.
        assertFalse(AppPrefs.getFlag(app, "isRate"));

        // The flag keyed by the app's version name is set to false before the second reader; the
        // test relies on this for the prompt to show again.
        AppPrefs.setFlag(app, DeviceInfoUtils.getAppVersionName(app), false);
        ReaderActivity rating = promptOnBack();
        click(ShadowDialog.getLatestDialog().findViewById(R.id.tv_positive));
        Intent store = shadowOf(rating).getNextStartedActivity();
        assertNotNull(store);
        // Rating opens the store page for this package, keeps the reader open and sets isRate.
        assertEquals("market://details?id=" + app.getPackageName(), store.getDataString());
        assertFalse(rating.isFinishing());
        assertTrue(AppPrefs.getFlag(app, "isRate"));
    }

    /** A subscribed comic read for five minutes: back shows the rate prompt instead of leaving. */
    private ReaderActivity promptOnBack() throws Exception {
        ReaderActivity activity = open(1).get();
        // The second call finds the subscription from the first, so it subscribes only once.
        if (DatabaseManager.getInstance(app).getSubscribeByMangaId("m1001") == null) {
            click(activity.findViewById(R.id.ll_bottom).findViewById(R.id.iv_subscribe));
            TestSupport.await(() -> DatabaseManager.getInstance(app).getSubscribeByMangaId("m1001") != null);
        }
        ReaderPresenter presenter = (ReaderPresenter) presenter(activity);
        Field openTime = ReaderPresenter.class.getDeclaredField("openTime");
        openTime.setAccessible(true);
        // openTime is moved back 5 × 60 × 1000 = 300000 ms, so the presenter counts five minutes
        // of reading.
        openTime.setLong(presenter, openTime.getLong(presenter) - 5 * 60 * 1000);
        click(activity.findViewById(R.id.iv_back));
        // Back is held by the prompt: the reader does not finish and a dialog is showing.
        assertFalse(activity.isFinishing());
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        return activity;
    }

    /** A tap, then the main looper runs what it posted (ButterKnife's clicks stay off until it does). */
    private static void click(View view) {
        view.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Down and up through the reader's window at the middle of the pages' width and that share of their height. */
    private static void tap(ReaderActivity activity, float share) {
        View layer = activity.findViewById(R.id.v_controller);
        int[] at = new int[2];
        layer.getLocationInWindow(at);
        // For a layer at y 100 with height 1200 and share 3/4, the tap lands at y 1000, in the
        // middle of the layer's width.
        float x = at[0] + layer.getWidth() / 2f;
        float y = at[1] + layer.getHeight() * share;
        long now = SystemClock.uptimeMillis();
        activity.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        activity.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
        // Two seconds of main looper time let the page turn's scroll run to its end before offsets
        // are read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
    }

    private ActivityController<ReaderActivity> open(int chapter) {
        Intent intent = new Intent(app, ReaderActivity.class).putExtra("manga_id", "m1001").putExtra("chapter_index", chapter);
        ActivityController<ReaderActivity> controller = Robolectric.buildActivity(ReaderActivity.class, intent).setup();
        // Rows exist only once the chapter request has returned.
        TestSupport.await(() -> controller.get().getAdapter().getItemCount() > 0);
        return controller;
    }

    /** The row at an adapter position, scrolled into view. */
    private static View row(ReaderActivity activity, int position) {
        RecyclerView list = activity.findViewById(R.id.rv_content);
        ((LinearLayoutManager) list.getLayoutManager()).scrollToPositionWithOffset(position, 0);
        TestSupport.await(() -> list.findViewHolderForAdapterPosition(position) != null);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /** What a screen that the reader started for a result hands back. */
    private static void result(ReaderActivity activity, int requestCode, Intent data) {
        // The result code is always RESULT_OK; only the request code and the data vary.
        ReflectionHelpers.callInstanceMethod(activity, "onActivityResult",
                ReflectionHelpers.ClassParameter.from(int.class, requestCode),
                ReflectionHelpers.ClassParameter.from(int.class, Activity.RESULT_OK),
                ReflectionHelpers.ClassParameter.from(Intent.class, data));
    }

    /** The info of each content event of that name that the server received after the first "from" records. */
    private static List<JsonObject> events(String name, int from) {
        List<JsonElement> received = LogApi.received("api/log/content");
        List<JsonObject> infos = new ArrayList<>();
        // subList starts at the count taken before the test; a from above the current size would
        // throw.
        for (JsonElement event : received.subList(from, received.size())) {
            if (name.equals(event.getAsJsonObject().get("name").getAsString())) {
                infos.add(event.getAsJsonObject().getAsJsonObject("info"));
            }
        }
        return infos;
    }

    private static ReaderView presenter(ReaderActivity activity) {
        try {
            // The field is read as ReaderView here. promptOnBack casts the same object to
            // ReaderPresenter to reach openTime.
            Field field = ReaderActivity.class.getDeclaredField("presenter");
            field.setAccessible(true);
            return (ReaderView) field.get(activity);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    private static String text(ReaderActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static String toast() {
        // Throws if no toast has shown, unlike the detail tests' toastText.
        return ((TextView) ShadowToast.getLatestToast().getView()).getText().toString();
    }
}
