/*
 * Test helpers that run the stub backend in the test process and wait for the app's asynchronous
 * work. A test's @After is meant to call awaitIdle while the server still answers, then
 * resetSingletons. During a test, await, row and pull drive the main looper until the UI reaches
 * the wanted state. Reflection on private fields reaches the HTTP client, database and Fresco
 * pools that the app keeps hidden.
 */
package com.cyvilix.comics.now;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.cyvilix.comics.now.utils.AppPrefs;
import com.cyvilix.comics.now.utils.NotificationHelper;
import com.cyvilix.comics.now.utils.database.DatabaseManager;
import com.cyvilix.comics.now.utils.http.ApiConfig;
import com.cyvilix.comics.now.utils.http.ApiService;
import com.cyvilix.comics.now.utils.http.HttpRequest;
import com.facebook.imagepipeline.core.ExecutorSupplier;
import com.facebook.imagepipeline.core.ImagePipelineConfig;
import com.facebook.imagepipeline.core.ImagePipelineFactory;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import butterknife.internal.DebouncingOnClickListener;
import okhttp3.Dispatcher;
import okhttp3.OkHttpClient;

import java.util.function.BooleanSupplier;

import org.robolectric.util.ReflectionHelpers;

import stub.StubServer;

/** Starts the stub server in-process and waits for the app's asynchronous work. */
public final class TestSupport {
    private TestSupport() {
    }

    /** Starts the stub backend on a free port and points the app at it through its own settings. */
    public static StubServer startServer(Context context) throws Exception {
        // Port 0 lets the server take any free port; both the API base URL and the stored server
        // address point at it, so every client of the app reaches the stub.
        StubServer server = new StubServer(0).start();
        ApiConfig.BASE_URL = "http://" + server.address() + "/";
        AppPrefs.setServerIp(context, server.address());
        return server;
    }

    /**
     * Drops the app's singletons, which would otherwise keep the context of an earlier test's
     * application (Robolectric creates a new one for every test), and other static state that a
     * test leaves behind. Call it in {@code @After}.
     */
    public static void resetSingletons() throws Exception {
        // Stops the old client first, so that no late reply (an init storing its server address)
        // reaches the next test.
        Object api = field(ApiService.class, "instance", null);
        if (api != null) {
            ((HandlerThread) field(HttpRequest.class, "workerThread", api)).quit();
            Dispatcher calls = calls();
            calls.cancelAll();
            // The wait polls every 10 ms and gives up after 5 seconds without failing.
            long end = System.currentTimeMillis() + 5000;
            while (calls.runningCallsCount() > 0 && System.currentTimeMillis() < end) {
                Thread.sleep(10);
            }
        }
        Object database = field(DatabaseManager.class, "instance", null);
        if (database != null) {
            ((DaoMaster) field(DatabaseManager.class, "daoMaster", database)).getDatabase().close();
        }
        for (Class<?> type : new Class<?>[]{ApiService.class, DatabaseManager.class, NotificationHelper.class}) {
            // Every class listed must declare a static field named instance, or getDeclaredField
            // throws.
            Field field = type.getDeclaredField("instance");
            field.setAccessible(true);
            field.set(null, null);
        }
        // ButterKnife re-enables clicks from a posted task that a finished test never runs.
        Field clicks = DebouncingOnClickListener.class.getDeclaredField("enabled");
        clicks.setAccessible(true);
        clicks.set(null, true);
    }

