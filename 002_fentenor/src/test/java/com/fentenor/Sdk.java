package com.fentenor;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.view.View;
import android.view.ViewGroup;

import com.fentenor.adhocsdk.AdhocTracker;
import com.fentenor.stubs.ServerStub;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

/**
 * Starts the stand-in server and the older line as its host does: the settings that 010's
 * AdhocConfig.apply gives 002, then the render runtime's start. Each test class runs in its own
 * JVM, as the SDK's state is static.
 */
public final class Sdk {

    /**
     * Kept static so tests can schedule a state reset on the dispatcher started here.
     */
    public static MessageDispatcher dispatcher;

    public static ServerStub start(String clientId) {
        // Port 0 lets the system pick a free port. The SDK learns the base URL through the
        // "fentenor.server" property.
        ServerStub server = ServerStub.start("127.0.0.1", 0);
        System.setProperty("fentenor.server", server.getBaseUrl());
        Application app = RuntimeEnvironment.getApplication();
        // Connectivity checks need this permission before any upload or fetch runs.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_NETWORK_STATE);
        AdhocTracker.sAdhocContext = app;
        AdhocTracker.APPKEY = "app-key";
        // Saved in preferences; tests assert it comes back as "client_id" in requests.
        Preferences.setClientId(clientId);
        dispatcher = new MessageDispatcher();
        dispatcher.init();
        // Run what init posted to the main looper before the test starts.
        ShadowLooper.idleMainLooper(20, TimeUnit.MILLISECONDS);
        return server;
    }

    /**
     * The editor's position path of a view: the activity, the decor view, then the child index of
     * each view below it; a row marks the view as that row of its list.
     */
    public static JSONArray path(Activity activity, View view, int row) throws JSONException {
        List<JSONObject> steps = new ArrayList<>();
        // Walks up the parents until it reaches the decor view. The view must be attached under
        // this activity's decor view, or the walk leaves the tree.
        for (View v = view; v != activity.getWindow().getDecorView(); v = (View) v.getParent()) {
            JSONObject step = new JSONObject().put("view", v.getClass().getSimpleName())
                    .put("index", ((ViewGroup) v.getParent()).indexOfChild(v));
            // Inserted at the front so the steps run from the decor view down. Only the target
            // view gets the row, and a negative row means none.
            steps.add(0, v == view && row >= 0 ? step.put("row", row) : step);
        }
        JSONArray path = new JSONArray().put(new JSONObject().put("activity", activity.getClass().getName()))
                .put(new JSONObject().put("view", "DecorView"));
        for (JSONObject step : steps) {
            path.put(step);
        }
        return path;
    }

    /** Waits for the tasks queued on the SDK's background thread so far. */
    public static void drain() {
        CountDownLatch done = new CountDownLatch(1);
        // The latch task runs only after the tasks queued before it, so returning means they have
        // finished.
        TaskExecutor.getInstance().execute(done::countDown);
        try {
            done.await();
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
    }

    public static void await(BooleanSupplier condition) {
        // Gives up after 5 s.
        long end = System.currentTimeMillis() + 5000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                fail("timed out");
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
            // Run the main looper between checks, so work posted to the main thread can make the
            // condition true.
            ShadowLooper.idleMainLooper(20, TimeUnit.MILLISECONDS);
        }
    }
}
