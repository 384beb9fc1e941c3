/*
 * Checks whether Google Play services can be used from the given activity, and returns true only
 * when the availability check reports SUCCESS. Otherwise it asks the library to make the services
 * available, shows the library's error dialog when the error is user-resolvable, and returns
 * false. Any exception is printed and also gives false.
 */
package com.veldevan.personal.utils

import android.app.Activity
import android.app.Dialog

import com.google.android.gms.common.ConnectionResult
import com.google.android.gms.common.GoogleApiAvailability

object DevUtils {
    fun onCheckGooglePlayServices(context: Activity): Boolean {
        try {
            val code = GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(
                context)
            System.out.println("onCheckGooglePlayServices:$code")
            if (code == ConnectionResult.SUCCESS) {
                return true
            }
            GoogleApiAvailability.getInstance().makeGooglePlayServicesAvailable(context)
            if (GoogleApiAvailability.getInstance().isUserResolvableError(code)) {
                val d: Dialog? = GoogleApiAvailability.getInstance().getErrorDialog(context, code, 200)
                d?.show()
            }
        } catch (e: Exception) {
            System.out.println("onCheckGooglePlayServices Exception :$e")
        }
        return false
    }
}
