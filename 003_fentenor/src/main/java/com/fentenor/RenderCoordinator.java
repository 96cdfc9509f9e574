package com.fentenor;

import android.app.Activity;
import android.graphics.drawable.Drawable;

import java.lang.ref.WeakReference;
import java.util.HashMap;

/**
 * The visual editor's state: the reset flag of the render under way, the original drawables that
 * a reset puts back, the edit mode and the store of rendered views. The flag is written on the
 * main thread and read on the render executor.
 */
public class RenderCoordinator {

    public volatile boolean resetMode;

    private volatile int renderMode;
    private RenderDispatcher dispatcher;
    private WeakReference<Activity> page;
    private final RenderTracker eventTracker = new RenderTracker();
    /** activity name -> (change key + "/" + kind) -> the drawable before the first change. */
    private final DrawableStore drawables = new DrawableStore(new HashMap<>());

    public static RenderCoordinator getInstance() {
        return Holder.INSTANCE;
    }

    static class Holder {
        /**
         * Created on the first getInstance call; class initialisation makes that thread-safe.
         */
        private static final RenderCoordinator INSTANCE = new RenderCoordinator();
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

    public RenderTracker getEventTracker() {
        return eventTracker;
    }

    public void saveDrawable(ChangeSpec spec, String kind, Drawable drawable) {
        // Grouped by the activity in node 0; one change keeps a separate original per kind, e.g.
        // key + "/background".
        drawables.save(spec.getPath()[0].getActivity(), spec.getKey() + "/" + kind, drawable);
    }

    public Drawable getDrawable(ChangeSpec spec, String kind) {
        return drawables.get(spec.getPath()[0].getActivity(), spec.getKey() + "/" + kind);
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
        // Held weakly so the page can still be collected after it is gone.
        page = new WeakReference<>(activity);
    }

    public void onActivityPaused(Activity activity) {
        // Between a pause and the next resume, refresh does nothing.
        page = null;
    }

    /**
     * A page that closes lets go of its saved drawables, which hold its views.
     */
    public void onActivityStopped(Activity activity) {
        // Only a finishing page drops its drawables; a stopped one may come back and still needs
        // them for a reset. Keyed by class name, so every instance of that activity class loses
        // its entries.
        if (activity.isFinishing()) {
            drawables.remove(activity.getClass().getName());
        }
    }
}
