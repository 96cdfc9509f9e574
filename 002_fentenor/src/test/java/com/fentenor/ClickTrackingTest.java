/*
 * Binds three click events through a "stats" config: a button that has its own listener, the
 * fourth list row, and a label with no listener. It then clicks each one, plus an unbound row. It
 * checks that each event reaches the stub server exactly once, that the unbound row sends nothing,
 * and that the app's own listeners still fire.
 */
package com.fentenor;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.fentenor.adhocsdk.AdhocTracker;
import com.fentenor.stubs.ServerStub;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ClickTrackingTest {

    /**
     * Events with no "key" give "", which never equals the non-empty keys used here.
     */
    private static long count(ServerStub server, String key) {
        return server.getEvents().stream().filter(e -> key.equals(e.optString("key"))).count();
    }

    @Test
    public void boundViewsAndRowsTrackTheirClicksAndKeepTheAppsListeners() throws Exception {
        ServerStub server = Sdk.start("client-5");
        try {
            AdhocTracker.isTesterDevices = true;
            Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
            LinearLayout root = new LinearLayout(activity);
            root.setOrientation(LinearLayout.VERTICAL);
            AtomicInteger appClicks = new AtomicInteger();
            Button buy = new Button(activity);
            buy.setOnClickListener(v -> appClicks.incrementAndGet());
            ListView list = new ListView(activity);
            List<String> rows = new ArrayList<>();
            for (int i = 0; i < 10; i++) {
                rows.add("row " + i);
            }
            list.setAdapter(new ArrayAdapter<>(activity, android.R.layout.simple_list_item_1, rows));
            list.setOnItemClickListener((parent, view, position, id) -> appClicks.incrementAndGet());
            TextView label = new TextView(activity);
            root.addView(buy);
            root.addView(list);
            root.addView(label);
            activity.setContentView(root);
            // More than three rows must be laid out so that getChildAt(3) exists.
            Sdk.await(() -> list.getChildCount() > 3);

            // The row is bound with its index 3; the button and label pass -1 because they are not
            // rows.
            JSONObject config = new JSONObject().put("stats", new JSONArray()
                    .put(new JSONObject().put("position", Sdk.path(activity, buy, -1)).put("event", "buy_click"))
                    .put(new JSONObject().put("position", Sdk.path(activity, list.getChildAt(3), 3)).put("event", "row_click"))
                    .put(new JSONObject().put("position", Sdk.path(activity, label, -1)).put("event", "label_click")));
            RenderManager.getInstance().scheduleRenderJson(config);
            // the render thread binds a view that is not clickable yet through the main thread
            Sdk.await(() -> list.getOnItemClickListener() instanceof ItemClickTracker && label.hasOnClickListeners());

            buy.performClick();
            list.performItemClick(list.getChildAt(3), 3, 3);
            // Row 1 is not bound, so it counts as an app click but must send no row_click.
            list.performItemClick(list.getChildAt(1), 1, 1);
            label.performClick();
            Sdk.await(() -> count(server, "buy_click") == 1 && count(server, "row_click") == 1 && count(server, "label_click") == 1);
            // 3 is the button, row 3 and row 1; the label has no app listener, so its click adds
            // nothing here.
            assertEquals(3, appClicks.get());
            // Once pending work has finished, a row_click from row 1 would have arrived, so a
            // count still at 1 shows that row was not tracked.
            Sdk.drain();
            assertEquals(1, count(server, "row_click"));
        } finally {
            server.stop();
        }
    }
}
