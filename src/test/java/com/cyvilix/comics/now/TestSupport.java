package com.cyvilix.comics.now;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import com.cyvilix.comics.now.utils.AppPrefs;

import java.util.function.BooleanSupplier;

import stub.StubServer;

/** Starts the stub server in-process and waits for the app's asynchronous work. */
public final class TestSupport {
    private TestSupport() {
    }

    /** Starts the stub backend on a free port and points the app at it through its own setting. */
    public static StubServer startServer(Context context) throws Exception {
        StubServer server = new StubServer(0).start();
        AppPrefs.setServerIp(context, server.address());
        return server;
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
