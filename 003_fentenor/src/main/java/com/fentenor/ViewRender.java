/*
 * Base renderer that applies a change spec's properties to a view. renderProperties walks the
 * properties in order and sends each one to dispatchProperty, which reports the render, applies
 * the properties common to every view, and then, if matchesView accepts the view, calls the
 * subclass hook applyProperty and reports a reset. Background changes save the view's previous
 * background in the render coordinator so that reset mode can restore it. The coordinator's
 * resetMode flag switches the background setters from applying to restoring, and it decides which
 * of the two reports is sent.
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
import android.view.ViewGroup.LayoutParams;

import org.json.JSONException;
import org.json.JSONObject;

public class ViewRender {
    /**
     * Taken from the coordinator when the renderer is constructed, and used for both kinds of
     * report.
     */
    RenderTracker eventTracker = RenderCoordinator.getInstance().getEventTracker();

    /**
     * 渲染UI所有属性
     */
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public final void renderProperties(View view, ChangeSpec spec) {
        if (view == null) {
            return;
        }

        // One try block covers the whole loop, so the first property that throws ends this spec
        // and later properties are not applied.
        try {
            Property[] propertyArray = spec.getProperties();
            for (int i = 0; i < propertyArray.length; i++) {
                Property property = propertyArray[i];
                AdhocLog.debug("ViewRender", "ready Rendering!Property = " + property.getName() + "|Value = " + property.getValue());
                dispatchProperty(view, property, spec);
            }
        } catch (Throwable e) {
            AdhocLog.logThrowable(e);
            AdhocLog.error("render error!");
        }
    }

    /**
     * 获取到对应的值进行适配
     */
    final void dispatchProperty(View view, Property property, ChangeSpec spec) {
        // The render is reported before the change is made, whether or not the property code is
        // recognised.
        reportRenderedView(view, property, spec);

        // These codes are shared by all views. A code not listed here is left to the subclass
        // hook.
        switch (PropertyCode.fromName(property.getName())) {
            case 1000:
                dispatchBackground(view, property, spec);
                break;
            case 1001:
                setAlpha(view, property);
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
            case 1017:
                setWidth(view, property);
                break;
            case 1018:
                setHeight(view, property);
                break;
            case 1034:
                setVerticalScrollBarEnabled(view, property);
                break;
            case 1035:
                setTranslationX(view, property);
                break;
            case 1036:
                setTranslationY(view, property);
                break;
        }

        // Subclasses narrow matchesView to their widget type so that casts in applyProperty hold.
        // The base version matches every view.
        if (!matchesView(view)) {
            return;
        }

        applyProperty(view, property, spec);
        // Sent only for views that pass matchesView.
        reportPropertyChange(property, spec);
    }

    /**
     * Does nothing here. Subclasses override it to handle their own property codes.
     */
    void applyProperty(View v, Property property, ChangeSpec spec) {}

    public void setWidth(View view, Property property) {
        final String width = property.getValue();

        if (RenderUtils.isInt(width)) {
            LayoutParams params = view.getLayoutParams();
            // When the view has no layout params, new ones are built from its current size, which
            // is 0 before layout.
            if (params == null) {
                params = new LayoutParams(view.getWidth(), view.getHeight());
            }
            int old_width = params.width;
            // The value is in dp and is converted to px before the comparison. An equal width
            // therefore skips setLayoutParams and the relayout that it requests.
            int new_width = RenderUtils.dpToPx(Integer.parseInt(width));

            AdhocLog.debug("ViewRender", "old_width : " + old_width);
            if (old_width == new_width) {
                AdhocLog.debug("ViewRender", "width is same ,do not change view width");
                return;
            }
            params.width = new_width;
            view.setLayoutParams(params);
            AdhocLog.debug("ViewRender", "change Width " + width);
        }
    }

    public void setHeight(View view, Property property) {
        String height = property.getValue();
        AdhocLog.info("ViewRender", "setHeight -------- height = " + height);
        if (RenderUtils.isInt(height)) {
            LayoutParams params = view.getLayoutParams();
            if (params == null) {
                AdhocLog.debug("ViewRender", "setHeight -------- params is null");
                params = new LayoutParams(view.getWidth(), view.getHeight());
            }
            int old_height = params.height;
            AdhocLog.info("ViewRender", "setHeight -------- old_height = " + old_height);
            int new_height = RenderUtils.dpToPx(Integer.parseInt(height));
            AdhocLog.info("ViewRender", "setHeight -------- new_height = " + new_height);
            // Unlike setWidth, this sets the height even when it has not changed.
            params.height = new_height;
            view.setLayoutParams(params);
        }
    }

    public void setAlpha(View view, Property property) {
        final String alpha = property.getValue();
        // Below API 11, alpha is not applied.
        if (RenderUtils.isFloat(alpha) && Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            view.setAlpha(Float.parseFloat(alpha));
        }
    }

    public void setVisibility(View view, Property property) {
        final String visibility = property.getValue();
        if (RenderUtils.isInt(visibility)) {
            // Only the three View visibility constants are honoured; any other integer is ignored.
            switch (Integer.parseInt(visibility)) {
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
    }

    public void setPaddingTop(View view, Property property) {
        final String paddingTop = property.getValue();
        AdhocLog.info("ViewRender", "setPaddingTop = " + paddingTop);
        // Each padding setter replaces one side with a dp value converted to px and keeps the
        // other three sides. A value that does not parse is logged and skipped.
        try {
            float top = Float.parseFloat(paddingTop);
            view.setPadding(view.getPaddingLeft(), RenderUtils.dpToPx(top), view.getPaddingRight(),
                    view.getPaddingBottom());
        } catch (Throwable throwable) {
            AdhocLog.logThrowable(throwable);
        }
    }

    public void setPaddingBottom(View view, Property property) {
        final String paddingBottom = property.getValue();
        AdhocLog.info("ViewRender", "setPaddingBottom = " + paddingBottom);
        try {
            float bottom = Float.parseFloat(paddingBottom);
            view.setPadding(view.getPaddingLeft(), view.getPaddingTop(), view.getPaddingRight(),
                    RenderUtils.dpToPx(bottom));
        } catch (Throwable throwable) {
            AdhocLog.logThrowable(throwable);
        }
    }

    public void setPaddingLeft(View view, Property property) {
        final String paddingLeft = property.getValue();
        AdhocLog.info("ViewRender", "setPaddingLeft = " + paddingLeft);
        try {
            float left = Float.parseFloat(paddingLeft);
            view.setPadding(RenderUtils.dpToPx(left), view.getPaddingTop(),
                    view.getPaddingRight(), view.getPaddingBottom());
        } catch (Throwable throwable) {
            AdhocLog.logThrowable(throwable);
        }
    }

    public void setPaddingRight(View view, Property property) {
        final String paddingRight = property.getValue();
        AdhocLog.info("ViewRender", "setPaddingRight = " + paddingRight);
        try {
            float right = Float.parseFloat(paddingRight);
            view.setPadding(view.getPaddingLeft(), view.getPaddingTop(),
                    RenderUtils.dpToPx(right), view.getPaddingBottom());
        } catch (Throwable throwable) {
            AdhocLog.logThrowable(throwable);
        }
    }

    public void dispatchBackground(View view, Property property, ChangeSpec spec) {
        // The property's type chooses the operation: 10001 for an image, 10002 for a color and
        // 10003 to clear. Any other type does nothing.
        switch (ImageOperation.fromType(property.getType())) {
            case 10001:
                setBackgroundImage(view, property, spec);
                break;
            case 10002:
                setBackgroundColor(view, property, spec);
                break;
            case 10003:
                clearBackground(view, property, spec);
                break;
        }
    }

    public void setBackgroundImage(View view, Property property, ChangeSpec spec) {

        RenderCoordinator renderState = RenderCoordinator.getInstance();
        AdhocLog.info("ViewRender", "setBGImage -------- reset = " + renderState.resetMode);
        // In reset mode the saved background is restored instead of loading a new one. Otherwise
        // the current background is saved under the background key before the asynchronous load
        // replaces it.
        if (renderState.resetMode) {
            resetBackground(view, spec);
        } else {
            renderState.saveDrawable(spec, "background", view.getBackground());
            ImageViewLoader.loadIntoView(view, property);
        }
    }

    public void setBackgroundColor(View view, Property property, ChangeSpec spec) {
        RenderCoordinator renderState = RenderCoordinator.getInstance();
        if (renderState.resetMode) {
            resetBackground(view, spec);
        } else {
            String color = property.getValue();
            // An empty color is ignored and nothing is saved. A string that parseColor rejects
            // throws IllegalArgumentException after the save, and renderProperties catches it.
            if (!TextUtils.isEmpty(color)) {
                renderState.saveDrawable(spec, "background", view.getBackground());
                view.setBackgroundColor(Color.parseColor(color));
            }
        }
    }


    /**
     * Restores the background saved for this spec. If nothing was saved, the background is
     * cleared. A ColorDrawable is reapplied as a color, and any other drawable is set back as it
     * is.
     */
    private void resetBackground(View view, ChangeSpec spec) {
        Drawable drawable = RenderCoordinator.getInstance().getDrawable(spec, "background");
        if (drawable == null) {
            view.setBackgroundDrawable(null);
            return;
        }

        if (drawable instanceof ColorDrawable) {
            String color = null;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                // The ColorDrawable color is ARGB padded to 8 digits, so 0xFFFF0000 becomes
                // "#ffff0000" and 0 "#00000000", which parseColor accepts. Below API 11 the color
                // is not restored.
                color = String.format("#%08x", ((ColorDrawable)drawable).getColor());
                AdhocLog.info("ViewRender", "resetDrawable -------- color" + color);
                AdhocLog.info("ViewRender", "resetDrawable -------- before translationY = " + RenderUtils.pxToDip(view.getY()));
                view.setBackgroundColor(Color.parseColor(color));
                AdhocLog.info("ViewRender", "resetDrawable -------- after translationY = " + RenderUtils.pxToDip(view.getY()));
            }
            return;
        }

        AdhocLog.info("ViewRender", "resetDrawable -------- not colorDrawable");
        view.setBackgroundDrawable(drawable);
    }

    public void clearBackground(View view, Property property, ChangeSpec spec) {
        RenderCoordinator renderState = RenderCoordinator.getInstance();
        if (renderState.resetMode) {
            resetBackground(view, spec);
        } else {
            // The old background is saved before it is cleared, so reset mode can bring it back.
            renderState.saveDrawable(spec, "background", view.getBackground());
            view.setBackgroundDrawable(null);
        }
    }

    public boolean matchesView(View view) {
        return true;
    }

    public void setVerticalScrollBarEnabled(View view, Property property) {
        // Any value other than true, in any letter case, turns the scrollbar off.
        boolean enable = Boolean.valueOf(property.getValue());
        view.setVerticalScrollBarEnabled(enable);
    }

    public void setTranslationX(View view, Property property) {
        String translateX = property.getValue();
        try {
            float translationX = Float.parseFloat(translateX);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                // setX places the view's visual left edge at this px value within its parent, so
                // the value is a position, not an offset. The view's translation becomes that
                // value minus its left edge.
                view.setX(RenderUtils.dpToPx(translationX));
            }
        } catch (Throwable throwable) {
            AdhocLog.logThrowable(throwable);
        }
    }

    public void setTranslationY(View view, Property property) {
        String translateY = property.getValue();
        try {
            float translationY = Float.parseFloat(translateY);
            AdhocLog.info("ViewRender", "setTranslationY -------- translationY = " + translationY);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                // As with X, this sets a position, and translationY becomes the value minus
                // getTop().
                view.setY(RenderUtils.dpToPx(translationY));
                AdhocLog.info("ViewRender", "setTranslationY -------- get translationY = " + RenderUtils.pxToDip(view.getY()));
            }
        } catch (Throwable throwable) {
            AdhocLog.logThrowable(throwable);
        }
    }

    private void reportRenderedView(View view, Property property, ChangeSpec spec) {
        RenderCoordinator renderState = RenderCoordinator.getInstance();
        // Render reports are sent only when reporting is enabled and reset mode is off.
        // reportPropertyChange covers reset mode, so each dispatch sends at most one of the two
        // reports.
        if (!renderState.isReportEnabled()) {
            return;
        }

        if (renderState.resetMode) {
            return;
        }

        Activity activity = RenderManager.getInstance().getCurrentActivity();
        // The value slot is left empty, so only the property's name and type are reported along
        // with the view's info.
        JSONObject targetProp = PropertyJson.toJson(property.getName(), "", property.getType());
        //report view info.
        JSONObject viewJson = ViewInfoCollector.getInstance().collectViewInfo(view, activity, null);
        eventTracker.trackRender(activity, viewJson, spec, targetProp);
    }

    private void reportPropertyChange(Property property, ChangeSpec spec) {
        RenderCoordinator renderState = RenderCoordinator.getInstance();
        if (!renderState.isReportEnabled()) {
            return;
        }

        // Reset reports require reset mode, which is the opposite of reportRenderedView.
        if (!renderState.resetMode) {
            return;
        }

        Activity activity = RenderManager.getInstance().getCurrentActivity();
        String property_name = property.getName();
        String property_type = property.getType();

        // If put throws a JSONException, it is logged and the reset is not tracked.
        JSONObject json = new JSONObject();
        try {
            json.put("property", property_name);
            json.put("type", property_type);
            eventTracker.trackPropertyReset(activity, json, spec);
        } catch (JSONException e) {
            AdhocLog.logThrowable(e);
        }
    }

}
