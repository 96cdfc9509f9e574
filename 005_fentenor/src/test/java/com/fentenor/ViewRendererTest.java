/*
 * Robolectric tests of the base ViewRenderer, TextViewRenderer, the reset mode that restores saved
 * backgrounds, and ImageLoader. prop and data build the server's JSON for one change and are also
 * used by ViewRenderUtilsTest. tearDown puts back the RenderConfig and editor flags, because those
 * singletons outlive a single test.
 */
package com.fentenor;

import static org.junit.Assert.*;

import android.app.Application;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.fentenor.stubs.ServerStub;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import java.util.Arrays;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "xhdpi")
public class ViewRendererTest {
	private ServerStub server;
	private Application app;

	@Before
	public void setUp() {
		server = Sdk.start("c5");
		app = RuntimeEnvironment.getApplication();
	}

	@After
	public void tearDown() {
		// resetMode and the editing flag are process-wide, so a test that sets them would leak
		// into the next one without this step.
		RenderConfig.getInstance().resetMode = false;
		EditorState.setEditing(false);
		server.stop();
	}

	static JSONObject prop(String name, String value, String type) throws Exception {
		// putOpt leaves "type" out when it is null, and no old_value is ever sent.
		return new JSONObject().put("property", name).put("value", value).putOpt("type", type);
	}

	static RenderData data(JSONObject... props) throws Exception {
		return new RenderData(new JSONObject().put("properties", new JSONArray(Arrays.asList(props))));
	}

	@Test
	public void renderViewAppliesCommonPropertiesInDp() throws Exception {
		// Turns the editor on, so RenderConfig.isTrackEnabled is true during this render.
		EditorState.setEditing(true);
		View view = new View(app);
		view.setLayoutParams(new ViewGroup.LayoutParams(10, 10));
		new ViewRenderer().renderView(view, data(prop("background", "#ff0000", "color"), prop("alpha", "0.5", null),
				prop("visibility", "4", null), prop("padding_left", "8", null), prop("width", "20", null),
				prop("height", "30", null), prop("x", "5", null)));
		assertEquals(Color.RED, ((ColorDrawable) view.getBackground()).getColor());
		assertEquals(0.5f, view.getAlpha(), 0);
		assertEquals(View.INVISIBLE, view.getVisibility());
		assertEquals(16, view.getPaddingLeft());
		assertEquals(40, view.getLayoutParams().width);
		assertEquals(60, view.getLayoutParams().height);
		// An x of 5 dp is 10 px at this density.
		assertEquals(10f, view.getX(), 0);
	}

	@Test
	public void textViewRendererAppliesTextProperties() throws Exception {
		TextView text = new TextView(app);
		new TextViewRenderer().renderView(text, data(prop("text", "Hello", null), prop("text_color", "16711680", null),
				prop("text_size", "12", null), prop("max_lines", "3", null), prop("hint", "name", null),
				prop("typeface", String.valueOf(Typeface.ITALIC), null), prop("ellipsize", "END", null)));
		assertEquals("Hello", text.getText().toString());
		// 16711680 is 0x00FF0000. The check expects opaque Color.RED, so the value is read as RGB
		// with full alpha.
		assertEquals(Color.RED, text.getCurrentTextColor());
		// A size of 12 at density 2 gives 24 px.
		assertEquals(24f, text.getTextSize(), 0);
		assertEquals(3, text.getMaxLines());
		assertEquals("name", text.getHint().toString());
		// An italic style on a font with no italic face is faked by a -0.25 skew of the paint.
		assertEquals(-0.25f, text.getPaint().getTextSkewX(), 0);
		assertEquals(TextUtils.TruncateAt.END, text.getEllipsize());
	}

	@Test
	public void resetPutsBackTheSavedBackgroundAndClearsWhereThereWasNone() throws Exception {
		View tinted = new View(app);
		// tinted starts with a transparent ColorDrawable that reset must return; bare starts with
		// no background.
		tinted.setBackgroundColor(Color.TRANSPARENT);
		View bare = new View(app);
		RenderData color = data(prop("background", "#ff0000", "color"), prop("alpha", "0.5", null));
		RenderData clear = data(prop("background", "", "clear"));
		new ViewRenderer().renderView(tinted, color);
		// The second render saves again, but the first saved background stays, so reset returns
		// the transparent one rather than red.
		new ViewRenderer().renderView(tinted, color);
		new ViewRenderer().renderView(bare, clear);
		// Blue is set after the clear, but the saved original was no background, so reset must
		// still leave bare with none.
		bare.setBackgroundColor(Color.BLUE);
		assertEquals(Color.RED, ((ColorDrawable) tinted.getBackground()).getColor());

		RenderConfig.getInstance().resetMode = true;
		// Alpha is put back to 1 by hand. The check for 0.5 after the reset render shows that
		// reset mode restores only the saved background and still applies alpha.
		tinted.setAlpha(1);
		new ViewRenderer().renderView(tinted, color);
		new ViewRenderer().renderView(bare, clear);
		assertEquals(Color.TRANSPARENT, ((ColorDrawable) tinted.getBackground()).getColor());
		assertEquals(0.5f, tinted.getAlpha(), 0);
		assertNull(bare.getBackground());
	}

	@Test
	public void imagesFromTheServerGoIntoTheImageAndTheBackground() throws Exception {
		ViewProperty src = new ViewProperty(prop("src", "https://experiment.abtest.example/images/solid.png", null));
		ImageView image = new ImageView(app);
		View view = new View(app);
		ImageLoader.loadImage(image, src);
		ImageLoader.loadImage(view, src);
		// the fetcher hands its results over after a delay on the (paused) clock
		Sdk.await(() -> {
			// Each poll moves the paused main looper on 100 ms, so the delayed handoff can run.
			ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
			return image.getDrawable() != null && view.getBackground() != null;
		});
		// The pixel colour and the width of 4 are those of the image the stub serves.
		assertEquals(0xff336699, ((BitmapDrawable) image.getDrawable()).getBitmap().getPixel(1, 1));
		assertEquals(4, ((BitmapDrawable) view.getBackground()).getBitmap().getWidth());
	}
}
