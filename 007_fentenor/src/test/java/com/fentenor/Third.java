package com.fentenor;

import static org.junit.Assert.fail;

import com.fentenor.adhocsdk.AdhocTracker;
import com.fentenor.stubs.ServerStub;

import java.util.concurrent.CountDownLatch;
import java.util.function.BooleanSupplier;

import org.json.JSONObject;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

/** Starts the stand-in server and the SDK as the host app does, and waits for background work. */
public final class Third {

    /**
     * Returns once the SDK config is pulled and its event uploaded. The SDK's debug switch is on
     * meanwhile, so a test after the first in a process (and its singletons) pulls again.
     */
    public static ServerStub start() {
        // Port 0 picks a free port; the SDK finds the server through the fentenor.server property.
        ServerStub server = ServerStub.start("127.0.0.1", 0);
        System.setProperty("fentenor.server", server.getBaseUrl());
        DebugLog.setEnabled(true);
        AdhocTracker.init(RuntimeEnvironment.getApplication(), "third-key");
        // The config pull is reported as an event of its own, so its upload shows that init has
        // finished its network work.
        await(() -> uploaded(server, "Event-GET_SDK_CONFIG") != null);
        drain();
        DebugLog.setEnabled(false);
        return server;
    }

    /** The last event of that name the server received, or null. */
    public static JSONObject uploaded(ServerStub server, String key) {
        // The loop runs to the end, so the last match is returned rather than the first.
        JSONObject found = null;
        for (JSONObject event : server.getEvents()) {
            if (key.equals(event.optString("key"))) {
                found = event;
            }
        }
        return found;
    }

    /** Waits for the tasks queued on the SDK's background thread so far. */
    public static void drain() {
        CountDownLatch done = new CountDownLatch(1);
        // The latch opens only when this marker task runs on the SDK's background thread.
        ThreadManager.getInstance().submit(done::countDown);
        try {
            done.await();
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
    }

    public static void await(BooleanSupplier condition) {
        // Gives up after 20 seconds, polling every 20 ms.
        long end = System.currentTimeMillis() + 20000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                fail("timed out");
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
            // Work posted to the main thread would otherwise never run while this loop waits.
            ShadowLooper.idleMainLooper();
        }
    }
}
