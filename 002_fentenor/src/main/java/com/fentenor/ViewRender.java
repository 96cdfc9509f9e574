/*
 * Base renderer that applies one change rule's properties to a view and records each change so it
 * can be undone. renderAll loops over the rule's properties and sends each one through
 * dispatchProperty. That method records the change, runs the setter for properties every view
 * supports, hands the property to a subclass's renderProperty when canRender accepts the view, and
 * then reports a reverted property. The shared AdhocManager.reset flag switches the path between
 * applying new values, with the originals saved first, and restoring the saved ones.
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

import com.fentenor.adhocsdk.AdhocTracker;

import org.json.JSONException;
import org.json.JSONObject;

public class ViewRender {

    // 记录修改，以便撤销
    ViewRevert viewRevert;

    public ViewRender() {
        // The revert store is read once per renderer, so a renderer keeps the ViewRevert that
        // AdhocManager returned when it was built.
        viewRevert = AdhocManager.getInstance().getViewRevert();
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB) public final void renderAll(View view,ChangeRule rule) {

        // A null view returns at once; a null rule or property array throws inside the try and is
        // logged like any other render error.
        if(view == null) {
            return;
        }
        try {
            Property[] properties = rule.getProperties();

            // Properties are dispatched in array order, so when two set the same thing the later
            // one wins; an exception stops the loop and leaves the later properties unapplied.
            for(int i = 0;i < properties.length;i++){
                Property property = properties[i];
                boolean isReset = AdhocManager.getInstance().reset;
                Logger.logInfoLong("ViewRender","isreset = " + isReset + "|ready Rendering!Property = " +
                        property.getProperty() + "|Value = " + property.getValue());
                dispatchProperty(view,property,rule);
            }
        } catch (Throwable e) {
            Logger.logThrowable(e);
            Logger.logErrorLong("ViewRender", "render error!");
        }
    }

    /**
     * 渲染属性。数据初始化并分发。
     * @param view 被渲染的view
     * @param property 渲染属性
     * @param appliedRule 渲染规则
     */
    final void dispatchProperty(View view,Property property,ChangeRule appliedRule) {
        // reportRender serializes the view before the setter below changes it.
        reportRender(view,property,appliedRule);
        int id = PropertyKeys.getId(property.getProperty());

        // These are the ids every view supports; RenderUtils.createRenderer routes the same set to
        // the base ViewRender, and every subclass also passes through here first.
        switch (id){
            case 1017:
                setWidth(view,property);
                break;
            case 1018:
                setHeight(view,property);
                break;
            case 1000:
                renderBackground(view,property,appliedRule);
                break;
            case 1001:
                setAlpha(view,property);
                break;
            case 1002:
                setVisibility(view,property);
                break;
            case 1007:
                setPaddingTop(view,property);
                break;
            case 1008:
                setPaddingBottom(view,property);
                break;
            case 1009:
                setPaddingLeft(view,property);
                break;
            case 1010:
                setPaddingRight(view,property);
                break;
            case 1034:
                setScrollbarEnabled(view,property);
                break;
            case 1035:
                setX(view,property);
                break;
            case 1036:
                setTranslationY(view, property);
                break;
        }

        // 子类只处理自己能渲染的view的专有属性
        if (!canRender(view)) {
            return;
        }

        renderProperty(view, property, appliedRule);
        // When canRender rejects the view, reportProperty is skipped as well, so only properties
        // that reach renderProperty are reported as reverted.
        reportProperty(property,appliedRule);

    }

    void renderProperty(View view,Property property,ChangeRule rule){

    }

    /**
     * 修改自身宽度
     * @param view 要修改的view
     * @param property 属性对象,包含更改的数据
     */
    public void setWidth(View view,Property property){
        String width = property.getValue();
        // 字符串转注意数据转换失败情况
        if(ValueUtils.isInt(width)){
            ViewGroup.LayoutParams params = view.getLayoutParams();

            // A view without LayoutParams gets new ones built from its current width and height,
            // so setLayoutParams still receives a complete object.
            if(params == null) {
                Logger.debug("ViewRender", "setWidth -------- params is null width.");
                params = new ViewGroup.LayoutParams(view.getWidth(), view.getHeight());
            }

            int old_width = params.width;
            int new_width = ValueUtils.toPx(AdhocTracker.sAdhocContext, Integer.parseInt(width));

            Logger.logInfoLong("ViewRender", "old_width : " + old_width);

            // Skipping an equal width avoids a setLayoutParams call, which would request a new
            // layout.
            if (old_width == new_width) {
                Logger.logInfoLong("ViewRender", "width is same ,do not change view width");
                return;
            }
            // 重设View的宽度
            params.width = new_width;

            view.setLayoutParams(params);
            Logger.logInfoLong("ViewRender", "change Width " + width);
        }
    }


    /**
     * 修改自身高度……
     * @param view 要修改的view
     * @param property 属性对象,包含更改的数据
     */
    public void setHeight(View view,Property property){

        String height = property.getValue();
        Logger.debug("ViewRender", "setHeight -------- height = " + height);
        // Mirrors setWidth: non-int values are ignored, missing LayoutParams are built from the
        // current size, and an unchanged height skips setLayoutParams.
        if(ValueUtils.isInt(height)){
            ViewGroup.LayoutParams params = view.getLayoutParams();

            if(params == null) {
                Logger.logInfoLong("ViewRender", "setHeight -------- params is null");
                params = new ViewGroup.LayoutParams(view.getWidth(), view.getHeight());
            }

            int old_height = params.height;

            Logger.debug("ViewRender", "setHeight -------- old_height = " + old_height);

            int new_height = ValueUtils.toPx(AdhocTracker.sAdhocContext, Integer.parseInt(height));

            Logger.debug("ViewRender", "setHeight -------- new_height = " + new_height);

            if (old_height == new_height) {
                return;
            }

            //重设View的高度
            params.height = new_height;

            view.setLayoutParams(params);
        }
    }


    /**
     * set view alpha
     * @param view ：view to be set
     * @param property:property object it contains data
     */
    public void setAlpha(View view,Property property) {
        String valueStr = property.getValue();

        // View.setAlpha exists only from Honeycomb on, so older devices ignore the value; the
        // float is passed without clamping.
        if(ValueUtils.isFloat(valueStr) && Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB){
            float alpha = Float.parseFloat(valueStr);
            view.setAlpha(alpha);
        }
    }


    /**
     * set view's visibility
     * @param view
     * @param property
     */
    public void setVisibility(View view,Property property) {
        String value = property.getValue();
        if(ValueUtils.isInt(value)){
            int visibility = Integer.parseInt(value);

            // Only the three View visibility constants are applied; any other int leaves the
            // visibility unchanged.
            switch(visibility){
                case(View.GONE):
                    view.setVisibility(View.GONE);
                    break;
                case(View.VISIBLE):
                    view.setVisibility(View.VISIBLE);
                    break;
                case(View.INVISIBLE):
                    view.setVisibility(View.INVISIBLE);
                    break;
            }
        }
    }


    public void setPaddingTop(View view,Property property){
        String value = property.getValue();
        Logger.debug("ViewRender","setPaddingTop = " + value);
        // The value is parsed as a float and converted by ValueUtils.toPx, and only the top edge
        // changes; a bad number is logged and the padding kept. The other three padding setters
        // work the same way for their own edge.
        try{
            float top = Float.parseFloat(value);
            int _top = ValueUtils.toPx(top);
            view.setPadding(view.getPaddingLeft(),_top,view.getPaddingRight(),view.getPaddingBottom());
        }catch(Throwable e){
            Logger.logThrowable(e);
        }
    }

    public void setPaddingBottom(View view,Property property){
        String value = property.getValue();
        // The log shows getBottom, the view's layout bottom, not its current bottom padding.
        Logger.debug("ViewRender","setPaddingBottom new value = " + value + "old value = " + view.getBottom());
        try{
            float bottom = Float.parseFloat(value);
            int _bottom = ValueUtils.toPx(bottom);
            view.setPadding(view.getPaddingLeft(),view.getPaddingTop(),view.getPaddingRight(),_bottom);
        }catch(Throwable e){
            Logger.logThrowable(e);
        }
    }

    public void setPaddingLeft(View view,Property property){
        String value = property.getValue();
        Logger.debug("ViewRender","setPaddingLeft = " + value);
        try{
            float left = Float.parseFloat(value);
            int _left = ValueUtils.toPx(left);
            view.setPadding(_left,view.getPaddingTop(),view.getPaddingRight(),view.getPaddingBottom());
        }catch(Throwable e){
            Logger.logThrowable(e);
        }
    }

    public void setPaddingRight(View view,Property property){
        String value = property.getValue();
        Logger.debug("ViewRender","setPaddingRight = " + value);
        try{
            float right = Float.parseFloat(value);
            int _right = ValueUtils.toPx(right);
            view.setPadding(view.getPaddingLeft(),view.getPaddingTop(),_right,view.getPaddingBottom());
        }catch(Throwable e){
            Logger.logThrowable(e);
        }
    }

    public void renderBackground(View view,Property property,ChangeRule appliedRule) {
        String type = property.getType();
        // The property type, not its value, chooses the action: image, color or clear; a type id
        // outside these three does nothing.
        int vid = ValueTypes.getId(type);
        switch(vid){
            case 10001:
                setBackgroundImage(view,property,appliedRule);
                break;
            case 10002:
                setBackgroundColor(view,property,appliedRule);
                break;
            case 10003:
                clearBackground(view,property,appliedRule);
                break;
        }
    }

    /**
     * 设置 背景
     *
     * @param view 要设置背景的view
     * @param property 属性对象
     * @param appliedRule 改变规则
     */
    public void setBackgroundImage(View view,Property property,ChangeRule appliedRule) {
        final AdhocManager manager = AdhocManager.getInstance();

        Logger.debug("ViewRender","setBGImage -------- reset = " + manager.reset);
        // During a reset the saved original comes back; otherwise the current background is saved
        // under the rule before the image load starts, because the load finishes later and
        // replaces it.
        if (manager.reset) {
            resetBackground(view,appliedRule);
        } else {
            manager.saveDrawable(appliedRule,"background",view.getBackground());
            ImageRenderHelper.loadImage(view,property);
        }
    }

    public void setBackgroundColor(View view,Property property,ChangeRule appliedRule) {
        AdhocManager manager = AdhocManager.getInstance();

        if (manager.reset) {
            resetBackground(view,appliedRule);
            return;
        }
        String value = property.getValue();
        // An empty value leaves both the background and the saved drawable untouched; a value
        // Color.parseColor cannot read throws after the old background has already been saved.
        if (TextUtils.isEmpty(value)) {
            return;
        }
        manager.saveDrawable(appliedRule,"background",view.getBackground());
        view.setBackgroundColor(Color.parseColor(value));
    }

    /**
     * 根据原背景还原
     * @param view 要还原背景的view
     */
    private void resetBackground(View view,ChangeRule appliedRule) {
        AdhocManager manager = AdhocManager.getInstance();
        Drawable dr = manager.getSavedDrawable(appliedRule,"background");
        // With nothing saved for this rule, the background is removed instead of being left as
        // rendered.
        if(dr == null){
            view.setBackgroundDrawable(null);
            return;
        }
        String color;
        // A saved ColorDrawable is put back only on Honeycomb and newer, where
        // ColorDrawable.getColor exists; on older devices the rendered background stays. The hex
        // string only feeds the log.
        if(dr instanceof ColorDrawable){
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB){
                ColorDrawable colorDrawable = (ColorDrawable)dr;
                int colorValue = colorDrawable.getColor();
                color = "#" + Integer.toHexString(colorValue);
                Logger.debug("ViewRender","resetDrawable -------- color" + color);
                Logger.debug("ViewRender","resetDrawable -------- before translationY = " + ValueUtils.toDp(view.getY()));
                view.setBackgroundDrawable(dr);
                Logger.debug("ViewRender","resetDrawable -------- after translationY = " + ValueUtils.toDp(view.getY()));
            }
        } else {
            Logger.debug("ViewRender","resetDrawable -------- not colorDrawable");
            view.setBackgroundDrawable(dr);
        }
    }

    /**
     * 清空view背景
     * @param view 要清空背景的view
     * @param appliedRule 改变规则
     */
    public void clearBackground(View view,Property property,ChangeRule appliedRule) {
        AdhocManager manager = AdhocManager.getInstance();
        // As in the other background setters, the current background is saved before it is cleared
        // so that a later reset can restore it.
        if (manager.reset) {
            resetBackground(view,appliedRule);
        } else {
            manager.saveDrawable(appliedRule,"background",view.getBackground());
            view.setBackgroundDrawable(null);
        }
    }

    /**
     * The base renderer accepts any view; subclasses narrow this to their widget type, which their
     * renderProperty casts rely on.
     */
    public boolean canRender(View view) {
        return true;
    }

    /**
     * 设置是否启用滚动条
     * @param view wish to be set
     * @param property contain data
     */
    public void setScrollbarEnabled(View view,Property property) {
        // Only the vertical scroll bar is switched; any value other than "true" (case ignored)
        // disables it.
        boolean draw = Boolean.valueOf(property.getValue());
        view.setVerticalScrollBarEnabled(draw);
    }

    /**
     * set x position of view
     * @param view: want to be set.
     * @param property: contain data
     */
    public void setX(View view,Property property) {
        String value = property.getValue();

        try {
            // The float is converted by ValueUtils.toPx and set as the absolute x position, which
            // View.setX applies as a translation from the laid-out left; unparsable values are
            // logged and ignored.
            float x = Float.parseFloat(value);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                view.setX(ValueUtils.toPx(x));
            }
        } catch (Throwable e) {
            Logger.logThrowable(e);
        }
    }

    /**
     * 设置Y方向移动
     * @param view view to be set
     * @param property property object
     */
    public void setTranslationY(View view,Property property) {
        String value = property.getValue();
        try {
            float distance = Float.parseFloat(value);
            Logger.debug("ViewRender","setTranslationY -------- translationY = " + distance);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                // This calls setY, so the value is an absolute y position rather than an offset
                // added to the current translation.
                view.setY(ValueUtils.toPx(distance));
                Logger.debug("ViewRender","setTranslationY -------- get translationY = " + ValueUtils.toDp(view.getY()));
            }
        } catch (Throwable e) {
            Logger.logThrowable(e);
        }
    }

    private void reportRender(View view,Property prop,ChangeRule appliedRule) {
        AdhocManager mgr = AdhocManager.getInstance();
        // Nothing is recorded while the manager is disabled or resetting; otherwise the current
        // activity, the view as JSON, the rule and the property JSON go to ViewRevert.saveChange.
        if (!mgr.isEnabled()) {
            return;
        }

        if (mgr.reset) {
            return;
        }

        Activity ac = RenderManager.getInstance().getCurrentActivity();
        JSONObject propertyJson = ViewUtils.buildPropertyJson(prop,"");
        JSONObject viewJson = ViewTreeBuilder.getInstance().toJson(view);
        viewRevert.saveChange(ac,viewJson,appliedRule,propertyJson);
    }


    private void reportProperty(Property prop,ChangeRule appliedRule) {
        AdhocManager mgr = AdhocManager.getInstance();
        if (!mgr.isEnabled()) {
            return;
        }

        // This is the opposite gate to reportRender: only during a reset are the property name and
        // type sent as JSON to ViewRevert.revertChange for the current activity.
        if (!mgr.reset) {
            return;
        }

        Activity ac = RenderManager.getInstance().getCurrentActivity();
        String propertyName = prop.getProperty();
        String type = prop.getType();
        JSONObject objType = new JSONObject();

        try{
            objType.put("property",propertyName);
            objType.put("type",type);
            viewRevert.revertChange(ac,objType,appliedRule);
        } catch (JSONException e) {
            Logger.logThrowable(e);
        }
    }
}
