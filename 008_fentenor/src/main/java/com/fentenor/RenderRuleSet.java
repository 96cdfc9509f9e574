package com.fentenor;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * One entry of "changes": the view's path and the properties set on it.
 */
public class RenderRuleSet extends BaseBean {

	private final RenderProperty[] rules;

	RenderRuleSet(JSONObject json) {
		super(json);
		JSONArray properties = json.optJSONArray("properties");
		rules = new RenderProperty[properties == null ? 0 : properties.length()];
		for (int i = 0; i < rules.length; i++) {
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
}
