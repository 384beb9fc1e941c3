/*
 * String keys for intent extras passed between pages.
 */
package com.veldevan.independent.utils;

/**
 * Intent extra keys shared by the app's pages.
 */
public class IntentConstant {

    /** the DeviceInfo (Parcelable) a page works on */
    public static final String INTENT_KEY_DEVICE_INFO = "intent_key_device_info";

    /** true when the page was opened from a React Native device page */
    public static final String INTENT_KEY_FROM_RN = "intent_key_from_rn";

    /** the link (pairing) type of a bind flow */
    public static final String INTENT_KEY_LINK_TYPE = "intent_key_link_type";

    /**
     * The private constructor keeps the class from being instantiated.
     */
    private IntentConstant() {
    }
}
