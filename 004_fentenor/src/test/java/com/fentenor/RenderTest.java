/*
 * Drives the render engine under Robolectric against a ServerStub. Each test fills the changes and
 * stats arrays. open() puts them under "__autoexperiment__" in the flags and starts
 * RenderTestActivity. Assertions then read the rendered views or the events the stub received.
 * path() and change() build the JSON that PositionItem and PropertyItem parse, so a test names
 * only a child index, a class and property codes. The tests cover a dialog window, each widget
 * renderer, the text watcher, click stats, list rows, and image downloads and preloads.
 */
package com.fentenor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.ProgressBar;
import android.widget.RatingBar;
import android.widget.TextView;

import com.fentenor.editor.AdhocEditorUtils;
import com.fentenor.stubs.ServerStub;

import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

/** The render engine started as a host starts it, rendering the visual config the flags carry. */
@RunWith(RobolectricTestRunner.class)
public class RenderTest {

	/**
	 * The page key is the activity's class name, as RenderLifecycle.getConfig names pages.
	 */
	private static final String PAGE = RenderTestActivity.class.getName();
	private static final String IMAGES = "https://img.abtest.example/images/";

	private ServerStub server;
	/**
	 * Filled by change() and stats.put and read by open(); JUnit makes a new instance per test, so
	 * each test starts empty.
	 */
	private final JSONArray changes = new JSONArray();
	private final JSONArray stats = new JSONArray();

	@Before
	public void startSdk() {
		// Each test gets its own stub and SDK start, then the render engine started as a host
		// starts it.
		server = Sdk.start("app-key-004", "t1");
		RenderLifecycle.start();
	}

	@After
	public void stopServer() {
		server.stop();
	}

	/** The path to the root layout's child of that index and class, then the steps given. */
	private static JSONArray path(int index, String className, JSONObject... more) throws JSONException {
		// Step 0 names the page, step 1 the window root, step 2 the content frame by id name, and
		// step 3 the first LinearLayout child. Step 4 takes the child at index whatever its class,
		// since any_child is set.
		JSONArray path = new JSONArray().put(new JSONObject().put("page", PAGE)).put(new JSONObject())
				.put(new JSONObject().put("id_name", "android:id/content"))
				.put(new JSONObject().put("index", 0).put("class", "android.widget.LinearLayout").put("child_index", 0))
				.put(new JSONObject().put("index", index).put("class", className).put("any_child", true));
		for (JSONObject step : more) {
			path.put(step);
		}
		return path;
	}

	/** Properties as "key=value" or "key/mapping=value". */
	private JSONObject change(JSONArray path, String... properties) throws JSONException {
		JSONArray array = new JSONArray();
		for (String property : properties) {
			// The limit of 2 keeps any "=" inside the value: "1000/10002=#ff0000" gives key 1000,
			// mapping 10002 and value "#ff0000", and "1000/10003=" gives an empty value.
			String[] keyValue = property.split("=", 2);
			String[] key = keyValue[0].split("/");
			// With no slash the mapping is "", which ImagePropertyMapper turns into -1.
			array.put(new JSONObject().put("key", key[0]).put("mapping", key.length > 1 ? key[1] : "").put("value", keyValue[1]));
		}
		JSONObject change = new JSONObject().put("positions", path).put("properties", array);
		changes.put(change);
		// Returned so a test can add fields such as "locked" to the stored object.
		return change;
	}

	/** Hands the config to the flags, as a flags answer would, and opens the screen. */
	private RenderTestActivity open() throws JSONException {
		// The activity's resume refreshes the data from the flags and renders; idling then runs
		// the changes posted to the main looper.
		ExperimentManager.getInstance().getFlags().put("__autoexperiment__", new JSONObject().put("changes", changes).put("stats", stats));
		RenderTestActivity activity = Robolectric.buildActivity(RenderTestActivity.class).setup().get();
		ShadowLooper.idleMainLooper();
		return activity;
	}

	private static void await(BooleanSupplier condition) {
		Sdk.await(() -> {
			// Each poll advances the main looper by 300 ms, so posted renders and image callbacks
			// run between checks.
			ShadowLooper.idleMainLooper(300, TimeUnit.MILLISECONDS);
			return condition.getAsBoolean();
		});
	}

	private boolean received(String event) {
		// Matches the exact "key" field in the serialized events, so "click_row" does not match
		// "click_rows".
		return server.getEvents().toString().contains("\"key\":\"" + event + "\"");
	}

