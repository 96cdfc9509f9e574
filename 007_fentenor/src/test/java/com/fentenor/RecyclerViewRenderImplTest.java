/*
 * Checks RecyclerViewRenderImpl on a 100-row list whose rows each hold one TextView. A change rule
 * must reach its row once the list is laid out. A rule for a row off screen is applied only after
 * scrolling there and coming to rest. Installing the scroll listener twice keeps one listener, and
 * a click rule tracks its event while the row's own click listener keeps working.
 */
package com.fentenor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;

import android.app.Activity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fentenor.stubs.ServerStub;

import java.util.Arrays;
import java.util.Collections;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class RecyclerViewRenderImplTest {

    /**
     * Counts clicks handled by the listener that binding sets, which shows that tracking wraps
     * that listener instead of replacing it.
     */
    private final int[] appClicks = new int[1];

    private RecyclerView list(Activity activity) {
        RecyclerView list = new RecyclerView(activity);
        list.setLayoutManager(new LinearLayoutManager(activity));
        list.setAdapter(new RecyclerView.Adapter<RecyclerView.ViewHolder>() {
            @Override
            public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int type) {
                LinearLayout row = new LinearLayout(parent.getContext());
                row.addView(new TextView(parent.getContext()));
                return new RecyclerView.ViewHolder(row) { };
            }

            @Override
            public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
                TextView text = (TextView) ((ViewGroup) holder.itemView).getChildAt(0);
                text.setText("row " + position);
                // Each bind sets a fresh listener; ViewModifier.applyTrack wraps whatever listener
                // it then finds on the view.
                text.setOnClickListener(v -> appClicks[0]++);
            }

            @Override
            public int getItemCount() {
                return 100;
            }
        });
        activity.setContentView(list);
        return list;
    }

    private static TextView text(RecyclerView list, int row) {
        // findViewHolderForAdapterPosition gives null for a row that is not laid out, so this
        // helper only suits rows on screen.
        return (TextView) ((ViewGroup) list.findViewHolderForAdapterPosition(row).itemView).getChildAt(0);
    }

    @Test
    public void rulesReachTheirRowsOnceLaidOutAndAfterAScroll() throws Exception {
        ServerStub server = Third.start();
        try {
            DebugLog.setEnabled(true);
            Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
            RecyclerView list = list(activity);
            // Paths are [row, child index]: [2,0] is row 2's text, [50,0] is the text of row 50,
            // which starts off screen, and [1,0] is row 1's text.
            ListRenderData rules = new ListRenderData(Arrays.asList(
                    new ChangeItem(new JSONObject("{\"path\":[2,0],\"properties\":{\"text\":\"changed\"}}")),
                    new ChangeItem(new JSONObject("{\"path\":[50,0],\"properties\":{\"text\":\"far\"}}"))),
                    Collections.singletonList(new TrackItem(new JSONObject("{\"path\":[1,0],\"event\":\"row_click\"}"))));
            RecyclerViewRenderImpl renderer = new RecyclerViewRenderImpl();
            // Rendering happens before the first layout; idling the main looper below lets layout
            // run, and after that the rules are expected on the rows.
            renderer.render(activity, list, rules);
            renderer.setOnScrollListener(list);
            Object scrollListener = ListenerHelper.getListener(list);
            assertNotNull(scrollListener);
            // A second install must keep the same listener, as assertSame checks, so rules are not
            // rendered twice per scroll.
            renderer.setOnScrollListener(list);
            assertSame(scrollListener, ListenerHelper.getListener(list));

            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            assertEquals("changed", text(list, 2).getText().toString());
            // Row 3 has no rule and keeps its bound text.
            assertEquals("row 3", text(list, 3).getText().toString());
            // Both clicks reach the app's listener, so the count is 2.
            text(list, 1).performClick();
            text(list, 1).performClick();
            assertEquals(2, appClicks[0]);
            Third.await(() -> Third.uploaded(server, "row_click") != null);

            list.scrollToPosition(50);
            ShadowLooper.idleMainLooper();
            // Row 50 still shows its bound text because no scroll has yet ended in the idle state.
            assertEquals("row 50", text(list, 50).getText().toString());
            // smoothScrollBy followed by stopScroll passes through the idle state, so the
            // installed scroll listener renders the saved rules onto row 50.
            list.smoothScrollBy(0, 1);
            list.stopScroll();
            assertEquals("far", text(list, 50).getText().toString());
        } finally {
            server.stop();
        }
    }
}
