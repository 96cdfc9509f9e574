/*
 * Holds string constants naming shared-preference stores and stored entries; the private
 * constructor keeps the class from being instantiated.
 */
package com.fentenor.editor.testernew;

public final class AdhocConstants {
    public static final String SHARED_PREFERENCE_SETTING = "setting";
    public static final String FILE_CLIENT_ID = "ADHOC_CLIENT_ID";
    public static final String FILE_EDITING = "ADHOC_EDITING";
    public static final String SHARED_PREFERENCE = "ADHOC_SHARED_PREFERENCE";

    private AdhocConstants() {
    }

}
