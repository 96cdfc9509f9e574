package com.fentenor;

/**
 * Click tracking on a view of one list row: the adapter position, the path of child indexes from
 * the row's root and the event tracked on each click.
 */
public class GroupChange {

	private final int position;
	private final int[] path;
	private final String eventName;

	GroupChange(int position, int[] path, String eventName) {
		this.position = position;
		this.path = path;
		this.eventName = eventName;
	}

	int getPosition() {
		return position;
	}

	/**
	 * The array is shared, not copied, so changing it changes this record.
	 */
	int[] getPath() {
		return path;
	}

	String getEventName() {
		return eventName;
	}
}
