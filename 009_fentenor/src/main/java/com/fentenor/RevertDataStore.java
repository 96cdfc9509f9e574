/*
 * Records, per activity, what each changed view looked like so it can be put back. The three save
 * methods share one pattern: find or create the RevertData for the view in the activity's list,
 * keep the row positions if the rule is an edit, then add properties, original drawables or the
 * tracking listener. getRevertDataForView hands out and removes entries under a given view, except
 * revertable rows still within a list's visible range. removeRevertData, drainAllRevertData and
 * clearActivity drop whole activities.
 */
package com.fentenor;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.AbsListView;
import android.widget.ImageView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class RevertDataStore {

    /**
     * Keyed by the Activity object; entries stay until they are removed, drained or cleared.
     */
    private Map<Activity, List<RevertData>> revertDataByActivity = new HashMap<Activity, List<RevertData>>();

    public void saveRevertData(Activity activity, View view, RenderRuleSet change) {
	if (activity == null)
	    return;
	if (view == null)
	    return;
	if (change == null)
	    return;
	RenderProperty[] properties = change.getRules();
	if (properties == null)
	    return;
	if (properties.length == 0)
	    return;
	AdhocLog.debug("AdhocRevert", "saveRevertData -------- ");
	// The edit flag is fixed when a view's entry is first created; later rules for the same view
	// change neither it nor its positions.
	boolean revertable = change.isEdit();
	List<RevertData> revertDatas = revertDataByActivity.get(activity);
	if (revertDatas == null) {
	    revertDatas = new ArrayList<RevertData>();
	    revertDataByActivity.put(activity, revertDatas);
	}
	RevertData revertData = findRevertData(revertDatas, view);
	if (revertData == null) {
	    JSONObject viewJson = ViewJsonExporter.getInstance().toJson(view, null);
	    revertData = new RevertData(view, viewJson, revertable);
	    if (revertable) {
		revertData.setPositions(change.getPositions());
	    }
	    revertDatas.add(revertData);
	}

	for (RenderProperty property : properties) {
	    revertData.addProperty(property);
	    // Captures the view's current drawable for background and image-source rules; RevertData
	    // keeps only the first one, so the drawable kept is the one present at the first such
	    // rule.
	    switch (PropertyTypes.getType(property.getName())) {
	    case 1000:
		revertData.setBgDrawable(view.getBackground());
		break;
	    case 1020:
		if (view instanceof ImageView) {
		    revertData.setSrcDrawable(((ImageView) view).getDrawable());
		}
		break;
	    default:
		break;
	    }
	}
    }

    public void saveViewClickRevert(Activity activity, View view, RenderEvent config, TrackingClickListener listener) {
	if (activity == null || view == null || config == null || listener == null)
	    return;
	boolean revertable = config.isEdit();
	// Only edit rules are recorded; for others the method does nothing.
	if (!revertable)
	    return;
	List<RevertData> revertDatas = revertDataByActivity.get(activity);
	if (revertDatas == null) {
	    revertDatas = new ArrayList<RevertData>();
	    revertDataByActivity.put(activity, revertDatas);
	}
	RevertData revertData = findRevertData(revertDatas, view);
	if (revertData == null) {
	    JSONObject viewJson = ViewJsonExporter.getInstance().toJson(view, null);
	    revertData = new RevertData(view, viewJson, revertable);
	    if (revertable) {
		revertData.setPositions(config.getPositions());
	    }
	    revertDatas.add(revertData);
	}
	// The first listener saved for a view is kept and later ones are ignored.
	if (revertData.getViewClickListener() == null) {
	    revertData.setViewClickListener(listener);
	}
    }

    public void saveItemClickRevert(Activity activity, View view, RenderEvent config, ItemClickTracker listener) {
	if (activity == null || view == null || config == null || listener == null)
	    return;
	boolean revertable = config.isEdit();
	if (!revertable)
	    return;
	List<RevertData> revertDatas = revertDataByActivity.get(activity);
	if (revertDatas == null) {
	    revertDatas = new ArrayList<RevertData>();
	    revertDataByActivity.put(activity, revertDatas);
	}
	RevertData revertData = findRevertData(revertDatas, view);
	if (revertData == null) {
	    JSONObject viewJson = ViewJsonExporter.getInstance().toJson(view, null);
	    revertData = new RevertData(view, viewJson, revertable);
	    if (revertable) {
		revertData.setPositions(config.getPositions());
	    }
	    revertDatas.add(revertData);
	}
	if (revertData.getItemClickListener() == null) {
	    revertData.setItemClickListener(listener);
	}
    }

    public List<RevertData> removeRevertData(Activity activity) {
	if (activity == null) {
	    return null;
	}
	return revertDataByActivity.remove(activity);
    }

    public Map<Activity, List<RevertData>> drainAllRevertData() {
	// Returns a copy of the map and empties the store, so the caller owns the lists and later
	// saves start fresh.
	final Map<Activity, List<RevertData>> revertData = new HashMap<Activity, List<RevertData>>(revertDataByActivity);
	revertDataByActivity.clear();
	return revertData;
    }

    public List<RevertData> getRevertDataForView(Activity activity, View view) {
	List<RevertData> dataList = revertDataByActivity.get(activity);
	if (dataList == null) {
	    return null;
	}
	final List<RevertData> currentData = new ArrayList<RevertData>();
	for (Iterator<RevertData> it = dataList.iterator(); it.hasNext();) {
	    RevertData revertData = it.next();
	    // depth counts levels between the given view and the entry's view: 0 when the given view
	    // is the direct parent, -1 when it is not an ancestor at all.
	    int depth = findAncestorDepth(view, revertData.getView(), 0);
	    if (depth == -1) {
		continue;
	    }
	    // Matching entries are removed as they are returned, so each is handed out once.
	    if (isOutsideVisibleRange(view, revertData, depth)) {
		currentData.add(revertData);
		it.remove();
	    }
	}
	return currentData;
    }

    /**
     * Climbs from descendant through ViewGroup parents, adding one per level; it stops with -1 at
     * a detached view or a parent that is not a ViewGroup.
     */
    private int findAncestorDepth(View ancestor, View descendant, int index) {
	if (ancestor == null) {
	    return -1;
	}
	if (descendant == null) {
	    return -1;
	}
	ViewParent parent = descendant.getParent();
	if (parent == null) {
	    return -1;
	}
	if (!(parent instanceof ViewGroup)) {
	    return -1;
	}
	View parentView = (View) parent;
	if (parentView == ancestor) {
	    return index;
	}
	index++;
	return findAncestorDepth(ancestor, parentView, index);
    }

    public void clearActivity(Activity activity) {
	if (activity == null) {
	    return;
	}
	revertDataByActivity.remove(activity);
    }

    private RevertData findRevertData(List<RevertData> list, View view) {
	for (RevertData data : list) {
	    // Identity comparison, not RevertData.equals.
	    if (view == data.getView()) {
		return data;
	    }
	}
	return null;
    }

    /**
     * True unless the container is a list or recycler, the entry is revertable and its row is
     * within the visible range; the check for the other container type yields true.
     */
    private boolean isOutsideVisibleRange(View container, RevertData revertData, int index) {
	boolean needRevert = isOffListViewport(container, revertData, index);
	if (needRevert) {
	    needRevert = isOffRecyclerViewport(container, revertData, index);
	}
	return needRevert;
    }

    private boolean isOffListViewport(View container, RevertData revertData, int index) {
	if (!(container instanceof AbsListView)) {
	    return true;
	}
	if (!revertData.isRevertable()) {
	    return true;
	}
	AbsListView listView = (AbsListView) container;
	int targetPosition = getPositionForIndex(revertData, container, index);
	int first = listView.getFirstVisiblePosition();
	int last = listView.getLastVisiblePosition();
	// With rows 4 to 9 visible, a target row of 12 counts as outside, and so does a target of -1
	// from getPositionForIndex.
	return targetPosition < first || targetPosition > last;
    }

    private boolean isOffRecyclerViewport(View container, RevertData revertData, int index) {
	if (RecyclerViewCheck.isRecyclerViewAvailable()) {
	    if (container instanceof RecyclerView) {
		if (!revertData.isRevertable()) {
		    return true;
		}
		RecyclerView recyclerView = (RecyclerView) container;
		int first = ViewUtils.getFirstVisiblePosition(recyclerView);
		int last = ViewUtils.getLastVisiblePosition(recyclerView);
		int targetPosition = getPositionForIndex(revertData, container, index);
		return targetPosition < first || targetPosition > last;
	    }
	}
	return true;
    }

    private int getPositionForIndex(RevertData revertData, View container, int index) {
	PositionBean[] positionInfos = revertData.getPositions();
	int length = positionInfos.length;
	// Positions are read from the end: with 3 entries, depth 0 picks entry 2 and depth 2 picks
	// entry 0; a depth of 3 or more yields -1.
	int pos = length - index - 1;
	if (pos < 0 || pos > length - 1) {
	    return -1;
	}
	return positionInfos[pos].getRowIndex();
    }
}
