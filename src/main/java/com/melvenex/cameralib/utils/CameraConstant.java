/*
 * Declares shared keys: an intent extra name and a stored preference name.
 */
package com.melvenex.cameralib.utils;

public interface CameraConstant {

    String INTENT_DATA_DEVICE_INFO = "intent_data_device_info";

    String SP_KEY_DEVICE_USE_RN_FORCE = "sp_key_device_use_rn_force";
}
