package com.fentenor;

import java.util.List;

/**
 * The rules for one list view: changes to its rows and click tracking on them.
 */
public class AbsListBean {

	private final List<ItemChange> itemChanges;
	private final List<GroupChange> groupChanges;

	/**
	 * Both lists are stored as given, not copied; a null list stays null.
	 */
	AbsListBean(List<ItemChange> itemChanges, List<GroupChange> groupChanges) {
		this.itemChanges = itemChanges;
		this.groupChanges = groupChanges;
	}

	public List<ItemChange> getItemChanges() {
		return itemChanges;
	}

	public List<GroupChange> getGroupChanges() {
		return groupChanges;
	}
}
