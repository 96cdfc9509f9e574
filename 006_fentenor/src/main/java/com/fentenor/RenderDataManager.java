/*
 * Holds the render configuration for all activities in one RenderDataStore, shared through a
 * static instance. updateData swaps in new data, clears the pending flag and marks the data as
 * new. refreshIfNeeded reloads the data from ConfigProvider on resume, but only when other code
 * has set it pending and editor mode is off. Readers and writers of the store are synchronized on
 * this instance; the two flags are volatile and are not.
 */
package com.fentenor;

import android.text.TextUtils;

import java.util.List;

import org.json.JSONObject;

public class RenderDataManager {

    private static final RenderDataManager INSTANCE = new RenderDataManager();

    private RenderDataStore dataStore;
    private volatile boolean dataPending = false;
    private volatile boolean isNewData;

    public RenderDataManager() {
        dataStore = new RenderDataStore();
    }

    public static RenderDataManager getInstance() {
        return INSTANCE;
    }

    /**
     * A null config is ignored, and the old data and the pending flag stay as they were.
     */
    public synchronized void updateData(JSONObject data) {
        if (data == null) {
            return;
        }
        dataPending = false;
        markNew();
        dataStore.setData(data);
    }

    public void refreshIfNeeded() {
        if (isDataPending() && !DataCoordinator.getInstance().isEditorMode()) {
            // The reset runs before the new data is loaded, and updateData then clears the pending
            // flag, so each pending request reloads once.
            ResetController.getInstance().reset();
            updateData(ConfigProvider.getRenderConfig());
        }
    }

    public void setDataPending(boolean pending) {
        this.dataPending = pending;
    }

    public boolean isDataPending() {
        return this.dataPending;
    }

    public synchronized List<RenderRuleSet> getRules(String activity) {
        // A null or empty activity name returns null rather than an empty list; the same rule
        // holds for getEvents.
        if (TextUtils.isEmpty(activity)) {
            return null;
        }
        return dataStore.getRules(activity);
    }

    public synchronized List<RenderEvent> getEvents(String activity) {
        if (TextUtils.isEmpty(activity)) {
            return null;
        }
        return dataStore.getEvents(activity);
    }

    public synchronized boolean hasData() {
        return dataStore.hasData();
    }

    public boolean isNewDataFlag() {
        AdhocLog.debug("RenderDataManager", "isNewData -------- " + isNewData);
        return isNewData;
    }

    private void setNewData(boolean isNewData) {
        this.isNewData = isNewData;
    }

    public void markOld() {
        AdhocLog.debug("RenderDataManager", "mergeIsOld: ");
        setNewData(false);
    }

    public void markNew() {
        AdhocLog.debug("RenderDataManager", "toNewData: ");
        setNewData(true);
    }

    /**
     * The store is emptied but marked new, so hasData then reflects the empty store.
     */
    public synchronized void resetData() {
        markNew();
        dataStore.setData(null);
    }
}
