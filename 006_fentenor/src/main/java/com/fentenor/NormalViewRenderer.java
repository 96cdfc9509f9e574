/*
 * Restores ordinary views from their undo records through BaseRenderer, keeping the base property
 * check. After a revertable record, it looks for the nearest list container above the view and
 * refreshes that container. An AbsListView with an adapter gets its rows rebuilt, and a
 * RecyclerView is notified through ViewUtils.
 */
package com.fentenor;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.AbsListView;

public class NormalViewRenderer extends BaseRenderer {

    public NormalViewRenderer() {
        AdhocLog.debug("RenderNormalView", "RenderNormalView -------- init");
    }

    @Override
    boolean isPropertyInvalid(View view, RenderProperty rule) {
        return super.isPropertyInvalid(view, rule);
    }

    @Override
    void refreshAdapter(RevertData revertData) {
        // Records that are not revertable leave any list untouched.
        if (!revertData.isRevertable()) {
            return;
        }
        ViewGroup rootListView = findListParent(revertData.getView());
        if (rootListView == null) {
            return;
        }
        // The found parent is either an AbsListView or a RecyclerView, so at most one of these two
        // calls does any work.
        refreshAbsListView(rootListView);
        refreshRecyclerView(rootListView);
    }

    /**
     * Returns early when the list has no adapter; otherwise its rows are rebuilt.
     */
    private void refreshAbsListView(ViewGroup viewGroup) {
        if (!(viewGroup instanceof AbsListView)) {
            return;
        }
        AbsListView absListView = (AbsListView) viewGroup;
        if (ViewUtils.getAdapter(absListView) == null) {
            return;
        }
        absListView.invalidateViews();
    }

    private void refreshRecyclerView(ViewGroup viewGroup) {
        // The availability check comes before the instanceof test, so RecyclerView is only
        // referenced once that check has passed.
        if (!RecyclerViewCheck.isRecyclerViewAvailable()) {
            return;
        }
        if (!(viewGroup instanceof RecyclerView)) {
            return;
        }
        RecyclerView recyclerView = (RecyclerView) viewGroup;
        ViewUtils.notifyAdapter(recyclerView);
    }

    // walks up the parents until a list container is found
    private ViewGroup findListParent(View view) {
        // Only ancestors are returned, never the view itself. The walk ends with null at a
        // detached view or at a parent that is not a ViewGroup, such as the root above the decor
        // view.
        if (view == null) {
            return null;
        }
        ViewParent parent = view.getParent();
        if (parent == null) {
            return null;
        }
        if (!(parent instanceof ViewGroup)) {
            return null;
        }
        ViewGroup viewGroup = (ViewGroup) parent;
        if (viewGroup instanceof AbsListView) {
            return viewGroup;
        }
        // The same guard as in refreshRecyclerView keeps RecyclerView out of the test when it is
        // not available.
        if (RecyclerViewCheck.isRecyclerViewAvailable() && viewGroup instanceof RecyclerView) {
            return viewGroup;
        }
        return findListParent(viewGroup);
    }
}
