package com.fentenor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.fentenor.stubs.ServerStub;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

/**
 * List rows from the stand-in's visual experiment: rendered when shown, bound later through the
 * swizzled adapter, and their clicks tracked.
 */
@RunWith(RobolectricTestRunner.class)
public class ListRenderTest {

    public static class ListActivity extends Activity {
        ListView list;
        RecyclerView recycler;
        int itemClicks;

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            List<String> items = new ArrayList<>();
            for (int i = 0; i < 40; i++) {
                items.add("Item " + i);
            }
            LinearLayout root = new LinearLayout(this);
            root.setOrientation(LinearLayout.VERTICAL);
            list = new ListView(this);
            list.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, items));
            list.setOnItemClickListener((parent, view, position, id) -> itemClicks++);
            recycler = new RecyclerView(this);
            recycler.setLayoutManager(new LinearLayoutManager(this));
            recycler.setAdapter(new RecyclerView.Adapter<RecyclerView.ViewHolder>() {
                @Override
                public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                    TextView row = new TextView(parent.getContext());
                    row.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 40));
                    return new RecyclerView.ViewHolder(row) {
                    };
                }

                @Override
                public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
                    ((TextView) holder.itemView).setText(items.get(position));
                }

                @Override
                public int getItemCount() {
                    return items.size();
                }
            });
            root.addView(list, new LinearLayout.LayoutParams(300, 200));
            root.addView(recycler, new LinearLayout.LayoutParams(300, 200));
            setContentView(root);
        }
    }

    @Test
    public void rendersListRowsAndTracksTheirClicks() {
        ServerStub server = Sdk.start("list-client");
        new MessageDispatcher().sendInit();
        ShadowLooper.idleMainLooper();
        ListActivity activity = Robolectric.buildActivity(ListActivity.class).setup().get();
        ShadowLooper.idleMainLooper(200, TimeUnit.MILLISECONDS);

        // visible rows
        assertEquals("List row one", text(activity.list.getChildAt(1)));
        assertEquals("Item 2", text(activity.list.getChildAt(2)));
        assertEquals("Recycler row one", text(activity.recycler.findViewHolderForAdapterPosition(1).itemView));

        // row clicks reach the stand-in; the app's item listener still runs
        TrackerUtils.forceTrackNow(true);
        activity.list.performItemClick(activity.list.getChildAt(2), 2, 2);
        assertEquals(1, activity.itemClicks);
        activity.recycler.findViewHolderForAdapterPosition(3).itemView.performClick();
        Sdk.await(() -> server.getEvents().stream().filter(e -> e.optString("key").matches("list_click|recycler_click")).count() == 2);

        // rows bound later: through 008's ListAdapterInterceptor, and on the RecyclerView's attach
        assertTrue(activity.list.getAdapter() instanceof ListAdapterInterceptor);
        assertEquals("List row twenty", text(activity.list.getAdapter().getView(20, null, activity.list)));
        View recycled = activity.list.getChildAt(1);
        assertEquals("Item 3", text(activity.list.getAdapter().getView(3, recycled, activity.list)));
        activity.recycler.scrollToPosition(25);
        ShadowLooper.idleMainLooper();
        assertEquals("Recycler row twenty-five", text(activity.recycler.findViewHolderForAdapterPosition(25).itemView));
        server.stop();
    }

    private static String text(View view) {
        return ((TextView) view).getText().toString();
    }
}
