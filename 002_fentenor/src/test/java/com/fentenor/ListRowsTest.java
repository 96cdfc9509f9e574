/*
 * Renders text changes onto one ListView row and one RecyclerView row, each bound by its row
 * index. Each list holds 30 rows in a 300 px slot. The test checks that both target rows change
 * while a neighbouring row keeps its adapter text. It also checks that both lists then carry the
 * SDK's own scroll listener in their private listener slot.
 */
package com.fentenor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.fentenor.stubs.ServerStub;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ListRowsTest {

    @Test
    public void rowsOfListsAndRecyclerViewsAreRenderedAndWatched() throws Exception {
        ServerStub server = Sdk.start("client-6");
        try {
            Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
            LinearLayout root = new LinearLayout(activity);
            root.setOrientation(LinearLayout.VERTICAL);
            List<String> rows = new ArrayList<>();
            for (int i = 0; i < 30; i++) {
                rows.add("row " + i);
            }
            ListView list = new ListView(activity);
            list.setAdapter(new ArrayAdapter<>(activity, android.R.layout.simple_list_item_1, rows));
            RecyclerView recycler = new RecyclerView(activity);
            recycler.setLayoutManager(new LinearLayoutManager(activity));
            recycler.setAdapter(new RecyclerView.Adapter<RecyclerView.ViewHolder>() {
                @Override
                public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int type) {
                    // ViewHolder is abstract, so an empty anonymous subclass wraps each TextView.
                    return new RecyclerView.ViewHolder(new TextView(parent.getContext())) { };
                }

                @Override
                public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
                    ((TextView) holder.itemView).setText(rows.get(position));
                }

                @Override
                public int getItemCount() {
                    return rows.size();
                }
            });
            // -1 is MATCH_PARENT; the fixed 300 px height means each list lays out only the rows
            // that fit.
            root.addView(list, new LinearLayout.LayoutParams(-1, 300));
            root.addView(recycler, new LinearLayout.LayoutParams(-1, 300));
            activity.setContentView(root);
            // Both lists need enough children for getChildAt(3) and getChildAt(2) to exist.
            Sdk.await(() -> list.getChildCount() > 3 && recycler.getChildCount() > 3);

            // Child indexes equal adapter positions here only because nothing has scrolled; they
            // are then passed as the row positions of the change paths.
            TextView listRow = (TextView) list.getChildAt(3);
            TextView recyclerRow = (TextView) recycler.getChildAt(2);
            JSONObject config = new JSONObject().put("changes", new JSONArray()
                    .put(RenderManagerTest.change(Sdk.path(activity, listRow, 3),
                            RenderManagerTest.property("text", "", "list row three")))
                    .put(RenderManagerTest.change(Sdk.path(activity, recyclerRow, 2),
                            RenderManagerTest.property("text", "", "recycler row two"))));
            RenderManager.getInstance().scheduleRenderJson(config);
            Sdk.await(() -> "list row three".contentEquals(listRow.getText())
                    && "recycler row two".contentEquals(recyclerRow.getText()));
            // Row 4 of the same list keeps "row 4", so the change landed on one row only.
            assertEquals("row 4", ((TextView) list.getChildAt(4)).getText().toString());

            // Both lists now report scrolling to the renderer, through the app's own listener slot.
            assertTrue(ReflectUtils.getScrollListener(list) != null);
            assertTrue(ReflectUtils.getScrollListener(recycler) != null);
        } finally {
            server.stop();
        }
    }
}
