/*
 * Contract for a list type that RecyclerAndListRenderer can attach tracking to: it recognises its
 * view class, reports visible bounds, attaches observers and scroll hooks, and clears an
 * activity's registrations.
 */
package com.fentenor;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

public interface PositionRenderer {
    void registerObserver(ViewGroup viewGroup, ListGroup listGroup);

    boolean accepts(View viewGroup);

    void bindItems(ViewGroup viewGroup, List<ListItem> list);

    /**
     * May throw when no valid position exists; renderVisibleItems catches the throw and skips
     * rendering.
     */
    int getFirstPosition(ViewGroup vg) throws Throwable;

    int getLastPosition(ViewGroup vg) throws Throwable;

    void clearActivity(Activity activity);
}
