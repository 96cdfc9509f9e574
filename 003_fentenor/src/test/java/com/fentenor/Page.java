package com.fentenor;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.view.View;

import com.fentenor.stubs.ServerStub;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/**
 * Starts the SDK and the render engine as a host app does and opens the test page. The stand-in
 * serves this module's test data (it replaces the stubs' server-data.json on the test classpath),
 * whose flag __autoexperiment__ is the page's change set.
 */
final class Page {

	static ServerStub server;
	static RenderDispatcher dispatcher;

	/**
	 * The SDK, the editing state and the dispatcher are in place before the activity is built, so
	 * its first resume meets a running engine.
	 */
	static ActivityController<RenderTestActivity> open(boolean editing) {
		server = Sdk.start("c1");
		EditorState.setEditing(editing);
		dispatcher = new RenderDispatcher();
		dispatcher.start();
		settle(10);
		return Robolectric.buildActivity(RenderTestActivity.class).setup();
	}

	static JSONObject changeSet() {
		return ExperimentManager.getInstance().getFlags().optJSONObject("__autoexperiment__");
	}

	/**
	 * 0 when the background is no plain colour.
	 */
	static int color(View view) {
		return view.getBackground() instanceof ColorDrawable ? ((ColorDrawable) view.getBackground()).getColor() : 0;
	}

	/** Runs the main looper for that much simulated time. */
	static void settle(long millis) {
		// Runs in 10 ms steps, rounding up: settle(15) idles 20 ms, settle(0) idles nothing.
		for (long t = 0; t < millis; t += 10) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
		}
	}

	/** Runs the main looper while the render executor and the image loader work, until the condition holds. */
	static void await(BooleanSupplier condition) {
		Sdk.await(() -> {
			// Each check first advances the main looper 10 ms, so work posted to it runs between
			// checks.
			settle(10);
			return condition.getAsBoolean();
		});
	}
}
