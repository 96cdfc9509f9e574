/*
 * Base renderer that applies one render data's properties to a view and reports each application
 * to a tracker. renderView passes every property to applyProperty. applyProperty first sends a
 * render event and handles the common view codes: background, visibility, padding, alpha, size,
 * scroll bar and position. Then, if canRender accepts the view, it hands the property to a
 * subclass's onApplyProperty and sends a property-change event. The RenderConfig singleton's
 * resetMode switches the background setters between saving the current background and restoring a
 * saved one, and it decides which of the two tracking events is sent.
 */
package com.fentenor;

import android.annotation.TargetApi;
import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Each instance takes its tracker from RenderConfig when it is constructed, so it reports to
 * whatever tracker was configured at that moment.
 */
public class ViewRenderer {
	
	// for stat util
	RenderTracker tracker = RenderConfig.getInstance().getTracker();
	
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	public final void renderView(View view, RenderData data) {
		
		if(view == null) {
			return;
		}
		
		// A single catch surrounds the loop, so a property that throws stops every property after
		// it for this call.
		try{
			ViewProperty[] properties = data.getProperties();
			for(int i = 0; i < properties.length; i++) {
				ViewProperty property = properties[i];
				AdhocLog.info("ViewRender", "ready Rendering!Property = " + property.getName() + "|Value = " + property.getNewValue());
				applyProperty(view, property, data);
			}
		}catch(Throwable t){
			AdhocLog.logThrowable(t);
			AdhocLog.error("render error!");
		}
	}
	
	final void applyProperty(View view, ViewProperty property, RenderData data) {
		
		// Sent before the property is applied and whether or not canRender accepts the view.
		sendRenderEvent(view, property, data);
		
		switch(PropertyCodes.codeOf(property.getName())) {
		case 1000:
			applyBackground(view, property, data);
			break;
		case 1002:
			setVisibility(view, property);
			break;
		case 1007:
			setPaddingTop(view, property);
			break;
		case 1008:
			setPaddingBottom(view, property);
			break;
		case 1009:
			setPaddingLeft(view, property);
			break;
		case 1010:
			setPaddingRight(view, property);
			break;
		case 1001:
			setAlpha(view, property);
			break;
		case 1017:
			setWidth(view, property);
			break;
		case 1018:
			setHeight(view, property);
			break;
		case 1034:
			setVerticalScrollBar(view, property);
			break;
		case 1035:
			setViewX(view, property);
			break;
		case 1036:
			setViewY(view, property);
			break;
		default:
			break;
		}
		
		// Subclasses narrow canRender. When it rejects the view, the common codes above have
		// already been applied, but the subclass step and the property-change event are skipped.
		if(!canRender(view)) {
			return;
		}
		onApplyProperty(view, property, data);
		sendPropertyChange(property, data);
	}
	
	/**
	 * Hook for subclasses; the base class handles only the common codes in applyProperty.
	 */
	void onApplyProperty(View view, ViewProperty property, RenderData data) {
		// do nothing 
	}
	
	public void setWidth(View view, ViewProperty property) {
		String width_valueString = property.getNewValue();
		if(!RenderUtils.isInt(width_valueString)) {
			return;
		}
		ViewGroup.LayoutParams params = view.getLayoutParams();
		// When the view has no layout params, its current measured size seeds new ones so that
		// only the width changes.
		if(params == null) {
			params = new ViewGroup.LayoutParams(view.getWidth(), view.getHeight());
		}
		
		int old_width = params.width;
		// The value is read as dp, so "48" becomes 48dp converted to pixels before the comparison.
		int new_width = RenderUtils.dpToPx(Integer.parseInt(width_valueString));
		AdhocLog.info("ViewRender", "old_width : " + old_width);
		
		// An unchanged width skips setLayoutParams and the relayout it requests.
		if(old_width == new_width) {
			AdhocLog.info("ViewRender", "width is same ,do not change view width");
			return;
		}
		
		params.width = new_width;
		view.setLayoutParams(params);
		
		AdhocLog.info("ViewRender", "change Width " + width_valueString);
	}
	
	public void setHeight(View view, ViewProperty property) {
		String height = property.getNewValue();
		AdhocLog.debug("ViewRender", "setHeight -------- height = " + height);
		if(!RenderUtils.isInt(height)) {
			return;
		}
		
		ViewGroup.LayoutParams params = view.getLayoutParams();
		
		if(params == null) {
			AdhocLog.info("ViewRender", "setHeight -------- params is null");
			params = new ViewGroup.LayoutParams(view.getWidth(), view.getHeight());
		}
		
		int old_height = params.height;
		AdhocLog.debug("ViewRender", "setHeight -------- old_height = " + old_height);
		int new_height = RenderUtils.dpToPx(Integer.parseInt(height));
		AdhocLog.debug("ViewRender", "setHeight -------- new_height = " + new_height);
		
		// Unlike setWidth, this assigns the height and calls setLayoutParams even when the value
		// is unchanged.
		params.height = new_height;
		view.setLayoutParams(params);
	}
	
