/*
 * Contract for an event sink that takes typed, keyed events with optional extras and exposes the
 * print cache strategy that filters them.
 */
package com.telvelia.statistics.main.statistics;

import java.util.Map;

/**
 * The event log behind {@link EventLogHelper}.
 */
public interface IEventLog {

    /**
     * @param eventType 0 click, 1 monitor, 2 crash, 3 user action
     * @param extras    the event's options as a map, or null
     */
    void event(int eventType, String key, Object data, Map<String, Object> extras);

    IPrintCacheStrategy getPrintCache();
}
