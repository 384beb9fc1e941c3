package com.veldevan.rn.core.plugin;

/**
 * Host page of the plug-in running in process slot 2 (RunningProcess.PROCESS_2): its own task, so
 * up to three plug-ins stay open side by side.
 */
public class PluginReactActivity2 extends ReactNativeBaseActivity {
}
