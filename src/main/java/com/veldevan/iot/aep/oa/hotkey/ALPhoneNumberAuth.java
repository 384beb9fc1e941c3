/*
 * A stateless singleton whose check reads the SIM state from the app context's TelephonyManager
 * and combines it with a carrier-service check that is fixed to false.
 */
package com.veldevan.iot.aep.oa.hotkey;

import android.content.Context;
import android.telephony.TelephonyManager;

import com.veldevan.common.application.BaseApp;

/**
 * One-tap login with the phone's own number, which the mobile carrier confirms. That needs the
 * carrier's number-authentication service, which this build does not include, so the environment
 * is never available: checkEnvAvailable() answers false and the login page tells the user that
 * one-tap login is not supported here.
 */
public class ALPhoneNumberAuth {

    private static final ALPhoneNumberAuth INSTANCE = new ALPhoneNumberAuth();

    public static ALPhoneNumberAuth getInstance() {
        return INSTANCE;
    }

    private ALPhoneNumberAuth() {
    }

    /**
     * One-tap login needs a ready SIM card and the carrier service; the service is missing in
     * this build, so this is false even with a SIM.
     */
    public boolean checkEnvAvailable() {
        Context context = BaseApp.getContext();
        // With no app context the answer is false, and the telephony service is never asked.
        if (context == null) {
            return false;
        }
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        // Any state other than SIM_STATE_READY, or a missing TelephonyManager, counts as not
        // ready.
        boolean simReady = tm != null && tm.getSimState() == TelephonyManager.SIM_STATE_READY;
        // && short-circuits, so the carrier check runs only with a ready SIM.
        return simReady && isCarrierServiceAvailable();
    }

    private boolean isCarrierServiceAvailable() {
        return false;
    }

    /**
     * Would show the carrier's confirmation page; without the service there is nothing to show.
     */
    public void showDialog() {
    }
}
