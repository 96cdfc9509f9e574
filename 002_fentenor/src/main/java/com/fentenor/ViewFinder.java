/*
 * Finds the view to credit with a touch by walking up from a target to the nearest clickable view.
 * It also installs a wrapping item-click listener on an AdapterView and keeps any existing
 * listener as that wrapper's delegate.
 */
package com.fentenor;

import android.view.View;
import android.widget.AdapterView;

public class ViewFinder {

    /**
     * Returns null only for null input. Otherwise it returns the target if clickable, else the
     * nearest clickable ancestor, else the target itself as a fallback.
     */
    public static View findClickableView(View target) {


        if (target == null) {
            return null;
        }
        Logger.logErrorLong("findParentClickView", "findClickView -------- name = " + target.getClass().getName() + "\n viewIsClickable = " + target.isClickable());
        if (target.isClickable()) {

            Logger.logWarningWithTag("findParentClickView", "find view " + target.getClass().getName());
            return target;
        }

        View result = findClickableParent(target);

        if (result != null) {

            Logger.logWarningWithTag("findParentClickView", "find parent view " + result.getClass().getName());

            return result;
        }

        Logger.logWarningWithTag("findParentClickView", "find parent view null use self " + target.getClass().getName());

        return target;


    }

    private static View findClickableParent(View target) {

        // The walk stops at a parent that is not a View, or at the root view, which is never
        // returned even when clickable. For example, a target inside a clickable LinearLayout
        // under a FrameLayout resolves to the LinearLayout.
        View parent = target.getParent() instanceof View ? (View) target.getParent() : null;

        if (parent == null) {

            return null;
        }

        if (parent == target.getRootView()) {
            return null;
        }

        if (parent.isClickable()) {
            return parent;
        }

        return findClickableParent(parent);

    }


    public static void wrapItemClickListener(AdapterView adapterView, EventBinding eventBinding) {

        AdapterView.OnItemClickListener delegate = adapterView.getOnItemClickListener();

        // When the current listener is already the wrapper, only the tracking name is rebound, so
        // repeated calls do not nest wrappers around each other.
        if (delegate instanceof ItemClickTracker) {

            ((ItemClickTracker) delegate).bindTrackName(eventBinding);

        } else {

            ItemClickTracker wrapper = new ItemClickTracker();

            wrapper.bindTrackName(eventBinding);

            wrapper.setDelegate(delegate);

            adapterView.setOnItemClickListener(wrapper);

        }
    }

}
