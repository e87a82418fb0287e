/*
 * Creates the log database through a RoomOpenHelper at version 5, and drops or empties the three
 * tables by walking TABLES. It creates each DAO lazily on first request. The helper's delegate
 * builds the tables when the file is new. It accepts the schema on validation. On open it hands
 * the database to Room's base class and starts the invalidation tracker.
 */
package com.galsavik.digitalsignageTv.mvvm.data;

import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomOpenHelper;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

/**
 * The database Room builds for DBHelper, written as Room's compiler writes one: the three log
 * tables at version 5, the schema that DBHelperKt's migrations lead to.
 */
public final class DBHelper_Impl extends DBHelper {
  /**
   * Names must match the CREATE statements, since dropAllTables, clearAllTables and the
   * invalidation tracker all go through this array.
   */
  private static final String[] TABLES = {"tbl_jioAds", "tbl_contentPlayLog", "tbl_jioSaavn"};

  /**
   * Column list shared by tbl_jioAds and tbl_jioSaavn; tbl_contentPlayLog has its own layout with
   * row_id and material_id.
   */
  private static final String LOG_COLUMNS = " (_id INTEGER PRIMARY KEY NOT NULL, "
          + "content_id TEXT NOT NULL, start_time TEXT NOT NULL, end_time TEXT NOT NULL, "
          + "log_type TEXT NOT NULL, content_name TEXT NOT NULL, "
          + "content_description TEXT NOT NULL, hdmi_deattach TEXT DEFAULT '' NOT NULL)";

  private ContentsLogDao _contentsLogDao;

  private AdsLogDao _adsLogDao;

  private JioSaavnLogDao _jioSaavnLogDao;

  @Override
  protected SupportSQLiteOpenHelper createOpenHelper(final DatabaseConfiguration config) {
    // 5 is the version Room compares with the one stored in the file to decide whether migrations
    // run.
    final SupportSQLiteOpenHelper.Callback _openCallback = new RoomOpenHelper(config, new RoomOpenHelper.Delegate(5) {
      @Override
      public void createAllTables(final SupportSQLiteDatabase db) {
        db.execSQL("CREATE TABLE IF NOT EXISTS tbl_jioAds" + LOG_COLUMNS);
        db.execSQL("CREATE TABLE IF NOT EXISTS tbl_contentPlayLog (row_id INTEGER PRIMARY KEY NOT NULL, content_id TEXT, "
                + "start_time TEXT, end_time TEXT, hdmi_deattach TEXT DEFAULT '', material_id TEXT NOT NULL DEFAULT '')");
        db.execSQL("CREATE TABLE IF NOT EXISTS tbl_jioSaavn" + LOG_COLUMNS);
      }

      @Override
      public void dropAllTables(final SupportSQLiteDatabase db) {
        for (String table : TABLES) {
          db.execSQL("DROP TABLE IF EXISTS `" + table + "`");
        }
      }

      @Override
      public void onCreate(final SupportSQLiteDatabase db) {
      }

      @Override
      public void onOpen(final SupportSQLiteDatabase db) {
        mDatabase = db;
        internalInitInvalidationTracker(db);
      }

      @Override
      public RoomOpenHelper.ValidationResult onValidateSchema(final SupportSQLiteDatabase db) {
        // Reports the schema as valid without comparing any table or column.
        return new RoomOpenHelper.ValidationResult(true, null);
      }
    }, "signage-log-tables-5", "signage-log-tables-5");
    final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(config.context)
            .name(config.name).callback(_openCallback).build();
    return config.sqliteOpenHelperFactory.create(_sqliteConfig);
  }

  @Override
  protected InvalidationTracker createInvalidationTracker() {
    return new InvalidationTracker(this, TABLES);
  }

  @Override
  public void clearAllTables() {
    // All three deletes run in one transaction, so either every table is emptied or, on failure,
    // none is.
    assertNotMainThread();
    final SupportSQLiteDatabase _db = getOpenHelper().getWritableDatabase();
    try {
      beginTransaction();
      for (String table : TABLES) {
        _db.execSQL("DELETE FROM `" + table + "`");
      }
      setTransactionSuccessful();
    } finally {
      endTransaction();
    }
  }

  /**
   * synchronized makes concurrent first calls share one DAO instance per database.
   */
  @Override
  public synchronized ContentsLogDao contentsLogDao() {
    if (_contentsLogDao == null) {
      _contentsLogDao = new ContentsLogDao_Impl(this);
    }
    return _contentsLogDao;
  }

  @Override
  public synchronized AdsLogDao adsLogDao() {
    if (_adsLogDao == null) {
      _adsLogDao = new AdsLogDao_Impl(this);
    }
    return _adsLogDao;
  }

  @Override
  public synchronized JioSaavnLogDao saavnLogDao() {
    if (_jioSaavnLogDao == null) {
      _jioSaavnLogDao = new JioSaavnLogDao_Impl(this);
    }
    return _jioSaavnLogDao;
  }
}
