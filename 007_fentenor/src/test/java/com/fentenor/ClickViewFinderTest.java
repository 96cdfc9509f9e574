/*
 * Tests ClickViewFinder on a real Robolectric activity, with events going to a local server.
 * findClickView must return the view itself if it has a click listener, else its nearest ancestor
 * with one, else the given list view, else the view. wrapItemClickListener must reuse the wrapper
 * it installed, keep the app's listener running, and track only the row of the latest rule, with
 * one upload.
 */
package com.fentenor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import android.app.Activity;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.fentenor.stubs.ServerStub;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ClickViewFinderTest {

    @Test
    public void theClickOwnerIsFoundAndItemClicksAreTrackedOnce() throws Exception {
        // Third.start initialises the SDK against the server and waits for its first config event,
        // then turns debug logging off again.
        ServerStub server = Third.start();
        try {
            // Debug logging is turned back on for the rest of this test.
            DebugLog.setEnabled(true);
            Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
            LinearLayout root = new LinearLayout(activity);
            LinearLayout owner = new LinearLayout(activity);
            FrameLayout middle = new FrameLayout(activity);
            TextView leaf = new TextView(activity);
            TextView lonely = new TextView(activity);
            ListView listView = new ListView(activity);
            // An empty lambda is enough, since only the presence of a listener matters.
            owner.setOnClickListener(v -> { });
            middle.addView(leaf);
            owner.addView(middle);
            root.addView(owner);
            root.addView(lonely);
            root.addView(listView);
            activity.setContentView(root);

            // leaf and middle have no listener, so the climb stops at owner.
            assertSame(owner, ClickViewFinder.findClickView(leaf, null));
            leaf.setOnClickListener(v -> { });
            assertSame(leaf, ClickViewFinder.findClickView(leaf, null));
            assertSame(listView, ClickViewFinder.findClickView(lonely, listView));
            // lonely and root have no listener and no list view is given, so lonely itself comes
            // back.
            assertSame(lonely, ClickViewFinder.findClickView(lonely, null));

            int[] appClicks = new int[1];
            listView.setAdapter(new ArrayAdapter<>(activity, android.R.layout.simple_list_item_1, new String[] {"a", "b", "c"}));
            listView.setOnItemClickListener((parent, view, position, id) -> appClicks[0]++);
            TrackingItemClickListener first = ClickViewFinder.wrapItemClickListener(listView,
                    new TrackItem(new JSONObject("{\"path\":[1],\"event\":\"old_rule\"}")));
            TrackingItemClickListener again = ClickViewFinder.wrapItemClickListener(listView,
                    new TrackItem(new JSONObject("{\"path\":[1],\"event\":\"item_b\"}")));
            // The second wrap puts its rule on the same wrapper instead of nesting a new one, so
            // old_rule is no longer tracked.
            assertSame(first, again);

            // Position 2 matches no rule and position 1 matches item_b's row, so the app's
            // listener counts two clicks but only one event is tracked.
            listView.performItemClick(null, 2, 2);
            listView.performItemClick(null, 1, 1);
            assertEquals(2, appClicks[0]);
            // The test waits for item_b's upload before checking that old_rule is absent, so an
            // absent event cannot just be a late one.
            Third.await(() -> Third.uploaded(server, "item_b") != null);
            assertNull(Third.uploaded(server, "old_rule"));
            assertEquals(1, server.getEvents().stream().filter(e -> "item_b".equals(e.optString("key"))).count());
        } finally {
            server.stop();
        }
    }
}
