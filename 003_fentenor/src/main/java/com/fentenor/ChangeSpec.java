/*
 * Builds change specs from a change set's JSON, keeping each change's position path and parsed
 * properties. Parcelling writes only the activity and the raw change JSON. CREATOR rebuilds the
 * spec through the same parse, so the path and properties are parsed again on the receiving side.
 */
package com.fentenor;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * One visual change: the path to a view and the properties to set on it. It parcels as the
 * activity name and its JSON.
 */
public class ChangeSpec extends ListEntry implements Parcelable {

    private String activity;
    private JSONObject json;
    private Property[] properties;

    /**
     * The changes of json.changes whose path starts at this activity, only the dialog ones when
     * dialogOnly is set; null when there are none.
     */
    public static ChangeSpec[] parseAll(String activity, JSONObject json, boolean dialogOnly)
            throws JSONException {
        // A null set or one without a "changes" array gives null, not an empty array.
        JSONArray changes = json == null ? null : json.optJSONArray("changes");
        List<ChangeSpec> specs = new ArrayList<>();
        for (int i = 0; changes != null && i < changes.length(); i++) {
            JSONObject change = changes.getJSONObject(i);
            // optBoolean is false when "dialog" is absent, so dialogOnly keeps only changes that
            // set it to true.
            if (dialogOnly && !change.optBoolean("dialog")) {
                continue;
            }
            ChangeSpec spec = parse(activity, change);
            if (spec != null) {
                specs.add(spec);
            }
        }
        return specs.isEmpty() ? null : specs.toArray(new ChangeSpec[0]);
    }

    private static ChangeSpec parse(String activity, JSONObject change) throws JSONException {
        ChangeSpec spec = new ChangeSpec();
        // A change with no position, an empty one, or one starting at another activity is dropped.
        if (!spec.parsePosition(activity, change)) {
            return null;
        }
        spec.activity = activity;
        spec.json = change;
        JSONArray array = change.optJSONArray("properties");
        // A missing "properties" array gives an empty array, so applyChange's loop over properties
        // still runs safely.
        spec.properties = new Property[array == null ? 0 : array.length()];
        for (int i = 0; i < spec.properties.length; i++) {
            spec.properties[i] = new Property(array.getJSONObject(i));
        }
        return spec;
    }

    public Property[] getProperties() {
        return properties;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // createFromParcel reads these two strings in this same order.
        dest.writeString(activity);
        dest.writeString(json.toString());
    }

    public static final Creator<ChangeSpec> CREATOR = new Creator<ChangeSpec>() {
        @Override
        public ChangeSpec createFromParcel(Parcel source) {
            try {
                return parse(source.readString(), new JSONObject(source.readString()));
            } catch (JSONException e) {
                // JSON errors are rethrown unchecked, as createFromParcel declares no checked
                // exceptions.
                throw new IllegalStateException(e);
            }
        }

        @Override
        public ChangeSpec[] newArray(int size) {
            return new ChangeSpec[size];
        }
    };
}
