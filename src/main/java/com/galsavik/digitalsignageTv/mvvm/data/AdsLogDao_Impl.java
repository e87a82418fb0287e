/*
 * Reads and writes AdsLogEntity rows in the SQLite table tbl_jioAds through Room. The constructor
 * builds one insert adapter, one delete-by-id adapter and two reusable delete statements, all
 * bound to the same RoomDatabase. Each write method runs inside its own transaction on that
 * database. Reads use pooled RoomSQLiteQuery objects and map each cursor row back to an entity
 * field by field. Rows can be deleted in two ways: by passing entities, matched on _id alone, or
 * by a count of the lowest _id values.
 */
package com.galsavik.digitalsignageTv.mvvm.data;

import android.database.Cursor;

import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class AdsLogDao_Impl implements AdsLogDao {
  private final RoomDatabase __db;

  private final EntityInsertionAdapter<AdsLogEntity> __insertionAdapterOfAdsLogEntity;

  private final EntityDeletionOrUpdateAdapter<AdsLogEntity> __deletionAdapterOfAdsLogEntity;

  private final SharedSQLiteStatement __preparedStmtOfDeleteLogs;

  private final SharedSQLiteStatement __preparedStmtOfDeleteAllAdsLogs;

  public AdsLogDao_Impl(final RoomDatabase __db) {
    this.__db = __db;
    // Binds the seven text fields to placeholders 1 to 7 in column order, sending SQL NULL for any
    // getter that returns null, then binds the id to placeholder 8.
    this.__insertionAdapterOfAdsLogEntity = new EntityInsertionAdapter<AdsLogEntity>(__db) {
      @Override
      public void bind(final SupportSQLiteStatement statement, final AdsLogEntity value) {
        if (value.getContent_id() == null) {
          statement.bindNull(1);
        } else {
          statement.bindString(1, value.getContent_id());
        }
        if (value.getStart_time() == null) {
          statement.bindNull(2);
        } else {
          statement.bindString(2, value.getStart_time());
        }
        if (value.getEnd_time() == null) {
          statement.bindNull(3);
        } else {
          statement.bindString(3, value.getEnd_time());
        }
        if (value.getLog_type() == null) {
          statement.bindNull(4);
        } else {
          statement.bindString(4, value.getLog_type());
        }
        if (value.getContent_name() == null) {
          statement.bindNull(5);
        } else {
          statement.bindString(5, value.getContent_name());
        }
        if (value.getContent_description() == null) {
          statement.bindNull(6);
        } else {
          statement.bindString(6, value.getContent_description());
        }
        if (value.getHdmi_deattach() == null) {
          statement.bindNull(7);
        } else {
          statement.bindString(7, value.getHdmi_deattach());
        }
        statement.bindLong(8, value.get_id());
      }

      @Override
      public String createQuery() {
        // nullif(?, 0) turns an _id of 0 into NULL, so SQLite picks a fresh rowid for the primary
        // key; any other id is stored as given, and OR ABORT makes a clash with an existing _id
        // throw and fail the insert.
        return "INSERT OR ABORT INTO `tbl_jioAds` (`content_id`,`start_time`,`end_time`,`log_type`,`content_name`,`content_description`,`hdmi_deattach`,`_id`) VALUES (?,?,?,?,?,?,?,nullif(?, 0))";
      }
    };
    // Only _id is bound, so an entity is matched by id alone and its other fields play no part; an
    // id with no matching row deletes nothing.
    this.__deletionAdapterOfAdsLogEntity = new EntityDeletionOrUpdateAdapter<AdsLogEntity>(__db) {
      @Override
      public void bind(final SupportSQLiteStatement statement, final AdsLogEntity value) {
        statement.bindLong(1, value.get_id());
      }

      @Override
      public String createQuery() {
        return "DELETE FROM `tbl_jioAds` WHERE `_id` = ?";
      }
    };
    this.__preparedStmtOfDeleteLogs = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // Removes the count rows with the lowest _id, which are the oldest by rowid.
        // If count is 0, nothing is deleted. A negative LIMIT in SQLite means no limit, so
        // every row goes.
        final String _query = "DELETE FROM tbl_jioAds WHERE _id IN (SELECT _id FROM tbl_jioAds ORDER BY _id ASC LIMIT ?)";
        return _query;
      }
    };
    // Clears the whole table in one statement, since there is no WHERE clause.
    this.__preparedStmtOfDeleteAllAdsLogs = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM tbl_jioAds ";
        return _query;
      }
    };
  }

  @Override
  public void insertLog(final AdsLogEntity adsLog) {
    // Room's check that this blocking call is not made inside a suspending coroutine transaction.
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __insertionAdapterOfAdsLogEntity.insert(adsLog);
      // Reached only if the insert did not throw; endTransaction in the finally then commits, and
      // otherwise it rolls the insert back.
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void deleteLogs(final List<AdsLogEntity> adsLog) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // Deletes the entities one by one inside this single transaction, so if any delete throws,
      // none stay deleted; for example, a list of three where the third fails leaves all three
      // rows in place.
      __deletionAdapterOfAdsLogEntity.handleMultiple(adsLog);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void deleteLogs(final int count) {
    __db.assertNotSuspendingTransaction();
    // Borrows the shared compiled statement, which is handed back by release in the finally block
    // even when execution throws, so it can be reused later.
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteLogs.acquire();
    int _argIndex = 1;
    // Example: with rows _id 1 to 5 and count 2, rows 1 and 2 are deleted and 3 to 5 remain.
    _stmt.bindLong(_argIndex, count);
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfDeleteLogs.release(_stmt);
    }
  }

  @Override
  public void deleteAllAdsLogs() {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteAllAdsLogs.acquire();
    __db.beginTransaction();
    try {
      // The number of deleted rows returned here is discarded.
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfDeleteAllAdsLogs.release(_stmt);
    }
  }

  @Override
  public List<AdsLogEntity> getLogs(final int count) {
    // There is no ORDER BY, so which rows come back and in what order is left to SQLite; count 0
    // yields an empty list, and a negative count returns every row.
    final String _sql = "SELECT * FROM tbl_jioAds LIMIT ?";
    // Pooled query with one argument slot, released in the finally block so the pool gets it back.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, count);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // Each column position is looked up once by name; getColumnIndexOrThrow throws
      // IllegalArgumentException if a column is absent.
      final int _cursorIndexOfContentId = CursorUtil.getColumnIndexOrThrow(_cursor, "content_id");
      final int _cursorIndexOfStartTime = CursorUtil.getColumnIndexOrThrow(_cursor, "start_time");
      final int _cursorIndexOfEndTime = CursorUtil.getColumnIndexOrThrow(_cursor, "end_time");
      final int _cursorIndexOfLogType = CursorUtil.getColumnIndexOrThrow(_cursor, "log_type");
      final int _cursorIndexOfContentName = CursorUtil.getColumnIndexOrThrow(_cursor, "content_name");
      final int _cursorIndexOfContentDescription = CursorUtil.getColumnIndexOrThrow(_cursor, "content_description");
      final int _cursorIndexOfHdmiDeattach = CursorUtil.getColumnIndexOrThrow(_cursor, "hdmi_deattach");
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "_id");
      final List<AdsLogEntity> _result = new ArrayList<AdsLogEntity>(_cursor.getCount());
      while (_cursor.moveToNext()) {
        final String _tmpContentId;
        if (_cursor.isNull(_cursorIndexOfContentId)) {
          _tmpContentId = null;
        } else {
          _tmpContentId = _cursor.getString(_cursorIndexOfContentId);
        }
        final String _tmpStartTime;
        if (_cursor.isNull(_cursorIndexOfStartTime)) {
          _tmpStartTime = null;
        } else {
          _tmpStartTime = _cursor.getString(_cursorIndexOfStartTime);
        }
        final String _tmpEndTime;
        if (_cursor.isNull(_cursorIndexOfEndTime)) {
          _tmpEndTime = null;
        } else {
          _tmpEndTime = _cursor.getString(_cursorIndexOfEndTime);
        }
        final String _tmpLog_type;
        if (_cursor.isNull(_cursorIndexOfLogType)) {
          _tmpLog_type = null;
        } else {
          _tmpLog_type = _cursor.getString(_cursorIndexOfLogType);
        }
        final String _tmpContentName;
        if (_cursor.isNull(_cursorIndexOfContentName)) {
          _tmpContentName = null;
        } else {
          _tmpContentName = _cursor.getString(_cursorIndexOfContentName);
        }
        final String _tmpContentDescription;
        if (_cursor.isNull(_cursorIndexOfContentDescription)) {
          _tmpContentDescription = null;
        } else {
          _tmpContentDescription = _cursor.getString(_cursorIndexOfContentDescription);
        }
        final String _tmpHdmi_deattach;
        if (_cursor.isNull(_cursorIndexOfHdmiDeattach)) {
          _tmpHdmi_deattach = null;
        } else {
          _tmpHdmi_deattach = _cursor.getString(_cursorIndexOfHdmiDeattach);
        }
        // The seven text columns go through the constructor; the id has no constructor slot and is
        // set right after.
        final AdsLogEntity _item = new AdsLogEntity(_tmpContentId,_tmpStartTime,_tmpEndTime,_tmpLog_type,_tmpContentName,_tmpContentDescription,_tmpHdmi_deattach);
        final long _tmpId;
        _tmpId = _cursor.getLong(_cursorIndexOfId);
        _item.set_id(_tmpId);
        _result.add(_item);
      }
      return _result;
    } finally {
      // The cursor is closed before the query is released, even when mapping throws.
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * Empty because every column binds as a String or a long, so no type converter is involved.
   */
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }
}
