package com.fentenor;

/**
 * Keeps the renders in step with the screen: holds the dispatcher that records what renders
 * change, and renders again once a downloaded image has landed.
 */
public class SyncController {

    private static final SyncController INSTANCE = new SyncController();

    private final ActionDispatcher actionDispatcher = new ActionDispatcher();

    public static SyncController getInstance() {
        return INSTANCE;
    }

    public ActionDispatcher getActionDispatcher() {
        return actionDispatcher;
    }

    /**
     * This runs after an image has landed, so the views show it. The render only happens while
     * rendering is enabled.
     */
    public void refreshSync() {
        RenderManager.getInstance().renderIfEnabled();
    }
}
