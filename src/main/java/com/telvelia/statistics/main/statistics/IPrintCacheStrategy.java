/*
 * Contract for the event filter used by the event log; it also stores a per-user flag keyed by
 * uid.
 */
package com.telvelia.statistics.main.statistics;

import java.util.Map;

/**
 * Decides which events are sent and keeps each user's choice about the experience plan.
 */
public interface IPrintCacheStrategy {

    boolean isPrint(int eventType, String eventName, Object data, Map<String, Object> extras);

    boolean saveUserIsAddPlan(boolean isAdd, String uid);

    boolean getUserIsAddPlan(String uid);
}
