package com.fentenor;

import android.view.View;

import com.fentenor.editor.AdhocEditorUtils;

import java.util.List;

import org.json.JSONObject;

/**
 * One render pass over the window roots of a page. Outside the editor it renders the stored data of
 * the page; while the editor is on, the config it is given, which then counts as new data.
 */
public class RenderTask implements Runnable {

    private final JSONObject config;
    private final View[] roots;
    private final String path;
    private final RenderCallback callback;

    public RenderTask(JSONObject config, View[] roots, String path, RenderCallback callback) {
        this.config = config;
        this.roots = roots;
        this.path = path;
        this.callback = callback;
    }

    @Override
    public void run() {
        List<ChangeItem> changes;
        List<StatItem> stats;
        // Outside the editor the stored data of the path is rendered. In the editor a separate
        // store is loaded from the given config and rendered instead, and the manager marks its
        // data as new.
        if (!AdhocEditorUtils.isEditing()) {
            changes = RenderDataManager.getInstance().getChanges(path);
            stats = RenderDataManager.getInstance().getStats(path);
        } else {
            RenderDataStore store = new RenderDataStore();
            store.load(config);
            changes = store.getChanges(path);
            stats = store.getStats(path);
            RenderDataManager.getInstance().markAsNew();
        }
        // A null root is skipped. clear runs once after every root, even when there are no roots.
        for (View root : roots) {
            if (root == null) {
                continue;
            }
            callback.render(path, changes, stats, root);
            callback.renderChanges(path, root, changes);
            callback.renderStats(path, root, stats);
        }
        callback.clear();
    }
}
