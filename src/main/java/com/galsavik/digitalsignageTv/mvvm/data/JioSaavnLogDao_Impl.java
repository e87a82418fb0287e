/*
 * Runs inserts, deletes and reads on tbl_jioSaavn with Room's helpers. An insertion adapter binds
 * an entity's seven text columns and its id, and a deletion adapter binds only the id. Two shared
 * statements delete the N rows with the smallest ids or every row, and getSaavnLogs maps a limited
 * query back into entities. Each write runs inside runInTransaction. The shared statements go
 * through execute, which binds the optional limit and releases the statement afterwards.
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
import java.util.List;

/**
 * Room DAO for the tbl_jioSaavn table, written as Room's compiler writes one; every call must run
 * off the main thread.
 */
public final class JioSaavnLogDao_Impl implements JioSaavnLogDao {
  private final RoomDatabase __db;

  private final EntityInsertionAdapter<JioSaavnLogEntity> __insertionAdapterOfJioSaavnLogEntity;

  private final EntityDeletionOrUpdateAdapter<JioSaavnLogEntity> __deletionAdapterOfJioSaavnLogEntity;

  private final SharedSQLiteStatement __preparedStmtOfDeleteSaavnLogs;

  private final SharedSQLiteStatement __preparedStmtOfDeleteAllSaavnLogs;

  public JioSaavnLogDao_Impl(final RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfJioSaavnLogEntity = new EntityInsertionAdapter<JioSaavnLogEntity>(__db) {
      @Override
      public void bind(final SupportSQLiteStatement statement, final JioSaavnLogEntity value) {
        // Order must match the column list in createQuery: indexes 1 to 7 are the texts and 8 is
        // the id; bindString takes no null, in line with the NOT NULL columns.
        String[] columns = {value.getContent_id(), value.getStart_time(), value.getEnd_time(), value.getLog_type(),
                value.getContent_name(), value.getContent_description(), value.getHdmi_deattach()};
        for (int i = 0; i < columns.length; i++) {
          statement.bindString(i + 1, columns[i]);
        }
        statement.bindLong(8, value.get_id());
      }

      @Override
      public String createQuery() {
        // nullif(?, 0) turns an id of 0 into NULL, so SQLite assigns a new rowid for an unsaved
        // entity; any other id replaces the row with that id because of OR REPLACE.
        return "INSERT OR REPLACE INTO `tbl_jioSaavn` (`content_id`,`start_time`,`end_time`,`log_type`,`content_name`,`content_description`,`hdmi_deattach`,`_id`) VALUES (?,?,?,?,?,?,?,nullif(?, 0))";
      }
    };
    this.__deletionAdapterOfJioSaavnLogEntity = new EntityDeletionOrUpdateAdapter<JioSaavnLogEntity>(__db) {
      @Override
      public void bind(final SupportSQLiteStatement statement, final JioSaavnLogEntity value) {
        // Only _id picks the row to delete; the entity's other fields are not read.
        statement.bindLong(1, value.get_id());
      }

      @Override
      public String createQuery() {
        return "DELETE FROM `tbl_jioSaavn` WHERE `_id` = ?";
      }
    };
    this.__preparedStmtOfDeleteSaavnLogs = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // Removes the rows with the smallest _id values, e.g. a limit of 50 deletes the 50 lowest
        // ids.
        return "DELETE FROM tbl_jioSaavn WHERE _id IN (SELECT _id FROM tbl_jioSaavn order by _id ASC LIMIT ?)";
      }
    };
    this.__preparedStmtOfDeleteAllSaavnLogs = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        return "DELETE FROM tbl_jioSaavn";
      }
    };
  }

  @Override
  public void inserSaavntLog(final JioSaavnLogEntity log) {
    __db.assertNotSuspendingTransaction();
    __db.runInTransaction(() -> __insertionAdapterOfJioSaavnLogEntity.insert(log));
  }

  @Override
  public void deleteSaavnLogs(final List<JioSaavnLogEntity> logs) {
    __db.assertNotSuspendingTransaction();
    __db.runInTransaction(() -> __deletionAdapterOfJioSaavnLogEntity.handleMultiple(logs));
  }

  @Override
  public void deleteSaavnLogs(final int limit) {
    // The limit is bound to the statement's single parameter; deleteAllSaavnLogs passes null
    // because its statement has none.
    execute(__preparedStmtOfDeleteSaavnLogs, limit);
  }

  @Override
  public void deleteAllSaavnLogs() {
    execute(__preparedStmtOfDeleteAllSaavnLogs, null);
  }

  private void execute(SharedSQLiteStatement statement, Integer limit) {
    __db.assertNotSuspendingTransaction();
    // acquire can hand back the same statement object on later calls, so it is released in finally
    // even when the delete throws.
    final SupportSQLiteStatement _stmt = statement.acquire();
    if (limit != null) {
      _stmt.bindLong(1, limit);
    }
    try {
      __db.runInTransaction(() -> { _stmt.executeUpdateDelete(); });
    } finally {
      statement.release(_stmt);
    }
  }

  @Override
  public List<JioSaavnLogEntity> getSaavnLogs(final int limit) {
    // The count is bound to LIMIT; in SQLite a negative limit returns every row, and the query has
    // no ORDER BY.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT * FROM tbl_jioSaavn LIMIT ?", 1);
    _statement.bindLong(1, limit);
    __db.assertNotSuspendingTransaction();
    // false tells Room not to copy the cursor into memory first, and no cancellation signal is
    // passed.
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final List<JioSaavnLogEntity> _result = new ArrayList<JioSaavnLogEntity>(_cursor.getCount());
      while (_cursor.moveToNext()) {
        // The constructor takes the seven text columns; _id is set afterwards because it is not a
        // constructor argument.
        final JioSaavnLogEntity _item = new JioSaavnLogEntity(
                column(_cursor, "content_id"), column(_cursor, "start_time"), column(_cursor, "end_time"),
                column(_cursor, "log_type"), column(_cursor, "content_name"),
                column(_cursor, "content_description"), column(_cursor, "hdmi_deattach"));
        _item.set_id(_cursor.getLong(CursorUtil.getColumnIndexOrThrow(_cursor, "_id")));
        _result.add(_item);
      }
      return _result;
    } finally {
      // Closing the cursor and releasing the query also happen when a column lookup throws, e.g.
      // for a column missing from the result.
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * The index is looked up again for each row and column, so a missing column fails on the first
   * row read.
   */
  private static String column(Cursor cursor, String name) {
    return cursor.getString(CursorUtil.getColumnIndexOrThrow(cursor, name));
  }
}