	@Test
	public void rendersTheCurrentScreenAndItsDialog() throws Exception {
		change(path(0, "android.widget.TextView"), "1012=On screen");
		// This path ends at a TextView directly in the content frame. The activity's first content
		// child is the LinearLayout, so only the dialog's view matches.
		change(new JSONArray().put(new JSONObject().put("page", PAGE)).put(new JSONObject())
				.put(new JSONObject().put("id_name", "android:id/content"))
				.put(new JSONObject().put("index", 0).put("class", "android.widget.TextView").put("child_index", 0)), "1012=In dialog");
		RenderTestActivity activity = open();
		assertEquals("On screen", ((TextView) activity.child(0)).getText().toString());

		Dialog dialog = new Dialog(activity);
		TextView text = new TextView(activity);
		text.setText("Dialog");
		dialog.setContentView(text);
		dialog.show();
		ShadowLooper.idleMainLooper();
		// A render asked for after the dialog shows finds the dialog's window above the decor
		// view; idling runs the changes it queued.
		RenderManager.getInstance().renderIfEnabled();
		ShadowLooper.idleMainLooper();
		assertEquals("In dialog", text.getText().toString());
	}

	@Test
	public void widgetRenderersSetTheirProperties() throws Exception {
		// All of these go to the plain View. 1000 with mapping 10002 sets a colour background.
		// Sizes are in dp, so 1017=100 expects a width of round(100 × density).
		change(path(8, "android.view.View"), "1000/10002=#ff0000", "1001=0.5", "1002=4", "1007=1", "1008=2", "1009=3", "1010=4",
				"1017=100", "1018=50", "1034=true", "1035=10", "1036=20");
		change(path(0, "android.widget.TextView"), "1012=Big", "1013=#00ff00", "1014=20", "1015=END", "1016=2", "1019=17",
				"1032=1", "1033=true");
		change(path(7, "android.widget.EditText"), "1022=Type here");
		// A colour may also be a decimal int; -16776961 is 0xff0000ff, as the assertion below
		// expects.
		change(path(2, "android.widget.ImageView"), "1020/10002=-16776961");
		// Mapping 10003 clears, so the button ends with no background.
		change(path(1, "android.widget.Button"), "1000/10003=");
		change(path(10, "android.widget.LinearLayout"), "1011=17", "1021=1");
		change(path(3, "android.widget.NumberPicker"), "1023=9", "1024=2");
		change(path(4, "android.widget.ProgressBar"), "1026=false", "1028=80", "1027=40");
		change(path(5, "android.widget.RatingBar"), "1029=4", "1031=0.5", "1030=2.5");
		change(path(6, "android.widget.CheckBox"), "1025=true");
		RenderTestActivity activity = open();
		float density = activity.getResources().getDisplayMetrics().density;

		View view = activity.child(8);
		assertEquals(0xffff0000, ((ColorDrawable) view.getBackground()).getColor());
		assertEquals(0.5f, view.getAlpha(), 0);
		assertEquals(View.INVISIBLE, view.getVisibility());
		// 1007 to 1010 set top, bottom, left and right padding in that order: 1, 2, 3 and 4 dp.
		assertEquals(Math.round(density), view.getPaddingTop());
		assertEquals(Math.round(2 * density), view.getPaddingBottom());
		assertEquals(Math.round(3 * density), view.getPaddingLeft());
		assertEquals(Math.round(4 * density), view.getPaddingRight());
		assertEquals(Math.round(100 * density), view.getLayoutParams().width);
		assertEquals(Math.round(50 * density), view.getLayoutParams().height);
		assertTrue(view.isVerticalScrollBarEnabled());
		assertEquals(Math.round(10 * density), view.getTranslationX(), 0);
		assertEquals(Math.round(20 * density), view.getTranslationY(), 0);

		TextView title = (TextView) activity.child(0);
		assertEquals("Big", title.getText().toString());
		assertEquals(0xff00ff00, title.getCurrentTextColor());
		assertEquals(20 * density, title.getTextSize(), 0.01);
		assertEquals(TextUtils.TruncateAt.END, title.getEllipsize());
		assertEquals(2, title.getMaxLines());
		// 1019=17 is the value of Gravity.CENTER.
		assertEquals(Gravity.CENTER, title.getGravity());
		assertEquals(Typeface.BOLD, title.getTypeface().getStyle());
		assertTrue(title.isTextSelectable());
		assertEquals("Type here", ((EditText) activity.child(7)).getHint().toString());
		assertEquals(0xff0000ff, ((ColorDrawable) ((ImageView) activity.child(2)).getDrawable()).getColor());
		assertNull(activity.child(1).getBackground());
		LinearLayout layout = (LinearLayout) activity.child(10);
		assertEquals(Gravity.CENTER, layout.getGravity());
		assertEquals(LinearLayout.VERTICAL, layout.getOrientation());
		NumberPicker picker = (NumberPicker) activity.child(3);
		assertEquals(9, picker.getMaxValue());
		assertEquals(2, picker.getMinValue());
		ProgressBar progress = (ProgressBar) activity.child(4);
		assertFalse(progress.isIndeterminate());
		assertEquals(80, progress.getMax());
		assertEquals(40, progress.getProgress());
		RatingBar rating = (RatingBar) activity.child(5);
		assertEquals(4, rating.getNumStars());
		assertEquals(0.5f, rating.getStepSize(), 0);
		assertEquals(2.5f, rating.getRating(), 0);
		assertTrue(((CheckBox) activity.child(6)).isChecked());
	}

