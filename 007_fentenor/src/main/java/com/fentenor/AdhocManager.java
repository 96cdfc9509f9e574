package com.fentenor;

/**
 * Holds the render tracker, which tells whether the SDK itself is changing views right now.
 */
public class AdhocManager {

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

        private int depth;

        public synchronized void start() {
            depth++;
        }

        public synchronized void stop() {
            if (depth > 0) {
                depth--;
            }
        }

        public synchronized boolean isRendering() {
            return depth > 0;
        }
    }

    static class Holder {
        private static final AdhocManager INSTANCE = new AdhocManager();
    }
}
