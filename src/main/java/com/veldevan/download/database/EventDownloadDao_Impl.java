/*
 * Stores EventItemInfo objects as rows of the event_info table in a Room database and reads them
 * back. Writes go through three entity adapters (insert-or-replace, delete by id, and
 * update-or-replace by id) and two shared statements keyed on out_path. Each write method opens
 * its own transaction, and the transaction commits only if the statement finishes without
 * throwing. Reads run a select, look up all 31 columns by name once, and then copy each cursor row
 * into a new EventItemInfo, turning 0/1 integers into booleans and SQL NULL into null strings.
 * Pooled statements and cursors are released in finally blocks so they can be reused.
 */
package com.veldevan.download.database;

import android.database.Cursor;

import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.veldevan.download.model.EventItemInfo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Implements EventDownloadDao against one RoomDatabase. Every entity write binds the same 31
 * columns in the same order, and every read looks those columns up by name. If a column is added
 * to or removed from event_info, the insert SQL, the update SQL, both bind methods and both read
 * loops must all change together.
 */
@SuppressWarnings({"unchecked", "deprecation"})
public final class EventDownloadDao_Impl implements EventDownloadDao {
  // The database shared by every adapter and statement below. Each public method checks against
  // it, opens and closes its transactions on it, and runs its queries through it.
  private final RoomDatabase __db;

  // Builds and binds the INSERT OR REPLACE statement that insert and insertAll reuse.
  private final EntityInsertionAdapter<EventItemInfo> __insertionAdapterOfEventItemInfo;

  // Deletes a row by matching only the entity's id. delete and deleteAll both use it.
  private final EntityDeletionOrUpdateAdapter<EventItemInfo> __deletionAdapterOfEventItemInfo;

  // Overwrites every column of the row whose id equals the entity's id. update uses it.
  private final EntityDeletionOrUpdateAdapter<EventItemInfo> __updateAdapterOfEventItemInfo;

  // A reusable compiled DELETE that removes rows by out_path rather than by id. It is acquired and
  // released around each deleteByOutPath call.
  private final SharedSQLiteStatement __preparedStmtOfDeleteByOutPath;

  // A reusable compiled UPDATE that changes only the state column of rows matching an out_path.
  // updateStateByOutPath uses it.
  private final SharedSQLiteStatement __preparedStmtOfUpdateStateByOutPath;

