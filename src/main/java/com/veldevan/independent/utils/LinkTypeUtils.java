/*
 * Maps a link type string to the group whose guide it uses.
 */
package com.veldevan.independent.utils;

import android.text.TextUtils;

import java.util.Locale;

/**
 * The pairing way under which the server keeps a product's pairing guide pages: the variants of
 * one way share its guide (AP_MANUAL and AP_PAIR_BIND are "AP", BLE_1 and BLE_2 are "BLE").
 */
public class LinkTypeUtils {

    private LinkTypeUtils() {
    }

    public static String parseLinkType(String linkType) {
        if (TextUtils.isEmpty(linkType)) {
            return "";
        }
        // Locale.ROOT keeps the upper-casing independent of the phone's language; e.g. " ap_manual
        // " becomes "AP_MANUAL" and returns "AP".
        String type = linkType.trim().toUpperCase(Locale.ROOT);
        if (type.equals("AP_MANUAL") || type.equals("AP_PAIR_BIND")) {
            return "AP";
        }
        // Any type that starts with BLE_ gives "BLE", e.g. "ble_2"; other types come back trimmed
        // and upper-cased, e.g. "qr" gives "QR".
        if (type.startsWith("BLE_")) {
            return "BLE";
        }
        return type;
    }
}
