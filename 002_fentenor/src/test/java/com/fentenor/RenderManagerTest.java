/*
 * Builds change configs with two helpers that other tests share, and renders a text change, a text
 * color change and a background color change. It then checks the new values and a revert record
 * that keeps the old text. Finally it resets the state and checks that the original color and the
 * very same background drawable are back, and that the record is gone.
 */
package com.fentenor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fentenor.stubs.ServerStub;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class RenderManagerTest {

    /**
     * Pairs one view path with its properties, kept in the order given.
     */
    static JSONObject change(JSONArray position, JSONObject... properties) throws Exception {
        return new JSONObject().put("position", position).put("properties", new JSONArray(properties));
    }

    /**
     * The tests pass an empty type for text properties and "color" for a background; in ValueTypes
     * "color" maps to 10002 and an empty type to -1.
     */
    static JSONObject property(String name, String type, String value) throws Exception {
        return new JSONObject().put("property", name).put("type", type).put("value", value);
    }

    @Test
    public void aVisualExperimentIsRenderedRecordedAndReset() throws Throwable {
        ServerStub server = Sdk.start("client-4");
        try {
            Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
            LinearLayout root = new LinearLayout(activity);
            TextView title = new TextView(activity);
            title.setText("Hello");
            Button buy = new Button(activity);
            root.addView(title);
            root.addView(buy);
            activity.setContentView(root);
            // Waits for layout so the views are measured before the change applies.
            Sdk.await(() -> title.getWidth() > 0);
            // The originals are kept so the reset can be compared against them.
            int color = title.getCurrentTextColor();
            Drawable background = buy.getBackground();

            JSONObject config = new JSONObject().put("changes", new JSONArray()
                    .put(change(Sdk.path(activity, title, -1), property("text", "", "Hi"),
                            property("text_color", "", "#FFFF0000")))
                    .put(change(Sdk.path(activity, buy, -1), property("background", "color", "#FF2E7D32"))));
            RenderManager.getInstance().scheduleRenderJson(config);
            Sdk.await(() -> "Hi".contentEquals(title.getText()) && buy.getBackground() instanceof ColorDrawable);
            assertEquals(0xFFFF0000, title.getCurrentTextColor());
            assertEquals(0xFF2E7D32, ((ColorDrawable) buy.getBackground()).getColor());

            // The revert record keeps the values from before the change.
            JSONArray records = AdhocManager.getInstance().getViewRevert().getChangesJson(activity).getJSONArray("changes");
            // One record per changed view: two, even though the title has two properties.
            assertEquals(2, records.length());
            String recorded = records.toString();
            assertEquals(true, recorded.contains("\"value\":\"Hello\""));

            Sdk.dispatcher.scheduleStateReset();
            Sdk.await(() -> "Hello".contentEquals(title.getText()) && buy.getBackground() == background);
            assertEquals(color, title.getCurrentTextColor());
            // assertSame requires the reset to restore the original drawable object itself, not an
            // equal copy.
            assertSame(background, buy.getBackground());
            // After the reset the record for this activity is null, not empty.
            assertNull(AdhocManager.getInstance().getViewRevert().getChangesJson(activity));
        } finally {
            server.stop();
        }
    }
}
