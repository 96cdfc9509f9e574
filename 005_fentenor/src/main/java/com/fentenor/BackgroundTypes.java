package com.fentenor;

/**
 * Maps the type of a background property: 10001 image URL, 10002 colour, 10003 clear; -1 otherwise.
 */
public class BackgroundTypes {

	public static int codeOf(String type) {
		if ("image".equals(type)) {
			return 10001;
		}
		if ("color".equals(type)) {
			return 10002;
		}
		// codeOf("color") is 10002. A null or unknown type gives -1.
		return "clear".equals(type) ? 10003 : -1;
	}
}
