package com.fentenor;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.fentenor.adhocsdk.AdhocTracker;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Applies a rule to the view that the rest of its path (after the row) names inside a row.
 */
public class ViewModifier {

    /**
     * Properties: "text" for a TextView, "visible".
     */
    public static void applyChange(View row, ChangeItem change, ItemPosition position) {
        // The row itself when the path has one entry; each later entry is a child index.
        View view = find(row, change.getPath());
        if (view == null) {
            return;
        }
        JSONObject properties = change.getProperties();
        // Text applies only to TextViews. On other views it is skipped, and visibility still
        // applies.
        if (properties.has("text") && view instanceof TextView) {
            ((TextView) view).setText(properties.optString("text"));
        }
        if (properties.has("visible")) {
            // false hides with GONE, so the view gives up its space in the layout.
            view.setVisibility(properties.optBoolean("visible") ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * A click on the view runs its own listener, then tracks the rule's event. A view bound before
     * only gets the new rule.
     */
    public static void applyTrack(View row, TrackItem item, ItemPosition position) {
        View view = find(row, item.getPath());
        if (view == null) {
            return;
        }
        Object listener = ListenerHelper.getListener(view);
        // Reusing the tracker keeps one wrapper per view; wrapping again would track each click
        // twice.
        if (listener instanceof ClickTracker) {
            ((ClickTracker) listener).item = item;
        } else {
            // The view's current listener, or null, becomes the wrapped one.
            view.setOnClickListener(new ClickTracker((View.OnClickListener) listener, item));
        }
    }

    private static View find(View row, JSONArray path) {
        View view = row;
        // Starts at 1 because entry 0 is the row, which the caller already resolved.
        for (int i = 1; view != null && path != null && i < path.length(); i++) {
            // A view that is not a group, or an index out of range, gives null, so a stale path
            // changes nothing.
            view = view instanceof ViewGroup ? ((ViewGroup) view).getChildAt(path.optInt(i)) : null;
        }
        return view;
    }

    static class ClickTracker implements View.OnClickListener {

        private final View.OnClickListener wrapped;
        private TrackItem item;

        ClickTracker(View.OnClickListener wrapped, TrackItem item) {
            this.wrapped = wrapped;
            this.item = item;
        }

        @Override
        public void onClick(View v) {
            if (wrapped != null) {
                wrapped.onClick(v);
            }
            // Tracks after the wrapped listener, also when the view had none.
            AdhocTracker.track(item.getEventName(), 1);
        }
    }
}
