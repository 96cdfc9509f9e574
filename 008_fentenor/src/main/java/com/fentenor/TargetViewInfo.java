package com.fentenor;

/**
 * Where a rule points: the adapter position of the row and the path inside it.
 */
public class TargetViewInfo {

	private final int position;
	/**
	 * Child indexes from the row down, one per level. An empty path points at the row itself.
	 */
	private final int[] path;

	private TargetViewInfo(int position, int[] path) {
		this.position = position;
		this.path = path;
	}

	public static TargetViewInfo from(ItemChange change) {
		return new TargetViewInfo(change.getPosition(), change.getPath());
	}

	public static TargetViewInfo from(GroupChange change) {
		return new TargetViewInfo(change.getPosition(), change.getPath());
	}

	public int getPosition() {
		return position;
	}

	int[] getPath() {
		return path;
	}
}
