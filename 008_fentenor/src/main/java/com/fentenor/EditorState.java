package com.fentenor;

/**
 * Whether the visual editor is on, kept in the ADHOC_EDITING preference across restarts.
 */
public class EditorState {

	public static boolean isEditing() {
		return PreferenceUtils.getBoolean("ADHOC_EDITING");
	}

	public static void setEditing(boolean editing) {
		// Written straight to preferences, so the state survives a restart.
		PreferenceUtils.putBoolean("ADHOC_EDITING", editing);
	}
}
