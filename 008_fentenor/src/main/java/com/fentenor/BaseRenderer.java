/*
 * Undoes recorded view changes. renderAll hands each RevertData to renderItem, which, if canRender
 * allows, first puts back the saved background and image drawables. It then asks the subclass to
 * refresh any list adapter and writes each saved property's original value from the snapshot JSON
 * back through ViewStyler. Click listeners are restored last. Subclasses supply refreshAdapter and
 * may add their own reasons in isPropertyInvalid for skipping a property.
 */
package com.fentenor;

import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;

import java.util.List;

import org.json.JSONObject;

public abstract class BaseRenderer {

    public void renderAll(List<RevertData> items) {
	if (items == null) {
	    return;
	}
	for (RevertData item : items) {
	    renderItem(item);
	}
    }

    public void renderItem(RevertData item) {
	if (!canRender(item)) {
	    return;
	}
	View view = item.getView();
	List<RenderProperty> properties = item.getProperties();
	AdhocLog.debug("RenderView", "renderItem -------- " + view.getClass().getName());
	JSONObject viewTree = item.getViewJson();

	// Drawable properties are restored here rather than in the property loop, which skips their
	// types in isPropertyInvalid.
	applyImages(item, view);

	refreshAdapter(item);

	for (RenderProperty prop : properties) {
	    boolean invalid = isPropertyInvalid(view, prop);
	    if (invalid) {
		continue;
	    }
	    applyProperty(view, prop, viewTree);
	}

	// Puts the list's own item click listener back in place of the tracker; a null delegate clears
	// it.
	ItemClickTracker itemClick = item.getItemClickListener();
	if (itemClick != null && view instanceof AbsListView) {
	    AdapterView<?> adapterView = (AdapterView<?>) view;
	    adapterView.setOnItemClickListener(itemClick.getDelegate());
	}

	TrackingClickListener viewClick = item.getViewClickListener();
	// A tracker that replaced no listener is removed by setting a null click listener.
	if (viewClick != null && viewClick.getOriginalListener() == null) {
	    view.setOnClickListener(null);
	}
    }

    public boolean canRender(RevertData data) {
	return true;
    }

    private void applyImages(RevertData item, View view) {
	Drawable backGroundDrawable = item.getBgDrawable();
	Drawable srcDrawable = item.getSrcDrawable();
	AdhocLog.debug("RenderView", "processChangeImage -------- srcDrawable is null = " + (srcDrawable == null));
	if (item.isBgDrawableSet()) {
	    AdhocLog.debug("RenderView", "processChangeImage -------- change bg drawable");
	    view.setBackgroundDrawable(backGroundDrawable);
	}
	if (view instanceof ImageView && item.isSrcDrawableSet()) {
	    AdhocLog.debug("RenderView", "processChangeImage -------- change src drawable");
	    ((ImageView) view).setImageDrawable(srcDrawable);
	}
    }

    void applyProperty(View view, RenderProperty prop, JSONObject viewTree) {
	String property = prop.getName();
	// Reads the value the view had when the snapshot was taken; optString gives an empty string
	// when the key is absent.
	String originValue = viewTree.optString(property);
	prop.setValue(originValue);
	ViewStyler.forView(view).render(view, prop, null);
    }

    boolean isPropertyInvalid(View view, RenderProperty prop) {
	// Types 1000 and 1020 are the background and image-source properties that RevertDataStore
	// captures as drawables, so applyImages handles them instead.
	switch (PropertyTypes.getType(prop.getName())) {
	case 1000:
	case 1020:
	    return true;
	default:
	    return false;
	}
    }

    abstract void refreshAdapter(RevertData data);

}
