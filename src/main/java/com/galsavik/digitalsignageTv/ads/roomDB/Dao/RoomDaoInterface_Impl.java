/*
 * Implements RoomDaoInterface on top of a RoomDatabase. Six insertion adapters write tracking
 * rows, one table per playback stage (impressions, start, first quartile, midpoint, third
 * quartile, complete), using INSERT OR ABORT. A seventh adapter upserts per-ad JSON parameters,
 * and a shared DELETE statement empties that parameter table. All adapters and the statement are
 * built once in the constructor and reused by every call. Write methods wrap their work in
 * begin/setSuccessful/end so that a thrown exception rolls back. Read methods run caller-built
 * SupportSQLiteQuery objects: one hands back the live Cursor, the others read values out and close
 * the cursor themselves.
 */
package com.galsavik.digitalsignageTv.ads.roomDB.Dao;

import android.database.Cursor;

import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteQuery;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.galsavik.digitalsignageTv.ads.roomDB.Entities.EntitiesForSignages;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Holds no per-call state beyond the pooled statements, so all the tracker methods share the same
 * database connection handling.
 */
public final class RoomDaoInterface_Impl implements RoomDaoInterface {
  /**
   * Every adapter and statement below is bound to this database, and each method uses it to open
   * transactions and run queries.
   */
  private final RoomDatabase __db;

  /**
   * Each Unique* adapter compiles its INSERT once and rebinds it for every row passed to the
   * matching insert method.
   */
  private final EntityInsertionAdapter<EntitiesForSignages.UniqueImpressions> __insertionAdapterOfUniqueImpressions;

  private final EntityInsertionAdapter<EntitiesForSignages.UniqueStart> __insertionAdapterOfUniqueStart;

  private final EntityInsertionAdapter<EntitiesForSignages.UniqueFirstQuartile> __insertionAdapterOfUniqueFirstQuartile;

  private final EntityInsertionAdapter<EntitiesForSignages.UniqueMidPoint> __insertionAdapterOfUniqueMidPoint;

  private final EntityInsertionAdapter<EntitiesForSignages.UniqueThirdQuartile> __insertionAdapterOfUniqueThirdQuartile;

  private final EntityInsertionAdapter<EntitiesForSignages.UniqueComplete> __insertionAdapterOfUniqueComplete;

  /**
   * Unlike the tracker adapters, this one replaces on conflict, so re-adding an ad's parameters
   * overwrites the old row instead of failing.
   */
  private final EntityInsertionAdapter<EntitiesForSignages.CommonAdParams> __insertionAdapterOfCommonAdParams;

  /**
   * Pooled DELETE statement; deleteAllCommonParams must acquire it and later release it for reuse.
   */
  private final SharedSQLiteStatement __preparedStmtOfClearCommonParamsStatement;