	@Test
	public void textWatcherRestoresTheServerTextUnlessLockedOrEditing() throws Exception {
		change(path(7, "android.widget.EditText"), "1012=Server text");
		// A locked change keeps its text out of the watcher, so the app's own text stays.
		change(path(0, "android.widget.TextView"), "1012=Locked").put("locked", true);
		RenderTestActivity activity = open();
		EditText edit = (EditText) activity.child(7);
		edit.setText("typed");
		// The watcher put the server text back as soon as the app changed it.
		assertEquals("Server text", edit.getText().toString());
		TextView title = (TextView) activity.child(0);
		title.setText("typed");
		assertEquals("typed", title.getText().toString());

		// a later config's text stays; the earlier value's watcher does not put that back
		changes.getJSONObject(0).getJSONArray("properties").getJSONObject(0).put("value", "New text");
		// Refreshes from the current config JSON and renders again, so the watcher now holds "New
		// text" and not the old value.
		RenderDataManager.getInstance().refresh(AdhocConfig.getConfigJson());
		RenderManager.getInstance().renderIfEnabled();
		ShadowLooper.idleMainLooper();
		edit.setText("typed");
		assertEquals("New text", edit.getText().toString());

		// While the editor is editing, typed text is left alone.
		AdhocEditorUtils.setEditing(true);
		edit.setText("edited");
		assertEquals("edited", edit.getText().toString());
	}

	@Test
	public void clickStatsOnAViewAndAListRowReachTheServer() throws Exception {
		stats.put(new JSONObject().put("event", "click_title").put("positions", path(0, "android.widget.TextView")));
		// A row step of 1 on the ListView binds the event to adapter position 1 only.
		stats.put(new JSONObject().put("event", "click_row").put("positions", path(9, "android.widget.ListView", new JSONObject().put("row", 1))));
		TrackerUtils.forceTrackNow(true);
		RenderTestActivity activity = open();
		activity.child(0).performClick();
		ListView list = (ListView) activity.child(9);
		// The click on row 0 has no bound event and must send nothing.
		list.performItemClick(list.getChildAt(0), 0, 0);
		list.performItemClick(list.getChildAt(1), 1, 1);
		await(() -> received("click_title") && received("click_row"));
		// Minus one equals 1 means two "click_" events in all: one for the title and one for row
		// 1.
		assertEquals(1, server.getEvents().stream().filter(e -> e.optString("key").startsWith("click_")).count() - 1);
	}

	@Test
	public void listRowsAreRendered() throws Exception {
		// The row step picks adapter position 2, so only the third row changes and row 1 keeps its
		// text.
		change(path(9, "android.widget.ListView", new JSONObject().put("row", 2).put("class", "android.widget.TextView")), "1012=Row changed");
		// Child 11 does not exist yet. The TextView added to the same LinearLayout below takes
		// that index and is rendered once a layout pass runs.
		change(path(11, "android.widget.TextView"), "1001=0.5");
		RenderTestActivity activity = open();
		ListView list = (ListView) activity.child(9);
		assertEquals("Row changed", ((TextView) list.getChildAt(2)).getText().toString());
		assertEquals("Row 1", ((TextView) list.getChildAt(1)).getText().toString());

		// a view added later is rendered; that render caused no layout, so the app's next pass
		// (the view set back and laid out again, as a row scrolled into view) is rendered too
		TextView late = new TextView(activity);
		((LinearLayout) list.getParent()).addView(late);
		ShadowLooper.idleMainLooper();
		assertEquals(0.5f, late.getAlpha(), 0);
		// Resets the alpha and asks for layout. The earlier render caused no layout, so
		// onGlobalLayout renders this pass again.
		late.setAlpha(1);
		late.requestLayout();
		ShadowLooper.idleMainLooper();
		assertEquals(0.5f, late.getAlpha(), 0);
	}

	@Test
	public void imagesLoadAndPreloadFromTheServer() throws Exception {
		change(path(2, "android.widget.ImageView"), "1020/10001=" + IMAGES + "a.png");
		change(path(8, "android.view.View"), "1000/10001=" + IMAGES + "b.png");
		RenderTestActivity activity = open();
		await(() -> ((ImageView) activity.child(2)).getDrawable() instanceof BitmapDrawable
				&& activity.child(8).getBackground() instanceof BitmapDrawable);
		// The stub saw one request for a.png while both views got bitmaps.
		assertEquals(1, server.getReceived("/images/a.png").size());

		// An empty string returns -1. The three-entry map returns 2, and the await checks that the
		// stub then got one request for each of the two files under the image base.
		assertEquals(-1, ImageLoadHelper.preloadImages(""));
		assertEquals(2, ImageLoadHelper.preloadImages("{\"a\":\"" + IMAGES + "c.png\",\"b\":\"" + IMAGES + "d.jpg\",\"c\":\"x.gif\"}"));
		await(() -> server.getReceived("/images/c.png").size() == 1 && server.getReceived("/images/d.jpg").size() == 1);
	}
}
