package com.fentenor;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 事件过滤器: -1 drops the event (no name, or a disabled configuration names it), 0 builds it
 * against every configuration that applies, 2 builds it with the default tags.
 */
public class EventCounter {

    public int resolve(String eventName) {
        if (TextUtils.isEmpty(eventName)) {
            return -1;
        }
        List<EventConfig> configs;
        // Iterating a synchronizedMap needs its own lock, so the values are copied under it and
        // the loop runs on the copy.
        synchronized (EventRegistry.getInstance().getEvents()) {
            configs = new ArrayList<>(EventRegistry.getInstance().getEvents().values());
        }
        for (EventConfig config : configs) {
            if (!config.isEnabled() && config.matchesTag(eventName)) {
                return -1;
            }
        }
        // 0 only when some configuration yields pending events for this name. An empty array means
        // none applies, so the default tags are used.
        return TrackerUtils.collectPendingEvents(eventName).length() > 0 ? 0 : 2;
    }
}
