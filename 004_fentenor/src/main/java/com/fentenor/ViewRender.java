/*
 * Applies the properties of a ChangeItem to one view and serves as the base of the type-specific
 * renderers. renderView first checks that the view's class name equals the class named by the last
 * PositionItem of the change. It then passes each PropertyItem in order to changeProperty inside
 * one try block, so an exception from any property ends the loop and is logged. changeProperty
 * dispatches the change for the current activity, applies a generic view property chosen by the
 * key's type code, and then lets subclasses handle type-specific keys through renderExtra.
 */
package com.fentenor;

import android.annotation.TargetApi;
import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

public class ViewRender {

    /**
     * The dispatcher is fetched from the SyncController singleton once, when the renderer is
     * constructed.
     */
    ActionDispatcher renderHelper = SyncController.getInstance().getActionDispatcher();

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public final void renderView(View targetView, ChangeItem changeVo) {
        // A null view is ignored, but changeVo is used without a check; ViewRenderUtils.renderView
        // checks it for null before calling.
        if (targetView == null) {
            return;
        }

        if (!matchesClass(targetView, changeVo.getPositions())) {
            return;
        }
        PropertyItem[] properties;
        try {
            properties = changeVo.getProperties();
            for (int i = 0; i < properties.length; i++) {
                PropertyItem propertyVo = properties[i];
                AdhocLog.info("ViewRender", "ready Rendering!Property = " + propertyVo.getKey() + "|Value = " + propertyVo.getValue() + "view is :" + targetView.toString() + " " + targetView.hashCode());
                changeProperty(targetView, propertyVo, changeVo);
            }
        } catch (Throwable t) {
            AdhocLog.error(t);
            AdhocLog.error("render error!");
        }

    }

    /**
     * Only the last position entry, where the recorded path ends, is compared, and only against
     * the exact runtime class name, so a subclass of the recorded class does not match.
     */
    private boolean matchesClass(View targetView, PositionItem[] positions) {
        String viewClassName = targetView.getClass().getName();
        PositionItem positionBean = positions[positions.length - 1];
        if (positionBean.getClassName().equals(viewClassName)) {
            return true;
        } else {
            return false;
        }
    }

    public final void changeProperty(View targetView, PropertyItem propertyVo, ChangeItem changeVo) {
        // The dispatch runs once for every property, before that property is applied, and only
        // when RenderManager reports a current activity.
        renderWithActivity(targetView, propertyVo, changeVo);

        String property = propertyVo.getKey();
        // None of the codes handled here appears in TextViewRender's switch, so each key is
        // applied by at most one of the two.
        int typeProperty =   PropertyTypeMapper.getTypeCode(property);
        AdhocLog.debug("ViewRender", "changePropertyItem -------- properties = " + property + "\nvalue = " + propertyVo.getValue());
        switch (typeProperty) {
            case 1000:
                changeBackground(targetView, propertyVo, changeVo);
                break;
            case 1001:
                setAlpha(targetView, propertyVo);
                break;
            case 1002:
                setVisibility(targetView, propertyVo);
                break;
            case 1007:
                setPaddingTop(targetView, propertyVo);
                break;
            case 1008:
                setPaddingBottom(targetView, propertyVo);
                break;
            case 1009:
                setPaddingLeft(targetView, propertyVo);
                break;
            case 1010:
                setPaddingRight(targetView, propertyVo);
                break;
            case 1017:
                setWidth(targetView, propertyVo);
                break;
            case 1018:
                setHeight(targetView, propertyVo);
                break;
            case 1034:
                setVerticalScrollBar(targetView, propertyVo);
                break;
            case 1035:
                setTranslationX(targetView, propertyVo);
                break;
            case 1036:
                setTranslationY(targetView, propertyVo);
                break;
            default:
                break;
        }

        // accepts is true in this base class, so renderExtra always runs here; subclasses such as
        // TextViewRender narrow it to their view type.
        if (!accepts(targetView)) {
            return;
        }
        renderExtra(targetView, propertyVo, changeVo);
    }






    /**
     * render extra property, need override in sub class
     */
    void renderExtra(View targetView, PropertyItem propertyVo,ChangeItem changeBean) {

    }



