/*
 * Extends ListViewMerger to apply merged ChangeRule groups to list views through one
 * ListViewListener. renderItems feeds the rules into mergeItems, which hands each merged group to
 * handleGroup. There the list view is located from the first rule's path. A normal render sends
 * the whole group to the listener, while a reset render clears merged state and only refreshes the
 * adapter.
 */
package com.fentenor;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

public class ListViewRenderer extends ListViewMerger {
    private ListViewListener listRender;

    public ListViewRenderer(ListViewListener render) {
        this.listRender = render;
    }

    public void renderItems(String parentPath, ChangeRule[] tracks, View parentView,
                            AdapterRenderer callback, boolean isResetRender) {
        // A normal render starts from an empty merge state; a reset render adds to the existing
        // merged data.
        if (!isResetRender) {
            this.clearMerged();
        }
        this.mergeItems(tracks, parentPath, parentView, callback, isResetRender);
    }

    @Override
    protected boolean handleGroup(ListGroup group, String clickPath, View parentView,
                                  AdapterRenderer callback, boolean isResetRender) {
        List items = group.getItems();
        if (items != null && !items.isEmpty()) {
            Logger.logInfoLong("ListViewRender", "After merge bean size = " + items.size());
            ChangeRule event = (ChangeRule) items.get(0);
            ViewPosition[] listViewPaths = event.getPositions();
            // The first rule's path locates the list for the whole group.
            View listView = this.findListView(clickPath, listViewPaths, parentView);
            if (!(listView instanceof ViewGroup)) {
                return false;
            } else if (isResetRender) {
                this.clearMerged();
                this.listRender.notifyAdapterChanged((ViewGroup) listView, callback);
                return true;
            } else {
                this.listRender.onGroupChanged((ViewGroup) listView, group, callback);
                return false;
            }
        } else {
            return false;
        }
    }

    public void clearActivity(Activity activity) {
        // Forwards the activity so each delegate can forget its observer registrations for it.
        this.listRender.onActivityChanged(activity);
    }
}
