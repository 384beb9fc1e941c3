/*
 * Passes account masking on to AccountStringUtil, so both helpers always give the same masked
 * text.
 */
package com.veldevan.iot.aep.utils;

/**
 * Text helpers of the account pages.
 */
public class StringUtil {

    private StringUtil() {
    }

    /**
     * Masks the middle of an account for display (see AccountStringUtil.hideAccountString).
     */
    public static String hideAccountString(String account) {
        return AccountStringUtil.hideAccountString(account);
    }
}