    /**
     * set dip value for Width
     */
    public void setWidth(View targetView, PropertyItem propertyVo) {
        // The value is in dip and is converted with RenderUtils.dpToPx, then compared with the
        // current layout width in pixels; a match skips the relayout. Without layout params, new
        // ones are built from the measured size, which is 0 before the first layout.
        String widthString = propertyVo.getValue();
        if (RenderUtils.isInt(widthString)) {
            ViewGroup.LayoutParams params = targetView.getLayoutParams();
            if (params == null) {
                AdhocLog.debug("ViewRender", "setWidth -------- params is null width.");
                params = new ViewGroup.LayoutParams(targetView.getWidth(), targetView.getHeight());
            }

            int old_width = params.width;
            int width = RenderUtils.dpToPx(Integer.parseInt(widthString));
            AdhocLog.info("ViewRender", "old_width : " + old_width);
            if (old_width == width) {
                AdhocLog.info("ViewRender", "width is same ,do not change view width");
                return;
            }

            params.width = width;
            // setLayoutParams is needed even when params came from getLayoutParams, because
            // changing the field alone does not request a new layout.
            targetView.setLayoutParams(params);
            AdhocLog.info("ViewRender", "change Width " + widthString);
        }
    }

    public void setHeight(View targetView, PropertyItem propertyVo) {
        String height = propertyVo.getValue();
        AdhocLog.debug("ViewRender", "setHeight -------- height = " + height);
        // Follows the same steps as setWidth, but for the height.
        if (RenderUtils.isInt(height)) {
            ViewGroup.LayoutParams params = targetView.getLayoutParams();
            if (params == null) {
                AdhocLog.info("ViewRender", "setHeight -------- params is null");
                params = new ViewGroup.LayoutParams(targetView.getWidth(), targetView.getHeight());
            }

            int oldHeight = params.height;
            AdhocLog.debug("ViewRender", "setHeight -------- old_height = " + oldHeight);
            int newHeight = RenderUtils.dpToPx(Integer.parseInt(height));
            AdhocLog.debug("ViewRender", "setHeight -------- new_height = " + newHeight);
            if (oldHeight == newHeight) {
                return;
            }
            params.height = newHeight;
            targetView.setLayoutParams(params);

        }
    }

