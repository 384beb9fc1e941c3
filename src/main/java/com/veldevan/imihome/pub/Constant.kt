/*
 * Holds app-wide constants: a Google-build flag and the error-log app id and key.
 */
package com.veldevan.imihome.pub

object Constant {
    const val isGoogle: Boolean = false


    // error-log
    const val TX_BUGLT_AP_ID: String = "YOUR_BUGLY_APP_ID"
    const val TX_BUGLT_AP_KEY: String = "YOUR_BUGLY_APP_KEY"
}
