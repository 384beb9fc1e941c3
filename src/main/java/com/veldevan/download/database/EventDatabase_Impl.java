/*
 * Implements the Room database for event_info: createOpenHelper wires a RoomOpenHelper delegate
 * that creates, drops and checks the table, and wraps it in the SQLite open helper chosen by the
 * configuration. Room calls createOpenHelper and createInvalidationTracker while the database is
 * built, then uses the delegate when the file is first created, opened or migrated. The DAO is
 * built lazily, once per database instance, and is given this database. The CREATE statement, the
 * column map in onValidateSchema and the identity hash must all describe the same EventItemInfo
 * schema, or opening the file fails.
 */
package com.veldevan.download.database;

import androidx.annotation.NonNull;
import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomDatabase;
import androidx.room.RoomMasterTable;
import androidx.room.RoomOpenHelper;
import androidx.room.migration.AutoMigrationSpec;
import androidx.room.migration.Migration;
import androidx.room.util.DBUtil;
import androidx.room.util.TableInfo;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * What Room's annotation processor writes for {@link EventDatabase} (no processor runs in this
 * build): creates, validates and drops the event_info table and hands out the DAO.
 */
@SuppressWarnings({"unchecked", "deprecation"})
public final class EventDatabase_Impl extends EventDatabase {
  // Volatile so the unlocked read in downloadDao sees a DAO fully built by another thread.
  private volatile EventDownloadDao _eventDownloadDao;

