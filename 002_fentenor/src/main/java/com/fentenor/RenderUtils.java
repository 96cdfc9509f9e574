/*
 * Helpers for locating a view from a recorded position path and for applying a change rule to it.
 * createRenderer maps a property id to the renderer class that handles it, and findViewByPath and
 * findChildView walk the path from the root one child index at a time. renderAll either hands the
 * work to an AdapterRenderer or runs one renderer per property. The static currentItem carries
 * state between the steps of a walk: once a path node sets it to something other than -1, the next
 * step reads the ViewPager page at that index instead of a child index.
 */
package com.fentenor;

import android.annotation.TargetApi;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;

import com.fentenor.adhocsdk.AdhocTracker;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

/**
 * Render工具类
 */
public class RenderUtils {
    /**
     * findViewByPath and ListViewMerger.findListView reset this to -1 before descending, and
     * findChildView reads it; after a walk it keeps the last node's value.
     */
    public static int currentItem = -1;

    /**
     *
     * @param prop 渲染的属性
     * @return 属性对应的渲染器
     */
    public static ViewRender createRenderer(Property prop) {
        String property = prop.getProperty();
        int id = PropertyKeys.getId(property);
        switch (id) {
            case 1017:
            case 1018:
            case 1000:
            case 1001:
            case 1002:
            case 1007:
            case 1008:
            case 1009:
            case 1010:
            case 1034:
            case 1035:
            case 1036:
                return new ViewRender();
            case 1012:
            case 1013:
            case 1014:
            case 1015:
            case 1016:
            case 1019:
            case 1022:
            case 1032:
            case 1033:
                return new TextViewRender();
            case 1011:
            case 1021:
                return new LinearLayoutRender();
            case 1020:
                return new ImageViewRender();
            case 1025:
                return new CheckBoxRender();
            case 1026:
            case 1027:
            case 1028:
                return new ProgressBarRender();
            case 1029:
            case 1030:
            case 1031:
                return new RatingBarRender();
            case 1023:
            case 1024:
                return new NumberPickerRender();
            // Ids not listed fall back to the base ViewRender, which still handles the shared view
            // properties.
            default:
                return new ViewRender();
        }
    }


    /**
     * 获取ViewPager中当前指定view
     * @param v v
     * @param index index
     * @return return view or null
     */
    public static View findPagerChildView(View v, int index) throws IllegalAccessException {
        List<String> classNames = new ArrayList<String>();
        // The whole class hierarchy is searched so that subclasses of the support ViewPager also
        // match; any other view gives null.
        ReflectUtils.collectClassNames(v.getClass(),classNames);
        for (int i = 0;i < classNames.size();i++) {
            String clName = classNames.get(i);
            if(clName.equals("android.support.v4.view.ViewPager")){
                ReflectUtils.makeAccessible(v);
                Object vp = ReflectUtils.getPageObject(v,index);
                Logger.logInfoLong("ViewRenderUtils","find pager view");
                return toView(vp);
            }
        }
        return null;
    }

    private static View toView(Object vp) {
        if (vp == null) {
            return null;
        }
        // A page object is returned directly when it is a View; otherwise the getView method found
        // by MethodUtils is invoked on it, and a failed invoke is logged and gives null.
        View pageView = null;
        try {
            pageView = (View)vp;
            Logger.debug("ViewRenderUtils","getViewPagerChildView -------- 111");
        } catch(Throwable e) {
        }
        if (pageView != null) {
            return pageView;
        }

        Class clazz = vp.getClass();
        Method m = MethodUtils.findMethod(clazz,"getView","Fragment");

        try {
            pageView = (View)m.invoke(vp);
        } catch (IllegalAccessException e) {
            Logger.logThrowable(e);
        } catch (InvocationTargetException e) {
            Logger.logThrowable(e);
        }
        Logger.debug("ViewRenderUtils","getViewPagerChildView -------- view is null = " + (pageView == null));
        return pageView;
    }


    /**
     * 通过view 的路径查找View
     * @param name host activityName
     * @param view 父view
     * @param positionPath 路径
     * @return 查找的view
     */
    public static View findViewByPath(String name,View view,ViewPosition[] positionPath) {
        if (positionPath == null) {
            return null;
        }

        /*
         * view 的路径首先从 Activity 开始。
         * 所以，路径长度小于2，则不应该存在
         * 路径的第一个节点路径名应该和当前Activity相同，否则，目标view不存在
         */
        String activityName = positionPath[0].getActivity();

        if (!name.equals(activityName)) {
            return null;
        }

        // The first node names the activity and index 1 is skipped, so only nodes from index 2 on
        // select children; a path of one or two nodes finds nothing.
        if (positionPath.length <= 2) {
            return null;
        }

        currentItem = -1;
        // 路径的长度大于2
        for (int i = 2;i < positionPath.length;i++) {
            ViewPosition pt = positionPath[i];
            view = findChildView(view,pt);
            currentItem = pt.getCurItem();
        }
        return view;
    }

    public static View findChildView(View v,ViewPosition pt) {
        if (v == null) {
            return null;
        }

        try {
            if (!(v instanceof ViewGroup)) {
                return null;
            }

            // While a pager index is pending, the node's own index is ignored; any failure inside
            // the lookup is logged and becomes null.
            if (currentItem != -1) {
                return findPagerChildView(v,currentItem);
            }

            if (pt == null) {
                return null;
            }

            int index = pt.getIndex();
            return ((ViewGroup)v).getChildAt(index);
        } catch (Throwable e) {
            Logger.logThrowable(e);
        }
        return null;
    }

    /**
     * 渲染应用规则的view
     * @param v 要渲染的view
     * @param appliedRule 规则
     */
    @TargetApi(Build.VERSION_CODES.HONEYCOMB) public static void renderAll(View v,ChangeRule appliedRule,AdapterRenderer callback) {
        // A non-null callback takes over the rendering entirely, even when the view or rule is
        // null.
        if (callback != null) {
            callback.applyChange(v,appliedRule);
            return;
        }

        if(v == null || appliedRule == null){
            return ;
        }
        try {//进行View渲染
            Property[] properties = appliedRule.getProperties();
            // A renderer is made for each property, but its renderAll applies every property of
            // the rule, so a rule with 3 properties leads to 9 dispatchProperty calls.
            for(Property property : properties){
                ViewRender render = createRenderer(property);
                render.renderAll(v,appliedRule);
            }
        } catch (Throwable e) {
            Logger.logErrorLong("ViewRender", "render error!");
        }
    }


    public static boolean isNinePatchName(String fn) {
        // The match is on the suffix only and is case-sensitive, so "bg.9.png" counts and
        // "bg.9.PNG" does not.
        return fn.endsWith(".9.png");
    }

    static Drawable ninePatch(Bitmap b) {
        return NinePatchUtils.create(AdhocTracker.sAdhocContext,b,"adhoc-ninepatch");
    }

}
