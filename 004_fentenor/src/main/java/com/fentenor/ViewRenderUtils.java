/*
 * Finds target views along a recorded path of PositionItems and hands them to a renderer or a
 * click binder. createRenderer picks a renderer by view type. findNormalTargetView and the
 * list-row renderView walk the path one PositionItem at a time through findTargetChild, which
 * steps into a ViewPager page, the visible tab content, or a child chosen by index and class. The
 * pager index of each step is carried to the next, so the step after a pager entry resolves
 * through the pager. setClickListener walks the path the same way from a list row and then binds
 * click tracking through the ActionDispatcher.
 */
package com.fentenor;

import android.annotation.TargetApi;
import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.ProgressBar;
import android.widget.RatingBar;
import android.widget.TextView;

import com.fentenor.adhocsdk.AdhocTracker;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

public class ViewRenderUtils {
    /**
     * Get view render by view type
     */
    public static ViewRender createRenderer(View view) {
        // Order matters because the checks run from specific to general: CheckBox is a TextView
        // subclass and RatingBar a ProgressBar subclass, so each is tested before its parent.
        if (view instanceof ImageView) {
            return new ImageViewRenderer();
        } else if (view instanceof NumberPicker) {
            return new NumberPickerRenderer();
        } else if (view instanceof LinearLayout){
            return new LinearLayoutRenderer();
        } else if(view instanceof RatingBar){
            return new RatingBarRenderer();
        } else if(view instanceof ProgressBar){
            return new ProgressBarRenderer();
        } else if(view instanceof CheckBox){
            return new CheckBoxRenderer();
        }else if (view instanceof TextView) {
            return new TextViewRender();
        } else {
            return new ViewRender();
        }
    }

    public static View findViewPager(View pagerView, int pagerIndex){
        List<String> classNames = new ArrayList<String>();
        // Collects class names for the view's class through ReflectUtils; the view matches if any
        // collected name equals the support ViewPager class name.
        ReflectUtils.collectClassNames(pagerView.getClass(),classNames);
        for (int j = 0; j < classNames.size(); j++) {
            String className = classNames.get(j);
            if(className.equals("android.support.v4.view.ViewPager")){
                Object pagerItem = ReflectUtils.getPagerItem(pagerView,pagerIndex);
                AdhocLog.info("ViewRenderUtils","find pager view");
                return getPagerChildView(pagerItem);
            }
        }
        // A view that does not match gives null.
        return null;
    }

    private static View getPagerChildView(Object fragment) {
        if(fragment == null){
            return null;
        }
        View view = null;
        try {
            // A page item that is itself a View is used directly. Otherwise the cast fails, the
            // error is swallowed and the item is treated as a fragment.
            view = (View) fragment;
            AdhocLog.debug("ViewRenderUtils", "getViewPagerChildView -------- 111");
        } catch (Throwable t) {
        }

        if (view != null) {
            return view;
        }

        // getView is called through reflection, and a failing invoke is logged and leaves the
        // result null.
        Method method = ReflectUtils.findMethod(fragment.getClass(), "getView", "Fragment");
        try {
            view = (View) method.invoke(fragment);
        } catch (IllegalAccessException e) {
            AdhocLog.warn(e);
        } catch (InvocationTargetException e) {
            AdhocLog.warn(e);
        }

        AdhocLog.debug("ViewRenderUtils", "getViewPagerChildView -------- view is null = " + (view == null));
        return view;
    }


