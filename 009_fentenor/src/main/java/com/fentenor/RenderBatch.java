/*
 * Restores recorded changes in bulk with the base property handling unchanged. After restoring
 * each revertable view's images, it asks the nearest enclosing AbsListView or RecyclerView to
 * refresh its adapter through the helper that WindowUtils returns for it.
 */
package com.fentenor;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.AbsListView;

public class RenderBatch extends BaseRenderer {

    public RenderBatch() {
    }

    @Override
    boolean isPropertyInvalid(View view, RenderProperty prop) {
	boolean valueWrong = super.isPropertyInvalid(view, prop);
	if (valueWrong) {
	    return true;
	}
	return false;
    }

    @Override
    void refreshAdapter(RevertData data) {
	// Only data recorded as revertable leads to an adapter refresh.
	final boolean revertable = data.isRevertable();
	if (!revertable) {
	    return;
	}
	final ViewGroup container = findContainer(data.getView());
	if (container == null) {
	    return;
	}
	// Both calls run, but at most one acts, since each first checks the container's type.
	refreshAbsList(container);
	refreshRecycler(container);
    }

    private void refreshAbsList(ViewGroup container) {
	if (!(container instanceof AbsListView)) {
	    return;
	}
	AbsListView absListView = (AbsListView) container;
	ListAdapterHelper helper = WindowUtils.getListAdapterHelper(absListView);
	if (helper == null) {
	    return;
	}
	helper.refresh();
    }

    private void refreshRecycler(ViewGroup container) {
	// RecyclerView is only tested for after RecyclerViewCheck reports it usable.
	if (RecyclerViewCheck.isRecyclerViewAvailable()) {
	    if (container instanceof RecyclerView) {
		RecyclerView recyclerView = (RecyclerView) container;
		RecyclerAdapterHelper helper = WindowUtils.getRecyclerAdapterHelper(recyclerView);
		if (helper == null) {
		    return;
		}
		helper.refresh();
	    }
	}
    }

    // Walks up the parents until a list or recycler container is found.
    private ViewGroup findContainer(View view) {
	// Returns the first AbsListView or RecyclerView ancestor, or null once it reaches a view with
	// no parent or a parent that is not a ViewGroup.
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
	ViewGroup parentView = (ViewGroup) parent;
	if (parentView instanceof AbsListView) {
	    return parentView;
	}

	if (RecyclerViewCheck.isRecyclerViewAvailable()) {
	    if (parentView instanceof RecyclerView) {
		return parentView;
	    }
	}
	return findContainer(parentView);
    }
}
