/*
 * Answers whether a model string is an Aliyun platform product key by deferring to
 * IotPlatformUtils.isAL.
 */
package com.veldevan.independent.utils;

/**
 * Tells whether a device model belongs to the Aliyun IoT platform (its model is a platform
 * product key; see IotPlatformUtils).
 */
public class AliyunDeviceChecker {

    private AliyunDeviceChecker() {
    }

    /**
     * Both methods give the same answer, and null or empty models give false.
     */
    public static boolean isAliDevice(String model) {
        return IotPlatformUtils.isAL(model);
    }

    public static boolean isAliyunDevice(String model) {
        return IotPlatformUtils.isAL(model);
    }
}
