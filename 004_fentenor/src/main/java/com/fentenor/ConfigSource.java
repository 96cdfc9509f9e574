package com.fentenor;

/**
 * Names the page being rendered: the key of its changes and stats.
 */
public interface ConfigSource {

    /**
     * In RenderLifecycle this is the current activity's class name, null when none is current.
     */
    String getConfig();
}
