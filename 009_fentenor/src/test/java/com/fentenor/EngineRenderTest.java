/*
 * Runs the render engine end to end in Robolectric. A RenderDispatcher is attached, and
 * EngineActivity builds one vertical layout with one widget of each styled type. The test waits
 * until the server's visual experiment has been applied, then checks each widget's changed
 * property. It then checks click tracking, the revert under the editor's edit-mode and recycle
 * commands, and the window snapshot given to the editor. The engine posts delayed messages, so
 * every wait advances the main looper clock.
 */
package com.fentenor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.ProgressBar;
import android.widget.RatingBar;
import android.widget.TextView;

import com.fentenor.stubs.ServerStub;

import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

/**
 * The engine started as a host starts it, rendering the stand-in's visual experiment (exp_visual).
 */
@RunWith(RobolectricTestRunner.class)
public class EngineRenderTest {

    /**
     * Widgets are kept in fields so the test can read them directly. clicks counts the host's own
     * listener, which shows that tracking keeps it working.
     */
    public static class EngineActivity extends Activity {
        TextView title;
        CheckBox check;
        ProgressBar progress;
        ImageView image;
        Button buy;
        RatingBar rating;
        NumberPicker picker;
        LinearLayout row;
        int clicks;

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            LinearLayout root = new LinearLayout(this);
            root.setOrientation(LinearLayout.VERTICAL);
            title = new TextView(this);
            // This text and colour are what the revert must restore later.
            title.setText("Original title");
            title.setTextColor(Color.BLACK);
            check = new CheckBox(this);
            // The horizontal style gives a determinate bar, whose max and progress the render sets
            // to 50 and 20.
            progress = new ProgressBar(this, null, android.R.attr.progressBarStyleHorizontal);
            image = new ImageView(this);
            buy = new Button(this);
            buy.setOnClickListener(v -> clicks++);
            rating = new RatingBar(this);
            picker = new NumberPicker(this);
            row = new LinearLayout(this);
            // The add order fixes each widget's child index under root, title 0 through row 7, and
            // view paths are resolved by child index.
            for (View view : new View[] {title, check, progress, image, buy, rating, picker, row}) {
                root.addView(view);
            }
            setContentView(root);
        }
    }

    @Test
    public void rendersTheFlagsExperimentThroughEveryStylerAndRevertsIt() throws Throwable {
        ServerStub server = Sdk.start("engine-client");
        RenderDispatcher dispatcher = new RenderDispatcher();
        // The dispatcher is attached and the looper idled before the activity is built, so the
        // engine sees its creation, as the getCurrentActivity check confirms.
        dispatcher.attach();
        ShadowLooper.idleMainLooper();
        ActivityController<EngineActivity> controller = Robolectric.buildActivity(EngineActivity.class).setup();
        EngineActivity activity = controller.get();
        // The image drawable is awaited separately, after the title, since it arrives later than
        // the text change.
        await(() -> "Engine title".equals(activity.title.getText().toString()));
        await(() -> activity.image.getDrawable() instanceof BitmapDrawable);
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);

        // lifecycle hooks and the render through every styler
        assertSame(activity, RenderController.getInstance().getCurrentActivity());
        assertEquals(Color.BLUE, activity.title.getCurrentTextColor());
        assertTrue(activity.check.isChecked());
        assertEquals(50, activity.progress.getMax());
        assertEquals(20, activity.progress.getProgress());
        // a .9.png is drawn without its 1-px border of stretch marks
        assertEquals(2, ((BitmapDrawable) activity.image.getDrawable()).getBitmap().getWidth());
        assertEquals(Color.YELLOW, ((ColorDrawable) activity.buy.getBackground()).getColor());
        assertEquals(3.5f, activity.rating.getRating(), 0.01f);
        assertEquals(9, activity.picker.getMaxValue());
        // LinearLayout defaults to HORIZONTAL, so VERTICAL here is the rendered value, and the
        // revert below brings back HORIZONTAL.
        assertEquals(LinearLayout.VERTICAL, activity.row.getOrientation());

        // re-render on layout binds the click tracking once, a view not clickable yet on the main thread
        TextView late = new TextView(activity);
        ((LinearLayout) activity.title.getParent()).addView(late);
        // Adding a child triggers a layout pass and its delayed re-render; the 100 ms advance lets
        // that render run.
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        TrackerUtils.forceTrackNow(true);
        activity.buy.performClick();
        // The host's listener fired exactly once, so the tracking binding did not replace it.
        assertEquals(1, activity.clicks);
        // The title had no click listener, so performClick returning true shows the tracking
        // listener was bound on the main thread.
        assertTrue(activity.title.performClick());
        Sdk.await(() -> server.getEvents().stream().anyMatch(e -> "engine_click".equals(e.optString("key"))));
        // Exactly one engine_click event after the re-render shows the binding was not stacked
        // twice.
        assertEquals(1, server.getEvents().stream().filter(e -> "engine_click".equals(e.optString("key"))).count());
        Sdk.await(() -> server.getEvents().stream().anyMatch(e -> "engine_title".equals(e.optString("key"))));

        // editor commands: edit mode stops the renders, a recycle reverts from the undo records
        // taken before the change, mode 2 renders again
        dispatcher.scheduleRenderMode(1);
        // The mode message is delayed, so the clock must pass it before the recycle request is
        // sent.
        ShadowLooper.idleMainLooper(200, TimeUnit.MILLISECONDS);
        dispatcher.requestRenderRecycle();
        ShadowLooper.idleMainLooper(200, TimeUnit.MILLISECONDS);
        // Each value is back to its state before the change: original text, black, unchecked and
        // horizontal.
        assertEquals("Original title", activity.title.getText().toString());
        assertEquals(Color.BLACK, activity.title.getCurrentTextColor());
        assertFalse(activity.check.isChecked());
        assertEquals(LinearLayout.HORIZONTAL, activity.row.getOrientation());
        dispatcher.resetRenderMode();
        // Mode 2 leaves edit mode and renders again, so the title returns to the experiment's
        // text.
        await(() -> "Engine title".equals(activity.title.getText().toString()));

        // snapshot for the editor
        JSONObject window = ViewUtils.collectWindowInfo(activity.getWindow().getDecorView(), activity);
        assertEquals(EngineActivity.class.getName(), window.optString("activity"));
        assertTrue(window.toString().contains("Engine title"));
        assertNotNull(ViewUtils.captureView(activity.getWindow().getDecorView()));
        assertFalse(EditorManager.getInstance().isEditMode());
        server.stop();
    }

    /** The engine's messages are delayed, so the main looper's clock is moved on while waiting. */
    private static void await(BooleanSupplier condition) {
        // Each poll first moves the clock 50 ms, so n polls advance it by n × 50 ms.
        Sdk.await(() -> {
            ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
            return condition.getAsBoolean();
        });
    }
}
