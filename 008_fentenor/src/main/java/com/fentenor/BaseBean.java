package com.fentenor;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * One entry of a visual experiment, aimed at the view that its "position" path names.
 */
public abstract class BaseBean {

	protected final JSONObject json;
	private final PositionBean[] positions;

	BaseBean(JSONObject json) {
		this.json = json;
		this.positions = PositionBean.parse(json.optJSONArray("position"));
	}

	/**
	 * Keeps the items of the named array whose first position step names this activity. A null
	 * data, a missing array, or an item without a position gives an empty list, never null.
	 */
	static List<JSONObject> entriesFor(String activity, JSONObject data, String name) {
		List<JSONObject> list = new ArrayList<JSONObject>();
		JSONArray array = data == null ? null : data.optJSONArray(name);
		for (int i = 0; array != null && i < array.length(); i++) {
			JSONObject item = array.optJSONObject(i);
			JSONArray position = item == null ? null : item.optJSONArray("position");
			JSONObject first = position == null ? null : position.optJSONObject(0);
			if (first != null && first.optString("activity").equals(activity)) {
				list.add(item);
			}
		}
		return list;
	}

	public PositionBean[] getPositions() {
		return positions;
	}

	public String getPath() {
		JSONArray position = json.optJSONArray("position");
		return position == null ? null : position.toString();
	}

	public boolean isEdit() {
		return json.optBoolean("edit");
	}

	/**
	 * True when the path runs through a list row.
	 */
	public boolean isValid() {
		return lastRowIndex() != -1;
	}

	/**
	 * The path up to the list that holds the row, so the entries of one list share a key.
	 */
	public String getKey() {
		StringBuilder key = new StringBuilder();
		// With no row step, end is -1, the loop does not run and the key is "". Example: steps
		// a/0, b/1, list/3 before a row step at 3 give "a__0#b__1#list__3#".
		int end = lastRowIndex();
		for (int i = 0; positions != null && i < end; i++) {
			key.append(positions[i].getName()).append("__").append(positions[i].getIndex()).append('#');
		}
		return key.toString();
	}

	int lastRowIndex() {
		int last = -1;
		// Starts at 2, so a row index on the first two steps never counts. The last step with a
		// row index wins.
		for (int i = 2; positions != null && i < positions.length; i++) {
			if (positions[i].getRowIndex() != -1) {
				last = i;
			}
		}
		return last;
	}

	@Override
	public boolean equals(Object o) {
		// Same class and same JSON text. hashCode hashes the same text, so the two stay
		// consistent.
		return o != null && o.getClass() == getClass() && json.toString().equals(((BaseBean) o).json.toString());
	}

	@Override
	public int hashCode() {
		return json.toString().hashCode();
	}
}
