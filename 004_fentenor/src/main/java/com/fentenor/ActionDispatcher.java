package com.fentenor;

import android.app.Activity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * Records, per activity, the state a view had before the renders changed it, in the revert store of
 * ChangeManager, and installs the click trackers of the stats.
 */
public class ActionDispatcher {

    /**
     * Weak keys: a view drops out once nothing else holds it, and a new view at the same place is
     * recorded afresh.
     */
    private final Map<View, Boolean> recorded = new WeakHashMap<>();

    /**
     * Only the first call for a view records: later ones would see an already changed view.
     */
    public void dispatch(Activity activity, View view, ChangeItem change) {
        // A non-null previous value means the view was already recorded.
        if (recorded.put(view, Boolean.TRUE) != null) {
            return;
        }
        Map<String, Object> originals = new LinkedHashMap<>();
        if (view instanceof TextView) {
            originals.put("text", ((TextView) view).getText().toString());
            originals.put("textColor", ((TextView) view).getTextColors());
        }
        // The background is recorded as it is, null included.
        originals.put("background", view.getBackground());
        originals.put("visibility", view.getVisibility());
        originals.put("alpha", view.getAlpha());
        ChangeManager.getInstance().record(activity, ItemChange.revertRecord(view, originals));
    }

    public void dispatchClick(Activity activity, View view, StatItem stat, TrackingClickListener click) {
        View.OnClickListener original = ViewChanger.getOnClickListener(view);
        // The tracker is already installed; recording it would make the revert restore the
        // tracker.
        if (original == click) {
            return;
        }
        Map<String, Object> originals = new LinkedHashMap<>();
        originals.put("onClickListener", original);
        originals.put("clickable", view.isClickable());
        ChangeManager.getInstance().record(activity, ItemChange.revertRecord(view, originals));
        view.setOnClickListener(click);
    }

    public void dispatchClick(Activity activity, View view, StatItem stat, AdapterClick click) {
        AdapterView<?> adapterView = (AdapterView<?>) view;
        // A repeat bind finds the same AdapterClick in place and leaves it.
        if (adapterView.getOnItemClickListener() != click) {
            adapterView.setOnItemClickListener(click);
        }
    }
}
