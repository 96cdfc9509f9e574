/*
 * Runs the whole flow in one Robolectric test against a ServerStub. It covers flags fetched after
 * start, a screen built in code, each rendered property, a view added later, a tracked click, a
 * reset to the app's values, and tracking under a new event name once the flags change. Each step
 * relies on the state the steps before it leave in the SDK's singletons, so the order cannot
 * change.
 */
package com.fentenor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fentenor.stubs.ServerStub;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowWindowManagerImpl;

/**
 * The renderer started as the app starts it, the visual experiment coming with the flags from the
 * stand-in server (exp_visual in its data file).
 */
@RunWith(RobolectricTestRunner.class)
public class ScreenRenderTest {

    /**
     * The screen is built in code with known starting values, so each assertion can tell a
     * rendered value from the app's own.
     */
    public static class ScreenActivity extends Activity {
        LinearLayout root;
        TextView title;
        Button buy;
        ImageView image;
        TextView shown;
        List<TextView> pages = new ArrayList<>();
        int clicks;

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            root = new LinearLayout(this);
            root.setOrientation(LinearLayout.VERTICAL);
            title = new TextView(this);
            title.setText("Original title");
            title.setTextColor(Color.BLACK);
            buy = new Button(this);
            // Counts runs of the app's own listener, so the test can check that tracking still
            // calls it once per click.
            buy.setOnClickListener(v -> clicks++);
            image = new ImageView(this);
            shown = new TextView(this);
            ViewPager pager = new ViewPager(this);
            for (int i = 0; i < 3; i++) {
                TextView page = new TextView(this);
                page.setText("Page " + i);
                pages.add(page);
            }
            pager.setAdapter(new PagerAdapter() {
                @Override
                public int getCount() {
                    return pages.size();
                }

                @Override
                public boolean isViewFromObject(View view, Object object) {
                    return view == object;
                }

                @Override
                public Object instantiateItem(ViewGroup container, int position) {
                    // The adapter adds and returns the same TextView objects kept in pages, so the
                    // test reads page text straight from the list.
                    container.addView(pages.get(position));
                    return pages.get(position);
                }

                @Override
                public void destroyItem(ViewGroup container, int position, Object object) {
                    container.removeView((View) object);
                }
            });
            root.addView(title);
            root.addView(buy);
            root.addView(image, new LinearLayout.LayoutParams(40, 40));
            root.addView(shown);
            // With its default offscreen limit of one, the pager creates page 0 and its neighbour
            // page 1, which the page checks below rely on.
            root.addView(pager, new LinearLayout.LayoutParams(200, 100));
            setContentView(root);
        }
    }

    @Test
    public void rendersTheFlagsExperimentOntoTheScreenAndRevertsIt() throws Exception {
        ServerStub server = Sdk.start("screen-client");
        DebugUtils.setEnabled(true);
        // Cleared so the renderer has no visual data after init, which the hasData check below
        // asserts.
        ExperimentManager.getInstance().clear();
        MessageDispatcher dispatcher = new MessageDispatcher();
        dispatcher.sendInit();
        ShadowLooper.idleMainLooper();
        assertFalse(RenderDataManager.getInstance().hasData());

        // flags fetched after the start reach the renderer, loaded when a screen comes up
        FlagScheduler.fetchFlags(null);
        // Polls until the fetch marks the data pending; hasData is checked only after the activity
        // is set up.
        Sdk.await(() -> RenderDataManager.getInstance().isDataPending());
        ActivityController<ScreenActivity> controller = Robolectric.buildActivity(ScreenActivity.class).setup();
        ScreenActivity activity = controller.get();
        ShadowLooper.idleMainLooper();
        assertTrue(RenderDataManager.getInstance().hasData());

        // lifecycle hooks: current activity, editor entry on an editable screen
        assertSame(activity, RenderManager.getInstance().getCurrentActivity());
        assertTrue(hasFloatingIcon(activity));

        // render on the first layout pass: text, colour, size, background, visibility, pager page
        assertEquals("Rendered title", activity.title.getText().toString());
        assertEquals(Color.RED, activity.title.getCurrentTextColor());
        assertEquals(30f, activity.title.getTextSize(), 0.01f);
        assertEquals(Color.GREEN, ((ColorDrawable) activity.buy.getBackground()).getColor());
        assertEquals(View.GONE, activity.shown.getVisibility());
        assertEquals("Page two rendered", activity.pages.get(1).getText().toString());
        // Page 0 keeps its text, so the rule reached only the page at index 1.
        assertEquals("Page 0", activity.pages.get(0).getText().toString());
        // The image arrives asynchronously, so the test polls for it before checking the decoded
        // bitmap's width.
        Sdk.await(() -> activity.image.getDrawable() instanceof BitmapDrawable);
        assertEquals(4, ((BitmapDrawable) activity.image.getDrawable()).getBitmap().getWidth());

        // a render that asks for a layout (maxLines) is not rendered again on that pass
        int[] passes = new int[1];
        // Counts global layout passes on the root over the next second; more than one would mean a
        // render kept asking for layouts.
        activity.root.getViewTreeObserver().addOnGlobalLayoutListener(() -> passes[0]++);
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertTrue(passes[0] <= 1);

        // a view added later is rendered when the layout changes
        TextView late = new TextView(activity);
        activity.root.addView(late);
        // Adding the view schedules a layout pass, and idling the looper runs that pass and the
        // render it triggers.
        ShadowLooper.idleMainLooper();
        assertEquals("Late view rendered", late.getText().toString());

        // the tracked click reaches the stand-in, and the app's own listener still runs once
        TrackerUtils.forceTrackNow(true);
        activity.buy.performClick();
        // Exactly one: the tracking listener passes the click to the app's listener without
        // calling it twice.
        assertEquals(1, activity.clicks);
        Sdk.await(() -> server.getEvents().stream().anyMatch(e -> "title_click".equals(e.optString("key"))));

        // reset: every rendered view gets its original values back
        dispatcher.sendResetRender();
        // The reset message is handled on the main looper, so idling it runs the reset before the
        // checks.
        ShadowLooper.idleMainLooper();
        assertEquals("Original title", activity.title.getText().toString());
        assertEquals(Color.BLACK, activity.title.getCurrentTextColor());
        assertEquals(View.VISIBLE, activity.shown.getVisibility());
        // The image had no drawable before rendering, so a reset leaves none; likewise, the late
        // view's text returns to empty.
        assertNull(activity.image.getDrawable());
        assertEquals("Page 1", activity.pages.get(1).getText().toString());
        assertEquals("", late.getText().toString());

        // new flags: the view tracked already tracks the new event name
        String winter = new JSONObject().put("flags", ExperimentManager.getInstance().getFlags()).toString()
                .replace("\"title_click\"", "\"title_click_winter\"");
        ExperimentManager.getInstance().applyFlags(new JSONObject(winter));
        // Marking the data pending and pausing, then resuming, the activity loads the new flags;
        // the layout request gives the pass that renders them.
        RenderDataManager.getInstance().setDataPending(true);
        controller.pause().resume();
        activity.root.requestLayout();
        ShadowLooper.idleMainLooper();
        activity.buy.performClick();
        Sdk.await(() -> server.getEvents().stream().anyMatch(e -> "title_click_winter".equals(e.optString("key"))));
        // The old name was sent once, by the first click only, so the second click went out under
        // the new name alone.
        assertEquals(1, server.getEvents().stream().filter(e -> "title_click".equals(e.optString("key"))).count());

        controller.pause();
        // Pausing the activity removes the floating icon.
        assertFalse(hasFloatingIcon(activity));
        server.stop();
    }

    private static boolean hasFloatingIcon(Activity activity) {
        // Robolectric's window manager shadow lists the views added to the window; the icon is
        // found by its tag.
        for (View view : ((ShadowWindowManagerImpl) Shadow.extract(activity.getWindowManager())).getViews()) {
            if ("adhoc_float".equals(view.getTag())) {
                return true;
            }
        }
        return false;
    }
}
