/*
 * Records view property changes per activity so they can be listed and undone. Each activity,
 * keyed by hashCode, maps a rule's position JSON to an object holding "all", the view's original
 * properties, and "change", the applied property objects. saveChange fills each property's "value"
 * with its original value before storing it. revertChange drops entries with the same property and
 * type. getChangesJson turns the stored data into a changes payload, and clearActivity discards an
 * activity's data.
 */
package com.fentenor;

import android.app.Activity;
import android.support.annotation.NonNull;
import android.util.SparseArray;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 管理撤销view-trainer的修改
 *
 */

public class ViewRevert {
    /**
     * Key is Activity.hashCode(), so two live activities with equal hash codes would share one
     * map.
     */
    SparseArray<Map<String, JSONObject>> changesByActivity = new SparseArray<>(2);

    public void saveChange(Activity activity, JSONObject allProperties, ChangeRule rule, JSONObject property) {
        if (activity == null) {
            return;
        }

        if (allProperties == null) {
            return;
        }

        if (rule == null) {
            return;
        }

        if (property == null) {
            return;
        }

        int activityHash = activity.hashCode();
        Map<String, JSONObject> activityMap = changesByActivity.get(activityHash);
        if (activityMap == null) {
            // A new map is stored only at the end of saveChange, so an early duplicate return
            // leaves nothing behind.
            activityMap = new HashMap<>();
        }

        JSONArray changeJsonArray;
        JSONObject changeJson;
        String ruleKey = rule.getPositionJson();
        changeJson = activityMap.get(ruleKey);

        if (changeJson == null) {
            changeJson = new JSONObject();
            try {
                changeJson.put("all", allProperties);
                Logger.debug("ViewRevert", "saveJson -------- all_property = " + allProperties.toString());
            } catch (JSONException e) {
                Logger.logException(e);
            }

        } else {
            // Once a rule has a baseline, later saves ignore the passed allProperties and reuse
            // the first recorded originals, so values stay the originals after several edits.
            allProperties = changeJson.optJSONObject("all");
        }

        changeJsonArray = changeJson.optJSONArray("change");

        if (changeJsonArray == null) {
            changeJsonArray = new JSONArray();
        }

        Logger.debug("ViewRevert", "saveJson -------- changes = " + changeJsonArray);

        // A property with the same name and type is already recorded, so the original value
        // captured the first time is kept.
        if (containsChange(changeJsonArray, property)) {
            return;
        }

        // Overwrites the caller's property object in place: its "value" becomes the original
        // value, so the stored entry describes how to restore the view.
        fillOldValue(allProperties, property);
        changeJsonArray.put(property);
        try {
            changeJson.put("change", changeJsonArray);
        } catch (JSONException e) {
            Logger.logException(e);
        }
        activityMap.put(ruleKey, changeJson);
        changesByActivity.put(activityHash, activityMap);
    }

    /**
     * 往property中填入旧值
     *
     * @param allProperties 这个view原来的所有属性
     * @param property      需要填入旧值的数值
     */
    private void fillOldValue(JSONObject allProperties, JSONObject property) {
        // A property missing from allProperties reads as an empty string, which then becomes the
        // stored value.
        String propertyType = property.optString("property");
        String oldValue = allProperties.optString(propertyType);

        // plainKey returns the old value unchanged, so property now holds that original value.
        propertyType = plainKey(PropertyKeys.getId(propertyType), oldValue);

        try {
            property.put("value", propertyType);
        } catch (JSONException e) {
            Logger.logException(e);
        }
    }

    public boolean revertChange(Activity activity, JSONObject property, ChangeRule rule) {
        if (activity == null) {
            return false;
        }

        if (property == null) {
            return false;
        }


        if (rule == null) {
            return false;
        }

        int activityHash = activity.hashCode();
        Map<String, JSONObject> activityMap = changesByActivity.get(activityHash);
        // Returns true when nothing is stored; false is returned only for null arguments.
        if (activityMap == null) {
            return true;
        }

        JSONArray changeArray;
        String ruleKey = rule.getPositionJson();
        JSONObject changeJson = activityMap.get(ruleKey);
        if (changeJson == null) {
            return true;
        }

        changeArray = changeJson.optJSONArray("change");
        if (changeArray == null || changeArray.length() == 0) {
            return true;
        }

        int count = changeArray.length();

        // Builds a new array rather than removing in place; the rebuilt array replaces "change".
        JSONArray newArray = removeMatching(property, changeArray, count);
        try {
            changeJson.put("change", newArray);
        } catch (JSONException e) {
            Logger.logException(e);
        }

        activityMap.put(ruleKey, changeJson);
        changesByActivity.put(activityHash, activityMap);
        return true;
    }

