/*
 * Checks under Robolectric that a return to the app after more than the session gap yields a
 * second Event-session and one Event-duration at the stub server. It uses a shortened gap and real
 * sleeps. It makes the activity manager report this process as cached while the activity is
 * stopped.
 */
package com.fentenor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;

import com.fentenor.adhocsdk.AdhocTracker;
import com.fentenor.stubs.ServerStub;

import java.util.Collections;
import java.util.List;
import java.util.stream.Collectors;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class SessionTrackerTest {

    /**
     * Gathers the "value" of each received event whose "key" matches, in the order the server got
     * them; opt leaves null where an event has no value.
     */
    private static List<Object> values(ServerStub server, String key) {
        return server.getEvents().stream().filter(e -> key.equals(e.optString("key")))
                .map(e -> e.opt("value")).collect(Collectors.toList());
    }

    @Test
    public void aReturnAfterTheGapCountsASessionAndTheTimeSpent() throws Exception {
        ServerStub server = Sdk.start("client-3");
        try {
            AdhocTracker.isTesterDevices = true;
            SessionTracker.getInstance().setSessionEnabled(true);
            SessionTracker.getInstance().setDurationEnabled(true);
            // Each 400 ms sleep below is longer than this 300 ms gap.
            SessionTracker.getInstance().setSessionGapMillis(300);

            ActivityController<Activity> controller = Robolectric.buildActivity(Activity.class).setup();
            // setup runs the activity through create, start and resume; the first session must
            // arrive before timing starts.
            Sdk.await(() -> values(server, "Event-session").size() == 1);

            Thread.sleep(400);
            ActivityManager am = (ActivityManager) AdhocTracker.sAdhocContext.getSystemService(Context.ACTIVITY_SERVICE);
            ActivityManager.RunningAppProcessInfo info = new ActivityManager.RunningAppProcessInfo(
                    AdhocTracker.sAdhocContext.getPackageName(), 1, null);
            // Marking this package's own process as cached means any running-process lookup during
            // the stop sees the app as not in the foreground.
            info.importance = ActivityManager.RunningAppProcessInfo.IMPORTANCE_CACHED;
            shadowOf(am).setProcesses(Collections.singletonList(info));
            controller.pause().stop();
            Thread.sleep(400);
            controller.restart().resume();

            // Both counts are polled together, as the session and the duration may arrive in
            // separate uploads.
            Sdk.await(() -> values(server, "Event-session").size() == 2 && values(server, "Event-duration").size() == 1);
            double seconds = ((Number) values(server, "Event-duration").get(0)).doubleValue();
            // About the 0.4 s in the foreground, not the time since 1970.
            assertTrue(String.valueOf(seconds), seconds >= 0.3 && seconds < 30);
            // The second session event, sent on return, carries the value 1.
            assertEquals(1, ((Number) values(server, "Event-session").get(1)).intValue());
        } finally {
            server.stop();
        }
    }
}
