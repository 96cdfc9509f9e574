package com.fentenor;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The current values of a view's common and text properties, keyed by property name, sizes in dp.
 */
public class ViewAttributes {

	public static ViewAttributes getInstance() {
		return Holder.INSTANCE;
	}

	static class Holder {
		private static final ViewAttributes INSTANCE = new ViewAttributes();
	}

	public JSONObject collect(View view, Activity activity, Object extra) {
		JSONObject json = new JSONObject();
		try {
			json.put("alpha", view.getAlpha()).put("visibility", view.getVisibility())
					.put("padding_top", ValueUtils.toDp(view.getPaddingTop())).put("padding_bottom", ValueUtils.toDp(view.getPaddingBottom()))
					.put("padding_left", ValueUtils.toDp(view.getPaddingLeft())).put("padding_right", ValueUtils.toDp(view.getPaddingRight()))
					.put("width", ValueUtils.toDp(view.getWidth())).put("height", ValueUtils.toDp(view.getHeight()))
					.put("x", ValueUtils.toDp(view.getX())).put("y", ValueUtils.toDp(view.getY()));
			if (view instanceof TextView) {
				TextView text = (TextView) view;
				json.put("text", String.valueOf(text.getText())).put("text_color", text.getCurrentTextColor())
						.put("text_size", ValueUtils.toDp(text.getTextSize()));
			}
		} catch (JSONException e) {
			AdhocLog.logThrowable(e);
		}
		return json;
	}
}
