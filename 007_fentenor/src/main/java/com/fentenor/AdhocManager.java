package com.fentenor;

/**
 * Holds the render tracker, whose start and stop the list renderer calls around each pass.
 */
public class AdhocManager {

    /**
     * One tracker for the whole process, shared by every pass that asks for it.
     */
    private final RenderTracker renderTracker = new RenderTracker();

    private AdhocManager() {
    }

    public static AdhocManager getInstance() {
        return Holder.INSTANCE;
    }

    public RenderTracker getRenderTracker() {
        return renderTracker;
    }

    public static class RenderTracker {

        public void start() {
        }

        public void stop() {
        }
    }

    static class Holder {
        private static final AdhocManager INSTANCE = new AdhocManager();
    }
}
