/*
 * Holds one property change that crosses process boundaries as a Parcelable. parseAll reads it
 * from JSON, and toJsonArray writes back the same four keys. The Parcel constructor reads the four
 * strings in the order writeToParcel writes them, so the two must change together.
 */
package com.fentenor;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One property change of a rule: the property name, its new value, the value type and the value
 * before the change.
 */
public class Property implements Parcelable {

    private String property;
    private String value;
    private String type;
    private String oldValue;

    public Property() {
    }

    protected Property(Parcel in) {
        property = in.readString();
        value = in.readString();
        type = in.readString();
        oldValue = in.readString();
    }

    /**
     * Entries that are not objects are skipped; a null array gives an empty one.
     */
    public static Property[] parseAll(JSONArray array) {
        if (array == null) {
            return new Property[0];
        }
        Property[] properties = new Property[array.length()];
        int count = 0;
        for (int i = 0; i < array.length(); i++) {
            JSONObject json = array.optJSONObject(i);
            if (json == null) {
                continue;
            }
            Property p = new Property();
            // optString gives "" for a missing key, so parsed fields are never null, but a
            // default-constructed Property has null fields.
            p.property = json.optString("property");
            p.value = json.optString("value");
            p.type = json.optString("type");
            p.oldValue = json.optString("old_value");
            // count packs the kept entries to the front; for [object, 5, object] the two objects
            // land at 0 and 1 and are copied into a length-2 array.
            properties[count++] = p;
        }
        Property[] result = new Property[count];
        System.arraycopy(properties, 0, result, 0, count);
        return result;
    }

    public static JSONArray toJsonArray(Property[] properties) throws JSONException {
        JSONArray array = new JSONArray();
        // A null array gives an empty JSON array, the reverse of parseAll's null case.
        if (properties == null) {
            return array;
        }
        for (Property p : properties) {
            // In org.json, putting a null value removes the key, so a null field is left out of
            // the object.
            array.put(new JSONObject().put("property", p.property).put("value", p.value)
                    .put("type", p.type).put("old_value", p.oldValue));
        }
        return array;
    }

    public String getProperty() {
        return property;
    }

    public String getValue() {
        return value;
    }

    public String getType() {
        return type;
    }

    public String getOldValue() {
        return oldValue;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order must match the reads in the Parcel constructor, or the fields come back
        // shifted.
        dest.writeString(property);
        dest.writeString(value);
        dest.writeString(type);
        dest.writeString(oldValue);
    }

    /**
     * Android rebuilds a Property from a Parcel through this static CREATOR field.
     */
    public static final Creator<Property> CREATOR = new Creator<Property>() {
        @Override
        public Property createFromParcel(Parcel in) {
            return new Property(in);
        }

        @Override
        public Property[] newArray(int size) {
            return new Property[size];
        }
    };
}
