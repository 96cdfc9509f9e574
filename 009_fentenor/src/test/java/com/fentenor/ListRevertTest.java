package com.fentenor;

import static org.junit.Assert.assertEquals;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.fentenor.stubs.ServerStub;

import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

/**
 * The engine renders the stand-in's list-row changes onto the rows shown, and the editor's
 * new-render command reverts them from the undo records.
 */
@RunWith(RobolectricTestRunner.class)
public class ListRevertTest {

    @Test
    public void rendersVisibleListRowsAndNewRenderRevertsThem() throws Exception {
        ServerStub server = Sdk.start("list-revert-client");
        RenderDispatcher dispatcher = new RenderDispatcher();
        dispatcher.attach();
        ShadowLooper.idleMainLooper();
        ListScreenActivity activity = Robolectric.buildActivity(ListScreenActivity.class).setup().get();
        // Waits until row 1 of both lists is rendered.
        await(() -> "List row one".equals(text(activity.list.getChildAt(1)))
                && "Recycler row one".equals(text(row(activity.recycler, 1))));
        // Row 2 is untouched, since the change aims only at row 1.
        assertEquals("Item 2", text(activity.list.getChildAt(2)));

        // a row's record from a change that is no edit, so without positions, is handed back too
        RevertDataStore store = new RevertDataStore();
        // The rule set has properties but no positions.
        store.saveRevertData(activity, row(activity.recycler, 1),
                new RenderRuleSet(new JSONObject("{\"properties\":[{\"name\":\"text\",\"value\":\"x\"}]}")));
        // A lookup by the list view returns the records of its rows as well.
        assertEquals(1, store.getRevertDataForView(activity, activity.recycler).size());

        // edit mode stops the re-renders, new-render reverts the current screen's rows
        dispatcher.scheduleRenderMode(1);
        ShadowLooper.idleMainLooper(200, TimeUnit.MILLISECONDS);
        dispatcher.requestNewRender();
        ShadowLooper.idleMainLooper(200, TimeUnit.MILLISECONDS);
        // Both lists show their adapters' own text again.
        assertEquals("Item 1", text(activity.list.getChildAt(1)));
        assertEquals("Item 1", text(row(activity.recycler, 1)));
        server.stop();
    }

    /**
     * Null when the position is not laid out.
     */
    private static View row(RecyclerView recycler, int position) {
        RecyclerView.ViewHolder holder = recycler.findViewHolderForAdapterPosition(position);
        return holder == null ? null : holder.itemView;
    }

    private static String text(View view) {
        // A null view gives null, so await can poll before rows exist.
        return view == null ? null : ((TextView) view).getText().toString();
    }

    /** The engine's messages are delayed, so the main looper's clock is moved on while waiting. */
    private static void await(BooleanSupplier condition) {
        Sdk.await(() -> {
            ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
            return condition.getAsBoolean();
        });
    }
}
