/*
 * Ties three fixed slots to their host page classes and supplies the round-robin order used to
 * pick the next slot.
 */
package com.veldevan.rn.core.plugin;

/**
 * The slots plug-ins run in, each with its own host page (and task): RnRuntimeManager hands a new
 * plug-in the next slot no open plug-in holds, round and round.
 */
public enum RunningProcess {
    PROCESS_0(PluginReactActivity0.class),
    PROCESS_1(PluginReactActivity1.class),
    PROCESS_2(PluginReactActivity2.class);

    private final Class<? extends ReactNativeBaseActivity> pluginClass;

    RunningProcess(Class<? extends ReactNativeBaseActivity> pluginClass) {
        this.pluginClass = pluginClass;
    }

    /**
     * The slot after process; the first slot when there is none yet (null), the first again
     * after the last.
     */
    public static RunningProcess getNextProcess(RunningProcess process) {
        RunningProcess[] all = values();
        if (process == null) {
            return all[0];
        }
        // Wraps by ordinal: PROCESS_1 gives (1 + 1) % 3 = 2, and PROCESS_2 gives (2 + 1) % 3 = 0,
        // so adding another constant extends the cycle with no other change.
        return all[(process.ordinal() + 1) % all.length];
    }

    /**
     * The host page of the slot (the first slot's for null).
     */
    public static Class<?> getPluginClass(RunningProcess process) {
        // Null falls back to PROCESS_0's page, which matches getNextProcess(null) returning the
        // first slot.
        return process == null ? PROCESS_0.pluginClass : process.pluginClass;
    }
}
