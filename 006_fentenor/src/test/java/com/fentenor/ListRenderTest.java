package com.fentenor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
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
        // Lets the first layout pass and the rendering after it run before the rows are checked.
        ShadowLooper.idleMainLooper(200, TimeUnit.MILLISECONDS);

        // visible rows
        assertEquals("List row one", text(activity.list.getChildAt(1)));
        // Row 2 has no rule and keeps the adapter's text.
        assertEquals("Item 2", text(activity.list.getChildAt(2)));
        assertEquals("Recycler row one", text(activity.recycler.findViewHolderForAdapterPosition(1).itemView));

        // row clicks reach the stand-in; the app's item listener still runs
        TrackerUtils.forceTrackNow(true);
        // Position and id are both 2, the row that is clicked.
        activity.list.performItemClick(activity.list.getChildAt(2), 2, 2);
        assertEquals(1, activity.itemClicks);
        activity.recycler.findViewHolderForAdapterPosition(3).itemView.performClick();
        // One list click and one recycler click make up the two events awaited.
        Sdk.await(() -> server.getEvents().stream().filter(e -> e.optString("key").matches("list_click|recycler_click")).count() == 2);

        // rows bound later: through 008's ListAdapterInterceptor, and on the RecyclerView's attach
        assertTrue(activity.list.getAdapter() instanceof ListAdapterInterceptor);
        // Row 20 was never on screen; it is rendered when the wrapped adapter binds it.
        assertEquals("List row twenty", text(activity.list.getAdapter().getView(20, null, activity.list)));
        // the editor renders its data onto the rows on screen
        DataCoordinator.getInstance().revert(1);
        RenderManager.getInstance().renderActivity(ConfigProvider.getRenderConfig());
        View recycled = activity.list.getChildAt(1);
        // Row 1's view, rebound to row 3, shows row 3's own text and not row 1's rule.
        assertEquals("Item 3", text(activity.list.getAdapter().getView(3, recycled, activity.list)));
        View recyclerRowOne = activity.recycler.findViewHolderForAdapterPosition(1).itemView;
        assertTrue(recyclerRowOne.getBackground() instanceof ColorDrawable);
        activity.recycler.scrollToPosition(25);
        ShadowLooper.idleMainLooper();
        // Row 25 is reached by scrolling and is rendered when it is attached.
        assertEquals("Recycler row twenty-five", text(activity.recycler.findViewHolderForAdapterPosition(25).itemView));
        // the view that showed row 1 left the window and lost its rules
        assertNull(recyclerRowOne.getBackground());
        assertTrue(text(recyclerRowOne).startsWith("Item "));

        // a reset puts back the rows on screen, and rows bound later get none of the old rules
        int appColor = ((TextView) activity.list.getChildAt(3)).getCurrentTextColor();
        assertEquals(Color.parseColor("#C62828"), ((TextView) activity.list.getChildAt(2)).getCurrentTextColor());
        dispatcher.sendResetRender();
        ShadowLooper.idleMainLooper();
        assertEquals(appColor, ((TextView) activity.list.getChildAt(2)).getCurrentTextColor());
        // Row 25 was on screen at the reset, so its text is put back.
        assertEquals("Item 25", text(activity.recycler.findViewHolderForAdapterPosition(25).itemView));
        // Bound after the reset, row 20 gets no rule.
        assertEquals("Item 20", text(activity.list.getAdapter().getView(20, null, activity.list)));
        // the row view rebound to row 3 above keeps the app's text
        assertEquals("Item 3", text(activity.list.getChildAt(1)));
        DataCoordinator.getInstance().revert(2);
        server.stop();
    }

    private static String text(View view) {
        return ((TextView) view).getText().toString();
    }
}