	public void setAlpha(View view, ViewProperty property) {
		String alpha = property.getNewValue();
		if(!RenderUtils.isFloat(alpha)) {
			return;
		}
		// View.setAlpha exists only from API 11, so on older devices the property is ignored.
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			view.setAlpha(Float.parseFloat(alpha));
		}
	}
	
	public void setVisibility(View view, ViewProperty property) {
		String valueText = property.getNewValue();
		if(!RenderUtils.isInt(valueText)) {
			return;
		}

		int visibility = Integer.parseInt(valueText);
		// Only the three View constants (VISIBLE 0, INVISIBLE 4, GONE 8) are applied; any other
		// integer is ignored.
		switch(visibility) {
		case View.VISIBLE:
			view.setVisibility(View.VISIBLE);
			break;
		case View.GONE:
			view.setVisibility(View.GONE);
			break;
		case View.INVISIBLE:
			view.setVisibility(View.INVISIBLE);
			break;
		}
	}
	
	public void setPaddingTop(View view, ViewProperty property) {
		String valueText = property.getNewValue();
		AdhocLog.debug("ViewRender", "setPaddingTop = " + valueText);
		
		try{
			// Each padding setter reads a dp float and keeps the other three sides from the
			// current padding, so the four setters can run in any order. An unparsable value is
			// logged and the padding is left unchanged.
			float paddingTop = Float.parseFloat(valueText);
			int paddingTopPixel = RenderUtils.dpToPx(paddingTop);
			view.setPadding(view.getPaddingLeft(), paddingTopPixel, view.getPaddingRight(), view.getPaddingBottom());
		}catch(Throwable t) {
			AdhocLog.logThrowable(t);
		}
	}
	
	public void setPaddingBottom(View view, ViewProperty property) {
		String valueText = property.getNewValue();
		AdhocLog.debug("ViewRender", "setPaddingBottom = " + valueText);
		
		try{
			float paddingBottom = Float.parseFloat(valueText);
			int paddingBottomPixel = RenderUtils.dpToPx(paddingBottom);
			view.setPadding(view.getPaddingLeft(), view.getPaddingTop(), view.getPaddingRight(), paddingBottomPixel);
		}catch(Throwable t) {
			AdhocLog.logThrowable(t);
		}
	}
	
	public void setPaddingLeft(View view, ViewProperty property) {
		String valueText = property.getNewValue();
		AdhocLog.debug("ViewRender", "setPaddingLeft = " + valueText);
		
		try{
			float paddingLeft = Float.parseFloat(valueText);
			int paddingLeftPixel = RenderUtils.dpToPx(paddingLeft);
			view.setPadding(paddingLeftPixel, view.getPaddingTop(), view.getPaddingRight(), view.getPaddingBottom());
		}catch(Throwable t) {
			AdhocLog.logThrowable(t);
		}
	}
	
	public void setPaddingRight(View view, ViewProperty property) {
		String valueText = property.getNewValue();
		AdhocLog.debug("ViewRender", "setPaddingRight = " + valueText);
		
		try{
			float paddingRight = Float.parseFloat(valueText);
			int paddingRightPixel = RenderUtils.dpToPx(paddingRight);
			view.setPadding(view.getPaddingLeft(), view.getPaddingTop(), paddingRightPixel, view.getPaddingBottom());
		}catch(Throwable t) {
			AdhocLog.logThrowable(t);
		}
	}
	
	
	public void applyBackground(View view, ViewProperty property, RenderData data) {
		// The property's type, not its value, picks the background kind: image, color or cleared.
		switch(BackgroundTypes.codeOf(property.getType())) {
		case 10001:
			setBackgroundImage(view, property, data);
			break;
		case 10002:
			setBackgroundColor(view, property, data);
			break;
		case 10003:
			clearBackground(view, property, data);
			break;
		}
	}
	
	public void setBackgroundImage(View view, ViewProperty property, RenderData data) {
		
		RenderConfig config = RenderConfig.getInstance();
		AdhocLog.debug("ViewRender", "setBGImage -------- reset = " + config.resetMode);
		// In reset mode the stored original is put back instead of applying the new value.
		// Otherwise the current background is saved under "background" for this data before being
		// replaced, and that saved entry is what resetBackground later reads.
		if(config.resetMode) {
			resetBackground(view, data);
		}else {
			config.getOriginals().save(data, "background", view.getBackground());
			// The image loads asynchronously, so the background changes only after this method has
			// returned.
			ImageLoader.loadImage(view, property);
		}
	}
	
	public void setBackgroundColor(View view, ViewProperty property, RenderData data) {
		
		RenderConfig config = RenderConfig.getInstance();
		
		if(config.resetMode) {
			resetBackground(view, data);
		}else {
			String colorString = property.getNewValue();
			// An empty value leaves both the background and the saved original untouched. An
			// unparsable color makes parseColor throw, which ends the renderView loop.
			if(TextUtils.isEmpty(colorString)) {
				return;
			}
			config.getOriginals().save(data, "background", view.getBackground());
			view.setBackgroundColor(Color.parseColor(colorString));
		}
	}
	
	private void resetBackground(View view, RenderData data) {
		
		RenderConfig config = RenderConfig.getInstance();
		Drawable resetDrawable = config.getOriginals().get(data, "background");

		// A null original means the view had no background, so clearing the background restores
		// that state.
		if(resetDrawable == null) {
			view.setBackgroundDrawable(null);
		}else {
			if(resetDrawable instanceof ColorDrawable) {
				String colorString = null;
				// ColorDrawable.getColor exists only from API 11, so below that level a saved
				// color is not restored.
				if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
					// The color is an ARGB int padded to 8 digits, for example 0xff336699 becomes
					// "#ff336699" and 0 "#00000000", and then parses back to the same value.
					colorString = String.format("#%08x", ((ColorDrawable)resetDrawable).getColor());
					AdhocLog.debug("ViewRender", "resetDrawable -------- color" + colorString);
	
					AdhocLog.debug("ViewRender", "resetDrawable -------- before translationY = " + RenderUtils.pxToDip(view.getY()));
					view.setBackgroundColor(Color.parseColor(colorString));
					AdhocLog.debug("ViewRender", "resetDrawable -------- after translationY = " + RenderUtils.pxToDip(view.getY()));
				}
			}else {
				AdhocLog.debug("ViewRender", "resetDrawable -------- not colorDrawable");
				// Any other kind of drawable is reused exactly as it was saved.
				view.setBackgroundDrawable(resetDrawable);
			}
		}
	}
	
	public void clearBackground(View view, ViewProperty property, RenderData data) {
		RenderConfig config = RenderConfig.getInstance();
		
		if(config.resetMode) {
			resetBackground(view, data);
		}else {
			config.getOriginals().save(data, "background", view.getBackground());
			view.setBackgroundDrawable(null);
		}
	}
	
	public boolean canRender(View view) {
		return true;
	}
	
	public void setVerticalScrollBar(View view, ViewProperty property) {
		String valueText = property.getNewValue();
		// Only "true", in any letter case, enables the scroll bar; any other value disables it.
		boolean ver_scroll_able = Boolean.valueOf(valueText);
		view.setVerticalScrollBarEnabled(ver_scroll_able);
	}
	
	public void setViewX(View view, ViewProperty property) {
		String valueText = property.getNewValue();
		try{
			float translationX = Float.parseFloat(valueText);
			if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
				// setX places the view's visual left edge by adjusting its translation. The value
				// is dp converted to pixels, and below API 11 it is ignored.
				view.setX(RenderUtils.dpToPx(translationX));
			}
		}catch(Throwable t) {
			AdhocLog.logThrowable(t);
		}
	}
	
	public void setViewY(View view, ViewProperty property) {
		String valueText = property.getNewValue();
		try{
			float translationY = Float.parseFloat(valueText);
			AdhocLog.debug("ViewRender", "setTranslationY -------- translationY = " + translationY);
			
			if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
				view.setY(RenderUtils.dpToPx(translationY));
				AdhocLog.debug("ViewRender", "setTranslationY -------- get translationY = " + RenderUtils.pxToDip(view.getY()));
			}
		}catch(Throwable t) {
			AdhocLog.logThrowable(t);
		}
	}
	
	private void sendRenderEvent(View view, ViewProperty property, RenderData data) {
		// Sent only when tracking is enabled and reset mode is off. sendPropertyChange is the
		// reset-mode counterpart, so each applied property reports at most one of the two events.
		if(!RenderConfig.getInstance().isTrackEnabled()) {
			return;
		}
		
		if(RenderConfig.getInstance().resetMode) {
			return;
		}
		
		Activity currentActivity = ActivityTracker.getInstance().getCurrentActivity();
		JSONObject tags = PropertyJson.toJson(property.getName(), "", property.getType());
		JSONObject attrs = ViewAttributes.getInstance().collect(view, currentActivity, null);
		tracker.trackRender(currentActivity, attrs, data, tags);
	}
	
	private void sendPropertyChange(ViewProperty property, RenderData data) {
		if(!RenderConfig.getInstance().isTrackEnabled()) {
			return;
		}
		
		// Reached only after canRender has accepted the view; reports the property's name and type
		// through trackPropertyReset.
		if(!RenderConfig.getInstance().resetMode){
			return;
		}
		
		Activity currentActivity = ActivityTracker.getInstance().getCurrentActivity();
		String propertyString = property.getName();
		String propertyType = property.getType();
		JSONObject tagsObject = new JSONObject();
		
		try {
			tagsObject.put("property", propertyString);
			tagsObject.put("type", propertyType);
			tracker.trackPropertyReset(currentActivity, tagsObject, data);
		} catch (JSONException e) {
			AdhocLog.logThrowable(e);
		}
	}
}