  @Override
  @NonNull
  protected SupportSQLiteOpenHelper createOpenHelper(@NonNull final DatabaseConfiguration config) {
    // Delegate version 1 must equal the @Database version on EventDatabase, because RoomOpenHelper
    // compares it with the file's user_version to choose between create, migrate and open.
    final SupportSQLiteOpenHelper.Callback _openCallback = new RoomOpenHelper(config, new RoomOpenHelper.Delegate(1) {
      @Override
      public void createAllTables(@NonNull final SupportSQLiteDatabase db) {
        // Every column and its nullability must match EventItemInfo and the map in
        // onValidateSchema: INTEGER columns are NOT NULL and TEXT columns may hold null.
        // AUTOINCREMENT means SQLite never reuses the id of a deleted row.
        db.execSQL("CREATE TABLE IF NOT EXISTS `event_info` (`id` INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT, `state` INTEGER NOT NULL, `is_select` INTEGER NOT NULL, `is_check` INTEGER NOT NULL, `is_ali` INTEGER NOT NULL, `long_click` INTEGER NOT NULL, `is_page_select` INTEGER NOT NULL, `is_stop` INTEGER NOT NULL, `is_video` INTEGER NOT NULL, `percent` INTEGER NOT NULL, `hour` INTEGER NOT NULL, `event_type` INTEGER NOT NULL, `start_time` INTEGER NOT NULL, `end_time` INTEGER NOT NULL, `event_time` INTEGER NOT NULL, `device_id` TEXT, `picture_id` TEXT, `picture_url` TEXT, `picture_time_utc` TEXT, `thumb_url` TEXT, `picture_time` TEXT, `thumb_key` TEXT, `product_key` TEXT, `bucket` TEXT, `event_type_name` TEXT, `file_name` TEXT, `event_id` TEXT, `device_name` TEXT, `session_id` TEXT, `out_path` TEXT, `account` TEXT)");
        // Creates room_master_table, where Room keeps the schema identity hash of this file.
        db.execSQL(RoomMasterTable.CREATE_QUERY);
        // Stores the identity hash that RoomOpenHelper checks on every later open. It must equal
        // the hash passed to RoomOpenHelper below, or Room refuses to open the file as this
        // schema.
        db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '8e85dfc8cf8e483e884e40a54993a35a')");
      }

      @Override
      public void dropAllTables(@NonNull final SupportSQLiteDatabase db) {
        // Runs only when Room falls back to destructive migration: all event rows are lost, and
        // the table is then recreated through createAllTables.
        db.execSQL("DROP TABLE IF EXISTS `event_info`");
        // The null check covers a database built without any RoomDatabase.Callback.
        final List<? extends RoomDatabase.Callback> _callbacks = mCallbacks;
        if (_callbacks != null) {
          for (RoomDatabase.Callback _callback : _callbacks) {
            _callback.onDestructiveMigration(db);
          }
        }
      }

      @Override
      public void onCreate(@NonNull final SupportSQLiteDatabase db) {
        // Fires only for a newly created file, after createAllTables, so callbacks can seed rows
        // into an empty event_info.
        final List<? extends RoomDatabase.Callback> _callbacks = mCallbacks;
        if (_callbacks != null) {
          for (RoomDatabase.Callback _callback : _callbacks) {
            _callback.onCreate(db);
          }
        }
      }

      @Override
      public void onOpen(@NonNull final SupportSQLiteDatabase db) {
        // mDatabase and the invalidation tracker are set before any callback runs, so an onOpen
        // callback can already query and notify observers.
        mDatabase = db;
        internalInitInvalidationTracker(db);
        final List<? extends RoomDatabase.Callback> _callbacks = mCallbacks;
        if (_callbacks != null) {
          for (RoomDatabase.Callback _callback : _callbacks) {
            _callback.onOpen(db);
          }
        }
      }

      @Override
      public void onPreMigrate(@NonNull final SupportSQLiteDatabase db) {
        // Removes Room's FTS content-sync triggers before migrations run; event_info is not an FTS
        // table.
        DBUtil.dropFtsSyncTriggers(db);
      }

      // Nothing is restored after migrating, since this schema has no triggers or views to
      // recreate.
      @Override
      public void onPostMigrate(@NonNull final SupportSQLiteDatabase db) {
      }

      @Override
      @NonNull
      public RoomOpenHelper.ValidationResult onValidateSchema(@NonNull final SupportSQLiteDatabase db) {
        // Capacity 31 is the column count; the map holds the expected shape of event_info, keyed
        // by column name.
        final HashMap<String, TableInfo.Column> _columnsEventInfo = new HashMap<String, TableInfo.Column>(31);
        // The arguments are name, affinity, not-null, primary key position (1 only for id, 0
        // elsewhere), default value and origin. A changed type or nullability in EventItemInfo
        // must be mirrored here and in the CREATE statement.
        _columnsEventInfo.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsEventInfo.put("state", new TableInfo.Column("state", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsEventInfo.put("is_select", new TableInfo.Column("is_select", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsEventInfo.put("is_check", new TableInfo.Column("is_check", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsEventInfo.put("is_ali", new TableInfo.Column("is_ali", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsEventInfo.put("long_click", new TableInfo.Column("long_click", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsEventInfo.put("is_page_select", new TableInfo.Column("is_page_select", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsEventInfo.put("is_stop", new TableInfo.Column("is_stop", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsEventInfo.put("is_video", new TableInfo.Column("is_video", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsEventInfo.put("percent", new TableInfo.Column("percent", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsEventInfo.put("hour", new TableInfo.Column("hour", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsEventInfo.put("event_type", new TableInfo.Column("event_type", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsEventInfo.put("start_time", new TableInfo.Column("start_time", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsEventInfo.put("end_time", new TableInfo.Column("end_time", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsEventInfo.put("event_time", new TableInfo.Column("event_time", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        // From here on the TEXT columns are nullable, matching the CREATE statement where they
        // lack NOT NULL.
        _columnsEventInfo.put("device_id", new TableInfo.Column("device_id", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsEventInfo.put("picture_id", new TableInfo.Column("picture_id", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsEventInfo.put("picture_url", new TableInfo.Column("picture_url", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsEventInfo.put("picture_time_utc", new TableInfo.Column("picture_time_utc", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsEventInfo.put("thumb_url", new TableInfo.Column("thumb_url", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsEventInfo.put("picture_time", new TableInfo.Column("picture_time", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsEventInfo.put("thumb_key", new TableInfo.Column("thumb_key", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsEventInfo.put("product_key", new TableInfo.Column("product_key", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsEventInfo.put("bucket", new TableInfo.Column("bucket", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsEventInfo.put("event_type_name", new TableInfo.Column("event_type_name", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsEventInfo.put("file_name", new TableInfo.Column("file_name", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsEventInfo.put("event_id", new TableInfo.Column("event_id", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsEventInfo.put("device_name", new TableInfo.Column("device_name", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsEventInfo.put("session_id", new TableInfo.Column("session_id", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsEventInfo.put("out_path", new TableInfo.Column("out_path", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsEventInfo.put("account", new TableInfo.Column("account", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        // No foreign keys or indices are expected, so an index added to EventItemInfo needs an
        // entry here as well, or validation fails.
        final HashSet<TableInfo.ForeignKey> _foreignKeysEventInfo = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesEventInfo = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoEventInfo = new TableInfo("event_info", _columnsEventInfo, _foreignKeysEventInfo, _indicesEventInfo);
        final TableInfo _existingEventInfo = TableInfo.read(db, "event_info");
        // Compares columns, foreign keys and indices. For example, a file whose event_info lacks
        // the account column gives 30 found columns against 31 expected, and the check fails.
        if (!_infoEventInfo.equals(_existingEventInfo)) {
          // A false result makes Room throw an IllegalStateException carrying this Expected/Found
          // text, so a schema change without a migration fails when the database opens, not later
          // at query time.
          return new RoomOpenHelper.ValidationResult(false, "event_info(com.veldevan.download.model.EventItemInfo).\n"
                  + " Expected:\n" + _infoEventInfo + "\n"
                  + " Found:\n" + _existingEventInfo);
        }
        return new RoomOpenHelper.ValidationResult(true, null);
      }
    }, "8e85dfc8cf8e483e884e40a54993a35a", "8e85dfc8cf8e483e884e40a54993a35a");
    // The file name comes from the builder; a null name gives an in-memory database.
    final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(config.context).name(config.name).callback(_openCallback).build();
    // The factory in the configuration decides which SQLite helper backs Room.
    final SupportSQLiteOpenHelper _helper = config.sqliteOpenHelperFactory.create(_sqliteConfig);
    return _helper;
  }

  @Override
  @NonNull
  protected InvalidationTracker createInvalidationTracker() {
    // Both maps are empty because event_info has no FTS shadow tables and no views built on it.
    final HashMap<String, String> _shadowTablesMap = new HashMap<String, String>(0);
    final HashMap<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(0);
    // Only event_info is observed: writes to it mark it changed, so observers of the table query
    // it again.
    return new InvalidationTracker(this, _shadowTablesMap, _viewTables, "event_info");
  }

  @Override
  public void clearAllTables() {
    // Throws on the main thread unless the builder allowed main-thread queries, since the DELETE
    // and VACUUM below can take long.
    super.assertNotMainThread();
    final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
    try {
      // The DELETE runs inside a transaction, so either every row goes or none does.
      super.beginTransaction();
      _db.execSQL("DELETE FROM `event_info`");
      super.setTransactionSuccessful();
    } finally {
      // Runs even if the DELETE threw, so the transaction is always closed before the file is
      // compacted.
      super.endTransaction();
      // A full WAL checkpoint writes logged pages back into the main file so the VACUUM below can
      // shrink it; close() releases the returned cursor.
      _db.query("PRAGMA wal_checkpoint(FULL)").close();
      // SQLite refuses VACUUM inside a transaction, so it is skipped while a caller's outer
      // transaction is still open.
      if (!_db.inTransaction()) {
        _db.execSQL("VACUUM");
      }
    }
  }

  @Override
  @NonNull
  protected Map<Class<?>, List<Class<?>>> getRequiredTypeConverters() {
    // Room checks that every converter class listed for a DAO was given to the builder;
    // EventDownloadDao_Impl supplies the list.
    final HashMap<Class<?>, List<Class<?>>> _typeConvertersMap = new HashMap<Class<?>, List<Class<?>>>();
    _typeConvertersMap.put(EventDownloadDao.class, EventDownloadDao_Impl.getRequiredConverters());
    return _typeConvertersMap;
  }

  @Override
  @NonNull
  public Set<Class<? extends AutoMigrationSpec>> getRequiredAutoMigrationSpecs() {
    // There are no auto-migrations, so this set and the list below stay empty.
    final HashSet<Class<? extends AutoMigrationSpec>> _autoMigrationSpecsSet = new HashSet<Class<? extends AutoMigrationSpec>>();
    return _autoMigrationSpecsSet;
  }

  @Override
  @NonNull
  public List<Migration> getAutoMigrations(
      @NonNull final Map<Class<? extends AutoMigrationSpec>, AutoMigrationSpec> autoMigrationSpecs) {
    final List<Migration> _autoMigrations = new ArrayList<Migration>();
    return _autoMigrations;
  }

  @Override
  public EventDownloadDao downloadDao() {
    // Fast path without locking once the DAO exists.
    if (_eventDownloadDao != null) {
      return _eventDownloadDao;
    } else {
      synchronized(this) {
        // Checked again inside the lock so that two threads racing past the first check still
        // build only one DAO.
        if(_eventDownloadDao == null) {
          _eventDownloadDao = new EventDownloadDao_Impl(this);
        }
        return _eventDownloadDao;
      }
    }
  }
}
