/*
 * Exercises the app's background work under Robolectric: the services started with the
 * application, UploadService posting stored log files and then deleting or keeping them,
 * MangaService's push registration through the test JPushInterface, a time-change broadcast that
 * gives a recall notification, the sync account and adapter, and push messages turned into
 * notifications. A stub server runs for each test and is stopped after waiting for idle work,
 * after which the singletons are reset. Uploads and downloads happen off the main thread, so
 * several tests poll with Thread.sleep until a 20-second deadline or use TestSupport.await.
 * Started services, activities and notifications are read back through Robolectric shadows.
 */
package com.cyvilix.comics.now.sync;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;

import com.cyvilix.comics.now.R;
import com.cyvilix.comics.now.Subscribe;
import com.cyvilix.comics.now.TestSupport;
import com.cyvilix.comics.now.activities.detail.DetailActivity;
import com.cyvilix.comics.now.activities.main.MainActivity;
import com.cyvilix.comics.now.service.AwakeService;
import com.cyvilix.comics.now.service.MangaService;
import com.cyvilix.comics.now.service.UploadService;
import com.cyvilix.comics.now.utils.AppPrefs;
import com.cyvilix.comics.now.utils.DeviceInfoUtils;
import com.cyvilix.comics.now.utils.FileUtils;
import com.cyvilix.comics.now.utils.PathConfig;
import com.cyvilix.comics.now.utils.database.DatabaseManager;
import com.google.gson.JsonElement;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Calendar;
import java.util.List;
import java.util.TimeZone;
import java.util.concurrent.atomic.AtomicInteger;

import cn.jpush.android.api.JPushInterface;
import stub.LogApi;
import stub.StubServer;

