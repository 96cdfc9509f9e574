/*
 * Applies list changes and tracking items to the visible rows of a RecyclerView. render stores the
 * source on the view and renders at once, timed by the render tracker. If layout is not ready, it
 * also posts a retry through RecyclerViewUtils.render 100 ms later on the main thread. Rows are
 * matched by adapter position and mapped to a child index by subtracting the first visible
 * position.
 */
package com.fentenor;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import java.lang.ref.WeakReference;
import java.util.List;

public class RecyclerViewRenderImpl implements ViewRender {
    /**
     * Bound to the main looper, so the delayed RenderTask runs on the UI thread.
     */
    private Handler handler = new Handler(Looper.getMainLooper());

    @Override
    public void render(Activity activity, ViewGroup viewGroup, ListRenderData source) {

        AdhocManager.getInstance().getRenderTracker().start();
        // The unchecked casts require viewGroup to be a RecyclerView, or a ClassCastException is
        // thrown.
        RecyclerViewUtils.setSource((RecyclerView) viewGroup, source);
        // The delayed pass covers children not yet laid out; the immediate pass below still runs
        // and may stop early on invalid positions.
        if (!RecyclerViewUtils.isLayoutReady((RecyclerView) viewGroup)){
            handler.postDelayed(new RenderTask(activity, viewGroup, source), 100);
        }
        renderListValues(viewGroup, source.getChangeItems(), source.getTrackItems());

        AdhocManager.getInstance().getRenderTracker().stop();
    }

    /**
     * Returns without changes when the view is not a RecyclerView, has no LayoutManager, or either
     * visible position is invalid according to RecyclerPositionUtils.
     */
    public static void renderListValues(ViewGroup viewGroup, List<ChangeItem> changing, List<TrackItem> tracking) {
        if (!isRecyclerView(viewGroup)) {
            return;
        }
            SdkLogger.verbose("RecyclerViewRenderImpl", "setListValue -------- ");
            RecyclerView listView = (RecyclerView) viewGroup;

            RecyclerView.LayoutManager layoutManager = listView.getLayoutManager();
            if (layoutManager == null){
                SdkLogger.verbose("RecyclerViewRenderImpl", "setListValue -------- layoutManager is null");
                return;
            }
            SdkLogger.verbose("RecyclerViewRenderImpl", "setListValue -------- layoutManager = "+layoutManager.getClass().getName());
            int first_visiable = RecyclerPositionUtils.firstVisiblePosition(listView);
            int last_visiable = RecyclerPositionUtils.lastVisiblePosition(listView);
        SdkLogger.verbose("RecyclerViewRenderImpl", "setListValue -------- first_visiable = "+first_visiable);
        SdkLogger.verbose("RecyclerViewRenderImpl", "setListValue -------- last_visiable = "+last_visiable);
            if (RecyclerPositionUtils.isInvalidPosition(first_visiable) || RecyclerPositionUtils.isInvalidPosition(last_visiable)) {
                return;
            }
            // 处理变化
            if (changing != null) {
                for (int i = 0; i < changing.size(); i++) {
                    SdkLogger.verbose("RecyclerViewRenderImpl", "setListValue -------- changing position = " + (i));
                    ChangeItem change = changing.get(i);
                    ItemPosition row = ItemPosition.fromChange(change);
                    SdkLogger.verbose("RecyclerViewRenderImpl", "setListValue -------- row = " + (row.getRow()));

                    // Only rows inside the visible window are touched. Example: first 10, last 15,
                    // row 12 maps to getChildAt(2); row 16 is skipped. This relies on child 0
                    // being the first visible position.
                    if (row.getRow() >= first_visiable && row.getRow() <= last_visiable) {
                        View childAt = listView.getChildAt(row.getRow() - first_visiable);
                        if (childAt == null){
                            SdkLogger.verbose("RecyclerViewRenderImpl", "setListValue -------- childAt is null");
                        }else {
                            SdkLogger.verbose("RecyclerViewRenderImpl", "setListValue -------- childAt is not null");
                        }
                        ViewModifier.applyChange(childAt, change, row);
                    }
                }
            }
            if( tracking != null) {
                for (int i = 0; i < tracking.size(); i++) {
                    TrackItem trackItem = tracking.get(i);
                    ItemPosition row = ItemPosition.fromTrack(trackItem);
                    // Tracking items use the same window test and index mapping as changes.
                    if (row.getRow() >= first_visiable && row.getRow() <= last_visiable) {
                        View childAt = listView.getChildAt(row.getRow() - first_visiable);
                        ViewModifier.applyTrack(childAt, trackItem, row);
                    }
                }
            }

    }

    @Override
    public void setOnScrollListener(ViewGroup viewGroup) {
        SdkLogger.verbose("RecyclerViewRenderImpl", "setOnScrollerListener -------- ");
        RecyclerView listView = (RecyclerView) viewGroup;
        // Returns early when ListenerHelper already reports a listener on the list, so repeated
        // calls add no second scroll listener.
        if (ListenerHelper.getListener(listView) != null) {
            return;
        }
        ListenerHelper.setScrollListener(listView, new RecyclerScrollListener());
    }

    /**
     * Holds the activity and view weakly, so a pending post does not keep a finished screen alive;
     * config is held strongly.
     */
    static class RenderTask implements Runnable{
        private WeakReference<Activity> activityRef;
        private WeakReference<ViewGroup> groupRef ;
        private ListRenderData config;

        public RenderTask(Activity activity, ViewGroup viewGroup, ListRenderData config){
            this.activityRef = new WeakReference<Activity>(activity);
            this.groupRef = new WeakReference<ViewGroup>(viewGroup);
            this.config = config;
        }

        @Override
        public void run() {
            // If either reference has been collected, the retry is dropped silently.
            if (activityRef == null || activityRef.get() == null || groupRef == null || groupRef.get() == null){
                return;
            }
            RecyclerViewUtils.render(activityRef.get(), (RecyclerView) groupRef.get(), config);

        }
    }

    /**
     * The availability check runs first, so the instanceof on RecyclerView is reached only when
     * SupportLibraryChecker reports it present.
     */
    public static boolean isRecyclerView(View view){
        return SupportLibraryChecker.hasRecyclerView() && view instanceof RecyclerView;
    }

}
