package com.fentenor;

import android.view.View;

import com.fentenor.adhocsdk.AdhocTracker;

/**
 * Takes the place of a view's click listener. Each click is tracked first and then forwarded to
 * the replaced listener, if there was one.
 */
public class TrackingClickListener implements View.OnClickListener {

	private String trackKey;

	private View.OnClickListener originalListener;

	public TrackingClickListener(String trackKey, View.OnClickListener listener) {
		this.trackKey = trackKey;
		originalListener = listener;
	}

	@Override
	public void onClick(View v) {
		AdhocLog.debug("AdhocViewClickedListener", "onClick -------- this is adhoc view clicked listener.");
		String eventName = this.trackKey;
		AdhocTracker.track(eventName, 1);
		AdhocLog.debug("AdhocViewClickedListener", "key = 16843240/已经被跟踪" + v.getClass().getName());
		if (originalListener != null) {
			originalListener.onClick(v);
		}
	}

	public View.OnClickListener getOriginalListener() {
		return originalListener;
	}

}
