package com.fentenor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.TextView;

import com.fentenor.stubs.ServerStub;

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

    @Test
    public void rendersListRowsAndTracksTheirClicks() {
        ServerStub server = Sdk.start("list-client");
        MessageDispatcher dispatcher = new MessageDispatcher();
        dispatcher.sendInit();
        ShadowLooper.idleMainLooper();
        ListScreenActivity activity = Robolectric.buildActivity(ListScreenActivity.class).setup().get();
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

        // after a reset, rows bound later get none of the old rules
        dispatcher.sendResetRender();
        ShadowLooper.idleMainLooper();
        assertEquals("Item 20", text(activity.list.getAdapter().getView(20, null, activity.list)));
        server.stop();
    }

    private static String text(View view) {
        return ((TextView) view).getText().toString();
    }
}
