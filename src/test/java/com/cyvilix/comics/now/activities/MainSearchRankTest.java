/*
 * Drives the main screen, search, rankings and the web page activities under Robolectric, with a
 * StubServer started for each test, and checks views, stored preferences and the database. A test
 * often edits server.catalogue before it builds an activity, so the activity's requests receive
 * the changed replies. Work that finishes later is polled with TestSupport.await. Paging is
 * triggered by fling, which dispatches real touch events and then runs the main looper. The
 * private helpers read dialog text, row names, stored keywords and stored rank types back out.
 */
package com.cyvilix.comics.now.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ListView;
import android.widget.TextView;

import com.cyvilix.comics.now.R;
import com.cyvilix.comics.now.RankType;
import com.cyvilix.comics.now.RankTypeDao;
import com.cyvilix.comics.now.SearchHistory;
import com.cyvilix.comics.now.TestSupport;
import com.cyvilix.comics.now.activities.main.MainActivity;
import com.cyvilix.comics.now.activities.detail.DetailActivity;
import com.cyvilix.comics.now.activities.rank.RankActivity;
import com.cyvilix.comics.now.activities.search.SearchActivity;
import com.cyvilix.comics.now.utils.AppPrefs;
import com.cyvilix.comics.now.utils.PathConfig;
import com.cyvilix.comics.now.utils.database.DatabaseManager;
import com.cyvilix.comics.now.utils.http.ApiService;
import com.cyvilix.comics.now.utils.http.HttpRequest;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import stub.LogApi;
import stub.StubServer;