    /**
     * Waits until the work that a test started is done: the app's requests, its worker threads, Fresco's
     * image loads and what they posted to the main looper (three quiet rounds in a row). Call it first in
     * {@code @After}, while the server still answers, so that no late reply reaches the next test.
     */
    public static void awaitIdle() throws Exception {
        List<ThreadPoolExecutor> pools = imagePools();
        long end = System.currentTimeMillis() + 20000;
        for (int quiet = 0; quiet < 3; ) {
            if (System.currentTimeMillis() > end) throw new AssertionError("work still in flight after 20 s");
            // Whether the main looper had pending work is read before idle() runs it, so a round
            // that had to run anything is not counted as quiet.
            boolean idle = shadowOf(Looper.getMainLooper()).isIdle();
            shadowOf(Looper.getMainLooper()).idle();
            Dispatcher calls = calls();
            // Null counts as idle: with no ApiService there are no calls.
            idle &= calls == null || calls.queuedCallsCount() + calls.runningCallsCount() == 0;
            for (ThreadPoolExecutor pool : pools) {
                idle &= pool.getActiveCount() == 0 && pool.getQueue().isEmpty();
            }
            for (Thread thread : Thread.getAllStackTraces().keySet()) {
                Looper looper = thread instanceof HandlerThread ? ((HandlerThread) thread).getLooper() : null;
                // Only HandlerThreads that have a looper, other than the main one, are checked.
                if (looper == null || looper == Looper.getMainLooper()) continue;
                idle &= looper.getQueue().isIdle();
                // the thread's messages up to now have run once this one has
                CountDownLatch ran = new CountDownLatch(1);
                // post returns false once the looper has quit, and that thread is then skipped; a
                // latch that does not fire within 5 seconds makes the round not idle.
                if (new Handler(looper).post(ran::countDown)) idle &= ran.await(5, TimeUnit.SECONDS);
            }
            // Any busy round resets the count: work in one place, such as a reply posted to the
            // main looper, can start work in another, so three quiet rounds in a row are required.
            quiet = idle ? quiet + 1 : 0;
            Thread.sleep(20);
        }
    }

    /** The dispatcher of the app's HTTP client; null while there is no ApiService. */
    private static Dispatcher calls() throws ReflectiveOperationException {
        Object api = field(ApiService.class, "instance", null);
        return api == null ? null : ((OkHttpClient) field(HttpRequest.class, "client", api)).dispatcher();
    }

    /** A private field's value (a static one with a null target). */
    private static Object field(Class<?> owner, String name, Object target) throws ReflectiveOperationException {
        Field field = owner.getDeclaredField(name);
        field.setAccessible(true);
        return field.get(target);
    }

    /** The thread pools of this test's Fresco: its executors and its network fetcher's. */
    private static List<ThreadPoolExecutor> imagePools() throws Exception {
        // mConfig is private in the factory, so the executors are reached through reflection; the
        // casts assume each executor is a ThreadPoolExecutor.
        ImagePipelineConfig config = (ImagePipelineConfig) field(ImagePipelineFactory.class, "mConfig",
                ImagePipelineFactory.getInstance());
        ExecutorSupplier executors = config.getExecutorSupplier();
        List<ThreadPoolExecutor> pools = new ArrayList<>();
        for (Object pool : new Object[]{executors.forLocalStorageRead(), executors.forDecode(),
                executors.forBackgroundTasks(), executors.forLightweightBackgroundTasks()}) {
            pools.add((ThreadPoolExecutor) pool);
        }
        pools.add((ThreadPoolExecutor) field(config.getNetworkFetcher().getClass(), "mExecutorService",
                config.getNetworkFetcher()));
        return pools;
    }

    /** The row at this adapter position, scrolled into view and laid out; null once the list has fewer rows. */
    public static View row(RecyclerView list, int position) {
        list.scrollToPosition(position);
        // Waiting also stops once the position is past the adapter's item count, in which case no
        // holder exists and null is returned.
        await(() -> list.findViewHolderForAdapterPosition(position) != null
                || position >= list.getAdapter().getItemCount());
        RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(position);
        return holder == null ? null : holder.itemView;
    }

    /**
     * A pull to refresh, as SwipeRefreshLayout takes it: the spinner shows and, once its view animation
     * (which Robolectric does not run) ends, the listener is called.
     */
    public static void pull(SwipeRefreshLayout layout) {
        // The listener is read from the layout's private mListener field and called directly.
        layout.setRefreshing(true);
        ((SwipeRefreshLayout.OnRefreshListener) ReflectionHelpers.getField(layout, "mListener")).onRefresh();
    }

    /** Runs the main looper until the condition holds; fails after ten seconds. */
    public static void await(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            // The main looper is run before each check, so the condition sees the effects of
            // everything posted so far; checks repeat every 20 ms, and an interrupt also fails the
            // test.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) return;
            if (System.currentTimeMillis() > end) throw new AssertionError("condition not met in 10 s");
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }
}
