/*
 * Works out which view should be credited with a touch. It starts at the touched view and walks up
 * the parent chain to the first view for which ListenerHelper reports a listener, or that is a
 * clickable AdapterView. If none is found it falls back to a supplied AdapterView, then to the
 * touched view itself. wrapItemClickListener separately installs a TrackingItemClickListener on an
 * AdapterView, reusing one that is already installed.
 */
package com.fentenor;

import android.view.View;
import android.widget.AdapterView;

public class ClickViewFinder {


    /**
     * The view itself is tested before any ancestor. The result is null only for a null view or
     * when that self test throws. Example: a TextView in a row of a clickable ListView, with no
     * listeners on either, returns the ListView.
     */
    public static View findClickView(View view, AdapterView adapterView) {
        if (view == null) {
            return null;
        }
        SdkLogger.verbose("findParentClickView", "findClickView -------- name = " +
                (view.getClass().getName()+"\n viewIsClickable = "+view.isClickable()));
        try {
            if (ListenerHelper.getListener(view) != null) {
                SdkLogger.verbose("findParentClickView", "find view " + view.getClass().getName() );
                return view;
            } else if (view.isClickable() && view instanceof AdapterView) {
                SdkLogger.verbose("findParentClickView", "find view " + view.getClass().getName() );
                return view;
            }
        } catch (Throwable e) {
            SdkLogger.printException(e);
            return null;
        }

        View parentClickView = findParentClickView(view);
        if (parentClickView != null) {
            SdkLogger.verbose("findParentClickView", "find parent view " + parentClickView.getClass().getName() );
            return parentClickView;
        } else {
            // Fallback order is ancestor, then the adapterView argument, then the view itself, so
            // from here a non-null view always gives a non-null result.
            if (adapterView != null) {
                SdkLogger.verbose("findParentClickView", "findClickView -------- return adapterview");
                return adapterView;
            }
            SdkLogger.verbose("findParentClickView", "find parent view null use self "
                    + view.getClass().getName() );
            return view;
        }
    }

    /**
     * Recursion depth equals the hierarchy depth. It stops with null at a view with no parent, or
     * when the parent's class name contains "DecorView", so the window's top container is never
     * returned.
     */
    private static View findParentClickView(View view) {
        if (view == null) {
            return null;
        }

        if (view.getParent() == null) {
            return null;
        }
        if (view.getParent().getClass().getName().contains("DecorView")) {
            return null;
        }

        try {
            // The cast assumes the parent is a View; a ClassCastException or any other Throwable
            // is logged and counts as no match.
            View parent = (View) view.getParent();
            if (ListenerHelper.getListener(parent) != null) {
                return parent;
            } else if (parent.isClickable() && parent instanceof AdapterView) {
                return parent;
            } else {
               return findParentClickView(parent);
            }
        } catch (Throwable e) {
            SdkLogger.printException(e);
            return null;
        }
    }

    public static TrackingItemClickListener wrapItemClickListener(AdapterView adapterView, TrackItem item) {
        AdapterView.OnItemClickListener wrappedListener = adapterView.getOnItemClickListener();
        TrackingItemClickListener customListener = null;
        // If the installed listener is already a TrackingItemClickListener, only its track item is
        // replaced, so repeated calls never stack wrappers.
        if (wrappedListener instanceof TrackingItemClickListener) {
            customListener = (TrackingItemClickListener) wrappedListener;
            customListener.setTrackItem(item);
        } else {
            customListener = new TrackingItemClickListener();
            customListener.setTrackItem(item);
            // The previous listener, possibly null, is handed to the new wrapper before the
            // wrapper replaces it on the view.
            customListener.setWrappedListener(wrappedListener);

            adapterView.setOnItemClickListener(customListener);
        }
        return customListener;
    }


}