@RunWith(RobolectricTestRunner.class)
public class BackgroundJobsTest {
    private Application app;
    private StubServer server;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        server = TestSupport.startServer(app);
    }

    @After
    public void tearDown() throws Exception {
        TestSupport.awaitIdle();
        server.stop();
        TestSupport.resetSingletons();
    }

    @Test
    public void appStartsTheBackgroundServices() {
        // getNextStartedService pops the application's queue, so the order of the two calls
        // matches the order the services were started.
        Intent first = shadowOf(app).getNextStartedService();
        Intent second = shadowOf(app).getNextStartedService();
        assertEquals(MangaService.class.getName(), first.getComponent().getClassName());
        assertEquals(UploadService.class.getName(), second.getComponent().getClassName());
    }

    @Test
    public void uploadServiceSendsStoredLogsAndRemovesTheirFiles() throws Exception {
        JSONArray logs = new JSONArray().put(new JSONObject().put("name", "page_detail").put("time", 42));
        // Each call appends to the folder for the named log kind. One append to logContent gives
        // exactly one file there.
        FileUtils.appendLogs(logs, "logContent");
        FileUtils.appendLogs(new JSONArray().put(new JSONObject().put("name", "click_read").put("time", 43)), "logClick");
        File dir = new File(PathConfig.contentLogDir);
        assertEquals(1, dir.listFiles().length);
        // A file of another kind in the folder does not stop the uploads.
        File other = new File(dir, "notes.txt");
        assertTrue(other.createNewFile());

        // create() alone starts the upload work; no startCommand is needed.
        ServiceController<UploadService> service = Robolectric.buildService(UploadService.class).create();
        // The returned list grows as the server receives posts, so the loop polls it until the
        // click log appears or 20 s pass.
        List<JsonElement> received = LogApi.received("api/log/event/click");
        long end = System.currentTimeMillis() + 20000;
        while (received.stream().noneMatch(r -> r.toString().contains("click_read")) && System.currentTimeMillis() < end) {
            Thread.sleep(100);
        }
        // Removed before the folder is counted, so a count of 0 means the content log file itself
        // was deleted.
        other.delete();
        assertTrue(received.stream().anyMatch(r -> r.toString().contains("click_read")));
        assertTrue(LogApi.received("api/log/content").stream().anyMatch(r -> r.toString().contains("page_detail")));
        assertEquals(0, dir.listFiles().length);
        assertEquals(0, new File(PathConfig.clickLogDir).listFiles().length);
        service.destroy();
    }

    @Test
    public void aRefusedErrorLogIsKeptForTheNextRunAndNotResentAtOnce() throws Exception {
        AtomicInteger posts = new AtomicInteger();
        // Every post is counted and answered with API error 1001.
        server.route("api/log/errContent", request -> {
            posts.incrementAndGet();
            throw new StubServer.ApiError(1001, "busy");
        });
        FileUtils.appendLogs(new JSONArray().put(new JSONObject().put("code", 500).put("url", "hot-books")), "errContent");

        ServiceController<UploadService> service = Robolectric.buildService(UploadService.class).create();
        long end = System.currentTimeMillis() + 20000;
        while (posts.get() == 0 && System.currentTimeMillis() < end) {
            Thread.sleep(100);
        }
        // After the first post, one more second gives any immediate resend time to arrive. The
        // count must still be exactly 1.
        Thread.sleep(1000);
        assertEquals(1, posts.get());
        File[] kept = new File(PathConfig.errContentDir).listFiles();
        // kept[0] assumes the refused report stayed as the folder's only file, with its contents
        // unchanged.
        assertTrue(new String(Files.readAllBytes(kept[0].toPath()), StandardCharsets.UTF_8).contains("hot-books"));
        service.destroy();
    }

    @Test
    public void pushRegistrationStopsAfterSuccessRetriesAfterFailureAndRestartsOnGenderChange() {
        // Clears the stored flag so that creating the service registers from scratch.
        AppPrefs.setJpushInit(app, false);
        ServiceController<MangaService> service = Robolectric.buildService(MangaService.class).create();
        assertEquals(DeviceInfoUtils.getUdid(), JPushInterface.alias);
        assertTrue(JPushInterface.tags.contains("gp"));

        // A failure queues one retry a minute later.
        assertTrue(JPushInterface.answerRegistration(6002));
        assertFalse(JPushInterface.answerRegistration(0));
        // Sixty-one seconds is just past the one-minute retry delay, so the retried registration
        // is now waiting.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
        assertTrue(JPushInterface.answerRegistration(0));
        assertTrue(AppPrefs.isJpushInit(app));

        // Once registered, a new start does not register again; a gender change (flag 1) does.
        service.startCommand(0, 1);
        assertFalse(JPushInterface.answerRegistration(0));
        AppPrefs.setGender(app, 2);
        // Gender 2 combined with flag 1 restarts registration, this time with the "female" tag.
        service.withIntent(new Intent(app, MangaService.class).putExtra("flag", 1)).startCommand(0, 2);
        assertTrue(JPushInterface.tags.contains("female"));
        assertTrue(JPushInterface.answerRegistration(0));
        service.destroy();
    }

    @Test
    public void lateClockChangeShowsTheRecallNotification() {
        // The default zone is shifted by 22 minus the current UTC hour so the local clock reads
        // 22:xx. For example, at 09 UTC the format gives "GMT+13:00", and at 23 UTC it gives
        // "GMT-01:00".
        int hour = Calendar.getInstance(TimeZone.getTimeZone("UTC")).get(Calendar.HOUR_OF_DAY);
        TimeZone saved = TimeZone.getDefault();
        TimeZone.setDefault(TimeZone.getTimeZone(String.format("GMT%+03d:00", 22 - hour)));
        PathConfig.isOffline = false;
        try {
            ServiceController<MangaService> service = Robolectric.buildService(MangaService.class).create();
            app.sendBroadcast(new Intent(Intent.ACTION_TIME_CHANGED));
            // Idling runs the broadcast receivers queued on the main looper before the
            // notification is read.
            shadowOf(Looper.getMainLooper()).idle();
            NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
            Notification recall = shadowOf(manager).getNotification(3);
            assertNotNull(recall);
            // Notification id 3 is the recall one, and tapping it sends skip_type 1.
            assertEquals(1, shadowOf(recall.contentIntent).getSavedIntent().getIntExtra("skip_type", -1));
            service.destroy();
        } finally {
            // Restored in finally so the shifted zone cannot leak into other tests, even when an
            // assertion fails.
            TimeZone.setDefault(saved);
        }
    }

    @Test
    public void syncAccountIsCreatedAndASyncStartsAwakeService() throws Exception {
        ServiceController<MangaService> service = Robolectric.buildService(MangaService.class).create();
        AccountManager accounts = AccountManager.get(app);
        // The account is added asynchronously after create, hence the wait for exactly one account
        // of the app's sync type.
        TestSupport.await(() -> accounts.getAccountsByType(app.getString(R.string.sync_account_type)).length == 1);
        service.destroy();

        UpSyncService sync = Robolectric.buildService(UpSyncService.class).create().get();
        // Binding with the SyncAdapter action must return a binder.
        assertNotNull(sync.onBind(new Intent("android.content.SyncAdapter")));
        // onPerformSync is called directly on a new adapter with a made-up account rather than
        // through the system sync manager.
        new UpSyncService.SyncAdapter(app, true).onPerformSync(
                new Account("a", app.getString(R.string.sync_account_type)), Bundle.EMPTY, "com.cyvilix.comics.now.sync.provider", null, null);
        Intent started;
        // Services started earlier, such as MangaService, are still queued, so the loop drains
        // them until an AwakeService start turns up or the queue ends with null.
        do {
            started = shadowOf(app).getNextStartedService();
        } while (started != null && !AwakeService.class.getName().equals(started.getComponent().getClassName()));
        assertNotNull(started);
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void pushedChapterUpdatesOpenTheirOwnChapterAndABadValueShowsNothing() throws Exception {
        // A token is set first because subscriptions are not saved without one.
        AppPrefs.setToken(app, "t");
        for (String mangaId : new String[]{"1", "2"}) {
            Subscribe subscribe = new Subscribe();
            subscribe.setMangaId(mangaId);
            subscribe.setToken("t");
            DatabaseManager.getInstance(app).saveSubscribe(subscribe);
        }
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // "1" carries no chapter and must show nothing, while "1,3" and "2,5" pair a manga id with
        // a chapter index.
        String[] vals = {"1", "1,3", "2,5"};
        for (int i = 0; i < vals.length; i++) {
            JSONObject extra = new JSONObject()
                    .put("cover", "http://" + server.address() + "/img/cover-" + (i + 1) + ".png")
                    .put("action", new JSONObject().put("type", 1).put("val", vals[i]));
            JPushInterface.deliverMessage(app, "New chapter", "Read it now", extra.toString());
            int shown = i;
            // After message 0 the count stays 0, after message 1 it is 1, and after message 2 it
            // is 2. So the bad first value gives no notification, and the later ones do not
            // replace each other.
            TestSupport.await(() -> shadowOf(manager).size() == shown);
            Thread.sleep(5); // the next notification gets another id
        }
        for (Notification notification : shadowOf(manager).getAllNotifications()) {
            Intent intent = shadowOf(notification.contentIntent).getSavedIntent();
            // Manga 1 must open chapter 3 and manga 2 chapter 5, each from its own notification.
            assertEquals(intent.getStringExtra("manga_id").equals("1") ? 3 : 5, intent.getIntExtra("chapter_index", -1));
        }
        assertEquals(2, shadowOf(manager).getAllNotifications().stream()
                .map(n -> shadowOf(n.contentIntent).getSavedIntent().getStringExtra("manga_id")).distinct().count());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE) // Fresco decodes into a reused bitmap, as real Android does
    public void pushedComicMessageGivesANotificationThatOpensTheComic() throws Exception {
        JSONObject extra = new JSONObject()
                .put("cover", "http://" + server.address() + "/img/cover-1.png")
                .put("action", new JSONObject().put("type", 3).put("val", "1"));
        JPushInterface.deliverMessage(app, "New comic", "Read it now", extra.toString());
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        TestSupport.await(() -> shadowOf(manager).size() == 1);
        Notification notification = shadowOf(manager).getAllNotifications().get(0);
        Intent intent = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(MainActivity.class.getName(), intent.getComponent().getClassName());
        // The notification goes through MainActivity with skip_type 4 instead of opening
        // DetailActivity directly.
        assertEquals(4, intent.getIntExtra("skip_type", -1));

        // Tapping it: MainActivity routes the skip type to the comic's detail page.
        MainActivity main = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        Intent detail = shadowOf(main).getNextStartedActivity();
        assertEquals(DetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("1", detail.getStringExtra("manga_id"));
    }
}
