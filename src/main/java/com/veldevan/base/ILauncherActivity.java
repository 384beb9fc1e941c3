package com.veldevan.base;

/**
 * Marks the app's launcher (splash) screen.
 */
public interface ILauncherActivity {
}
