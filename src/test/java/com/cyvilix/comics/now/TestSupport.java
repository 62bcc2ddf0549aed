package com.cyvilix.comics.now;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.HandlerThread;
import android.os.Looper;

import com.cyvilix.comics.now.utils.AppPrefs;
import com.cyvilix.comics.now.utils.NotificationHelper;
import com.cyvilix.comics.now.utils.database.DatabaseManager;
import com.cyvilix.comics.now.utils.http.ApiConfig;
import com.cyvilix.comics.now.utils.http.ApiService;
import com.cyvilix.comics.now.utils.http.HttpRequest;

import java.lang.reflect.Field;

import butterknife.internal.DebouncingOnClickListener;
import okhttp3.Dispatcher;
import okhttp3.OkHttpClient;

import java.util.function.BooleanSupplier;

import stub.StubServer;

/** Starts the stub server in-process and waits for the app's asynchronous work. */
public final class TestSupport {
    private TestSupport() {
    }

    /** Starts the stub backend on a free port and points the app at it through its own settings. */
    public static StubServer startServer(Context context) throws Exception {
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
        Field api = ApiService.class.getDeclaredField("instance");
        api.setAccessible(true);
        if (api.get(null) != null) {
            Field worker = HttpRequest.class.getDeclaredField("workerThread");
            Field client = HttpRequest.class.getDeclaredField("client");
            worker.setAccessible(true);
            client.setAccessible(true);
            ((HandlerThread) worker.get(api.get(null))).quit();
            Dispatcher calls = ((OkHttpClient) client.get(api.get(null))).dispatcher();
            calls.cancelAll();
            long end = System.currentTimeMillis() + 5000;
            while (calls.runningCallsCount() > 0 && System.currentTimeMillis() < end) {
                Thread.sleep(10);
            }
        }
        Field instance = DatabaseManager.class.getDeclaredField("instance");
        instance.setAccessible(true);
        if (instance.get(null) != null) {
            Field master = DatabaseManager.class.getDeclaredField("daoMaster");
            master.setAccessible(true);
            ((DaoMaster) master.get(instance.get(null))).getDatabase().close();
        }
        for (Class<?> type : new Class<?>[]{ApiService.class, DatabaseManager.class, NotificationHelper.class}) {
            Field field = type.getDeclaredField("instance");
            field.setAccessible(true);
            field.set(null, null);
        }
        // ButterKnife re-enables clicks from a posted task that a finished test never runs.
        Field clicks = DebouncingOnClickListener.class.getDeclaredField("enabled");
        clicks.setAccessible(true);
        clicks.set(null, true);
    }

    /** Runs the main looper until the condition holds; fails after ten seconds. */
    public static void await(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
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
