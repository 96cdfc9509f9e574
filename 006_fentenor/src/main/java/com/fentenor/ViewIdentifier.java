/*
 * Finds the view that owns a click listener, starting at a given view and climbing its parents,
 * and wraps an AdapterView's item-click listener so a RenderEvent can be bound to it. The click
 * search counts any non-null result of ViewUtils.getListener as a listener.
 */
package com.fentenor;

import android.view.View;
import android.widget.AdapterView;

public class ViewIdentifier {

    public ViewIdentifier() {

    }

    public static View findClickView(View view) {
        if (view == null) {
            return null;
        }
        AdhocLog.debug("findParentClickView", "findClickView -------- " +
                "name = " + view.getClass().getName() + "\n" +
                " viewIsClickable = " + view.isClickable());

        // A listener on the view itself wins; an error while reading it ends the search with null
        // rather than falling back to the view.
        try {
            Object listener = ViewUtils.getListener(view);
            if (listener != null) {
                AdhocLog.debug("findParentClickView", "find view " +
                        view.getClass().getName());
                return view;
            }
        } catch (Throwable t) {
            AdhocLog.error(t);
            return null;
        }

        // Otherwise the nearest ancestor with a listener is used, and failing that the starting
        // view is returned.
        View parentView = findParentClickView(view);
        if (parentView != null) {
            AdhocLog.debug("findParentClickView", "find parent view " +
                    parentView.getClass().getName());
            return parentView;
        }
        AdhocLog.debug("findParentClickView", "find parent view null use self " +
                view.getClass().getName());
        return view;
    }

    private static View findParentClickView(View view) {
        if (view == null) {
            return null;
        }
        if (view.getParent() == null) {
            return null;
        }
        try {
            // Climbs one parent per call until a parent has a listener or has no parent; if a
            // parent is not a View the cast throws and the catch returns null.
            if (ViewUtils.getListener((View) view.getParent()) != null) {
                return (View) view.getParent();
            } else {
                return findParentClickView((View) view.getParent());
            }
        } catch (Throwable t) {
            AdhocLog.error(t);
            return null;
        }
    }

    /**
     * If the listener is already an ItemClickTracker, only its event is replaced, so repeated
     * calls never nest wrappers. Otherwise the original listener is kept inside the new callback.
     */
    public static ItemClickTracker wrapItemClickListener(AdapterView adapterView, RenderEvent event) {
        AdapterView.OnItemClickListener listener = adapterView.getOnItemClickListener();
        ItemClickTracker revertCallback = null;

        if (listener instanceof ItemClickTracker) {
            revertCallback = (ItemClickTracker) listener;
            revertCallback.bindTrackEvent(event);
        } else {
            revertCallback = new ItemClickTracker();
            revertCallback.bindTrackEvent(event);
            // The previous listener, possibly null, becomes the delegate, and the tracker is
            // installed as the listener only in this branch.
            revertCallback.setDelegate(listener);
            adapterView.setOnItemClickListener(revertCallback);
        }
        return revertCallback;
    }
}
