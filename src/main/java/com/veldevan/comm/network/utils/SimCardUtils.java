/*
 * Wraps TelephonyManager lookups so each returns "" rather than null when the context, the
 * telephony service or the value is missing. Every getter also has a no-argument form that uses
 * the app-wide context from BaseApp.
 */
package com.veldevan.comm.network.utils;

import android.content.Context;
import android.telephony.TelephonyManager;

import com.veldevan.common.application.BaseApp;

/**
 * The SIM card's and the mobile network's country and operator, used to guess the user's
 * region. Each is "" when the phone has no SIM or network.
 */
public class SimCardUtils {

    /**
     * A null context yields a null manager, which each getter turns into "".
     */
    private static TelephonyManager telephony(Context context) {
        return context == null ? null : (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
    }

    private static String orEmpty(String value) {
        return value == null ? "" : value;
    }

    public static String getSimCountryIso() {
        return getSimCountryIso(BaseApp.getContext());
    }

    public static String getSimCountryIso(Context context) {
        TelephonyManager manager = telephony(context);
        // The ISO country code of the SIM as the platform reports it, usually two lower-case
        // letters; "" without a SIM.
        return manager == null ? "" : orEmpty(manager.getSimCountryIso());
    }

    public static String getNetworkCountryIso() {
        return getNetworkCountryIso(BaseApp.getContext());
    }

    public static String getNetworkCountryIso(Context context) {
        TelephonyManager manager = telephony(context);
        // The country of the network the phone is registered on, which can differ from the SIM
        // country when roaming.
        return manager == null ? "" : orEmpty(manager.getNetworkCountryIso());
    }

    public static String getSimOperator() {
        return getSimOperator(BaseApp.getContext());
    }

    public static String getSimOperator(Context context) {
        TelephonyManager manager = telephony(context);
        // The operator as the platform's MCC plus MNC digit string.
        return manager == null ? "" : orEmpty(manager.getSimOperator());
    }

    public static String getNetworkOperator() {
        return getNetworkOperator(BaseApp.getContext());
    }

    public static String getNetworkOperator(Context context) {
        TelephonyManager manager = telephony(context);
        return manager == null ? "" : orEmpty(manager.getNetworkOperator());
    }
}
