/*
 * Resolves views from position paths and applies rules or click tracking to them. Each path step
 * goes through findChildView, which descends by child index, by ViewPager page when the previous
 * step carried a page index, or to the visible tab content, and can expand into a view-holder
 * child. findRenderView walks a whole path from the activity root, while renderListView and
 * renderListItem walk only the part below a list row and then style the view or report its click.
 * Styling goes through render, which defers to a callback or to the ViewStyler chosen for the
 * view.
 */
package com.fentenor;

import android.annotation.TargetApi;
import android.app.Activity;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

public class ViewRenderUtils {

    private static final String TAG = "ViewRenderUtils";

    public static View findPagerChildView(View parent, int position) throws IllegalAccessException {
        List<String> classNames = new ArrayList<String>();
        // Matches only when the support ViewPager name is among the names ReflectUtils collects
        // for the parent's class; otherwise null is returned.
        ReflectUtils.collectClassNames(parent.getClass(), classNames);
        for (int i = 0; i < classNames.size(); i++) {
            if (classNames.get(i).equals("android.support.v4.view.ViewPager")) {
                Object pager = ReflectUtils.getPagerItem(parent, position);
                AdhocLog.info(TAG, "find pager view");
                return getViewPagerChildView(pager);
            }
        }
        return null;
    }

    private static View getViewPagerChildView(Object object) {
        if (object == null) {
            return null;
        }
        View view = null;
        try {
            // A page object that is a View is used as is; any other object fails the cast, which
            // is caught and leaves view null.
            view = (View) object;
            AdhocLog.debug(TAG, "getViewPagerChildView -------- 111");

        } catch (Throwable t) {
        }
        if (view != null) {
            return view;
        }

        // For other page objects the view comes from a reflective getView call; invocation errors
        // are logged and null is returned.
        Method method = ReflectUtils.findMethod(object.getClass(), "getView", "Fragment");
        try {
            view = (View) method.invoke(object);
        } catch (IllegalAccessException e) {
            AdhocLog.error(e);
        } catch (InvocationTargetException e) {
            AdhocLog.error(e);
        }
        AdhocLog.debug(TAG, "getViewPagerChildView -------- view is null = " + (view == null));
        return view;
    }

    public static View findRenderView(String activityName, View rootView,
                                      PositionBean[] positions) {
        if (positions == null) {
            return null;
        }
        // Entries 0 and 1 are not walked, and the first must name the activity. With five entries,
        // indexes 2, 3 and 4 are walked, each getting the page index of the step before.
        if (positions.length == 0 || !activityName.equals(positions[0].getName())) {
            return null;
        }

        if (positions.length <= 2) {
            return null;
        }

        int index = 2, pageIndex = -1;
        View currentView = rootView;

        while (index < positions.length) {
            PositionBean positionBean = positions[index];
            currentView = findChildView(currentView, positionBean, pageIndex, false);
            pageIndex = positionBean.getPageIndex();
            index++;
        }
        return currentView;
    }