    public static View findNormalTargetView(String currentUIName,View reachedView,PositionItem[] positionBeans){
        if(positionBeans == null){
            return null;
        }
        // The first entry identifies the page: its name must equal currentUIName and its id must
        // equal the current activity's id. A path of two or fewer entries gives null.
        PositionItem firstPositionBean = positionBeans[0];
        if(!currentUIName.equals(firstPositionBean.getPageName())){
            return null;
        }else if(positionBeans.length <= 2){
            return null;
        }
        Activity currentActivity = RenderManager.getInstance().getCurrentActivity();
        if (currentActivity == null) {
           return null;
        }
        if (ViewHelper.getActivityId(currentActivity) != firstPositionBean.getId()) {
            return null;
        }

        int pagerIndex = -1;
        // The walk starts at the third entry and stops early once a step gives null, so with
        // entries [page, root, A, B] it visits A and then B. An entry whose id name resolves to a
        // resource id is found with findViewById; otherwise the child is located by index and
        // class.
        for (int i = 2; i < positionBeans.length && reachedView != null; i++) {
            PositionItem positionBean = positionBeans[i];
            if(!TextUtils.isEmpty(positionBean.getIdName())){
                int id = ViewHelper.getResourceId(positionBean.getIdName());
                if(id != 0){
                    reachedView = reachedView.findViewById(id);
                }else{
                    reachedView = findTargetChild(reachedView, positionBean, pagerIndex,false);
                }
                AdhocLog.debug("ViewRenderUtils", "getNormalTargetView --------id key = " + positionBean.getIdName());
                AdhocLog.debug("ViewRenderUtils", "getNormalTargetView --------id value = " + id);
            }else{
                reachedView = findTargetChild(reachedView, positionBean, pagerIndex,false);
            }
            // The pager index of this entry applies to the next step, so the entry after a pager
            // resolves to a pager page.
            pagerIndex = positionBean.getPagerIndex();
        }
        return reachedView;
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public static void renderView(View view, ChangeItem changeItem, ViewRenderCallback callback){
        // A callback takes over completely and is called even with a null view or change. Without
        // one, null arguments are ignored and the renderer matching the view type is used.
        if(callback != null){
            callback.handle(view,changeItem);
        }else if(view == null || changeItem == null){
            return;
        }else{
            try {
                createRenderer(view).renderView(view,changeItem);
            } catch(Throwable t) {
                AdhocLog.error("render error!");
            }

        }
    }

    public static void renderView(View targetView, ChangeItem changeItem,PositionListItem listItem){
        if(changeItem == null){
            return;
        }
        View reachedView = targetView;
        int pagerIndex = -1;
        PositionItem[] positionBeans = changeItem.getPositions();
        // Starts below the list item at listItem.getIndex(), so that only the remainder of
        // the path is walked inside the item view.
        for (int i = listItem.getIndex() + 1; i < positionBeans.length; i++) {
            AdhocLog.info("ViewRenderUtils", "i = " + i);
            if (reachedView == null) {
                AdhocLog.debug("ViewRenderUtils", "dealRenderListView -------- view is null.");
            } else {
                AdhocLog.debug("ViewRenderUtils", "dealRenderListView -------- view name  = " + reachedView.getClass().getName());
            }
            PositionItem positionBean = positionBeans[i];
            // inListRow true makes findTargetChild use ChildViewFinder instead of the class match.
            reachedView = findTargetChild(reachedView, positionBean, pagerIndex,true);
            pagerIndex = positionBean.getPagerIndex();
        }
        // The cast selects the callback overload with no callback, so the default renderer runs.
        renderView(reachedView,changeItem,(ViewRenderCallback)null);
    }

    public static void setClickListener(View targetView, StatItem statItem, PositionListItem listItem) {
        setClickListener(targetView,statItem,listItem,null);
    }

    public static void setClickListener(View targetView, StatItem statItem, PositionListItem listItem, ViewGroup adapterView) {
        View reachedView = findClickTarget(targetView,statItem,listItem);
        bindClickListener(reachedView, statItem, RenderManager.getInstance().getCurrentActivity(), adapterView);
    }

    /**
     * Walks the stat item's positions the same way as the list-row renderView and returns the view
     * the walk ends on, or null.
     */
    private static View findClickTarget(View targetView, StatItem statItem, PositionListItem listItem){
        if(targetView == null){
            return null;
        }
        View reachedView = targetView;
        int pagerIndex = -1;
        PositionItem[] positionBeans = statItem.getPositions();
        for (int i = listItem.getIndex() + 1; i < positionBeans.length; i++) {
            AdhocLog.info("ViewRenderUtils", "i = " + i);
            PositionItem positionBean = positionBeans[i];
            reachedView = findTargetChild(reachedView, positionBean, pagerIndex,true);
            pagerIndex = positionBean.getPagerIndex();
        }
        return reachedView;
    }





    public static void bindClickListener(View view, StatItem statItem, Activity activity, ViewGroup adapterView){

        // Nothing is bound without a current activity or a target view.
        if (activity == null) {
            return;
        }

        if (view == null) {
            return;
        }

        AdapterView adapter = null;
        // Only an AdapterView container is passed to ClickTargetFinder; any other ViewGroup is
        // treated as none.
        if (adapterView != null && adapterView instanceof AdapterView){
            AdhocLog.debug("ViewRenderUtils", "setViewCllicked -------- " + adapterView.getClass().getName());
            adapter = (AdapterView) adapterView;
        }
        View resultView = ClickTargetFinder.findTarget(view,adapter);
        // When the click target is itself an AdapterView, an adapter-level click from
        // ClickTargetFinder is dispatched; any other view gets a TrackingClickListener keyed by
        // the stat item's id.
        if(resultView instanceof AdapterView){
            AdapterClick adapterClick = ClickTargetFinder.findAdapterClick((AdapterView)resultView,statItem);
            SyncController.getInstance().getActionDispatcher().dispatchClick(activity, resultView, statItem, adapterClick);
        }else {
            TrackingClickListener click = WindowUtils.createViewClick(resultView, statItem.getId());
            SyncController.getInstance().getActionDispatcher().dispatchClick(activity, resultView, statItem, click);
        }
    }

    public static boolean isNinePatch(String imagePath) {
        // endsWith is case-sensitive, so a path ending in ".9.PNG" is not treated as a nine-patch.
        return imagePath.endsWith(".9.png");
    }

    static Drawable createNinePatchDrawable(Bitmap bitmap) {
        // The drawable is built from the SDK's static context under a fixed name.
        return NinePatchHelper.createDrawable(AdhocTracker.sAdhocContext, bitmap, "adhoc-ninepatch");
    }



    public static View findTargetChild(View view, PositionItem positionBean, int pagerIndex,boolean inListRow) {

        try {
            if (view == null) {
                return null;
            }
            if (!(view instanceof ViewGroup)) {
                return null;
            }
            View resultChild = null;
            // A pager index from the previous step takes priority: the page at that index is
            // returned and positionBean is not used.
            if (pagerIndex != -1) {
                return findViewPager(view,pagerIndex);
            }
            // For tab content, the entry's index must equal the current tab. The first visible
            // child group with children is returned; if none exists, resultChild stays null.
            if (view.getId() == android.R.id.tabcontent) {
                int currentTab = TabHelper.getCurrentTab(view,-1);
                AdhocLog.info("currentTab is " + currentTab + " positionBean is " + positionBean.toString());
                if (positionBean.getIndex() == currentTab) {
                    int len = ((ViewGroup) view).getChildCount();
                    for (int i = 0; i < len; i++) {
                        View visiteView = ((ViewGroup) view).getChildAt(i);
                        if (visiteView.getVisibility() == View.VISIBLE) {
                            if (visiteView instanceof ViewGroup) {
                                if(((ViewGroup) visiteView).getChildCount() > 0){
                                    return visiteView;
                                }
                            }
                        }
                    }
                } else {
                    return null;
                }
            } else {
                if(positionBean == null){
                    return null;
                }
                int index = positionBean.getIndex();
                // getChildAt gives null for an index out of range, and the finders below receive
                // that null.
                View childAt = ((ViewGroup) view).getChildAt(index);
                if(inListRow){
                    resultChild = ChildViewFinder.findChildView(view, childAt);
                }else{
                    resultChild = findChildOfClass(positionBean,childAt,(ViewGroup)view);
                }

            }
            return resultChild;
        } catch ( Throwable t) {
            AdhocLog.error(t);
        }
        return null;
    }


    /**
     * Matches by exact class name and counts only children of that class, so childIndex 0 is the
     * first such child. For example, with children [TextView, Button, TextView], class TextView
     * and childIndex 1, the third child is returned. If the entry accepts any child, has no class
     * name or finds no match, the child at the plain index is returned.
     */
    private static View findChildOfClass(PositionItem positionBean,View currentView,ViewGroup parentView){
        if(positionBean.isAnyChild()){
            return currentView;
        }
        int index = -1;
        int count = parentView.getChildCount();
        String classname = positionBean.getClassName();
        if(TextUtils.isEmpty(classname)){
            return currentView;
        }
        for(int i = 0;i<count;i++){
            View childView = parentView.getChildAt(i);
            if(childView == null){
                continue;
            }
            String childClassName = childView.getClass().getName();
            if(classname.equals(childClassName)){
                index++;
                int childIndex = positionBean.getChildIndex();
                if(index == childIndex){
                    return childView;
                }
            }

        }
        return currentView;
    }
}
