package com.fentenor;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One entry of "changes": the view's path and the properties set on it. It travels to the main
 * thread in a Bundle.
 */
public class RenderRuleSet extends BaseBean implements Parcelable {

	public static final Creator<RenderRuleSet> CREATOR = new Creator<RenderRuleSet>() {
		@Override
		public RenderRuleSet createFromParcel(Parcel in) {
			try {
				// Only the JSON text travels, so rules are rebuilt from "properties". Text that
				// does not parse throws IllegalArgumentException.
				return new RenderRuleSet(new JSONObject(in.readString()));
			} catch (JSONException e) {
				throw new IllegalArgumentException(e);
			}
		}

		@Override
		public RenderRuleSet[] newArray(int size) {
			return new RenderRuleSet[size];
		}
	};

	private final RenderProperty[] rules;

	RenderRuleSet(JSONObject json) {
		super(json);
		JSONArray properties = json.optJSONArray("properties");
		// A missing "properties" gives no rules; a non-object entry becomes an empty property.
		rules = new RenderProperty[properties == null ? 0 : properties.length()];
		for (int i = 0; i < rules.length; i++) {
			// optJSONObject returns the object held in the array, so setValue on a rule edits this
			// set's JSON too.
			rules[i] = RenderProperty.fromJson(properties.optJSONObject(i));
		}
	}

	/**
	 * The entries of the activity; empty for null data.
	 */
	public static List<RenderRuleSet> parse(String activity, JSONObject data) {
		List<RenderRuleSet> list = new ArrayList<RenderRuleSet>();
		for (JSONObject item : entriesFor(activity, data, "changes")) {
			list.add(new RenderRuleSet(item));
		}
		return list;
	}

	public RenderProperty[] getRules() {
		return rules;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel out, int flags) {
		// Rules are not written separately; the text carries any setValue already made on them.
		out.writeString(json.toString());
	}
}
