/*
 * Item click listener for a list that runs the list's own listener first and then records a
 * tracking event for rows bound to an event name.
 */
package com.fentenor;

import android.text.TextUtils;
import android.util.SparseArray;
import android.view.View;
import android.widget.AdapterView;

import com.fentenor.adhocsdk.AdhocTracker;

public class ItemClickTracker implements AdapterView.OnItemClickListener {

	private SparseArray<String> trackNamesByPosition = new SparseArray<String>();

	private AdapterView.OnItemClickListener delegate;

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		if (delegate != null) {
			delegate.onItemClick(parent, view, position, id);
		}
		String eventName = trackNamesByPosition.get(position);
		if (!TextUtils.isEmpty(eventName)) {
			AdhocTracker.track(eventName, 1);
		}
	}

	/**
	 * Binds the event to the row index of the last position entry whose row index is not -1; for
	 * entries [row 3, row -1] the row is 3. Returns false when no entry has a row, and a later
	 * bind to the same row replaces the name.
	 */
	public boolean bindTrackEvent(RenderEvent config) {
		PositionBean[] positions = config.getPositions();
		if (positions == null || positions.length == 0) {
			return false;
		}
		String eventName = config.getName();
		int index = -1;
		for (int i = positions.length - 1; i >= 0; i--) {
			PositionBean info = positions[i];
			if (info.getRowIndex() != -1) {
				index = info.getRowIndex();
				break;
			}
		}
		if (index == -1) {
			return false;
		}
		trackNamesByPosition.put(index, eventName);
		return true;
	}

	public AdapterView.OnItemClickListener getDelegate() {
		return delegate;
	}

	public void setDelegate(AdapterView.OnItemClickListener delegate) {
		this.delegate = delegate;
	}
}
