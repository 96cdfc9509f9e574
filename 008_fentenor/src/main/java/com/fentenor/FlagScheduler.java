package com.fentenor;

import android.content.Context;

import com.fentenor.adhocsdk.AdhocTracker;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fetches the flags of this client from the experiment server, on request and then again at the
 * interval that the SDK config gives.
 */
public class FlagScheduler {

	private static final ScheduledExecutorService scheduler = Executors.newSingleThreadScheduledExecutor(new ThreadFactory() {
		@Override
		public Thread newThread(Runnable runnable) {
			Thread thread = new Thread(runnable, "adhoc-flags");
			thread.setDaemon(true);
			return thread;
		}
	});

	private static ScheduledFuture<?> task;
	private static long intervalMillis;

	/**
	 * The Context argument is not used. The first fetch comes one interval after scheduling, so
	 * 60000 ms gives the first fetch at 60 s.
	 */
	public static synchronized void setInterval(Context context, long millis) {
		// Calling again with the same interval while a task is scheduled does nothing. A different
		// interval replaces the task.
		if (task != null && millis == intervalMillis) {
			return;
		}
		if (task != null) {
			// cancel(false) lets a fetch that has already started finish.
			task.cancel(false);
		}
		intervalMillis = millis;
		task = scheduler.scheduleWithFixedDelay(new Runnable() {
			@Override
			public void run() {
				fetchFlags(null);
			}
		}, millis, millis, TimeUnit.MILLISECONDS);
	}

	/**
	 * Stores the flags of a successful answer before the callback, if any, runs.
	 */
	public static void fetchFlags(final HttpCallback callback) {
		// The payload carries app_key, client_id and the custom parameters as summary.
		JSONObject payload = new JSONObject();
		// A JSONException is only logged, and the request is still sent with whatever fields were
		// added before it.
		try {
			payload.put("app_key", AdhocTracker.APPKEY);
			payload.put("client_id", AdhocTracker.getClientId());
			payload.put("summary", new JSONObject(CustomParamsManager.getInstance(AdhocTracker.sAdhocContext).getCustomParams()));
		} catch (JSONException e) {
			AdhocLog.error(e);
		}
		HttpRequest request = HttpRequest.create()
				.url("https://experiment.abtest.example/get_flags_async")
				.post(payload.toString());
		HttpManager.getInstance().enqueue(request, new HttpCallback() {
			@Override
			public void onSuccess(HttpRequest request, HttpResponse response) {
				try {
					ExperimentManager.getInstance().applyFlags(new JSONObject(response.getBody().getContent()));
					DebugUtils.reportSuccess("Flags", "Get flags", "Success");
				} catch (JSONException e) {
					onFailed(request, response);
					return;
				}
				if (callback != null) {
					callback.onSuccess(request, response);
				}
			}

			@Override
			public void onFailed(HttpRequest request, HttpResponse response) {
				// The response may be null here, when no answer came.
				DebugUtils.reportFailure("Flags", "Get flags", HttpResponse.getErrorMessage(response));
				if (callback != null) {
					callback.onFailed(request, response);
				}
			}
		});
	}
}
