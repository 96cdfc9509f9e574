package com.fentenor;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * 事件配置注册表: the tag configurations by id, in the order they came, and the tag format of
 * events that no configuration claims ("" for none).
 */
public class EventRegistry {

    /**
     * The LinkedHashMap keeps arrival order. Callers who iterate it must lock on this map object.
     */
    private final Map<String, EventConfig> events = Collections.synchronizedMap(new LinkedHashMap<String, EventConfig>());
    /**
     * Empty means events without a configuration carry no tag format.
     */
    private String defaultTags = "";

    private EventRegistry() {
    }

    public static EventRegistry getInstance() {
        return Holder.INSTANCE;
    }

    public Map<String, EventConfig> getEvents() {
        return events;
    }

    public String getDefaultTags() {
        return defaultTags;
    }

    static class Holder {
        private static final EventRegistry INSTANCE = new EventRegistry();
    }
}
