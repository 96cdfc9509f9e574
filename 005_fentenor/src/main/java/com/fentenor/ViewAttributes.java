/*
 * Gathers a snapshot of a view's current alpha, visibility, padding, size and position into one
 * JSON object, keyed by the same names the change properties use. A TextView also adds its text,
 * colour and size. Pixel values pass through RenderUtils.pxToDip; alpha and visibility are written
 * as they are.
 */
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

	/**
	 * The nested holder creates the single instance the first time getInstance reads it.
	 */
	static class Holder {
		private static final ViewAttributes INSTANCE = new ViewAttributes();
	}

	public JSONObject collect(View view, Activity activity, Object extra) {
		JSONObject json = new JSONObject();
		try {
			json.put("alpha", view.getAlpha()).put("visibility", view.getVisibility())
					.put("padding_top", RenderUtils.pxToDip(view.getPaddingTop())).put("padding_bottom", RenderUtils.pxToDip(view.getPaddingBottom()))
					.put("padding_left", RenderUtils.pxToDip(view.getPaddingLeft())).put("padding_right", RenderUtils.pxToDip(view.getPaddingRight()))
					.put("width", RenderUtils.pxToDip(view.getWidth())).put("height", RenderUtils.pxToDip(view.getHeight()))
					.put("x", RenderUtils.pxToDip(view.getX())).put("y", RenderUtils.pxToDip(view.getY()));
			if (view instanceof TextView) {
				TextView text = (TextView) view;
				// text_color is the packed ARGB int from getCurrentTextColor, not a "#" string.
				json.put("text", String.valueOf(text.getText())).put("text_color", text.getCurrentTextColor())
						.put("text_size", RenderUtils.pxToDip(text.getTextSize()));
			}
		} catch (JSONException e) {
			AdhocLog.logThrowable(e);
		}
		return json;
	}
}