    /**
     * 获取某个activity的修改
     */
    public JSONObject getChangesJson(Activity activity) throws Throwable {
        Map<String, JSONObject> activityMap = getActivityMap(activity);
        if (activityMap == null) {
            return null;
        }

        JSONArray jsonArray = new JSONArray();
        JSONObject viewJson;


        for (Map.Entry<String, JSONObject> entry : activityMap.entrySet()) {
            String viewPosition = entry.getKey();
            JSONObject viewChangeJson = entry.getValue();
            JSONArray propertyArray = getChangeArray(viewChangeJson);

            if (propertyArray == null) continue;

            // Keys are the position JSON strings; a key that is not a JSON array makes this throw,
            // which escapes through the throws clause.
            JSONArray position = new JSONArray(viewPosition);

            viewJson = new JSONObject();
            viewJson.put("position", position);
            viewJson.put("properties", propertyArray);
            jsonArray.put(viewJson);
        }

        // Null rather than an empty payload when every view's change list is empty.
        if (jsonArray.length() == 0) {
            return null;
        }


        JSONObject json = new JSONObject();
        json.put("changes", jsonArray);
        return json;
    }

    private JSONArray getChangeArray(JSONObject viewChangeJson) {
        if (viewChangeJson == null) {
            return null;
        }
        JSONArray propertyArray = viewChangeJson.optJSONArray("change");

        if (propertyArray == null || propertyArray.length() == 0) {
            return null;
        }

        return propertyArray;
    }

    @NonNull
    private JSONArray removeMatching(JSONObject property, JSONArray propertyArray, int count) {
        JSONArray newArray = new JSONArray();

        JSONObject current;

        for (int i = 0; i < count; i++) {
            current = propertyArray.optJSONObject(i);
            String oldProperty = current.optString("property");
            String newProperty = property.optString("property");
            String oldType = current.optString("type");
            String newType = property.optString("type");

            // An entry is kept when its property name or its type differs, so only exact property
            // and type pairs are removed. A missing type reads as an empty string and matches
            // another missing type.
            if (!oldProperty.equals(newProperty)) {
                newArray.put(current);
                continue;
            }

            if (!newType.equals(oldType)) {
                newArray.put(current);
            }
        }

        return newArray;
    }

    /**
     * Returns the value as given; the type id does not change it.
     */
    private String plainKey(int type, String value) {
        return value;
    }

    private boolean containsChange(JSONArray changeJsonArray, JSONObject property) {
        boolean isDup = false;
        for (int i = 0; i < changeJsonArray.length(); i++) {
            JSONObject current = changeJsonArray.optJSONObject(i);

            String oldProperty = current.optString("property");
            String oldType = current.optString("type");
            String newProperty = property.optString("property");
            String newType = property.optString("type");

            // Same property-and-type rule as removeMatching, so saving and reverting agree on what
            // counts as the same change.
            if (oldProperty.equals(newProperty) && oldType.equals(newType)) {
                isDup = true;
                break;
            }
        }
        return isDup;
    }

    private Map<String, JSONObject> getActivityMap(Activity activity) {
        if (activity == null) {
            return null;
        }

        int activityHash = activity.hashCode();
        return changesByActivity.get(activityHash);
    }

    /**
     * 清除某个activity的记录
     */
    public void clearActivity(Activity activity) {
        if (activity == null) {
            return;
        }

        int activityHash = activity.hashCode();
        // Drops that activity's whole entry, so a later getChangesJson for it returns null.
        changesByActivity.remove(activityHash);
    }

}
