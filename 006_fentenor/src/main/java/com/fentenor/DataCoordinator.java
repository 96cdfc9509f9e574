/*
 * A process-wide singleton that holds the renderer's shared state and routes lifecycle calls. init
 * keeps the dispatcher and registers the preference listener. From then on, each non-empty string
 * written under the flags key is parsed as JSON and passed to MainThreadScheduler.refreshData.
 * revert sets editor mode, which isEditorMode and isReady both report. A destroyed activity's undo
 * records are dropped from the RevertManager; the other lifecycle and layout hooks only log.
 */
package com.fentenor;

import android.app.Activity;
import android.content.SharedPreferences;
import android.text.TextUtils;

import org.json.JSONObject;

/**
 * The renderer's state: editor mode, the undo records, click reporting, and the flags answer
 * handed on when 008 stores a new one.
 */
public class DataCoordinator {

    /**
     * The nested holder is initialised on the first getInstance call, and the JVM runs class
     * initialisation once, so every caller gets the same instance without locking.
     */
    private static class Holder {
        private static final DataCoordinator INSTANCE = new DataCoordinator();
    }

    private final RevertManager revertManager = new RevertManager();
    private final ClickReporter clickReporter = new ClickReporter();
    private MessageDispatcher dispatcher;
    /**
     * Volatile so a change made by revert on one thread is seen by reads on another.
     */
    private volatile boolean editorMode;

    /**
     * Held here because the preferences keep their listeners weakly.
     */
    private final SharedPreferences.OnSharedPreferenceChangeListener flagsListener =
            new SharedPreferences.OnSharedPreferenceChangeListener() {
                @Override
                public void onSharedPreferenceChanged(SharedPreferences preferences, String key) {
                    // The listener hears every key of the preferences file; the literal comes
                    // first, so a null key also returns here.
                    if (!"adhoc_abtest_flags".equals(key)) {
                        return;
                    }
                    String answer = preferences.getString(key, "");
                    // A removed key reads as the empty default, so there is nothing to hand on.
                    if (TextUtils.isEmpty(answer)) {
                        return;
                    }
                    try {
                        MainThreadScheduler.getInstance().refreshData(new JSONObject(answer));
                    } catch (Throwable e) {
                        AdhocLog.error(e);
                    }
                }
            };

    public static DataCoordinator getInstance() {
        return Holder.INSTANCE;
    }

    public void init(MessageDispatcher dispatcher) {
        this.dispatcher = dispatcher;
        PreferenceUtils.getPreferences().registerOnSharedPreferenceChangeListener(flagsListener);
    }

    public boolean isEditorMode() {
        return editorMode;
    }

    /**
     * The editor's data is in use while in editor mode.
     */
    public boolean isReady() {
        return editorMode;
    }

    /**
     * Id 2 leaves editor mode and renders the stored data again; any other id enters it.
     */
    public void revert(int id) {
        // For example, revert(2) sets false and renders the default data; revert(1) sets true and
        // renders nothing here.
        editorMode = id != 2;
        if (!editorMode) {
            RenderManager.getInstance().renderActivityDefault();
        }
    }

    public RevertManager getRevertManager() {
        return revertManager;
    }

    public ClickReporter getClickReporter() {
        return clickReporter;
    }

    public void onActivityCreated(Activity activity) {
        AdhocLog.debug("DataCoordinator", "onActivityCreated -------- " + activity.getClass().getName());
    }

    public void onActivityResumed(Activity activity) {
        AdhocLog.debug("DataCoordinator", "onActivityResumed -------- editor mode = " + editorMode);
    }

    public void onActivityPaused(Activity activity) {
        AdhocLog.debug("DataCoordinator", "onActivityPaused -------- " + activity.getClass().getName());
    }

    public void onActivityStopped(Activity activity) {
        AdhocLog.debug("DataCoordinator", "onActivityStopped -------- " + activity.getClass().getName());
    }

    public void onActivityDestroyed(Activity activity) {
        // Releases the undo records of a screen whose views are gone.
        revertManager.clearRevertData(activity);
    }

    public void onLayoutChanged() {
        AdhocLog.verbose("DataCoordinator", "onLayoutChanged -------- ");
    }

    public void onViewChanged() {
        AdhocLog.verbose("DataCoordinator", "onViewChanged -------- ");
    }
}