    public static View findChildView(View currentView, PositionBean positionBean, int pageIndex,
                               boolean needExpand) {
        if (currentView == null) {
            return null;
        }
        try {
            if (!(currentView instanceof ViewGroup)) {
                return null;
            }
            //如果pageIndex存在，现实viewPager
            if (pageIndex != -1) {
                // The page index comes from the previous path entry, and in this case the current
                // entry's own index is not used.
                return findPagerChildView(currentView, pageIndex);
            } else {

                //如果id为android.R.id.tabcontent表示动态tab
                if (currentView.getId() == android.R.id.tabcontent) {

                    // The entry's index must equal the tab TabHostUtils reports for this content
                    // view, else null is returned.
                    int currentTab = TabHostUtils.getCurrentTab(currentView, -1);
                    AdhocLog.info("currentTab is " + currentTab + " positionBean is "
                            + positionBean.toString());
                    if (positionBean.getIndex() == currentTab) {
                        View selectView = null;

                        for (int i = 0; i < ((ViewGroup) currentView).getChildCount(); i++) {
                            View childView = ((ViewGroup) currentView).getChildAt(i);
                            //如果tab的View可见 并且子View的数目有的话，则返回这个可见的View
                            if (childView.getVisibility() == View.VISIBLE
                                    && childView instanceof ViewGroup
                                    && ((ViewGroup) childView).getChildCount() > 0) {
                                selectView = childView;
                                return selectView;
                            }
                        }
                        // Null when no child is a visible, non-empty ViewGroup.
                        return selectView;
                    } else {
                        return null;
                    }
                }

                if (positionBean == null) {
                    return null;
                }

                int index = positionBean.getIndex();
                // getChildAt returns null for an index out of range, which makes every later step
                // return null.
                View retView = ((ViewGroup) currentView).getChildAt(index);
                // List paths pass true so the child is resolved through ViewHolderHelper;
                // findRenderView passes false.
                if (needExpand) {
                    retView = ViewHolderHelper.findViewHolderChild(currentView, retView);
                }
                return retView;
            }

        } catch (Throwable t) {
            // Any error during the step is logged and treated as not found.
            AdhocLog.error(t);
        }
        return null;
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public static void render(View view, RenderRuleSet set, RenderCallback callback) {
        // A callback takes over completely, even for a null view or set, and no styler is used.
        if (callback != null) {
            callback.onRender(view, set);
            return;
        }

        if (view == null || set == null) {
            return;
        }
        try {
            // Styler errors are logged as warnings and do not reach the caller.
            ViewStyler render = ViewStyler.forView(view);
            render.render(view, set);
        } catch (Throwable t) {
            AdhocLog.warn("render error!");
            AdhocLog.warn(t);
        }
    }

    public static void renderListView(View currentView, RenderRuleSet renderRuleSet,
                                      ItemPosition itemPosition) {
        if (renderRuleSet == null) {
            return;
        }

        PositionBean[] positions = renderRuleSet.getPositions();
        int pageIndex = -1;

        // Starts just below the row entry: for a row at index 4 in a path of seven, indexes 5 and
        // 6 are walked from the row view.
        for (int index = itemPosition.getIndex() + 1; index < positions.length; index++) {
            AdhocLog.info(TAG, "i = " + index);
            if (currentView == null) {
                AdhocLog.debug(TAG, "dealRenderListView -------- view is null.");
            } else {
                AdhocLog.debug(TAG, "dealRenderListView -------- view name  = " +
                        currentView.getClass().getName());
            }
            PositionBean positionBean = positions[index];
            currentView = findChildView(currentView, positionBean, pageIndex, true);
            pageIndex = positionBean.getPageIndex();
        }

        // Revert data is saved before render changes the view, and both calls run even when the
        // walk found no view; render then returns without changes.
        DataCoordinator.getInstance().getRevertManager().saveRevertData(
                RenderManager.getInstance().getCurrentActivity(), currentView, renderRuleSet);
        render(currentView, renderRuleSet, null);
    }

    public static void renderListItem(View currentView, RenderEvent renderEvent, ItemPosition
            position) {
        // The descendant named by the event path is resolved first; a null result makes
        // reportClick return at once.
        View targetView = findRowView(currentView, renderEvent, position);
        reportClick(targetView, renderEvent, RenderManager.getInstance().getCurrentActivity());
    }

    private static View findRowView(View currentView, RenderEvent renderEvent,
                                    ItemPosition itemPosition) {
        if (currentView == null) {
            return null;
        }
        PositionBean[] positions = renderEvent.getPositions();
        int pageIndex = -1;

        for (int i = itemPosition.getIndex() + 1; i < positions.length; i++) {

            AdhocLog.info(TAG, "i = " + i);
            PositionBean positionBean = positions[i];
            currentView = findChildView(currentView, positionBean, pageIndex, true);
            pageIndex = positionBean.getPageIndex();
        }
        return currentView;
    }

    public static void reportClick(View sourceView, RenderEvent renderEvent, Activity activity) {
        if (sourceView == null) {
            return;
        }

        View clickView = ViewIdentifier.findClickView(sourceView);
        ItemClickTracker callback = null;
        TrackingClickListener backgroundRevertCallback = null;
        // An AdapterView gets its item-click listener wrapped with the event; any other view gets
        // the callback ViewUtils builds from the event name, and either is passed to the click
        // reporter.
        if (clickView instanceof AdapterView) {
            callback = ViewIdentifier.wrapItemClickListener(
                    (AdapterView) clickView, renderEvent);
            DataCoordinator.getInstance().getClickReporter().report(activity,
                    clickView, renderEvent, callback);
        } else {
            backgroundRevertCallback = ViewUtils.backgroundRevertFor(clickView,
                    renderEvent.getName());

            DataCoordinator.getInstance().getClickReporter().report(activity,
                    clickView, renderEvent, backgroundRevertCallback);
        }
    }
}