/** The main screen, search and rankings against the stub server. */
@RunWith(RobolectricTestRunner.class)
public class MainSearchRankTest {
    /**
     * Replaced in setUp for every test; tests mutate its catalogue JSON before building an
     * activity to shape what that activity receives.
     */
    private Application app;
    private StubServer server;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        server = TestSupport.startServer(app);
    }

    @After
    public void tearDown() throws Exception {
        // The order matters: pending work finishes while the server still answers, then the server
        // stops, then shared singleton state is reset so the next test starts clean.
        TestSupport.awaitIdle();
        server.stop();
        TestSupport.resetSingletons();
    }

    @Test
    public void firstStartOpensExploreWithGuideAndInitStoresWhatTheNextStartNeeds() {
        // Must change before MainActivity is built, because the init request that reads the
        // upgrade section is sent while the screen starts.
        server.catalogue.getAsJsonObject("upgrade").addProperty("versionCode", 1000);
        // Choosing a gender starts MainActivity; that started intent is replayed into a new
        // controller so MainActivity receives the same extras StartActivity set.
        StartActivity start = Robolectric.buildActivity(StartActivity.class).setup().get();
        start.findViewById(R.id.v_male).performClick();
        MainActivity main = Robolectric.buildActivity(MainActivity.class, shadowOf(start).getNextStartedActivity())
                .setup().get();

        // On a first start the explore tab is selected, the guide overlay is shown and the
        // first-start flag is cleared.
        assertTrue(main.findViewById(R.id.iv_explore).isSelected());
        assertEquals(View.VISIBLE, main.findViewById(R.id.v_guide).getVisibility());
        assertFalse(AppPrefs.isFirst(app));
        // Upgrade offered (1000 is at least five versions ahead) with the server's message.
        TestSupport.await(() -> shownText("You have the latest version."));
        // All of these come from the init reply: the server address, the first hot search, and the
        // splash image URL and action type read by the next StartActivity.
        assertEquals(server.address(), AppPrefs.getServerIp(app));
        assertEquals("m1001", DatabaseManager.getInstance(app).getHotSearches().get(0).getLinkContent());
        assertEquals("http://" + server.address() + "/img/splash.png", AppPrefs.getSplashLinkContent(app));
        assertEquals(3, AppPrefs.getSplashActionType(app));

        main.findViewById(R.id.v_guide).performClick();
        assertEquals(View.GONE, main.findViewById(R.id.v_guide).getVisibility());
        main.findViewById(R.id.iv_account).performClick();
        assertTrue(main.findViewById(R.id.iv_account).isSelected());
        // The first back press only warns; the second, made with no time advanced in between,
        // finishes the activity.
        main.onBackPressed();
        assertFalse(main.isFinishing());
        main.onBackPressed();
        assertTrue(main.isFinishing());
    }

    @Test
    public void handleIntentRoutesSkipTypes() {
        // Keeps MainActivity off the first-start path, so only the skip_type routing runs.
        AppPrefs.setFirst(app, false);
        // An init reply without an upgrade section: the rest is stored and no prompt is offered.
        server.catalogue.remove("upgrade");
        // skip_type 20 with a manga_id makes MainActivity forward at once to DetailActivity with
        // the same id, and the updated tab is selected.
        Intent detail = new Intent(app, MainActivity.class).putExtra("skip_type", 20).putExtra("manga_id", "m1003");
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, detail).setup();
        Intent next = shadowOf(controller.get()).getNextStartedActivity();
        assertEquals(DetailActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("m1003", next.getStringExtra("manga_id"));
        assertTrue(controller.get().findViewById(R.id.iv_updated).isSelected());

        // newIntent delivers a second intent to the running activity; skip_type 7 moves the
        // selection to the my tab and clears the updated tab.
        controller.newIntent(new Intent(app, MainActivity.class).putExtra("skip_type", 7));
        assertTrue(controller.get().findViewById(R.id.iv_my).isSelected());
        assertFalse(controller.get().findViewById(R.id.iv_updated).isSelected());
        // The wait ends only once the init reply has been handled: server_diff_time in the
        // preferences file named constant is written even when the reply has no upgrade section.
        TestSupport.await(() -> app.getSharedPreferences("constant", 0).contains("server_diff_time"));
    }

    @Test
    public void webPageOpensOutsideLinksInTheBrowserAndStaysShownWhenAnImageFails() {
        // An image the server serves is used as the page itself, so the main frame loads from the
        // same host as the links below.
        String page = "http://" + server.address() + "/img/splash.png";
        WebViewActivity activity = Robolectric.buildActivity(WebViewActivity.class,
                new Intent(app, WebViewActivity.class).putExtra("url", page)).setup().get();
        WebView web = activity.findViewById(R.id.wv_web);
        WebViewClient client = shadowOf(web).getWebViewClient();
        // A link on the same server is loaded inside the WebView.
        client.shouldOverrideUrlLoading(web, request("http://" + server.address() + "/img/cover.png", true));
        assertEquals("http://" + server.address() + "/img/cover.png", shadowOf(web).getLastLoadedUrl());
        // A link to another host leaves the last loaded URL unchanged and starts an ACTION_VIEW
        // intent for that address instead.
        client.shouldOverrideUrlLoading(web, request("https://example.org/", true));
        assertEquals("http://" + server.address() + "/img/cover.png", shadowOf(web).getLastLoadedUrl());
        Intent browser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals("https://example.org/", browser.getDataString());

        // Both error calls below pass this same host-lookup error, so only the main-frame flag
        // differs between them.
        WebResourceError error = new WebResourceError() {
            @Override
            public int getErrorCode() {
                return WebViewClient.ERROR_HOST_LOOKUP;
            }

            @Override
            public CharSequence getDescription() {
                return "net::ERR_NAME_NOT_RESOLVED";
            }
        };
        // A failed sub-resource such as an image leaves the page visible.
        client.onReceivedError(web, request("http://" + server.address() + "/img/missing.png", false), error);
        assertEquals(View.VISIBLE, web.getVisibility());
        // Only a failed main-frame load switches to the empty view.
        client.onReceivedError(web, request(page, true), error);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.ll_empty).getVisibility());
    }

    @Test
    public void searchShowsHotAndHistoryPagesResultsAndOpensDetail() {
        DatabaseManager.getInstance(app).addSearchHistory("a");
        DatabaseManager.getInstance(app).addSearchHistory("kitchen");
        SearchActivity activity = Robolectric.buildActivity(SearchActivity.class).setup().get();
        ListView history = activity.findViewById(R.id.lv_history);
        // Items before getHeaderViewsCount are header rows, so that index is the first keyword;
        // kitchen, added last, comes first.
        assertEquals("kitchen", ((SearchHistory) history.getAdapter().getItem(history.getHeaderViewsCount())).getKeyword());

        // The hot list arrives asynchronously; next batch replaces it with another set from the
        // server, which changes the first name.
        TestSupport.await(() -> text(activity, R.id.tv_hot_name1).equals("Letters to Spring"));
        activity.findViewById(R.id.tv_next_batch).performClick();
        TestSupport.await(() -> text(activity, R.id.tv_hot_name1).equals("Garden of Iron"));

        ((TextView) activity.findViewById(R.id.et_input)).setText(" a ");
        // The input is typed as " a " but stored as "a", so the keyword is trimmed before it is
        // saved.
        activity.findViewById(R.id.tv_search).performClick();
        RecyclerView results = activity.findViewById(R.id.rv_result);
        TestSupport.await(() -> results.getAdapter().getItemCount() == 4);
        // The keyword is kept once, as the newest entry.
        assertEquals(keywords(), List.of("a", "kitchen"));

        // The fling reaches the end of the list and loads page two, taking the adapter from 4
        // items to 7.
        fling(results);
        TestSupport.await(() -> results.getAdapter().getItemCount() == 7);
        // Row 0 is still the first result, and clicking it opens DetailActivity with that comic's
        // id.
        TestSupport.row(results, 0).performClick();
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(DetailActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("m1006", next.getStringExtra("manga_id"));
    }

    @Test
    public void searchWithoutResultsShowsEmptyAndClearingHistoryAsksFirst() {
        DatabaseManager.getInstance(app).addSearchHistory("kitchen");
        SearchActivity activity = Robolectric.buildActivity(SearchActivity.class).setup().get();
        ListView history = activity.findViewById(R.id.lv_history);
        // getCount includes the header rows, so subtracting them leaves the one stored keyword.
        assertEquals(1, history.getAdapter().getCount() - history.getHeaderViewsCount());

        activity.findViewById(R.id.iv_history_clear).performClick();
        Dialog confirm = ShadowDialog.getLatestDialog();
        // tv_left dismisses the confirmation and keeps the history; tv_right confirms and empties
        // it.
        confirm.findViewById(R.id.tv_left).performClick();
        assertEquals(1, keywords().size());
        activity.findViewById(R.id.iv_history_clear).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_right).performClick();
        assertTrue(keywords().isEmpty());

        ((TextView) activity.findViewById(R.id.et_input)).setText("zzz");
        activity.findViewById(R.id.tv_search).performClick();
        // A keyword with no matches shows the empty view and hides the history list.
        TestSupport.await(() -> activity.findViewById(R.id.ll_empty).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, activity.findViewById(R.id.lv_history).getVisibility());
    }

    @Test
    public void rankStoresTypesPagesSwitchesTypeAndOpensComic() throws Exception {
        // Gives the first catalogue comic 1000 likes; once the second filter is chosen it leads
        // that ranking, and the final click opens it as m1001.
        server.catalogue.getAsJsonArray("comics").get(0).getAsJsonObject().addProperty("likeCount", 1000);
        RankActivity activity = Robolectric.buildActivity(RankActivity.class).setup().get();
        RecyclerView filter = activity.findViewById(R.id.rv_filter);
        RecyclerView ranks = activity.findViewById(R.id.rv_rank);
        // The adapter is attached asynchronously, hence the null check; counts include one extra
        // non-comic item, so 5 is a first page of four comics.
        TestSupport.await(() -> ranks.getAdapter() != null && ranks.getAdapter().getItemCount() == 5);
        assertEquals(3, filter.getAdapter().getItemCount());
        // The three rank types shown in the filter are also saved in the rank type table.
        assertEquals(3, rankTypes().size());
        assertEquals("Letters to Spring", rowName(ranks, 0));

        // Six comics in the catalogue: page two adds two more, so 5 becomes 7.
        fling(ranks);
        TestSupport.await(() -> ranks.getAdapter().getItemCount() == 7);
        assertEquals("Night Shift Detective", rowName(ranks, 4));

        // Choosing another type reloads from page one, so the count drops back to 5 and the
        // leading name changes.
        TestSupport.row(filter, 1).findViewById(R.id.tv_name).performClick();
        TestSupport.await(() -> ranks.getAdapter().getItemCount() == 5 && "Sky Harbor".equals(rowName(ranks, 0)));
        assertTrue(TestSupport.row(filter, 1).findViewById(R.id.tv_name).isSelected());

        TestSupport.row(ranks, 0).performClick();
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals("m1001", next.getStringExtra("manga_id"));
        // Comics opened from the ranking carry source_type 6.
        assertEquals(6, next.getIntExtra("source_type", -1));
    }

    @Test
    public void rankPullToRefreshWhileANextPageLoadsDropsThatLatePage() throws Exception {
        // Ten comics, so three pages of "Popular": four, four and two.
        JsonArray comics = server.catalogue.getAsJsonArray("comics");
        // Copies of the first comic with new ids and hotCount 50, 40, 30 and 20 (60 - i * 10) for
        // i from 1 to 4.
        for (int i = 1; i <= 4; i++) {
            JsonObject extra = comics.get(0).getAsJsonObject().deepCopy();
            extra.addProperty("mangaId", "m190" + i);
            extra.addProperty("name", "Extra " + i);
            extra.addProperty("hotCount", 60 - i * 10);
            comics.add(extra);
        }
        RankActivity activity = Robolectric.buildActivity(RankActivity.class).setup().get();
        RecyclerView ranks = activity.findViewById(R.id.rv_rank);
        TestSupport.await(() -> ranks.getAdapter() != null && ranks.getAdapter().getItemCount() == 5);
        fling(ranks);
        // Two pages of four comics plus the extra item give 9.
        TestSupport.await(() -> ranks.getAdapter().getItemCount() == 9);

        // The third page's reply is held back until the pulled first page is shown.
        CountDownLatch asked = new CountDownLatch(1);
        // The future completes by itself after 20 seconds, so a failing test cannot leave the
        // network thread blocked for good.
        CompletableFuture<Void> release = new CompletableFuture<Void>().completeOnTimeout(null, 20, TimeUnit.SECONDS);
        // The private client field declared on HttpRequest is replaced on the ApiService instance
        // with a copy that has one more interceptor, so every later request through that instance
        // passes through it.
        Field client = HttpRequest.class.getDeclaredField("client");
        client.setAccessible(true);
        Object api = ApiService.getInstance(app);
        client.set(api, ((OkHttpClient) client.get(api)).newBuilder().addInterceptor(chain -> {
            FormBody form = (FormBody) chain.request().body();
            for (int i = 0; form != null && i < form.size(); i++) {
                // Only the request whose timestamp form field equals 8 is held: it signals asked
                // and blocks its network thread until release completes.
                if (form.name(i).equals("timestamp") && form.value(i).equals("8")) {
                    asked.countDown();
                    release.join();
                }
            }
            // Every other request goes on unchanged.
            return chain.proceed(chain.request());
        }).build());
        fling(ranks);
        // Pull only once the third-page request is really in flight, so the refresh overlaps it.
        assertTrue(asked.await(10, TimeUnit.SECONDS));
        TestSupport.row(ranks, 0);
        TestSupport.pull(activity.findViewById(R.id.srl_rank));
        // The refresh replaces the list with page one: 5 items.
        TestSupport.await(() -> ranks.getAdapter().getItemCount() == 5);
        // The held reply is let through only after the refresh has been shown; the count staying
        // at 5 shows that the late page was dropped and not appended.
        release.complete(null);
        TestSupport.awaitIdle();

        assertEquals(5, ranks.getAdapter().getItemCount());
        // Paging starts again from page two, not three, so the count returns to 9 with the same
        // comic in row 4.
        fling(ranks);
        TestSupport.await(() -> ranks.getAdapter().getItemCount() == 9);
        assertEquals("Night Shift Detective", rowName(ranks, 4));
    }

    @Test
    public void homeKeyWithTwoScreensOpenReportsTheUsageTimeOnceOnTheServerClock() throws Exception {
        // The stored time difference is the current time plus 3,600,000 ms; the span check below
        // stays within 0 to 60,000 ms only if start and end are shifted by the same offset.
        AppPrefs.setServerDiffTime(app, System.currentTimeMillis() + 3600000);
        // A static field, so it is reset here rather than carried over from an earlier test.
        PathConfig.lastLogTime = 0;
        // Two screens are open, and both receive the broadcast below; the test expects only one
        // usage report.
        Robolectric.buildActivity(SearchActivity.class).setup();
        Robolectric.buildActivity(RankActivity.class).setup();
        int before = LogApi.received("api/log/event/click").size();

        // The close-system-dialogs broadcast with reason homekey is what Android sends when Home
        // is pressed.
        app.sendBroadcast(new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS).putExtra("reason", "homekey"));
        // The await polls this same list object, so it must be the list LogApi appends to, not a
        // copy.
        List<JsonElement> logs = LogApi.received("api/log/event/click");
        TestSupport.await(() -> logs.size() > before);
        TestSupport.awaitIdle();
        List<JsonObject> usage = new ArrayList<>();
        // Only entries logged after the broadcast are looked at, and only those whose code is
        // "1001" are counted.
        for (JsonElement log : logs.subList(before, logs.size())) {
            if ("1001".equals(log.getAsJsonObject().get("code").getAsString())) usage.add(log.getAsJsonObject().getAsJsonObject("info"));
        }
        assertEquals(1, usage.size());
        long used = usage.get(0).get("endTime").getAsLong() - usage.get(0).get("startTime").getAsLong();
        assertTrue(used + " ms", used >= 0 && used < 60000);
    }

    private static boolean shownText(String content) {
        // getShownDialogs also returns dialogs already dismissed, so a match also requires
        // isShowing and an exact tv_content text.
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            View view = dialog.findViewById(R.id.tv_content);
            if (dialog.isShowing() && view instanceof TextView && content.equals(((TextView) view).getText().toString())) {
                return true;
            }
        }
        return false;
    }

    /** A page's request for this URL, as the WebView hands it to its client. */
    private static WebResourceRequest request(String url, boolean mainFrame) {
        // Every request reports a GET with a gesture, no redirect and no headers; only the URL and
        // the main-frame flag vary.
        return new WebResourceRequest() {
            public Uri getUrl() { return Uri.parse(url); }
            public boolean isForMainFrame() { return mainFrame; }
            public boolean isRedirect() { return false; }
            public boolean hasGesture() { return true; }
            public String getMethod() { return "GET"; }
            public Map<String, String> getRequestHeaders() { return Map.of(); }
        };
    }

    private static String text(android.app.Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static String rowName(RecyclerView list, int position) {
        View row = TestSupport.row(list, position);
        // Returns null when TestSupport.row gives no view, so an await condition keeps polling
        // instead of throwing.
        return row == null ? null : ((TextView) row.findViewById(R.id.tv_manga_name)).getText().toString();
    }

    private List<String> keywords() {
        List<String> keywords = new ArrayList<>();
        // Keeps the order the database returns, newest first as the search test shows.
        for (SearchHistory history : DatabaseManager.getInstance(app).getSearchHistory()) {
            keywords.add(history.getKeyword());
        }
        return keywords;
    }

    private List<RankType> rankTypes() throws Exception {
        // rankTypeDao is private to DatabaseManager, so reflection reads it to load every stored
        // rank type.
        Field field = DatabaseManager.class.getDeclaredField("rankTypeDao");
        field.setAccessible(true);
        return ((RankTypeDao) field.get(DatabaseManager.getInstance(app))).loadAll();
    }

    /** A fast upward swipe, as a user scrolls to the end of a list; then the list settles. */
    private static void fling(View list) {
        // A press 10 px above the bottom, five moves of 60 px each 10 ms apart, then a release 300
        // px higher at 60 ms: 5 px per ms upward, enough to fling.
        long t = SystemClock.uptimeMillis();
        float x = list.getWidth() / 2f, y = list.getHeight() - 10;
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        for (int i = 1; i <= 5; i++) {
            list.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, x, y - i * 60, 0));
        }
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 60, MotionEvent.ACTION_UP, x, y - 300, 0));
        // Three seconds of main-looper time let the fling end and the list load the next page
        // before the caller checks counts.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
    }
}
