package com.fentenor;

import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.AdapterView;

import com.fentenor.adhocsdk.AdhocTracker;

/**
 * Takes the place of a view's click listener. Each click is tracked first and then forwarded to
 * the replaced listener, if there was one; on a list row without one it is passed on as the list's
 * item click.
 */
public class TrackingClickListener implements View.OnClickListener {

	private String trackKey;

	private View.OnClickListener originalListener;

	AdapterView<?> adapterView;

	public TrackingClickListener(String trackKey, View.OnClickListener listener) {
		this.trackKey = trackKey;
		originalListener = listener;
	}

	@Override
	public void onClick(View v) {
		AdhocLog.debug("AdhocViewClickedListener", "onClick -------- this is adhoc view clicked listener.");
		AdhocTracker.track(trackKey, 1);
		AdhocLog.debug("AdhocViewClickedListener", "key = 16843240/已经被跟踪" + v.getClass().getName());
		if (originalListener != null) {
			originalListener.onClick(v);
		} else if (adapterView != null) {
			int position = adapterView.getPositionForView(v);
			if (position != AdapterView.INVALID_POSITION) {
				adapterView.performItemClick(v, position, adapterView.getItemIdAtPosition(position));
			}
		}
	}

	/**
	 * The tracking listener for the view: the one it has already, now tracking this event, or a new
	 * one in front of its own listener.
	 */
	public static TrackingClickListener of(View view, String trackKey) {
		View.OnClickListener current = ViewChanger.getOnClickListener(view);
		if (current instanceof TrackingClickListener) {
			((TrackingClickListener) current).trackKey = trackKey;
			return (TrackingClickListener) current;
		}
		TrackingClickListener tracking = new TrackingClickListener(trackKey, current);
		tracking.adapterView = view.getParent() instanceof AdapterView ? (AdapterView<?>) view.getParent() : null;
		return tracking;
	}

	/**
	 * Puts the tracking listener on the view, on the main thread, as the renderers change views.
	 */
	public static TrackingClickListener wrap(final View view, String trackKey) {
		final TrackingClickListener tracking = of(view, trackKey);
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				view.setOnClickListener(tracking);
			}
		});
		return tracking;
	}

	public View.OnClickListener getOriginalListener() {
		return originalListener;
	}

}
