/*
 * Plain holder pairing a device id with its only-people flag; the no-argument constructor leaves
 * the id null and the flag false.
 */
package com.melvenex.cameralib.ui.alarm.source;

/**
 * Result of the "only people" detection query: the device id it belongs to and whether only
 * people events are pushed.
 */
public class DetectionResult {
    private String deviceId;
    private boolean onlyPeople;

    public DetectionResult() {
    }

    public DetectionResult(String deviceId, boolean onlyPeople) {
        this.deviceId = deviceId;
        this.onlyPeople = onlyPeople;
    }

    public String getDeviceId() { return deviceId; }
    public void setDeviceId(String deviceId) { this.deviceId = deviceId; }
    public boolean isOnlyPeople() { return onlyPeople; }
    public void setOnlyPeople(boolean onlyPeople) { this.onlyPeople = onlyPeople; }
}
