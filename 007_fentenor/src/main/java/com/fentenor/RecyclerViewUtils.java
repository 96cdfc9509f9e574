package com.fentenor;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;

import java.util.Map;
import java.util.WeakHashMap;

/**
 * Keeps the rules rendered onto each list, so they can be rendered again when it lays out new rows.
 */
public class RecyclerViewUtils {

    /**
     * Weak keys let a list be collected along with its rules.
     */
    private static final Map<RecyclerView, ListRenderData> sources = new WeakHashMap<>();

    public static boolean isLayoutReady(RecyclerView recyclerView) {
        // Ready only with rows attached and no layout pending; before that there is nothing to
        // render onto.
        return recyclerView.getChildCount() > 0 && !recyclerView.isLayoutRequested();
    }

    public static synchronized void setSource(RecyclerView recyclerView, ListRenderData source) {
        sources.put(recyclerView, source);
    }

    public static synchronized ListRenderData getSource(RecyclerView recyclerView) {
        return sources.get(recyclerView);
    }

    /**
     * The activity is unused. Either item list may be null and is passed on as it is.
     */
    public static void render(Activity activity, RecyclerView recyclerView, ListRenderData source) {
        RecyclerViewRenderImpl.renderListValues(recyclerView, source.getChangeItems(), source.getTrackItems());
    }
}
