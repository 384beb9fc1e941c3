/*
 * Adds a preferences DataStore to every Context; the delegate keeps one instance per process for
 * the named file.
 */
package com.veldevan.kt.datastore.ktx

import android.content.Context
import androidx.datastore.core.DataStore
import androidx.datastore.preferences.SharedPreferencesMigration
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.preferencesDataStore

/**
 * Name of the SharedPreferences file the migration reads from.
 */
const val IMI_PREFERENCES_NAME = "IMI_sp_key_Name"

// Migrates the old SharedPreferences file into the DataStore on first access.
val Context.imiDataStorePf: DataStore<Preferences> by preferencesDataStore(
    name = "imi_pf_datastore",
    produceMigrations = { context -> listOf(SharedPreferencesMigration(context, IMI_PREFERENCES_NAME)) }
)


/**
 * These match the strings behind PreferenceKeys, so both refer to the same entries.
 */
const val KEY_USER_NAME = "key_user_name"
const val KEY_USER_PASSWORD = "key_user_password"
