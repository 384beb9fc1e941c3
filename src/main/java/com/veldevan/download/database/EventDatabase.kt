/*
 * Room schema version 1 with schema export off: any column change in EventItemInfo needs a version
 * bump, or the schema check fails when the database opens.
 */
package com.veldevan.download.database

import androidx.room.Database
import androidx.room.RoomDatabase
import com.veldevan.download.model.EventItemInfo

/**
 * Room database of downloaded events: one table, event_info, reached through [downloadDao].
 * Opened by [EventDatabaseHelper]; Room builds the EventDatabase_Impl beside it.
 */
@Database(entities = [EventItemInfo::class], version = 1, exportSchema = false)
abstract class EventDatabase : RoomDatabase() {

    abstract fun downloadDao(): EventDownloadDao
}
