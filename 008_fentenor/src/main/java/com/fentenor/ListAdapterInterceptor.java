/*
 * Wraps a ListAdapter so each row built by the wrapped adapter can be altered before the list
 * shows it. Data, observer and count calls go straight to the delegate. getView first undoes
 * changes recorded for a recycled row, then lets the delegate bind it. It then applies the item
 * and group changes from the current AbsListBean whose target position matches the row. Until
 * setListBean supplies a bean with changes, rows pass through unchanged.
 */
package com.fentenor;

import android.app.Activity;
import android.database.DataSetObserver;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;

import java.util.List;

public class ListAdapterInterceptor implements ListAdapter {

	/**
	 * The adapter whose data and views are shown; it must be non-null, since the constructor reads
	 * its class name.
	 */
	private ListAdapter delegate;
	/**
	 * Source of the per-position changes; a null bean or empty change lists mean nothing is
	 * applied.
	 */
	private AbsListBean listBean;

	ListAdapterInterceptor(ListAdapter listAdapter) {
		AdhocLog.info("AbsListInterceptor", "AbsListAdapterInterceptor -------- init  adapter name = " + listAdapter.getClass().getName());
		this.delegate = listAdapter;
	}

	/**
	 * Rolls back the changes stored for this view under the current activity. This keeps a row
	 * recycled from position 3 to position 7 from carrying position 3's edits.
	 */
	public static void revertItems(View convertView) {
		if (convertView == null) {
			return;
		}

		Activity activity = ActivityTracker.getInstance().getCurrentActivity();
		if (activity == null) {
			return;
		}

		List<ItemChange> changeList = ChangeManager.getInstance().getChangeStore().getChanges(activity, convertView);
		if (changeList == null) {
			AdhocLog.info("AbsListInterceptor", "revertItems -------- revert list is empty.");
		} else {
			AdhocLog.info("AbsListInterceptor", "revertItems -------- revert list size = " + changeList.size());
		}
		ChangeReverter reverter = new ChangeReverter();
		reverter.revert(changeList);
	}


	public void setListBean(AbsListBean listBean) {
		this.listBean = listBean;
		if (listBean != null && listBean.getItemChanges() != null) {
			AdhocLog.info("AbsListInterceptor", "setAbsListBean -------- change size = " + listBean.getItemChanges().size());
		}
	}


	@Override
	public boolean areAllItemsEnabled() {
		return delegate.areAllItemsEnabled();
	}

	@Override
	public boolean isEnabled(int position) {
		return delegate.isEnabled(position);
	}

	@Override
	public void registerDataSetObserver(DataSetObserver observer) {
		delegate.registerDataSetObserver(observer);
	}

	@Override
	public void unregisterDataSetObserver(DataSetObserver observer) {
		delegate.unregisterDataSetObserver(observer);
	}

	@Override
	public int getCount() {
		return delegate.getCount();
	}

	@Override
	public Object getItem(int position) {
		return delegate.getItem(position);
	}

	@Override
	public long getItemId(int position) {
		return delegate.getItemId(position);
	}

	@Override
	public boolean hasStableIds() {
		return delegate.hasStableIds();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		AdhocLog.info("AbsListInterceptor", "getView -------- " + position);
		// Reverting first lets the delegate bind a row free of earlier changes, and the changes
		// applied below start from that state.
		revertItems(convertView);

		View view = delegate.getView(position, convertView, parent);

		renderItems(view, position);
		renderGroupItems(view, position, parent);

		return view;
	}

	@Override
	public int getItemViewType(int position) {
		return delegate.getItemViewType(position);
	}

	@Override
	public int getViewTypeCount() {
		return delegate.getViewTypeCount();
	}

	@Override
	public boolean isEmpty() {
		return delegate.isEmpty();
	}

	private void renderItems(View view, int position) {
		if (view == null) {
			return;
		}

		if (listBean == null) {
			return;
		}

		List<ItemChange> itemChangeList = listBean.getItemChanges();
		if (itemChangeList == null || itemChangeList.isEmpty()) {
			return;
		}

		AdhocLog.info("AbsListInterceptor", "renderItems -------- resettag start");
		// Blanks any String tag beginning with ADHOC_ anywhere in the row before the matching
		// changes are applied.
		resetTags(view);
		AdhocLog.info("AbsListInterceptor", "renderItems -------- resettag end");

		for (int i = 0; i < itemChangeList.size(); i++) {

			ItemChange configItem = itemChangeList.get(i);
			TargetViewInfo targetViewInfo = TargetViewInfo.from(configItem);
			// Only changes whose target position equals this row's position apply; for example, a
			// change for position 2 touches only the view returned for position 2.
			if (targetViewInfo.getPosition() == position) {
				ViewChanger.apply(view, configItem, targetViewInfo);
			}
		}
	}

	/**
	 * Walks the whole view tree depth-first; non-String tags and tags without the ADHOC_ prefix
	 * are left as they are.
	 */
	private void resetTags(View rootView) {
		if (rootView == null) {
			return;
		}
		Object tag = rootView.getTag();
		if (tag != null && tag instanceof String && tag.toString().startsWith("ADHOC_")) {
			// Set to the empty string, not null.
			rootView.setTag("");
		}

		if (!(rootView instanceof ViewGroup)) {
			return;
		}

		int total = ((ViewGroup)rootView).getChildCount();
		for (int i = 0; i < total; i++) {
			resetTags(((ViewGroup)rootView).getChildAt(i));
		}
	}

	private void renderGroupItems(View view, int position, ViewGroup parent) {
		if (view == null) {
			return;
		}

		if (listBean == null) {
			return;
		}
		
		List<GroupChange> groupChangeList = 
				listBean.getGroupChanges();
		// An empty list needs no early return here; the loop simply runs zero times.
		if (groupChangeList == null) {
			return;
		}

		for (int i = 0; i < groupChangeList.size(); i++) {

			GroupChange groupItem = groupChangeList.get(i);
			TargetViewInfo base = TargetViewInfo.from(groupItem);
			if (base.getPosition() == position) {
				// Unlike item changes, group changes also receive the list's parent container.
				ViewChanger.apply(view, groupItem, base, parent);
			}
		}
	}
}
