/*
 * Item-click listener that forwards clicks to an optional delegate and then reports an
 * AdhocTracker event with count 1, if a track name is bound to the clicked position. Names are
 * bound per row, taken from an EventBinding's view positions.
 */
package com.fentenor;

import android.text.TextUtils;
import android.util.SparseArray;
import android.view.View;
import android.widget.AdapterView;

import com.fentenor.adhocsdk.AdhocTracker;

public class ItemClickTracker implements AdapterView.OnItemClickListener {
    private AdapterView.OnItemClickListener delegate;
    private SparseArray<String> trackNames = new SparseArray<>();

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The delegate runs before tracking, so app click handling is not delayed by the tracker.
        if (delegate != null) {
            delegate.onItemClick(parent, view, position, id);
        }

        String trackName = trackNames.get(position);
        if (!TextUtils.isEmpty(trackName)) {
            AdhocTracker.track(trackName, 1);
        }

    }

    /**
     * itemview的positions最后面row不为null的那一个
     * 如果所有的row都为null,不做track绑定
     */
    public boolean bindTrackName(EventBinding eventBinding) {
        ViewPosition[] positions = eventBinding.getPositions();
        if (positions == null || positions.length == 0) return false;

        String trackName = eventBinding.getEventName();

        int row = -1;
        // Walks from the innermost position outward and takes the last entry that has a row.
        // Example: positions [A(row 3), B(no row)] give row 3.
        for (int i = positions.length - 1; i >= 0; i--) {
            ViewPosition viewPosition = positions[i];
            if (viewPosition.hasRow()) {
                row = viewPosition.getRow();
                break;
            }
        }

        //没有找到row，不做track绑定
        if (row == -1) return false;

        // Binding a second event to the same row replaces the earlier name.
        trackNames.put(row, trackName);
        return true;
    }

    public void setDelegate(AdapterView.OnItemClickListener delegate) {
        this.delegate = delegate;
    }
}
