/*
 * Holds one tracked statistic parsed from JSON and written back to it: key, value, accumulated
 * value, timestamp and first experiment id. Equality uses key and experiment id, while the hash
 * uses key alone. A hash map therefore merges entries that share both, which TrackerUtils relies
 * on when it aggregates cached events.
 */
package com.fentenor;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class StatsItem {
    String key;
    double value;
    double accValue;
    long timestamp;
    String experimentId;
    /**
     * English symbols keep '.' as the decimal separator, so Double.parseDouble can read the
     * formatted text back whatever the default locale is.
     */
    private static DecimalFormat decimalFormat =
            new DecimalFormat("0.00", new DecimalFormatSymbols(Locale.ENGLISH));

    public static StatsItem fromJson(JSONObject jsonObject) {
        StatsItem trackingItem = new StatsItem();
        // A null object yields an item with every field at its default, including a null key.
        if (jsonObject == null) {
            return trackingItem;
        }
        String key = jsonObject.optString("key");
        double value = jsonObject.optDouble("value", 0);
        double accValue = jsonObject.optDouble("acc_value", 0);
        long timestamp = jsonObject.optLong("timestamp");

        // Only the first experiment id is kept; an absent or empty array leaves an empty string.
        String experimentId = "";
        JSONArray array = jsonObject.optJSONArray("experiment_ids");
        if (array != null && array.length() > 0) {
            experimentId = array.optString(0);
        }

        trackingItem.setKey(key);
        trackingItem.setValue(value);
        trackingItem.setAccValue(accValue);
        trackingItem.setTimestamp(timestamp);
        trackingItem.setExperimentId(experimentId);
        return trackingItem;
    }

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public double getValue() {
        return value;
    }

    public void setValue(double value) {
        this.value = value;
    }

    public double getAccValue() {
        return accValue;
    }

    public void setAccValue(double accValue) {
        this.accValue = accValue;
    }

    public void setExperimentId(String experimentId) {
        this.experimentId = experimentId;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public String toString() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("key", key);
            // Values are rounded to two decimals before being written; for example 3.14159 is
            // written as 3.14.
            jsonObject.put("value", Double.parseDouble(decimalFormat.format(value)));
            jsonObject.put("acc_value", Double.parseDouble(decimalFormat.format(accValue)));
            jsonObject.put("timestamp", timestamp);
            jsonObject.put("experiment_ids", new JSONArray().put(experimentId));
        } catch (JSONException e) {
            Logger.logThrowable(e);
        }
        return jsonObject.toString();
    }

    public boolean equals(Object o) {
        if (o == this) {
            return true;
        }
        if (o == null) {
            return false;
        }
        if (!(o instanceof StatsItem)) {
            return false;
        }
        StatsItem other = (StatsItem) o;

        // Two items are equal only when both key and experiment id match; value, accumulated value
        // and timestamp are ignored.
        if (!other.key.equals(key)) {
            return false;
        } else {
            if (!other.experimentId.equals(experimentId)) {
                return false;
            }
        }
        return true;
    }

    /**
     * Hashing on key alone stays consistent with equals, because equal items always share a key.
     */
    public int hashCode() {
        return key.hashCode();
    }
}
