package com.veldevan.rn.core.plugin;

/**
 * Host page of the plug-in running in process slot 0 (RunningProcess.PROCESS_0): its own task, so
 * up to three plug-ins stay open side by side.
 */
public class PluginReactActivity0 extends ReactNativeBaseActivity {
}
