package com.fentenor;

import android.app.Activity;
import android.graphics.drawable.Drawable;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

/**
 * The visual editor's state: the reset flag of the render under way, the original drawables that
 * a reset puts back, the edit mode and the store of rendered views. The flag is written on the
 * main thread and read on the render executor.
 */
public class RenderCoordinator {

    private static final RenderCoordinator instance = new RenderCoordinator();

    public volatile boolean resetMode;

    private volatile int renderMode;
    private RenderDispatcher dispatcher;
    private WeakReference<Activity> page;
    private final EventTracker eventTracker = new EventTracker();
    /** activity name -> (change key + "/" + kind) -> the drawable before the first change. */
    private final Map<String, Map<String, Drawable>> drawables = new HashMap<>();

    public static RenderCoordinator getInstance() {
        return instance;
    }

    public void initialize(RenderDispatcher dispatcher) {
        this.dispatcher = dispatcher;
    }

    public void setRenderMode(int mode) {
        renderMode = mode;
    }

    public boolean isEditMode() {
        return EditorState.isEditing();
    }

    /**
     * Rendered views are reported to the editor while it edits.
     */
    public boolean isReportEnabled() {
        return isEditMode();
    }

    public EventTracker getEventTracker() {
        return eventTracker;
    }

    public EventTracker getRegistry() {
        return eventTracker;
    }

    /**
     * Keeps a copy of the first drawable saved for a change, which is the view's own; a copy,
     * because setting a colour on a view recolours its colour drawable in place.
     */
    public synchronized void saveDrawable(ChangeSpec spec, String kind, Drawable drawable) {
        Map<String, Drawable> saved = drawables.get(spec.getPath()[0].getActivity());
        if (saved == null) {
            saved = new HashMap<>();
            drawables.put(spec.getPath()[0].getActivity(), saved);
        }
        if (!saved.containsKey(spec.getKey() + "/" + kind)) {
            saved.put(spec.getKey() + "/" + kind, drawable == null || drawable.getConstantState() == null
                    ? drawable : drawable.getConstantState().newDrawable().mutate());
        }
    }

    public synchronized Drawable getDrawable(ChangeSpec spec, String kind) {
        Map<String, Drawable> saved = drawables.get(spec.getPath()[0].getActivity());
        return saved == null ? null : saved.get(spec.getKey() + "/" + kind);
    }

    /**
     * Redraws the page after an image arrived.
     */
    public void refresh() {
        Activity activity = page == null ? null : page.get();
        if (activity != null) {
            activity.getWindow().getDecorView().invalidate();
        }
    }

    public void onActivityResumed(Activity activity) {
        page = new WeakReference<>(activity);
    }

    public void onActivityPaused(Activity activity) {
        page = null;
    }

    /**
     * A page that closes lets go of its saved drawables, which hold its views.
     */
    public synchronized void onActivityStopped(Activity activity) {
        if (activity.isFinishing()) {
            drawables.remove(activity.getClass().getName());
        }
    }
}
