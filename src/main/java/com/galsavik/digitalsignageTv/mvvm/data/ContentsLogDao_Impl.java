/*
 * Stores and loads ContentsLogEntity rows in the SQLite table tbl_contentPlayLog through Room.
 * Single and list inserts share one insert adapter. Deletes go either through a delete-by-row_id
 * adapter or through two reusable statements, and each write method runs in its own transaction on
 * the shared RoomDatabase. getAllContentLogs and getLogs differ only in the LIMIT argument and map
 * cursor rows to entities the same way. The entity's hdmi_status property is stored in the column
 * named hdmi_deattach.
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

public final class ContentsLogDao_Impl implements ContentsLogDao {
  private final RoomDatabase __db;

  private final EntityInsertionAdapter<ContentsLogEntity> __insertionAdapterOfContentsLogEntity;

  private final EntityDeletionOrUpdateAdapter<ContentsLogEntity> __deletionAdapterOfContentsLogEntity;

  private final SharedSQLiteStatement __preparedStmtOfDeleteLogs;

  private final SharedSQLiteStatement __preparedStmtOfDeleteAllLogs;

  public ContentsLogDao_Impl(final RoomDatabase __db) {
    this.__db = __db;
    // Binds content_id, start_time, end_time, hdmi_status and material_id to placeholders 1 to 5,
    // with NULL for each null value, then binds row_id to placeholder 6.
    this.__insertionAdapterOfContentsLogEntity = new EntityInsertionAdapter<ContentsLogEntity>(__db) {
      @Override
      public void bind(final SupportSQLiteStatement statement,
          final ContentsLogEntity value) {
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
        // The hdmi_status value lands in the hdmi_deattach column named in the insert query.
        if (value.getHdmi_status() == null) {
          statement.bindNull(4);
        } else {
          statement.bindString(4, value.getHdmi_status());
        }
        if (value.getMaterial_id() == null) {
          statement.bindNull(5);
        } else {
          statement.bindString(5, value.getMaterial_id());
        }
        statement.bindLong(6, value.getRow_id());
      }

      @Override
      public String createQuery() {
        // A row_id of 0 becomes NULL via nullif, letting SQLite assign the next rowid; a non-zero
        // row_id is kept, and a duplicate makes OR ABORT throw a constraint error.
        return "INSERT OR ABORT INTO `tbl_contentPlayLog` (`content_id`,`start_time`,`end_time`,`hdmi_deattach`,`material_id`,`row_id`) VALUES (?,?,?,?,?,nullif(?, 0))";
      }
    };
    // Matches on row_id only; the rest of the entity is ignored, and a row_id with no row deletes
    // nothing.
    this.__deletionAdapterOfContentsLogEntity = new EntityDeletionOrUpdateAdapter<ContentsLogEntity>(__db) {
      @Override
      public void bind(final SupportSQLiteStatement statement,
          final ContentsLogEntity value) {
        statement.bindLong(1, value.getRow_id());
      }

      @Override
      public String createQuery() {
        return "DELETE FROM `tbl_contentPlayLog` WHERE `row_id` = ?";
      }
    };
    this.__preparedStmtOfDeleteLogs = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // Deletes the count oldest rows by row_id. A count of 0 deletes none, and a negative count
        // deletes all.
        final String _query = "DELETE FROM tbl_contentPlayLog WHERE row_id IN (SELECT row_id FROM tbl_contentPlayLog ORDER BY row_id ASC LIMIT ?)";
        return _query;
      }
    };
    // Removes every row of the table in one statement.
    this.__preparedStmtOfDeleteAllLogs = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM tbl_contentPlayLog";
        return _query;
      }
    };
  }

  @Override
  public void insertAll(final List<ContentsLogEntity> contentsLogs) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // All rows in the list go in under one transaction, so if the third of five fails, the first
      // two are rolled back too; an empty list inserts nothing and still commits.
      __insertionAdapterOfContentsLogEntity.insert(contentsLogs);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void insertLog(final ContentsLogEntity contentsLog) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // Single-row use of the same adapter; a failure rolls back only this row.
      __insertionAdapterOfContentsLogEntity.insert(contentsLog);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void deleteLogs(final List<ContentsLogEntity> contentsLogs) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // Each entity is deleted by row_id in turn, all inside this one transaction, so one failure
      // undoes the whole batch.
      __deletionAdapterOfContentsLogEntity.handleMultiple(contentsLogs);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void deleteLogs(final int count) {
    __db.assertNotSuspendingTransaction();
    // Reuses one compiled statement; the finally block gives it back after the transaction ends,
    // even if execution throws.
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteLogs.acquire();
    int _argIndex = 1;
    // Example: with row_id 3, 7, 9 and 12 present and count 3, rows 3, 7 and 9 are deleted and 12
    // is kept.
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
  public void deleteAllLogs() {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteAllLogs.acquire();
    __db.beginTransaction();
    try {
      // The affected-row count returned here is not passed back to the caller.
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfDeleteAllLogs.release(_stmt);
    }
  }

  @Override
  public List<ContentsLogEntity> getAllContentLogs() {
    final String _sql = "SELECT * FROM tbl_contentPlayLog";
    // Zero argument slots, since this query has no placeholder.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfContentId = CursorUtil.getColumnIndexOrThrow(_cursor, "content_id");
      final int _cursorIndexOfStartTime = CursorUtil.getColumnIndexOrThrow(_cursor, "start_time");
      final int _cursorIndexOfEndTime = CursorUtil.getColumnIndexOrThrow(_cursor, "end_time");
      // The hdmi_deattach column feeds the hdmi_status constructor argument.
      final int _cursorIndexOfHdmiStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "hdmi_deattach");
      final int _cursorIndexOfMaterialId = CursorUtil.getColumnIndexOrThrow(_cursor, "material_id");
      final int _cursorIndexOfRowId = CursorUtil.getColumnIndexOrThrow(_cursor, "row_id");
      // getCount sizes the list up front to the number of rows the cursor holds.
      final List<ContentsLogEntity> _result = new ArrayList<ContentsLogEntity>(_cursor.getCount());
      while (_cursor.moveToNext()) {
        final String _tmpContent_id;
        if (_cursor.isNull(_cursorIndexOfContentId)) {
          _tmpContent_id = null;
        } else {
          _tmpContent_id = _cursor.getString(_cursorIndexOfContentId);
        }
        final String _tmpStart_time;
        if (_cursor.isNull(_cursorIndexOfStartTime)) {
          _tmpStart_time = null;
        } else {
          _tmpStart_time = _cursor.getString(_cursorIndexOfStartTime);
        }
        final String _tmpEnd_time;
        if (_cursor.isNull(_cursorIndexOfEndTime)) {
          _tmpEnd_time = null;
        } else {
          _tmpEnd_time = _cursor.getString(_cursorIndexOfEndTime);
        }
        final String _tmpHdmi_status;
        if (_cursor.isNull(_cursorIndexOfHdmiStatus)) {
          _tmpHdmi_status = null;
        } else {
          _tmpHdmi_status = _cursor.getString(_cursorIndexOfHdmiStatus);
        }
        final String _tmpMaterial_id;
        if (_cursor.isNull(_cursorIndexOfMaterialId)) {
          _tmpMaterial_id = null;
        } else {
          _tmpMaterial_id = _cursor.getString(_cursorIndexOfMaterialId);
        }
        // The constructor takes the five text columns; row_id is not among them and is set just
        // after.
        final ContentsLogEntity _item = new ContentsLogEntity(_tmpContent_id,_tmpStart_time,_tmpEnd_time,_tmpHdmi_status,_tmpMaterial_id);
        final long _tmpRow_id;
        // Read with getLong and no null check, since row_id is the primary key.
        _tmpRow_id = _cursor.getLong(_cursorIndexOfRowId);
        _item.setRow_id(_tmpRow_id);
        _result.add(_item);
      }
      return _result;
    } finally {
      // The cursor and the pooled query are both freed here, even if a column lookup throws.
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public List<ContentsLogEntity> getLogs(final int count) {
    // Same mapping as getAllContentLogs but capped by LIMIT; with no ORDER BY the row order is up
    // to SQLite, count 0 gives an empty list and a negative count gives all rows.
    final String _sql = "SELECT * FROM tbl_contentPlayLog LIMIT ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, count);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfContentId = CursorUtil.getColumnIndexOrThrow(_cursor, "content_id");
      final int _cursorIndexOfStartTime = CursorUtil.getColumnIndexOrThrow(_cursor, "start_time");
      final int _cursorIndexOfEndTime = CursorUtil.getColumnIndexOrThrow(_cursor, "end_time");
      final int _cursorIndexOfHdmiStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "hdmi_deattach");
      final int _cursorIndexOfMaterialId = CursorUtil.getColumnIndexOrThrow(_cursor, "material_id");
      final int _cursorIndexOfRowId = CursorUtil.getColumnIndexOrThrow(_cursor, "row_id");
      final List<ContentsLogEntity> _result = new ArrayList<ContentsLogEntity>(_cursor.getCount());
      while (_cursor.moveToNext()) {
        final String _tmpContent_id;
        if (_cursor.isNull(_cursorIndexOfContentId)) {
          _tmpContent_id = null;
        } else {
          _tmpContent_id = _cursor.getString(_cursorIndexOfContentId);
        }
        final String _tmpStart_time;
        if (_cursor.isNull(_cursorIndexOfStartTime)) {
          _tmpStart_time = null;
        } else {
          _tmpStart_time = _cursor.getString(_cursorIndexOfStartTime);
        }
        final String _tmpEnd_time;
        if (_cursor.isNull(_cursorIndexOfEndTime)) {
          _tmpEnd_time = null;
        } else {
          _tmpEnd_time = _cursor.getString(_cursorIndexOfEndTime);
        }
        final String _tmpHdmi_status;
        if (_cursor.isNull(_cursorIndexOfHdmiStatus)) {
          _tmpHdmi_status = null;
        } else {
          _tmpHdmi_status = _cursor.getString(_cursorIndexOfHdmiStatus);
        }
        final String _tmpMaterial_id;
        if (_cursor.isNull(_cursorIndexOfMaterialId)) {
          _tmpMaterial_id = null;
        } else {
          _tmpMaterial_id = _cursor.getString(_cursorIndexOfMaterialId);
        }
        final ContentsLogEntity _item = new ContentsLogEntity(_tmpContent_id,_tmpStart_time,_tmpEnd_time,_tmpHdmi_status,_tmpMaterial_id);
        final long _tmpRow_id;
        _tmpRow_id = _cursor.getLong(_cursorIndexOfRowId);
        _item.setRow_id(_tmpRow_id);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * No converters are needed because every column is a String or a long.
   */
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }
}
