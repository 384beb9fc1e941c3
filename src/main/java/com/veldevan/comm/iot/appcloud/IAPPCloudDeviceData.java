package com.veldevan.comm.iot.appcloud;

/**
 * The app-cloud configuration a plugin was started with; the host supplies an implementation.
 */
public interface IAPPCloudDeviceData {
}
