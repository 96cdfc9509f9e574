package com.fentenor;

/**
 * The build flavor: this build is the full SDK, with the visual editor.
 */
public class SdkFlavor {

	/**
	 * Always false in this build, so RenderUtils.isDisabled never stops rendering.
	 */
	public static boolean isMin() {
		return false;
	}
}
