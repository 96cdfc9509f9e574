package com.fentenor;

import android.app.Activity;
import android.graphics.drawable.Drawable;

import org.json.JSONObject;

/**
 * Render state of the visual experiments: the reset and edit-mode flags, the original drawables
 * and the revert records of rendered changes. In this line no editor connects, so edit mode stays
 * off and the layout, scroll and page hooks re-render the saved config.
 */
public class AdhocManager {

    /**
     * The holder class defers creating the singleton until getInstance is first called.
     */
    private static class Holder {
        private static final AdhocManager INSTANCE = new AdhocManager();
    }

    /**
     * True while a reset render restores original values; set and cleared on the main thread.
     */
    public volatile boolean reset;

    /**
     * True while the visual editor is connected.
     */
    public volatile boolean editMode;

    private boolean pageChangePending;

    private MessageDispatcher dispatcher;

    private final CacheDrawable drawables = new CacheDrawable();

    private final ViewRevert revert = new ViewRevert();

    public static AdhocManager getInstance() {
        return Holder.INSTANCE;
    }

    public void init(MessageDispatcher dispatcher) {
        this.dispatcher = dispatcher;
    }

    public boolean isEditing() {
        return editMode;
    }

    /**
     * Revert records are kept once the render runtime has started.
     */
    public boolean isEnabled() {
        return dispatcher != null;
    }

    public ViewRevert getViewRevert() {
        return revert;
    }

    public void saveDrawable(ChangeRule rule, String id, Drawable drawable) {
        drawables.saveDrawable(rule, id, drawable);
    }

    public Drawable getSavedDrawable(ChangeRule rule, String id) {
        return drawables.getDrawable(rule, id);
    }

    /**
     * State 2 resets the current activity: the recorded original values are rendered back.
     */
    public void changeState(int state) {
        // Every state other than 2 is ignored. Nothing happens until init has supplied a
        // dispatcher.
        if (state != 2 || dispatcher == null) {
            return;
        }
        try {
            JSONObject changes = revert.getChangesJson(RenderManager.getInstance().getCurrentActivity());
            // Null means there are no revert records for the current activity, so nothing is
            // scheduled.
            if (changes != null) {
                dispatcher.scheduleRenderResetNow(changes);
            }
        } catch (Throwable e) {
            Logger.logThrowable(e);
        }
    }

    public void onLayout() {
        // Stays set until onPageChangeFinished clears it.
        pageChangePending = true;
    }

    public boolean isPageChangePending() {
        return pageChangePending;
    }

    /**
     * The views of the new page get the saved config.
     */
    public void onPageChangeFinished() {
        pageChangePending = false;
        RenderManager.getInstance().renderNormal();
    }

    public void onScrollFinished() {
        RenderManager.getInstance().renderNormal();
    }

    public void onScrollIdle() {
    }

    public void onEditLayout() {
    }

    public void refresh() {
    }

    public void onActivityCreated(Activity activity) {
    }

    public void onActivityResumed(Activity activity) {
    }

    public void onActivityPaused(Activity activity) {
    }

    public void onActivityStopped(Activity activity) {
    }

    public void onActivityDestroyed(Activity activity) {
        // Records of a destroyed activity are dropped, so a later reset cannot render into its
        // views.
        revert.clearActivity(activity);
    }
}
