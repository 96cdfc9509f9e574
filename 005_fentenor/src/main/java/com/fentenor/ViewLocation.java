package com.fentenor;

/**
 * One step of a recorded view path: the activity's name (first entry), the index of the child, and
 * the ViewPager page the step stands on (-1 when none).
 */
public class ViewLocation {

	private final String activityName;
	private final int childIndex;
	/**
	 * -1 when the step is not on a ViewPager page; 0 and up name the page.
	 */
	private final int pagerItem;

	public ViewLocation(String activityName, int childIndex, int pagerItem) {
		this.activityName = activityName;
		this.childIndex = childIndex;
		this.pagerItem = pagerItem;
	}

	public String getActivityName() {
		return activityName;
	}

	public int getChildIndex() {
		return childIndex;
	}

	public int getPagerItem() {
		return pagerItem;
	}
}
