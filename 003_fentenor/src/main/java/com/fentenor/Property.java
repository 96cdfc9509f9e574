package com.fentenor;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One property edit of a change: its name (see PropertyCode), the new and the old value, and for
 * images and backgrounds the kind of value (see ImageOperation). It parcels as its JSON.
 */
public class Property implements Parcelable {

    /**
     * Every getter reads this object on each call; a missing field reads as "".
     */
    private final JSONObject json;

    public Property(JSONObject json) {
        this.json = json;
    }

    public String getName() {
        return json.optString("property");
    }

    public String getValue() {
        return json.optString("value");
    }

    public String getOldValue() {
        return json.optString("old_value");
    }

    public String getType() {
        return json.optString("type");
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The whole JSON is written, so fields beyond the four getters survive the trip.
        dest.writeString(json.toString());
    }

    public static final Creator<Property> CREATOR = new Creator<Property>() {
        @Override
        public Property createFromParcel(Parcel source) {
            try {
                return new Property(new JSONObject(source.readString()));
            } catch (JSONException e) {
                throw new IllegalStateException(e);
            }
        }

        @Override
        public Property[] newArray(int size) {
            return new Property[size];
        }
    };
}