  // Creates the adapters and shared statements once, as anonymous subclasses bound to the given
  // database. Their SQL is only supplied through createQuery, so nothing touches the database
  // until a DAO method runs.
  public EventDownloadDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    // The insertion adapter pairs the SQL below with a bind method that fills its 31 placeholders
    // from one entity.
    this.__insertionAdapterOfEventItemInfo = new EntityInsertionAdapter<EventItemInfo>(__db) {
      @Override
      public String createQuery() {
        // OR REPLACE makes a conflicting row on a key or unique column get deleted and replaced
        // instead of failing the insert. nullif(?, 0) turns an id of 0 into NULL, so if id is an
        // INTEGER PRIMARY KEY, SQLite assigns a fresh key. For example, id 0 gets a new key, while
        // id 7 replaces any existing row 7.
        return "INSERT OR REPLACE INTO `event_info` (`id`,`state`,`is_select`,`is_check`,`is_ali`,`long_click`,`is_page_select`,`is_stop`,`is_video`,`percent`,`hour`,`event_type`,`start_time`,`end_time`,`event_time`,`device_id`,`picture_id`,`picture_url`,`picture_time_utc`,`thumb_url`,`picture_time`,`thumb_key`,`product_key`,`bucket`,`event_type_name`,`file_name`,`event_id`,`device_name`,`session_id`,`out_path`,`account`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, EventItemInfo value) {
        // Placeholder positions are 1-based and follow the column list in createQuery exactly: id
        // is 1, state is 2, and so on up to account at 31. A shifted index would silently store a
        // value in the wrong column.
        stmt.bindLong(1, value.getId());
        stmt.bindLong(2, value.getState());
        final int _tmp;
        // Booleans are stored as integers, with true written as 1 and false as 0. The read loops
        // turn them back with != 0.
        _tmp = value.isSelect() ? 1 : 0;
        stmt.bindLong(3, _tmp);
        final int _tmp_1;
        _tmp_1 = value.isCheck() ? 1 : 0;
        stmt.bindLong(4, _tmp_1);
        final int _tmp_2;
        _tmp_2 = value.isAli() ? 1 : 0;
        stmt.bindLong(5, _tmp_2);
        final int _tmp_3;
        _tmp_3 = value.isLongClick() ? 1 : 0;
        stmt.bindLong(6, _tmp_3);
        final int _tmp_4;
        _tmp_4 = value.isPageSelect() ? 1 : 0;
        stmt.bindLong(7, _tmp_4);
        final int _tmp_5;
        _tmp_5 = value.isStop() ? 1 : 0;
        stmt.bindLong(8, _tmp_5);
        final int _tmp_6;
        _tmp_6 = value.isVideo() ? 1 : 0;
        stmt.bindLong(9, _tmp_6);
        // percent, hour and event_type are numeric and bound directly. The three time fields at
        // positions 13 to 15 are bound with bindLong and read back with getLong, so their full
        // 64-bit value survives.
        stmt.bindLong(10, value.getPercent());
        stmt.bindLong(11, value.getHour());
        stmt.bindLong(12, value.getEventType());
        stmt.bindLong(13, value.getStartTime());
        stmt.bindLong(14, value.getEndTime());
        stmt.bindLong(15, value.getEventTime());
        // Each string column is bound as SQL NULL when the getter returns null, because bindString
        // is given only non-null values here. The read side reverses this with an isNull check, so
        // null and non-null values round-trip unchanged.
        if (value.getDeviceId() == null) {
          stmt.bindNull(16);
        } else {
          stmt.bindString(16, value.getDeviceId());
        }
        if (value.getPictureId() == null) {
          stmt.bindNull(17);
        } else {
          stmt.bindString(17, value.getPictureId());
        }
        if (value.getPictureUrl() == null) {
          stmt.bindNull(18);
        } else {
          stmt.bindString(18, value.getPictureUrl());
        }
        if (value.getPictureTimeUTC() == null) {
          stmt.bindNull(19);
        } else {
          stmt.bindString(19, value.getPictureTimeUTC());
        }
        if (value.getThumbUrl() == null) {
          stmt.bindNull(20);
        } else {
          stmt.bindString(20, value.getThumbUrl());
        }
        if (value.getPictureTime() == null) {
          stmt.bindNull(21);
        } else {
          stmt.bindString(21, value.getPictureTime());
        }
        if (value.getThumbKey() == null) {
          stmt.bindNull(22);
        } else {
          stmt.bindString(22, value.getThumbKey());
        }
        if (value.getProductKey() == null) {
          stmt.bindNull(23);
        } else {
          stmt.bindString(23, value.getProductKey());
        }
        if (value.getBucket() == null) {
          stmt.bindNull(24);
        } else {
          stmt.bindString(24, value.getBucket());
        }
        if (value.getEventTypeName() == null) {
          stmt.bindNull(25);
        } else {
          stmt.bindString(25, value.getEventTypeName());
        }
        if (value.getFileName() == null) {
          stmt.bindNull(26);
        } else {
          stmt.bindString(26, value.getFileName());
        }
        if (value.getEventId() == null) {
          stmt.bindNull(27);
        } else {
          stmt.bindString(27, value.getEventId());
        }
        if (value.getDeviceName() == null) {
          stmt.bindNull(28);
        } else {
          stmt.bindString(28, value.getDeviceName());
        }
        if (value.getSessionId() == null) {
          stmt.bindNull(29);
        } else {
          stmt.bindString(29, value.getSessionId());
        }
        // out_path is the column that deleteByOutPath and updateStateByOutPath filter on. Whatever
        // path string is stored here must exactly equal the one later passed to those methods for
        // them to match the row.
        if (value.getOutPath() == null) {
          stmt.bindNull(30);
        } else {
          stmt.bindString(30, value.getOutPath());
        }
        if (value.getAccount() == null) {
          stmt.bindNull(31);
        } else {
          stmt.bindString(31, value.getAccount());
        }
      }
    };
    // Deletion binds only the id. Every other field of the passed entity is ignored, and an id
    // with no matching row deletes nothing.
    this.__deletionAdapterOfEventItemInfo = new EntityDeletionOrUpdateAdapter<EventItemInfo>(__db) {
      @Override
      public String createQuery() {
        // The statement has a single placeholder, which is filled with the entity's primary key.
        return "DELETE FROM `event_info` WHERE `id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, EventItemInfo value) {
        // The id goes into the only placeholder, position 1.
        stmt.bindLong(1, value.getId());
      }
    };
    // The update adapter fills 32 placeholders: positions 1 to 31 for the SET list, in the same
    // order as the insert, and position 32 for the WHERE id.
    this.__updateAdapterOfEventItemInfo = new EntityDeletionOrUpdateAdapter<EventItemInfo>(__db) {
      @Override
      public String createQuery() {
        // OR REPLACE means that if the new values collide with another row's key or unique column,
        // that other row is removed so this update can proceed. When no row has the entity's id,
        // zero rows change and no row is inserted.
        return "UPDATE OR REPLACE `event_info` SET `id` = ?,`state` = ?,`is_select` = ?,`is_check` = ?,`is_ali` = ?,`long_click` = ?,`is_page_select` = ?,`is_stop` = ?,`is_video` = ?,`percent` = ?,`hour` = ?,`event_type` = ?,`start_time` = ?,`end_time` = ?,`event_time` = ?,`device_id` = ?,`picture_id` = ?,`picture_url` = ?,`picture_time_utc` = ?,`thumb_url` = ?,`picture_time` = ?,`thumb_key` = ?,`product_key` = ?,`bucket` = ?,`event_type_name` = ?,`file_name` = ?,`event_id` = ?,`device_name` = ?,`session_id` = ?,`out_path` = ?,`account` = ? WHERE `id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, EventItemInfo value) {
        // Positions 1 to 31 mirror the insert bind. Here the id is bound directly, without nullif,
        // so an entity with id 0 targets the row whose id is 0 instead of getting a new key.
        stmt.bindLong(1, value.getId());
        stmt.bindLong(2, value.getState());
        final int _tmp;
        _tmp = value.isSelect() ? 1 : 0;
        stmt.bindLong(3, _tmp);
        final int _tmp_1;
        _tmp_1 = value.isCheck() ? 1 : 0;
        stmt.bindLong(4, _tmp_1);
        final int _tmp_2;
        _tmp_2 = value.isAli() ? 1 : 0;
        stmt.bindLong(5, _tmp_2);
        final int _tmp_3;
        _tmp_3 = value.isLongClick() ? 1 : 0;
        stmt.bindLong(6, _tmp_3);
        final int _tmp_4;
        _tmp_4 = value.isPageSelect() ? 1 : 0;
        stmt.bindLong(7, _tmp_4);
        final int _tmp_5;
        _tmp_5 = value.isStop() ? 1 : 0;
        stmt.bindLong(8, _tmp_5);
        final int _tmp_6;
        _tmp_6 = value.isVideo() ? 1 : 0;
        stmt.bindLong(9, _tmp_6);
        stmt.bindLong(10, value.getPercent());
        stmt.bindLong(11, value.getHour());
        stmt.bindLong(12, value.getEventType());
        stmt.bindLong(13, value.getStartTime());
        stmt.bindLong(14, value.getEndTime());
        stmt.bindLong(15, value.getEventTime());
        if (value.getDeviceId() == null) {
          stmt.bindNull(16);
        } else {
          stmt.bindString(16, value.getDeviceId());
        }
        if (value.getPictureId() == null) {
          stmt.bindNull(17);
        } else {
          stmt.bindString(17, value.getPictureId());
        }
        if (value.getPictureUrl() == null) {
          stmt.bindNull(18);
        } else {
          stmt.bindString(18, value.getPictureUrl());
        }
        if (value.getPictureTimeUTC() == null) {
          stmt.bindNull(19);
        } else {
          stmt.bindString(19, value.getPictureTimeUTC());
        }
        if (value.getThumbUrl() == null) {
          stmt.bindNull(20);
        } else {
          stmt.bindString(20, value.getThumbUrl());
        }
        if (value.getPictureTime() == null) {
          stmt.bindNull(21);
        } else {
          stmt.bindString(21, value.getPictureTime());
        }
        if (value.getThumbKey() == null) {
          stmt.bindNull(22);
        } else {
          stmt.bindString(22, value.getThumbKey());
        }
        if (value.getProductKey() == null) {
          stmt.bindNull(23);
        } else {
          stmt.bindString(23, value.getProductKey());
        }
        if (value.getBucket() == null) {
          stmt.bindNull(24);
        } else {
          stmt.bindString(24, value.getBucket());
        }
        if (value.getEventTypeName() == null) {
          stmt.bindNull(25);
        } else {
          stmt.bindString(25, value.getEventTypeName());
        }
        if (value.getFileName() == null) {
          stmt.bindNull(26);
        } else {
          stmt.bindString(26, value.getFileName());
        }
        if (value.getEventId() == null) {
          stmt.bindNull(27);
        } else {
          stmt.bindString(27, value.getEventId());
        }
        if (value.getDeviceName() == null) {
          stmt.bindNull(28);
        } else {
          stmt.bindString(28, value.getDeviceName());
        }
        if (value.getSessionId() == null) {
          stmt.bindNull(29);
        } else {
          stmt.bindString(29, value.getSessionId());
        }
        if (value.getOutPath() == null) {
          stmt.bindNull(30);
        } else {
          stmt.bindString(30, value.getOutPath());
        }
        if (value.getAccount() == null) {
          stmt.bindNull(31);
        } else {
          stmt.bindString(31, value.getAccount());
        }
        // The id is bound a second time at position 32, as the WHERE key. The SET clause therefore
        // writes the same id back, and the row keeps its key. For example, an entity with id 7
        // runs SET id = 7 ... WHERE id = 7.
        stmt.bindLong(32, value.getId());
      }
    };
    // The delete-by-path statement is compiled once and shared. acquire hands out the cached
    // statement, or a new one if it is busy, and release returns it.
    this.__preparedStmtOfDeleteByOutPath = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // One placeholder for the path. Because SQL comparisons with NULL are never true, binding
        // NULL here matches no rows.
        final String _query = "DELETE FROM event_info WHERE out_path = ?";
        return _query;
      }
    };
    // The shared statement for changing state by out_path follows the same acquire and release
    // rules as the delete-by-path statement.
    this.__preparedStmtOfUpdateStateByOutPath = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // Placeholder 1 is the new state and placeholder 2 is the path. The bind order in
        // updateStateByOutPath must follow that order. Only the state column changes, and all
        // other columns stay as they were.
        final String _query = "UPDATE event_info SET state = ? WHERE out_path = ?";
        return _query;
      }
    };
  }

  // Returns no converter classes, because every column maps to an int, long, boolean-as-integer or
  // String that the statements bind and read directly.
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }

  @Override
  public void delete(final EventItemInfo eventItemInfo) {
    // Blocking DAO calls are rejected while a coroutine-based suspending transaction is active on
    // this thread, so the check runs before any database work.
    __db.assertNotSuspendingTransaction();
    // The transaction makes the delete atomic. If handle throws, setTransactionSuccessful is
    // skipped, and endTransaction then rolls the work back instead of committing it.
    __db.beginTransaction();
    try {
      // handle binds the entity's id into the DELETE and runs it. Zero or one row is removed per
      // call.
      __deletionAdapterOfEventItemInfo.handle(eventItemInfo);
      // Marking success must come after the work and before endTransaction, or the delete is
      // discarded.
      __db.setTransactionSuccessful();
    } finally {
      // The transaction is ended in finally, so it is closed on both the success path and the
      // exception path.
      __db.endTransaction();
    }
  }

  @Override
  public void deleteAll(final List<? extends EventItemInfo> eventItemInfoList) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // Each list element is deleted by its id in turn, all in one transaction. If one delete
      // throws, none of the deletes are committed. An empty list runs no statements and commits an
      // empty transaction.
      __deletionAdapterOfEventItemInfo.handleMultiple(eventItemInfoList);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void deleteByOutPath(final String outPath) {
    __db.assertNotSuspendingTransaction();
    // The statement is taken from the shared pool before binding, and it must be handed back
    // through release once the statement has run.
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteByOutPath.acquire();
    // A null path is bound as SQL NULL instead of being passed to bindString, so the call does not
    // fail. Because out_path = NULL is never true, nothing is deleted in that case.
    if (outPath == null) {
      _stmt.bindNull(1);
    } else {
      _stmt.bindString(1, outPath);
    }
    // The transaction starts only after binding, so the transaction covers just the execution of
    // the statement.
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      // The statement is released after the transaction ends, in the same finally block, so it
      // returns to the pool even when execution throws.
      __preparedStmtOfDeleteByOutPath.release(_stmt);
    }
  }

  @Override
  public List<EventItemInfo> getAll() {
    // This read has no WHERE clause, so it returns every row in the table in whatever order SQLite
    // yields them.
    final String _sql = "select * from event_info";
    // RoomSQLiteQuery objects come from a pool sized by argument count. This query takes zero
    // arguments, and release puts it back.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    // The false argument asks for the live cursor rather than a copy. The null argument means the
    // query has no cancellation signal.
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // Column indexes are looked up by name once, before the loop, so every row uses fixed
      // positions. If a column is missing from the result, getColumnIndexOrThrow throws before any
      // item is built.
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfState = CursorUtil.getColumnIndexOrThrow(_cursor, "state");
      final int _cursorIndexOfIsSelect = CursorUtil.getColumnIndexOrThrow(_cursor, "is_select");
      final int _cursorIndexOfIsCheck = CursorUtil.getColumnIndexOrThrow(_cursor, "is_check");
      final int _cursorIndexOfIsAli = CursorUtil.getColumnIndexOrThrow(_cursor, "is_ali");
      final int _cursorIndexOfLongClick = CursorUtil.getColumnIndexOrThrow(_cursor, "long_click");
      final int _cursorIndexOfIsPageSelect = CursorUtil.getColumnIndexOrThrow(_cursor, "is_page_select");
      final int _cursorIndexOfIsStop = CursorUtil.getColumnIndexOrThrow(_cursor, "is_stop");
      final int _cursorIndexOfIsVideo = CursorUtil.getColumnIndexOrThrow(_cursor, "is_video");
      final int _cursorIndexOfPercent = CursorUtil.getColumnIndexOrThrow(_cursor, "percent");
      final int _cursorIndexOfHour = CursorUtil.getColumnIndexOrThrow(_cursor, "hour");
      final int _cursorIndexOfEventType = CursorUtil.getColumnIndexOrThrow(_cursor, "event_type");
      final int _cursorIndexOfStartTime = CursorUtil.getColumnIndexOrThrow(_cursor, "start_time");
      final int _cursorIndexOfEndTime = CursorUtil.getColumnIndexOrThrow(_cursor, "end_time");
      final int _cursorIndexOfEventTime = CursorUtil.getColumnIndexOrThrow(_cursor, "event_time");
      final int _cursorIndexOfDeviceId = CursorUtil.getColumnIndexOrThrow(_cursor, "device_id");
      final int _cursorIndexOfPictureId = CursorUtil.getColumnIndexOrThrow(_cursor, "picture_id");
      final int _cursorIndexOfPictureUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "picture_url");
      final int _cursorIndexOfPictureTimeUTC = CursorUtil.getColumnIndexOrThrow(_cursor, "picture_time_utc");
      final int _cursorIndexOfThumbUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "thumb_url");
      final int _cursorIndexOfPictureTime = CursorUtil.getColumnIndexOrThrow(_cursor, "picture_time");
      final int _cursorIndexOfThumbKey = CursorUtil.getColumnIndexOrThrow(_cursor, "thumb_key");
      final int _cursorIndexOfProductKey = CursorUtil.getColumnIndexOrThrow(_cursor, "product_key");
      final int _cursorIndexOfBucket = CursorUtil.getColumnIndexOrThrow(_cursor, "bucket");
      final int _cursorIndexOfEventTypeName = CursorUtil.getColumnIndexOrThrow(_cursor, "event_type_name");
      final int _cursorIndexOfFileName = CursorUtil.getColumnIndexOrThrow(_cursor, "file_name");
      final int _cursorIndexOfEventId = CursorUtil.getColumnIndexOrThrow(_cursor, "event_id");
      final int _cursorIndexOfDeviceName = CursorUtil.getColumnIndexOrThrow(_cursor, "device_name");
      final int _cursorIndexOfSessionId = CursorUtil.getColumnIndexOrThrow(_cursor, "session_id");
      final int _cursorIndexOfOutPath = CursorUtil.getColumnIndexOrThrow(_cursor, "out_path");
      final int _cursorIndexOfAccount = CursorUtil.getColumnIndexOrThrow(_cursor, "account");
      // The list is pre-sized to the cursor's row count. An empty table produces an empty list,
      // not null.
      final List<EventItemInfo> _result = new ArrayList<EventItemInfo>(_cursor.getCount());
      // moveToNext starts before the first row and returns false after the last, so each row is
      // visited exactly once.
      while (_cursor.moveToNext()) {
        final EventItemInfo _item;
        _item = new EventItemInfo();
        final int _tmpId;
        // id and state are read with getInt, so they come back as 32-bit values even though the
        // write path binds them with bindLong.
        _tmpId = _cursor.getInt(_cursorIndexOfId);
        _item.setId(_tmpId);
        final int _tmpState;
        _tmpState = _cursor.getInt(_cursorIndexOfState);
        _item.setState(_tmpState);
        final boolean _tmpIsSelect;
        final int _tmp;
        _tmp = _cursor.getInt(_cursorIndexOfIsSelect);
        // Any nonzero stored value reads as true. For example, 1 gives true, 0 gives false, and a
        // stray 2 would also give true.
        _tmpIsSelect = _tmp != 0;
        _item.setSelect(_tmpIsSelect);
        final boolean _tmpIsCheck;
        final int _tmp_1;
        _tmp_1 = _cursor.getInt(_cursorIndexOfIsCheck);
        _tmpIsCheck = _tmp_1 != 0;
        _item.setCheck(_tmpIsCheck);
        final boolean _tmpIsAli;
        final int _tmp_2;
        _tmp_2 = _cursor.getInt(_cursorIndexOfIsAli);
        _tmpIsAli = _tmp_2 != 0;
        _item.setAli(_tmpIsAli);
        final boolean _tmpIsLongClick;
        final int _tmp_3;
        _tmp_3 = _cursor.getInt(_cursorIndexOfLongClick);
        _tmpIsLongClick = _tmp_3 != 0;
        _item.setLongClick(_tmpIsLongClick);
        final boolean _tmpIsPageSelect;
        final int _tmp_4;
        _tmp_4 = _cursor.getInt(_cursorIndexOfIsPageSelect);
        _tmpIsPageSelect = _tmp_4 != 0;
        _item.setPageSelect(_tmpIsPageSelect);
        final boolean _tmpIsStop;
        final int _tmp_5;
        _tmp_5 = _cursor.getInt(_cursorIndexOfIsStop);
        _tmpIsStop = _tmp_5 != 0;
        _item.setStop(_tmpIsStop);
        final boolean _tmpIsVideo;
        final int _tmp_6;
        _tmp_6 = _cursor.getInt(_cursorIndexOfIsVideo);
        _tmpIsVideo = _tmp_6 != 0;
        _item.setVideo(_tmpIsVideo);
        final int _tmpPercent;
        _tmpPercent = _cursor.getInt(_cursorIndexOfPercent);
        _item.setPercent(_tmpPercent);
        final int _tmpHour;
        _tmpHour = _cursor.getInt(_cursorIndexOfHour);
        _item.setHour(_tmpHour);
        final int _tmpEventType;
        _tmpEventType = _cursor.getInt(_cursorIndexOfEventType);
        _item.setEventType(_tmpEventType);
        final long _tmpStartTime;
        // The three time columns are read with getLong so they keep the full width they were
        // written with.
        _tmpStartTime = _cursor.getLong(_cursorIndexOfStartTime);
        _item.setStartTime(_tmpStartTime);
        final long _tmpEndTime;
        _tmpEndTime = _cursor.getLong(_cursorIndexOfEndTime);
        _item.setEndTime(_tmpEndTime);
        final long _tmpEventTime;
        _tmpEventTime = _cursor.getLong(_cursorIndexOfEventTime);
        _item.setEventTime(_tmpEventTime);
        final String _tmpDeviceId;
        // getString is called only after isNull is checked, so a NULL column becomes a Java null
        // rather than depending on what the cursor returns for NULL.
        if (_cursor.isNull(_cursorIndexOfDeviceId)) {
          _tmpDeviceId = null;
        } else {
          _tmpDeviceId = _cursor.getString(_cursorIndexOfDeviceId);
        }
        _item.setDeviceId(_tmpDeviceId);
        final String _tmpPictureId;
        if (_cursor.isNull(_cursorIndexOfPictureId)) {
          _tmpPictureId = null;
        } else {
          _tmpPictureId = _cursor.getString(_cursorIndexOfPictureId);
        }
        _item.setPictureId(_tmpPictureId);
        final String _tmpPictureUrl;
        if (_cursor.isNull(_cursorIndexOfPictureUrl)) {
          _tmpPictureUrl = null;
        } else {
          _tmpPictureUrl = _cursor.getString(_cursorIndexOfPictureUrl);
        }
        _item.setPictureUrl(_tmpPictureUrl);
        final String _tmpPictureTimeUTC;
        if (_cursor.isNull(_cursorIndexOfPictureTimeUTC)) {
          _tmpPictureTimeUTC = null;
        } else {
          _tmpPictureTimeUTC = _cursor.getString(_cursorIndexOfPictureTimeUTC);
        }
        _item.setPictureTimeUTC(_tmpPictureTimeUTC);
        final String _tmpThumbUrl;
        if (_cursor.isNull(_cursorIndexOfThumbUrl)) {
          _tmpThumbUrl = null;
        } else {
          _tmpThumbUrl = _cursor.getString(_cursorIndexOfThumbUrl);
        }
        _item.setThumbUrl(_tmpThumbUrl);
        final String _tmpPictureTime;
        if (_cursor.isNull(_cursorIndexOfPictureTime)) {
          _tmpPictureTime = null;
        } else {
          _tmpPictureTime = _cursor.getString(_cursorIndexOfPictureTime);
        }
        _item.setPictureTime(_tmpPictureTime);
        final String _tmpThumbKey;
        if (_cursor.isNull(_cursorIndexOfThumbKey)) {
          _tmpThumbKey = null;
        } else {
          _tmpThumbKey = _cursor.getString(_cursorIndexOfThumbKey);
        }
        _item.setThumbKey(_tmpThumbKey);
        final String _tmpProductKey;
        if (_cursor.isNull(_cursorIndexOfProductKey)) {
          _tmpProductKey = null;
        } else {
          _tmpProductKey = _cursor.getString(_cursorIndexOfProductKey);
        }
        _item.setProductKey(_tmpProductKey);
        final String _tmpBucket;
        if (_cursor.isNull(_cursorIndexOfBucket)) {
          _tmpBucket = null;
        } else {
          _tmpBucket = _cursor.getString(_cursorIndexOfBucket);
        }
        _item.setBucket(_tmpBucket);
        final String _tmpEventTypeName;
        if (_cursor.isNull(_cursorIndexOfEventTypeName)) {
          _tmpEventTypeName = null;
        } else {
          _tmpEventTypeName = _cursor.getString(_cursorIndexOfEventTypeName);
        }
        _item.setEventTypeName(_tmpEventTypeName);
        final String _tmpFileName;
        if (_cursor.isNull(_cursorIndexOfFileName)) {
          _tmpFileName = null;
        } else {
          _tmpFileName = _cursor.getString(_cursorIndexOfFileName);
        }
        _item.setFileName(_tmpFileName);
        final String _tmpEventId;
        if (_cursor.isNull(_cursorIndexOfEventId)) {
          _tmpEventId = null;
        } else {
          _tmpEventId = _cursor.getString(_cursorIndexOfEventId);
        }
        _item.setEventId(_tmpEventId);
        final String _tmpDeviceName;
        if (_cursor.isNull(_cursorIndexOfDeviceName)) {
          _tmpDeviceName = null;
        } else {
          _tmpDeviceName = _cursor.getString(_cursorIndexOfDeviceName);
        }
        _item.setDeviceName(_tmpDeviceName);
        final String _tmpSessionId;
        if (_cursor.isNull(_cursorIndexOfSessionId)) {
          _tmpSessionId = null;
        } else {
          _tmpSessionId = _cursor.getString(_cursorIndexOfSessionId);
        }
        _item.setSessionId(_tmpSessionId);
        final String _tmpOutPath;
        if (_cursor.isNull(_cursorIndexOfOutPath)) {
          _tmpOutPath = null;
        } else {
          _tmpOutPath = _cursor.getString(_cursorIndexOfOutPath);
        }
        _item.setOutPath(_tmpOutPath);
        final String _tmpAccount;
        if (_cursor.isNull(_cursorIndexOfAccount)) {
          _tmpAccount = null;
        } else {
          _tmpAccount = _cursor.getString(_cursorIndexOfAccount);
        }
        _item.setAccount(_tmpAccount);
        // Each row becomes a new EventItemInfo that the returned list owns. Later changes to an
        // item do not touch the database until it is passed to update or insert.
        _result.add(_item);
      }
      // The list is returned before the finally block runs, but it no longer depends on the
      // cursor, because every value has already been copied out.
      return _result;
    } finally {
      // The cursor is closed and the pooled query released on every exit, including when a column
      // lookup throws.
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public List<EventItemInfo> getAllByState(final int state) {
    // This is the same read as getAll, filtered to rows whose state equals the argument. A state
    // that matches no rows gives an empty list.
    final String _sql = "select * from event_info where state = ?";
    // The pooled query is acquired with one argument slot, for the state value.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    // The int state is bound with bindLong into slot 1, the only placeholder.
    _statement.bindLong(_argIndex, state);
    __db.assertNotSuspendingTransaction();
    // The check runs after binding but before the query is executed, so a call made inside a
    // suspending transaction fails before touching the database.
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfState = CursorUtil.getColumnIndexOrThrow(_cursor, "state");
      final int _cursorIndexOfIsSelect = CursorUtil.getColumnIndexOrThrow(_cursor, "is_select");
      final int _cursorIndexOfIsCheck = CursorUtil.getColumnIndexOrThrow(_cursor, "is_check");
      final int _cursorIndexOfIsAli = CursorUtil.getColumnIndexOrThrow(_cursor, "is_ali");
      final int _cursorIndexOfLongClick = CursorUtil.getColumnIndexOrThrow(_cursor, "long_click");
      final int _cursorIndexOfIsPageSelect = CursorUtil.getColumnIndexOrThrow(_cursor, "is_page_select");
      final int _cursorIndexOfIsStop = CursorUtil.getColumnIndexOrThrow(_cursor, "is_stop");
      final int _cursorIndexOfIsVideo = CursorUtil.getColumnIndexOrThrow(_cursor, "is_video");
      final int _cursorIndexOfPercent = CursorUtil.getColumnIndexOrThrow(_cursor, "percent");
      final int _cursorIndexOfHour = CursorUtil.getColumnIndexOrThrow(_cursor, "hour");
      final int _cursorIndexOfEventType = CursorUtil.getColumnIndexOrThrow(_cursor, "event_type");
      final int _cursorIndexOfStartTime = CursorUtil.getColumnIndexOrThrow(_cursor, "start_time");
      final int _cursorIndexOfEndTime = CursorUtil.getColumnIndexOrThrow(_cursor, "end_time");
      final int _cursorIndexOfEventTime = CursorUtil.getColumnIndexOrThrow(_cursor, "event_time");
      final int _cursorIndexOfDeviceId = CursorUtil.getColumnIndexOrThrow(_cursor, "device_id");
      final int _cursorIndexOfPictureId = CursorUtil.getColumnIndexOrThrow(_cursor, "picture_id");
      final int _cursorIndexOfPictureUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "picture_url");
      final int _cursorIndexOfPictureTimeUTC = CursorUtil.getColumnIndexOrThrow(_cursor, "picture_time_utc");
      final int _cursorIndexOfThumbUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "thumb_url");
      final int _cursorIndexOfPictureTime = CursorUtil.getColumnIndexOrThrow(_cursor, "picture_time");
      final int _cursorIndexOfThumbKey = CursorUtil.getColumnIndexOrThrow(_cursor, "thumb_key");
      final int _cursorIndexOfProductKey = CursorUtil.getColumnIndexOrThrow(_cursor, "product_key");
      final int _cursorIndexOfBucket = CursorUtil.getColumnIndexOrThrow(_cursor, "bucket");
      final int _cursorIndexOfEventTypeName = CursorUtil.getColumnIndexOrThrow(_cursor, "event_type_name");
      final int _cursorIndexOfFileName = CursorUtil.getColumnIndexOrThrow(_cursor, "file_name");
      final int _cursorIndexOfEventId = CursorUtil.getColumnIndexOrThrow(_cursor, "event_id");
      final int _cursorIndexOfDeviceName = CursorUtil.getColumnIndexOrThrow(_cursor, "device_name");
      final int _cursorIndexOfSessionId = CursorUtil.getColumnIndexOrThrow(_cursor, "session_id");
      final int _cursorIndexOfOutPath = CursorUtil.getColumnIndexOrThrow(_cursor, "out_path");
      final int _cursorIndexOfAccount = CursorUtil.getColumnIndexOrThrow(_cursor, "account");
      // The row-copy loop below is identical to the one in getAll, so any column change must be
      // made in both.
      final List<EventItemInfo> _result = new ArrayList<EventItemInfo>(_cursor.getCount());
      while (_cursor.moveToNext()) {
        final EventItemInfo _item;
        _item = new EventItemInfo();
        final int _tmpId;
        _tmpId = _cursor.getInt(_cursorIndexOfId);
        _item.setId(_tmpId);
        final int _tmpState;
        _tmpState = _cursor.getInt(_cursorIndexOfState);
        _item.setState(_tmpState);
        final boolean _tmpIsSelect;
        final int _tmp;
        _tmp = _cursor.getInt(_cursorIndexOfIsSelect);
        _tmpIsSelect = _tmp != 0;
        _item.setSelect(_tmpIsSelect);
        final boolean _tmpIsCheck;
        final int _tmp_1;
        _tmp_1 = _cursor.getInt(_cursorIndexOfIsCheck);
        _tmpIsCheck = _tmp_1 != 0;
        _item.setCheck(_tmpIsCheck);
        final boolean _tmpIsAli;
        final int _tmp_2;
        _tmp_2 = _cursor.getInt(_cursorIndexOfIsAli);
        _tmpIsAli = _tmp_2 != 0;
        _item.setAli(_tmpIsAli);
        final boolean _tmpIsLongClick;
        final int _tmp_3;
        _tmp_3 = _cursor.getInt(_cursorIndexOfLongClick);
        _tmpIsLongClick = _tmp_3 != 0;
        _item.setLongClick(_tmpIsLongClick);
        final boolean _tmpIsPageSelect;
        final int _tmp_4;
        _tmp_4 = _cursor.getInt(_cursorIndexOfIsPageSelect);
        _tmpIsPageSelect = _tmp_4 != 0;
        _item.setPageSelect(_tmpIsPageSelect);
        final boolean _tmpIsStop;
        final int _tmp_5;
        _tmp_5 = _cursor.getInt(_cursorIndexOfIsStop);
        _tmpIsStop = _tmp_5 != 0;
        _item.setStop(_tmpIsStop);
        final boolean _tmpIsVideo;
        final int _tmp_6;
        _tmp_6 = _cursor.getInt(_cursorIndexOfIsVideo);
        _tmpIsVideo = _tmp_6 != 0;
        _item.setVideo(_tmpIsVideo);
        final int _tmpPercent;
        _tmpPercent = _cursor.getInt(_cursorIndexOfPercent);
        _item.setPercent(_tmpPercent);
        final int _tmpHour;
        _tmpHour = _cursor.getInt(_cursorIndexOfHour);
        _item.setHour(_tmpHour);
        final int _tmpEventType;
        _tmpEventType = _cursor.getInt(_cursorIndexOfEventType);
        _item.setEventType(_tmpEventType);
        final long _tmpStartTime;
        _tmpStartTime = _cursor.getLong(_cursorIndexOfStartTime);
        _item.setStartTime(_tmpStartTime);
        final long _tmpEndTime;
        _tmpEndTime = _cursor.getLong(_cursorIndexOfEndTime);
        _item.setEndTime(_tmpEndTime);
        final long _tmpEventTime;
        _tmpEventTime = _cursor.getLong(_cursorIndexOfEventTime);
        _item.setEventTime(_tmpEventTime);
        final String _tmpDeviceId;
        if (_cursor.isNull(_cursorIndexOfDeviceId)) {
          _tmpDeviceId = null;
        } else {
          _tmpDeviceId = _cursor.getString(_cursorIndexOfDeviceId);
        }
        _item.setDeviceId(_tmpDeviceId);
        final String _tmpPictureId;
        if (_cursor.isNull(_cursorIndexOfPictureId)) {
          _tmpPictureId = null;
        } else {
          _tmpPictureId = _cursor.getString(_cursorIndexOfPictureId);
        }
        _item.setPictureId(_tmpPictureId);
        final String _tmpPictureUrl;
        if (_cursor.isNull(_cursorIndexOfPictureUrl)) {
          _tmpPictureUrl = null;
        } else {
          _tmpPictureUrl = _cursor.getString(_cursorIndexOfPictureUrl);
        }
        _item.setPictureUrl(_tmpPictureUrl);
        final String _tmpPictureTimeUTC;
        if (_cursor.isNull(_cursorIndexOfPictureTimeUTC)) {
          _tmpPictureTimeUTC = null;
        } else {
          _tmpPictureTimeUTC = _cursor.getString(_cursorIndexOfPictureTimeUTC);
        }
        _item.setPictureTimeUTC(_tmpPictureTimeUTC);
        final String _tmpThumbUrl;
        if (_cursor.isNull(_cursorIndexOfThumbUrl)) {
          _tmpThumbUrl = null;
        } else {
          _tmpThumbUrl = _cursor.getString(_cursorIndexOfThumbUrl);
        }
        _item.setThumbUrl(_tmpThumbUrl);
        final String _tmpPictureTime;
        if (_cursor.isNull(_cursorIndexOfPictureTime)) {
          _tmpPictureTime = null;
        } else {
          _tmpPictureTime = _cursor.getString(_cursorIndexOfPictureTime);
        }
        _item.setPictureTime(_tmpPictureTime);
        final String _tmpThumbKey;
        if (_cursor.isNull(_cursorIndexOfThumbKey)) {
          _tmpThumbKey = null;
        } else {
          _tmpThumbKey = _cursor.getString(_cursorIndexOfThumbKey);
        }
        _item.setThumbKey(_tmpThumbKey);
        final String _tmpProductKey;
        if (_cursor.isNull(_cursorIndexOfProductKey)) {
          _tmpProductKey = null;
        } else {
          _tmpProductKey = _cursor.getString(_cursorIndexOfProductKey);
        }
        _item.setProductKey(_tmpProductKey);
        final String _tmpBucket;
        if (_cursor.isNull(_cursorIndexOfBucket)) {
          _tmpBucket = null;
        } else {
          _tmpBucket = _cursor.getString(_cursorIndexOfBucket);
        }
        _item.setBucket(_tmpBucket);
        final String _tmpEventTypeName;
        if (_cursor.isNull(_cursorIndexOfEventTypeName)) {
          _tmpEventTypeName = null;
        } else {
          _tmpEventTypeName = _cursor.getString(_cursorIndexOfEventTypeName);
        }
        _item.setEventTypeName(_tmpEventTypeName);
        final String _tmpFileName;
        if (_cursor.isNull(_cursorIndexOfFileName)) {
          _tmpFileName = null;
        } else {
          _tmpFileName = _cursor.getString(_cursorIndexOfFileName);
        }
        _item.setFileName(_tmpFileName);
        final String _tmpEventId;
        if (_cursor.isNull(_cursorIndexOfEventId)) {
          _tmpEventId = null;
        } else {
          _tmpEventId = _cursor.getString(_cursorIndexOfEventId);
        }
        _item.setEventId(_tmpEventId);
        final String _tmpDeviceName;
        if (_cursor.isNull(_cursorIndexOfDeviceName)) {
          _tmpDeviceName = null;
        } else {
          _tmpDeviceName = _cursor.getString(_cursorIndexOfDeviceName);
        }
        _item.setDeviceName(_tmpDeviceName);
        final String _tmpSessionId;
        if (_cursor.isNull(_cursorIndexOfSessionId)) {
          _tmpSessionId = null;
        } else {
          _tmpSessionId = _cursor.getString(_cursorIndexOfSessionId);
        }
        _item.setSessionId(_tmpSessionId);
        final String _tmpOutPath;
        if (_cursor.isNull(_cursorIndexOfOutPath)) {
          _tmpOutPath = null;
        } else {
          _tmpOutPath = _cursor.getString(_cursorIndexOfOutPath);
        }
        _item.setOutPath(_tmpOutPath);
        final String _tmpAccount;
        if (_cursor.isNull(_cursorIndexOfAccount)) {
          _tmpAccount = null;
        } else {
          _tmpAccount = _cursor.getString(_cursorIndexOfAccount);
        }
        _item.setAccount(_tmpAccount);
        _result.add(_item);
      }
      // Each returned item holds values copied from its row, so the list stays usable after the
      // cursor is closed.
      return _result;
    } finally {
      // Closing and releasing in finally keeps the cursor from leaking and returns the query to
      // the pool.
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public void insert(final EventItemInfo eventItemInfo) {
    // The insert follows the same check, begin, mark-successful and end pattern as the other
    // writes, so a failure leaves the table unchanged.
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // The adapter binds the entity and executes the INSERT OR REPLACE. Any generated row id is
      // not returned to the caller.
      __insertionAdapterOfEventItemInfo.insert(eventItemInfo);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void insertAll(final List<? extends EventItemInfo> eventItemInfoList) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // All elements are inserted in one transaction, one row per element, and each insert can
      // replace a conflicting row. A failure on any element rolls back the whole batch.
      __insertionAdapterOfEventItemInfo.insert(eventItemInfoList);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void update(final EventItemInfo eventItemInfo) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // handle binds all 32 placeholders and runs the UPDATE. If the entity's id matches no row,
      // the call changes nothing and does not report it.
      __updateAdapterOfEventItemInfo.handle(eventItemInfo);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void updateStateByOutPath(final String outPath, final int state) {
    __db.assertNotSuspendingTransaction();
    // The shared update statement is acquired before binding and released in the finally block
    // below.
    final SupportSQLiteStatement _stmt = __preparedStmtOfUpdateStateByOutPath.acquire();
    int _argIndex = 1;
    // The new state goes into slot 1 because it appears first in the SQL, in the SET clause,
    // before the WHERE path in slot 2.
    _stmt.bindLong(_argIndex, state);
    _argIndex = 2;
    // A null path binds SQL NULL, which matches no rows, so the call then updates nothing.
    if (outPath == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, outPath);
    }
    __db.beginTransaction();
    try {
      // executeUpdateDelete returns the number of affected rows. That count is discarded, so
      // callers cannot tell whether any row matched.
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      // The statement is returned to the pool after the transaction closes, whether the update
      // succeeded or threw.
      __preparedStmtOfUpdateStateByOutPath.release(_stmt);
    }
  }
}
