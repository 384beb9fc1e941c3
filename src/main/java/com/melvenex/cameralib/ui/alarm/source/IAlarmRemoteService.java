package com.melvenex.cameralib.ui.alarm.source;

/**
 * Retrofit service of the alarm server that AlarmNetHttpApi.remote() creates; it declares the
 * calls made through it (none yet).
 */
public interface IAlarmRemoteService {
}
