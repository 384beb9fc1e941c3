/*
 * Holds the typed DataStore string keys for the stored user name and password.
 */
package com.veldevan.kt.datastore

import androidx.datastore.preferences.core.stringPreferencesKey

object PreferenceKeys {

    val P_KEY_USER_NAME = stringPreferencesKey("key_user_name")
    val P_KEY_USER_PASSWORD = stringPreferencesKey("key_user_password")

}
