/*
 * Records the original state of views before rules or click tracking change them, kept as a list
 * of RevertData per activity. Each view has at most one record, found by identity. The record is
 * created with a JSON snapshot the first time the view is touched, and later calls add properties
 * or listeners to it. removeRevertData, takeAllRevertData and getListRevertData hand records out
 * and drop them from the map, so a record is restored once. clearRevertData drops records without
 * restoring them.
 */
package com.fentenor;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.ImageView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class RevertManager {
    private Map<Activity, List<RevertData>> revertDataMap = new HashMap<>();

    public void saveRevertData(Activity activity, View targetView, RenderRuleSet element) {
        if (activity == null) {
            return;
        }
        if (targetView == null) {
            return;
        }
        // A null activity, view or rule set, or a rule set with no rules, stores nothing.
        if (element == null) {
            return;
        }
        RenderProperty[] rules = element.getRules();
        if (rules == null) {
            return;
        }
        if (rules.length == 0) {
            return;
        }
        AdhocLog.debug("AdhocRevert", "saveRevertData -------- ");
        boolean isEdit = element.isEdit();
        // The list for an activity is created on first use and kept until it is removed or taken.
        List<RevertData> revertDataList = revertDataMap.get(activity);
        if (revertDataList == null) {
            revertDataList = new ArrayList<>();
            revertDataMap.put(activity, revertDataList);
        }
        RevertData revertData = findRevertData(revertDataList, targetView);
        // The JSON snapshot is taken only when the view has no record yet. A second rule on the
        // same view keeps the state from before the first rule.
        if (revertData == null) {
            JSONObject originViewJson = ViewJsonExporter.getInstance().toJson(targetView, null);
            revertData = new RevertData(targetView, originViewJson, isEdit);
            // Positions are stored only for edit rule sets; other records keep only the view
            // reference.
            if (isEdit) {
                revertData.setPositions(element.getPositions());
            }
            revertDataList.add(revertData);
        }
        // Every rule is added to the record, including rules saved earlier for the same view.
        for (RenderProperty rule : rules) {
            revertData.addProperty(rule);
            // keep the original background or image so the view can be restored later
            switch (PropertyTypes.getType(rule.getName())) {
                case 1000:
                    revertData.setBgDrawable(targetView.getBackground());
                    break;
                // The image drawable is kept only when the target is an ImageView; other views get
                // just the property.
                case 1020:
                    if (targetView instanceof ImageView) {
                        Drawable drawable = ((ImageView) targetView).getDrawable();
                        revertData.setSrcDrawable(drawable);
                    }
                    break;
            }
        }
    }

    public void saveRevertDataWithBackgroundCallback(Activity activity, View targetView, RenderEvent event, TrackingClickListener callback) {
        if (activity == null) {
            return;
        }
        if (targetView == null) {
            return;
        }
        if (event == null) {
            return;
        }
        if (callback == null) {
            return;
        }
        boolean isEdit = event.isEdit();
        // Only edit events are recorded, so a non-edit event never creates a record here.
        if (!isEdit) {
            return;
        }

        List<RevertData> revertDataList = revertDataMap.get(activity);
        if (revertDataList == null) {
            revertDataList = new ArrayList<>();
            revertDataMap.put(activity, revertDataList);
        }
        RevertData revertData = findRevertData(revertDataList, targetView);
        if (revertData == null) {
            JSONObject originViewJson = ViewJsonExporter.getInstance().toJson(targetView, null);
            revertData = new RevertData(targetView, originViewJson, isEdit);
            if (isEdit) {
                revertData.setPositions(event.getPositions());
            }
            revertDataList.add(revertData);
        }
        // The first tracker stored wins. Once a view listener or an item listener is set, later
        // callbacks for the same view are ignored.
        if (revertData.getViewClickListener() == null && revertData.getItemClickListener() == null) {
            revertData.setViewClickListener(callback);
        }
    }

    public void saveRevertDataWithImageCallback(Activity activity, View targetView, RenderEvent event, ItemClickTracker callback) {
        if (activity == null) {
            return;
        }
        if (targetView == null) {
            return;
        }
        if (event == null) {
            return;
        }
        if (callback == null) {
            return;
        }
        boolean isEdit = event.isEdit();
        // As in the view-listener case, only edit events lead to a record.
        if (!isEdit) {
            return;
        }

        List<RevertData> revertDataList = revertDataMap.get(activity);
        if (revertDataList == null) {
            revertDataList = new ArrayList<>();
            revertDataMap.put(activity, revertDataList);
        }
        RevertData revertData = findRevertData(revertDataList, targetView);
        if (revertData == null) {
            JSONObject originViewJson = ViewJsonExporter.getInstance().toJson(targetView, null);
            revertData = new RevertData(targetView, originViewJson, isEdit);
            if (isEdit) {
                revertData.setPositions(event.getPositions());
            }
            revertDataList.add(revertData);
        }
        // An item listener is stored only when the record holds no listener of either kind.
        if (revertData.getViewClickListener() == null && revertData.getItemClickListener() == null) {
            revertData.setItemClickListener(callback);
        }
    }

    public List<RevertData> removeRevertData(Activity activity) {
        if (activity == null) {
            return null;
        }
        // Returns null when the activity has no list, and the removed list otherwise.
        return revertDataMap.remove(activity);
    }

    public Map<Activity, List<RevertData>> takeAllRevertData() {
        // The copy is returned and the internal map is emptied, so a second call returns an empty
        // map.
        Map<Activity, List<RevertData>> data = new HashMap<>(revertDataMap);
        revertDataMap.clear();
        return data;
    }

    /**
     * Returns null when the activity has no list. Otherwise it returns the records whose view is
     * root or lies under it, and removes each one from the stored list; the result is empty when
     * none match.
     */
    public List<RevertData> getListRevertData(Activity activity, View root) {
        List<RevertData> dataList = revertDataMap.get(activity);
        if (dataList == null) {
            return null;
        }
        List<RevertData> result = new ArrayList<>();
        AdhocLog.debug("AdhocRevert", "getListRevertData -------- activity revert data size = " + dataList.size());
        Iterator<RevertData> iterator = dataList.iterator();
        while (iterator.hasNext()) {
            RevertData data = iterator.next();
            View target = data.getView();
            // For example, a target whose parent is root gives 0, and one whose grandparent is
            // root gives 1. A view in another branch climbs to the top of the tree and gives -1.
            int depth = findAncestorDepth(root, target, 0);
            if (depth == -1) {
                continue;
            }
            result.add(data);
            iterator.remove();
        }
        return result;
    }

    // returns how many levels above target the root is, or -1 when root is not an ancestor
    private int findAncestorDepth(View root, View target, int depth) {
        if (root == null) {
            return -1;
        }
        if (target == null) {
            return -1;
        }
        // When root is the target itself, the depth is 0, so a record on the row view itself is
        // taken too.
        if (root == target) {
            return depth;
        }
        ViewParent parent = target.getParent();
        if (parent == null) {
            return -1;
        }
        // The walk stops at the first parent that is not a ViewGroup, such as the root above the
        // decor view.
        if (!(parent instanceof ViewGroup)) {
            return -1;
        }
        View parentView = (View) parent;
        if (parentView == root) {
            return depth;
        }
        return findAncestorDepth(root, parentView, depth + 1);
    }

    public void clearRevertData(Activity activity) {
        if (activity == null) {
            return;
        }
        revertDataMap.remove(activity);
    }

    /**
     * Views are compared by reference, so two equal-looking views get separate records.
     */
    private RevertData findRevertData(List<RevertData> revertDataList, View targetView) {
        for (RevertData revertData : revertDataList) {
            if (targetView == revertData.getView()) {
                return revertData;
            }
        }
        return null;
    }
}
