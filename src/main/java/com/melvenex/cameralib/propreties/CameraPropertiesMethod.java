/*
 * Key constants for a camera's properties and device methods, with no values or behavior of their
 * own; callers pass them instead of a model's own property or method names and compare them by
 * identity.
 */
package com.melvenex.cameralib.propreties;

/**
 * What the camera code asks a camera's property store for: its properties (power, watermark,
 * night vision, detection switches, SD card, motor position, cruise, ...) and the device methods
 * it calls (SD card format / eject, SMB storage). A model's properties helper turns each into the
 * identifier the model uses; a model that lacks one lists it in notSupportMap.
 */
public enum CameraPropertiesMethod {
    /**
     * Adding or reordering constants shifts the ordinal() value of every constant after the
     * change.
     */
    ATTR_KEY_PROP,
    ATTR_KEY_POWER,
    ATTR_KEY_LIGHT,
    ATTR_KEY_FLIP,
    ATTR_KEY_WATERMARK,
    ATTR_KEY_WDR,
    ATTR_KEY_DISTORTION_CORRECTION,
    ATTR_KEY_SDCARD_STATUS,
    ATTR_FULL_COLOR,
    ATTR_TRACK_SWITCH,
    ATTR_MAX_CLIENT,
    ATTR_ALARM_SWITCH,
    ATTR_ALARM_INFO,
    ATTR_ALARMSENSITIVITY,
    NOBODY_DETECT,
    PEOPLES_SWITCH,
    CRY_SWITCH,
    LOUD_SWITCH,
    CRUISE_SWITCH,
    CRUISE_COLLECTION,
    CRUISE_PANORAMIC,
    CRUISE_POINT,
    CRUISEPOINT_STAYTIME,
    AL_MOTOR_POSITION,
    PANORAMA_END_MOTOR_POSITION,
    IntercomAudioSample,
    powerSaveMode,
    StorageTotalCapacity,
    StorageRemainCapacity,
    getSdCardStatus,
    sdCardformat,
    sdCardOut,
    getSmbConfig,
    setSmbCycle,
    pauseSmbUpload,
    deleteSmb,
    clearSmbVideo,
    changeSmbStorageDir
}
