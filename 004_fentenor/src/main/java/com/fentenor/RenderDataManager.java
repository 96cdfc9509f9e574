/*
 * Process-wide holder for the render configuration. refresh parses a config JSON into a
 * RenderDataStore, and callers read back its per-path change and stat lists with getChanges and
 * getStats. Store access goes through synchronized methods, while the needRefresh and newData
 * flags are volatile and read without the lock. refresh clears needRefresh and sets newData, and
 * markAsOld clears newData again. checkNeedRefresh reloads the saved config only when a refresh
 * was requested and the visual editor is not editing.
 */
package com.fentenor;

import android.os.Build;
import android.text.TextUtils;

import com.fentenor.editor.AdhocEditorUtils;

import java.util.List;

import org.json.JSONObject;

public class RenderDataManager {

    private static final RenderDataManager INSTANCE = new RenderDataManager();
    private RenderDataStore store;
    /**
     * 是否需要重绘
     */
    private volatile boolean needRefresh = false;
    /**
     * Set by refresh and forceRefresh and cleared only through markAsOld.
     */
    private volatile boolean newData;
    public RenderDataManager() {
        store = new RenderDataStore();
    }

    public static RenderDataManager getInstance() {
        return INSTANCE;
    }

    public synchronized void refresh(JSONObject config) {
        if (null == config ) {
            return;
        }
        // When the visual experiment flag is on, it is cleared and visual editing is switched on.
        // On API 17 and above, the stored visual experiment for the active key is also deleted.
        if (AdhocConfig.isVisualExperimentEnabled()) {
            AdhocConfig.clearVisualExperiment();
            AdhocEventStore.visualEditingEnabled = true;
            Experiment experiment = VisualExperimentStore.getInstance().findExperiment(VisualExperimentStore.getInstance().getActiveKey(), "__visualexperiment__");

            if (experiment != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                VisualExperimentStore.getInstance().deleteExperiment(experiment.getId());
            }
        }
        AdhocLog.debug("RenderDataManager", "refresh -------- ");
        // Cleared before the load, so a setNeedRefresh(true) arriving while the load runs stays
        // set for the next check.
        needRefresh = false;
        markAsNew();
        // A null config returned early above, so this call never empties the store; forceRefresh
        // does that.
        store.load(config);
    }

    public void checkNeedRefresh() {
        AdhocLog.debug("RenderDataManager", "checkNeedRefresh -------- 111");
        // While editing, the flag stays set, so the reload happens on a later check after editing
        // ends.
        if (isNeedRefresh() && !AdhocEditorUtils.isEditing()) {
            AdhocLog.debug("RenderDataManager", "checkNeedRefresh -------- 222");
            // Removes the visual experiment entry before reloading from the saved config.
            VisualExperimentStore.getInstance().removeByKey("__visualexperiment__");
            refresh(AdhocConfig.getConfigJson());
        }
    }

    public void setNeedRefresh(boolean next) {
       AdhocLog.debug("RenderDataManager", "setmIsNeedRefresh -------- mIsNeedRefresh = " + next);
        needRefresh = next;
    }

    public boolean isNeedRefresh() {
        return needRefresh;
    }

    public synchronized List<ChangeItem> getChanges(String path) {
        if (TextUtils.isEmpty(path)) {
            // Returns null for an empty path. Callers must handle null in any case, because the
            // store also returns null for an unknown path.
            return null;
        }
        return store.getChanges(path);
    }

    public synchronized List<StatItem> getStats(String path) {
        if (TextUtils.isEmpty(path)) {
            return null;
        }
        return store.getStats(path);
    }

    public synchronized boolean isEmpty() {
        return store.isEmpty();
    }

    public boolean isNewData() {
        AdhocLog.debug("RenderDataManager", "isNewData -------- " + newData);
        return newData;
    }

    private void setNewData(boolean newData) {
        this.newData = newData;
    }

    public void markAsOld() {
        AdhocLog.debug("RenderDataManager", "mergeIsOld: ");
        setNewData(false);
    }

    public void markAsNew() {
        AdhocLog.debug("RenderDataManager", "toNewData: ");
        setNewData(true);
    }

    public synchronized void forceRefresh() {
        markAsNew();
        // Loading null empties the store while marking the data as new, so every path then reads
        // as null.
        store.load(null);
    }

}
