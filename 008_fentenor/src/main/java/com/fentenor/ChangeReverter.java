package com.fentenor;

import android.view.View;

import java.util.List;
import java.util.Map;

/**
 * Sets the values held by revert records back on their views.
 */
public class ChangeReverter {

	/**
	 * Null records do nothing. Records whose target is gone are skipped.
	 */
	public void revert(List<ItemChange> records) {
		if (records == null) {
			return;
		}
		// Newest first: when one view was changed twice, the older record holds its first value.
		for (int i = records.size() - 1; i >= 0; i--) {
			ItemChange record = records.get(i);
			View target = record.getTarget();
			if (target == null) {
				continue;
			}
			for (Map.Entry<String, Object> entry : record.getProperties().entrySet()) {
				ViewChanger.setProperty(target, entry.getKey(), entry.getValue());
			}
		}
	}
}
