package com.fentenor;

import android.view.View;
import android.view.ViewParent;
import android.widget.AdapterView;

/**
 * Finds where a click stat listens: the view that handles the clicks, or the list of its row.
 */
public class ClickTargetFinder {

    /**
     * The view or its nearest ancestor below the list that has a click listener; else the list when
     * the view lies in it, else the view itself.
     */
    static View findTarget(View view, AdapterView adapterView) {
        View current = view;
        // The walk stops at the list, so listeners on the list or above it are not picked.
        while (current != null && current != adapterView) {
            if (current.hasOnClickListeners()) {
                return current;
            }
            ViewParent parent = current.getParent();
            // A parent that is no View, such as the window's root, ends the walk with current
            // null.
            current = parent instanceof View ? (View) parent : null;
        }
        // Current is non-null here only when the walk reached the list.
        return current != null ? current : view;
    }

    /**
     * The list's AdapterClick, made around its item-click listener when it has none yet, with the
     * stat's event bound to the stat's row.
     */
    static AdapterClick findAdapterClick(AdapterView adapterView, StatItem stat) {
        AdapterView.OnItemClickListener current = adapterView.getOnItemClickListener();
        // An existing AdapterClick is reused, so several stats bind into one listener around the
        // original.
        AdapterClick click = current instanceof AdapterClick ? (AdapterClick) current : new AdapterClick(current);
        PositionItem[] positions = stat.getPositions();
        int index = PositionItem.findRow(positions);
        // A path without a row step binds nothing.
        if (index >= 0) {
            click.bind(positions[index].getRow(), stat.getId());
        }
        return click;
    }
}
