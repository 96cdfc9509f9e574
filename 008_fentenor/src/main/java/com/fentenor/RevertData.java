/*
 * Holds what is needed to undo changes to one view: the view, a JSON snapshot of its state, the
 * changed properties, its original drawables, the tracking click listeners and, for revertable
 * data, the row positions that place it in a list. RevertDataStore fills it and BaseRenderer reads
 * it back.
 */
package com.fentenor;

import android.graphics.drawable.Drawable;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class RevertData {

	private View view;

	private JSONObject viewJson;

	private List<RenderProperty> properties;

	/**
	 * Set from the rule's edit flag; only revertable data keeps positions and gets its list
	 * adapter refreshed by RenderBatch.
	 */
	private boolean revertable = false;

	private PositionBean[] positions;

	private boolean bgDrawableSet;

	private boolean srcDrawableSet;
	
	private Drawable bgDrawable;

	private Drawable srcDrawable;

	private TrackingClickListener viewClickListener;

	private ItemClickTracker itemClickListener;

	public RevertData(View view, JSONObject viewJson, boolean revertable) {
		this.view = view;
		this.viewJson = viewJson;
		this.revertable = revertable;
		properties = new ArrayList<RenderProperty>();
	}

	public View getView() {
		return view;
	}

	public JSONObject getViewJson() {
		return viewJson;
	}

	public boolean isRevertable() {
		return revertable;
	}

	public ItemClickTracker getItemClickListener() {
		return itemClickListener;
	}

	public void setItemClickListener(ItemClickTracker itemClickListener) {
		this.itemClickListener = itemClickListener;
	}

	public TrackingClickListener getViewClickListener() {
		return viewClickListener;
	}

	public void setViewClickListener(TrackingClickListener viewClickListener) {
		this.viewClickListener = viewClickListener;
	}

	/**
	 * Skips a property already present by equals, and otherwise stores the object parsed from the
	 * property's JSON text rather than the caller's instance, since BaseRenderer.applyProperty
	 * overwrites the stored value. A JSON error is logged and the property is dropped.
	 */
	public void addProperty(RenderProperty property) {
		if (properties.contains(property)) {
			return;
		}
		try {
			RenderProperty newProperty = RenderProperty.fromJson(new JSONObject(property.toString()));
			properties.add(newProperty);
		} catch (JSONException e) {
			AdhocLog.error(e);
		}
	}

	public List<RenderProperty> getProperties() {
		return properties;
	}

	public PositionBean[] getPositions() {
		return positions;
	}

	public void setPositions(PositionBean[] positions) {
		this.positions = positions;
	}

	public Drawable getSrcDrawable() {
		return srcDrawable;
	}

	/**
	 * Only the first capture counts, so a later call cannot replace the original drawable. A null
	 * drawable also counts as captured, and applyImages then sets null again.
	 */
	public void setSrcDrawable(Drawable srcDrawable) {
		if (srcDrawableSet) {
			return;
		} else if (this.srcDrawable != null) {
			return;
		}
		srcDrawableSet = true;
		this.srcDrawable = srcDrawable;
	}

	public Drawable getBgDrawable() {
		return bgDrawable;
	}

	public void setBgDrawable(Drawable bgDrawable) {
		AdhocLog.debug("AdhocRevertData", "setBackGroundDrawable -------- backGroundDrawable =" + (bgDrawable == null));
		if (bgDrawableSet) {
			return;
		} else if (this.bgDrawable != null) {
			return;
		}
		bgDrawableSet = true;
		this.bgDrawable = bgDrawable;
	}

	public boolean isBgDrawableSet() {
		return bgDrawableSet;
	}

	public boolean isSrcDrawableSet() {
		return srcDrawableSet;
	}

	@Override
	public boolean equals(Object o) {
		if (o == null) {
			return false;
		}
		if (!(o instanceof RevertData)) {
			return false;
		}
		// Matches on the view alone, whatever the other fields hold.
		return view.equals(((RevertData) o).view);
	}

}