  public RoomDaoInterface_Impl(RoomDatabase __db) {
    this.__db = __db;
    // Maps entity getters to placeholders in column order: adId→1, cid→2, ccb→3, trq→4, seq→5,
    // isFiring→6.
    this.__insertionAdapterOfUniqueImpressions = new EntityInsertionAdapter<EntitiesForSignages.UniqueImpressions>(__db) {
      @Override
      public String createQuery() {
        // Placeholder positions must stay in step with the bind indices below. A conflict with any
        // table constraint aborts the statement and surfaces as an exception from insert.
        return "INSERT OR ABORT INTO `unique_impressions_params_table` (`adId`,`cid`,`ccb`,`trq`,`seq`,`isFiring`) VALUES (?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt,
          EntitiesForSignages.UniqueImpressions value) {
        // Null fields are bound as SQL NULL, because Android's bindString does not accept a null
        // value.
        if (value.getAdId() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getAdId());
        }
        if (value.getCid() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getCid());
        }
        if (value.getCcb() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getCcb());
        }
        if (value.getTrq() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getTrq());
        }
        if (value.getSeq() == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.getSeq());
        }
        if (value.isFiring() == null) {
          stmt.bindNull(6);
        } else {
          // isFiring is passed to bindString, so the flag is stored as text, not as an integer.
          stmt.bindString(6, value.isFiring());
        }
      }
    };
    // Same six-column layout and null handling as the impressions adapter, writing to the start
    // table.
    this.__insertionAdapterOfUniqueStart = new EntityInsertionAdapter<EntitiesForSignages.UniqueStart>(__db) {
      @Override
      public String createQuery() {
        return "INSERT OR ABORT INTO `unique_start_params_table` (`adId`,`cid`,`ccb`,`trq`,`seq`,`isFiring`) VALUES (?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, EntitiesForSignages.UniqueStart value) {
        if (value.getAdId() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getAdId());
        }
        if (value.getCid() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getCid());
        }
        if (value.getCcb() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getCcb());
        }
        if (value.getTrq() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getTrq());
        }
        if (value.getSeq() == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.getSeq());
        }
        if (value.isFiring() == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.isFiring());
        }
      }
    };
    // Same six-column layout and null handling, writing to the first-quartile table.
    this.__insertionAdapterOfUniqueFirstQuartile = new EntityInsertionAdapter<EntitiesForSignages.UniqueFirstQuartile>(__db) {
      @Override
      public String createQuery() {
        return "INSERT OR ABORT INTO `unique_firstquartile_params_table` (`adId`,`cid`,`ccb`,`trq`,`seq`,`isFiring`) VALUES (?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt,
          EntitiesForSignages.UniqueFirstQuartile value) {
        if (value.getAdId() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getAdId());
        }
        if (value.getCid() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getCid());
        }
        if (value.getCcb() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getCcb());
        }
        if (value.getTrq() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getTrq());
        }
        if (value.getSeq() == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.getSeq());
        }
        if (value.isFiring() == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.isFiring());
        }
      }
    };
    // Same six-column layout and null handling, writing to the midpoint table.
    this.__insertionAdapterOfUniqueMidPoint = new EntityInsertionAdapter<EntitiesForSignages.UniqueMidPoint>(__db) {
      @Override
      public String createQuery() {
        return "INSERT OR ABORT INTO `unique_midpoint_params_table` (`adId`,`cid`,`ccb`,`trq`,`seq`,`isFiring`) VALUES (?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, EntitiesForSignages.UniqueMidPoint value) {
        if (value.getAdId() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getAdId());
        }
        if (value.getCid() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getCid());
        }
        if (value.getCcb() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getCcb());
        }
        if (value.getTrq() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getTrq());
        }
        if (value.getSeq() == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.getSeq());
        }
        if (value.isFiring() == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.isFiring());
        }
      }
    };
    // Same six-column layout and null handling, writing to the third-quartile table.
    this.__insertionAdapterOfUniqueThirdQuartile = new EntityInsertionAdapter<EntitiesForSignages.UniqueThirdQuartile>(__db) {
      @Override
      public String createQuery() {
        return "INSERT OR ABORT INTO `unique_thirdquartile_params_table` (`adId`,`cid`,`ccb`,`trq`,`seq`,`isFiring`) VALUES (?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt,
          EntitiesForSignages.UniqueThirdQuartile value) {
        if (value.getAdId() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getAdId());
        }
        if (value.getCid() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getCid());
        }
        if (value.getCcb() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getCcb());
        }
        if (value.getTrq() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getTrq());
        }
        if (value.getSeq() == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.getSeq());
        }
        if (value.isFiring() == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.isFiring());
        }
      }
    };
    // Same six-column layout and null handling, writing to the complete table.
    this.__insertionAdapterOfUniqueComplete = new EntityInsertionAdapter<EntitiesForSignages.UniqueComplete>(__db) {
      @Override
      public String createQuery() {
        return "INSERT OR ABORT INTO `unique_complete_params_table` (`adId`,`cid`,`ccb`,`trq`,`seq`,`isFiring`) VALUES (?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, EntitiesForSignages.UniqueComplete value) {
        if (value.getAdId() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getAdId());
        }
        if (value.getCid() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getCid());
        }
        if (value.getCcb() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getCcb());
        }
        if (value.getTrq() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getTrq());
        }
        if (value.getSeq() == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.getSeq());
        }
        if (value.isFiring() == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.isFiring());
        }
      }
    };
    // With OR REPLACE, a row that clashes on a constraint is deleted and the new row inserted, so
    // the returned row id may differ from the old one.
    this.__insertionAdapterOfCommonAdParams = new EntityInsertionAdapter<EntitiesForSignages.CommonAdParams>(__db) {
      @Override
      public String createQuery() {
        return "INSERT OR REPLACE INTO `common_ad_params_table` (`adId`,`commonParamsJsonString`) VALUES (?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, EntitiesForSignages.CommonAdParams value) {
        if (value.getAdId() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getAdId());
        }
        if (value.getCommonParamsJsonString() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getCommonParamsJsonString());
        }
      }
    };
    this.__preparedStmtOfClearCommonParamsStatement = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // SQLite table names are case-insensitive, so this clears the same table that the
        // common-params adapter writes to as common_ad_params_table.
        final String _query = "DELETE FROM COMMON_AD_PARAMS_TABLE";
        return _query;
      }
    };
  }

  @Override
  public void insertImpressionTracker(EntitiesForSignages.UniqueImpressions obj) {
    // Checks that the caller is not inside a suspending transaction, which this blocking call
    // would not join.
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __insertionAdapterOfUniqueImpressions.insert(obj);
      // Reached only if insert did not throw. endTransaction in the finally block then commits;
      // otherwise it rolls the insert back.
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void insertStartTracker(EntitiesForSignages.UniqueStart obj) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __insertionAdapterOfUniqueStart.insert(obj);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void insertFQTracker(EntitiesForSignages.UniqueFirstQuartile obj) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __insertionAdapterOfUniqueFirstQuartile.insert(obj);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void insertMPTracker(EntitiesForSignages.UniqueMidPoint obj) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __insertionAdapterOfUniqueMidPoint.insert(obj);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void insertTQTracker(EntitiesForSignages.UniqueThirdQuartile obj) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __insertionAdapterOfUniqueThirdQuartile.insert(obj);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void insertCMTracker(EntitiesForSignages.UniqueComplete obj) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __insertionAdapterOfUniqueComplete.insert(obj);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public long[] addCommonAdDetails(List<EntitiesForSignages.CommonAdParams> obj) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // Returns one row id per list element, in list order: a list of 3 gives an array of length
      // 3, and an empty list gives an empty array.
      long[] _result = __insertionAdapterOfCommonAdParams.insertAndReturnIdsArray(obj);
      __db.setTransactionSuccessful();
      // The return value is computed before finally runs, and the commit happens in endTransaction
      // after it.
      return _result;
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void deleteAllCommonParams() {
    __db.assertNotSuspendingTransaction();
    // Acquired outside the transaction and released in finally after endTransaction, so the pooled
    // statement goes back even when the delete throws.
    final SupportSQLiteStatement _stmt = __preparedStmtOfClearCommonParamsStatement.acquire();
    __db.beginTransaction();
    try {
      // The affected-row count from executeUpdateDelete is discarded; callers learn nothing about
      // how many rows were removed.
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfClearCommonParamsStatement.release(_stmt);
    }
  }

  @Override
  public Cursor getValuesFromUniqueTables(SupportSQLiteQuery query) {
    return __db.query(query);
  }

  @Override
  public int getCountOfUniqueAdParams(SupportSQLiteQuery query) {
    __db.assertNotSuspendingTransaction();
    // Passing false for the copy flag and no cancellation signal means rows are read straight from
    // the database cursor.
    final Cursor _cursor = DBUtil.query(__db, query, false, null);
    try {
      int _result;
      // Takes the integer in column 0 of the first row, as from a SELECT COUNT(*), and gives 0
      // when the query yields no rows.
      if(_cursor.moveToFirst()) {
        _result = _cursor.getInt(0);
      } else {
        _result = 0;
      }
      return _result;
    } finally {
      _cursor.close();
    }
  }

  @Override
  public List<String> getDistinctAdIdsInUniqueTable(SupportSQLiteQuery query) {
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, query, false, null);
    try {
      // Presizes the list to the row count, so the list never grows during the loop.
      final List<String> _result = new ArrayList<String>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final String _item;
        // NULL values in column 0 are kept as null entries. Any de-duplication has to come from
        // the caller's query.
        if (_cursor.isNull(0)) {
          _item = null;
        } else {
          _item = _cursor.getString(0);
        }
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
    }
  }

  @Override
  public EntitiesForSignages.CommonAdParams getCommonParamsBasedOnAdId(String adid) {
    final String _sql = "Select * from COMMON_AD_PARAMS_TABLE where `adId`=?";
    // Pooled query with one argument slot; it must be released, which the finally block does after
    // closing the cursor.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    // A null adid binds NULL, and `adId`=NULL is never true in SQL, so this case always yields a
    // null result.
    if (adid == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, adid);
    }
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // Throws if the result set lacks either column, rather than reading a wrong index.
      final int _cursorIndexOfAdId = CursorUtil.getColumnIndexOrThrow(_cursor, "adId");
      final int _cursorIndexOfCommonParamsJsonString = CursorUtil.getColumnIndexOrThrow(_cursor, "commonParamsJsonString");
      final EntitiesForSignages.CommonAdParams _result;
      // Only the first matching row is read; with no match the method returns null instead of an
      // empty entity.
      if(_cursor.moveToFirst()) {
        final String _tmpAdId;
        if (_cursor.isNull(_cursorIndexOfAdId)) {
          _tmpAdId = null;
        } else {
          _tmpAdId = _cursor.getString(_cursorIndexOfAdId);
        }
        final String _tmpCommonParamsJsonString;
        if (_cursor.isNull(_cursorIndexOfCommonParamsJsonString)) {
          _tmpCommonParamsJsonString = null;
        } else {
          _tmpCommonParamsJsonString = _cursor.getString(_cursorIndexOfCommonParamsJsonString);
        }
        _result = new EntitiesForSignages.CommonAdParams(_tmpAdId,_tmpCommonParamsJsonString);
      } else {
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public int deleteFiredUniqueParams(SupportSQLiteQuery query) {
    // Runs the caller's query through a cursor on the same path as getCountOfUniqueAdParams, not
    // through a prepared update statement.
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, query, false, null);
    try {
      int _result;
      // Returns the integer in column 0 of the first row, or 0 when the query produces no rows.
      if(_cursor.moveToFirst()) {
        _result = _cursor.getInt(0);
      } else {
        _result = 0;
      }
      return _result;
    } finally {
      _cursor.close();
    }
  }

  /**
   * No type converters are needed, because every bound and read column is handled as a String.
   */
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }
}
