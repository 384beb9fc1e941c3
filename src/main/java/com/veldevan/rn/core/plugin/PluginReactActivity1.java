package com.veldevan.rn.core.plugin;

/**
 * Host page of the plug-in running in process slot 1 (RunningProcess.PROCESS_1): its own task, so
 * up to three plug-ins stay open side by side.
 */
public class PluginReactActivity1 extends ReactNativeBaseActivity {
}