    public void setAlpha(View targetView, PropertyItem propertyVo) {
        String alpha = propertyVo.getValue();
        if (RenderUtils.isFloat(alpha)) {
            // View.setAlpha needs API 11; the value is passed on as given, and View alpha runs
            // from 0 to 1.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                targetView.setAlpha(Float.parseFloat(alpha));
            }
        }
    }

    public void setVisibility(View targetView, PropertyItem propertyVo) {
        String visibility = propertyVo.getValue();
        if (RenderUtils.isInt(visibility)) {
            int old_visibility = targetView.getVisibility();
            int new_visibility = Integer.parseInt(visibility);
            if (old_visibility == new_visibility) {
                return;
            }
            // Only the three View visibility constants are applied, so "8" maps to GONE. Any other
            // integer is ignored after the equality check.
            switch (Integer.parseInt(visibility)) {
                case View.VISIBLE:
                    targetView.setVisibility(View.VISIBLE);
                    break;
                case View.GONE:
                    targetView.setVisibility(View.GONE);
                    break;
                case View.INVISIBLE:
                    targetView.setVisibility(View.INVISIBLE);
                    break;
                default:
                    break;
            }
        }
    }

    public void setPaddingTop(View targetView, PropertyItem propertyVo) {
        String propertyValue = propertyVo.getValue();
        AdhocLog.debug("ViewRender", "setPaddingTop = " + propertyValue);
        try {
            // Each padding setter replaces one side with the dip value converted to pixels and
            // rereads the other three sides, so those stay as they are. A value that is not a
            // number throws in parseFloat and is only logged.
            float top = Float.parseFloat(propertyValue);
            targetView.setPadding(targetView.getPaddingLeft(), RenderUtils.dpToPx(top), targetView
                    .getPaddingRight(), targetView.getPaddingBottom());

        } catch (Throwable t) {
            AdhocLog.error(t);
        }
    }

    public void setPaddingBottom(View target, PropertyItem propertyVo) {
        String bottomValue = propertyVo.getValue();
        AdhocLog.debug("ViewRender", "setPaddingBottom new value = " + bottomValue + "old value = " + target.getBottom());
        try {
            float bottom = Float.parseFloat(bottomValue);
            target.setPadding(target.getPaddingLeft(), target.getPaddingTop(), target
                    .getPaddingRight(), RenderUtils.dpToPx(bottom));
        } catch (Throwable t) {
            AdhocLog.error(t);

        }
    }

    public void setPaddingLeft(View targetView, PropertyItem propertyVo) {
        String left = propertyVo.getValue();
        AdhocLog.debug("ViewRender", "setPaddingLeft = " + left);
        try {
            float paddingLeft = Float.parseFloat(left);
            targetView.setPadding(RenderUtils.dpToPx(paddingLeft), targetView.getPaddingTop(), targetView
                    .getPaddingRight(), targetView.getPaddingBottom());

        } catch (Throwable t) {
            AdhocLog.error(t);
        }
    }

    public void setPaddingRight(View targetView, PropertyItem propertyVo) {
        String right = propertyVo.getValue();
        AdhocLog.debug("ViewRender", "setPaddingRight = " + right);
        try {
            float paddingRight = Float.parseFloat(right);
            targetView.setPadding(targetView.getPaddingLeft(), targetView.getPaddingTop(), RenderUtils.dpToPx(paddingRight), targetView.getPaddingBottom());
        } catch (Throwable t) {
            AdhocLog.error(t);
        }
    }

    public void changeBackground(View target, PropertyItem propertyVo, ChangeItem changeVo) {
        // The background kind comes from the mapping key, not the property key, through
        // ImagePropertyMapper; any code other than the three below leaves the background
        // untouched.
        int backType = ImagePropertyMapper.getImageType(propertyVo.getMappingKey()) ;

        switch (backType) {
            case 10001:                                                                                             // 设置背景图
                setBackgroundImage(target, propertyVo, changeVo);
                break;
            case 10002:                                                                              // 设置背景色
                setBackgroundColor(target, propertyVo, changeVo);
                break;
            case 10003:                                                                                             // 清除背景
                clearBackground(target, propertyVo, changeVo);
                break;
        }


    }

    public void setBackgroundImage(View targetView, PropertyItem propertyVo, ChangeItem changeVo) {
        ImageLoadHelper.loadImage(targetView, propertyVo);
    }

    public void setBackgroundColor(View targetView, PropertyItem propertyVo, ChangeItem changeVo) {
        String backColor = propertyVo.getValue();
        // An empty or null color string leaves the background as it is. Color.parseColor throws on
        // a format it does not know, and the exception passes up to the loop in renderView.
        if (TextUtils.isEmpty(backColor)) {
            return;
        }
        // setBackground exists only from API 16; older devices use setBackgroundDrawable.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            targetView.setBackground(new ColorDrawable(Color.parseColor(backColor)));
        } else {
            targetView.setBackgroundDrawable(new ColorDrawable(Color.parseColor(backColor)));
        }

    }

    public void clearBackground(View targetView, PropertyItem propertyVo, ChangeItem changeVo) {
        targetView.setBackgroundDrawable(null);
    }

    /**
     * is accepts current target view
     *
     * @return true, match current view. or not
     */
    public boolean accepts(View targetView) {
        // The base renderer accepts any view.
        return true;
    }

    public void setVerticalScrollBar(View targetView, PropertyItem propertyVo) {
        // Boolean.valueOf gives false for anything but "true" in any letter case, so a missing
        // value turns the vertical scroll bar off.
        boolean scrollBarEnabled = Boolean.valueOf(propertyVo.getValue());
        targetView.setVerticalScrollBarEnabled(scrollBarEnabled);
    }

    public void setTranslationX(View targetView, PropertyItem propertyVo) {
        String translationX = propertyVo.getValue();
        try {
            float transX = Float.parseFloat(translationX);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                // The dip value is converted to pixels before it is set, and setTranslationX needs
                // API 11.
                targetView.setTranslationX(RenderUtils.dpToPx(transX));
            }
        } catch (Throwable t) {
            AdhocLog.error(t);
        }
    }

    public void setTranslationY(View targetView, PropertyItem propertyVo) {
        String translationY = propertyVo.getValue();
        try {
            float transY = Float.parseFloat(translationY);
            AdhocLog.debug("ViewRender", "setTranslationY -------- translationY = " + transY);

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                targetView.setTranslationY(RenderUtils.dpToPx(transY));
                AdhocLog.debug("ViewRender", "setTranslationY -------- get translationY = " + RenderUtils.pxToDip(targetView.getY()));
            }
        } catch (Throwable t) {
            AdhocLog.error(t);
        }
    }

    private void renderWithActivity(View targetView, PropertyItem propertyVo, ChangeItem changeVo) {
        // The current activity is looked up for each property, so a renderer created earlier still
        // dispatches to whichever activity is current now.
        Activity activity = RenderManager.getInstance().getCurrentActivity();
        if(activity != null){
            renderHelper.dispatch(activity,targetView,changeVo);

        }
    }
}
