/*
 * Implements the Room database declared by DBClass at schema version 1, with eight all-text
 * tables: one keyed by adId that holds a JSON string, and seven with the same six columns keyed by
 * trq. createOpenHelper wires a RoomOpenHelper delegate that creates, drops, validates and opens
 * that schema, then passes the callback to the SQLite helper factory from the configuration.
 * createInvalidationTracker registers the same eight tables for change notification, and
 * clearAllTables empties them in one transaction. roomDaoInterface lazily builds a single DAO
 * bound to this database, and getRequiredTypeConverters reports that DAO's converters.
 */
package com.galsavik.digitalsignageTv.ads.roomDB.Database;

import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomOpenHelper;
import androidx.room.migration.AutoMigrationSpec;
import androidx.room.migration.Migration;
import androidx.room.util.DBUtil;
import androidx.room.util.TableInfo;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import com.galsavik.digitalsignageTv.ads.roomDB.Dao.RoomDaoInterface;
import com.galsavik.digitalsignageTv.ads.roomDB.Dao.RoomDaoInterface_Impl;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Room.databaseBuilder in DBClass creates this subclass. The eight table names must stay in step
 * across createAllTables, dropAllTables, onValidateSchema, createInvalidationTracker and
 * clearAllTables, or a table will be missed by drops, change notifications or clears.
 */
@SuppressWarnings({"unchecked", "deprecation"})
public final class DBClass_Impl extends DBClass {
    // Cached DAO. It is volatile so that the unlocked read in roomDaoInterface sees a fully
    // constructed object published by another thread.
    private volatile RoomDaoInterface daoInstance;

    // Builds the helper Room uses for every connection. The delegate handles create, drop,
    // validation and open for version 1. Of the two trailing strings, the first is the identity
    // hash compared with the one stored in room_master_table, and the second is a legacy hash that
    // is also accepted.
    @Override
    protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
        // Delegate(1) sets the schema version. If it is raised without a matching Migration or a
        // destructive fallback on the builder, Room fails when it opens an existing version-1
        // file.
        final SupportSQLiteOpenHelper.Callback _openCallback = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(1) {
            @Override
            public void createAllTables(SupportSQLiteDatabase db) {
                // Runs only when the file has no schema yet, and IF NOT EXISTS keeps a rerun
                // harmless. adId is the primary key, so there is one row per ad, and both columns
                // reject NULL.
                db.execSQL("CREATE TABLE IF NOT EXISTS `common_ad_params_table` (`adId` TEXT NOT NULL, `commonParamsJsonString` TEXT NOT NULL, PRIMARY KEY(`adId`))");
                // Only in this table is adId NOT NULL; in the six tables after it adId may be
                // NULL. onValidateSchema mirrors that difference, so changing one side without the
                // other fails validation on the next open.
                db.execSQL("CREATE TABLE IF NOT EXISTS `unique_impressions_params_table` (`adId` TEXT NOT NULL, `cid` TEXT NOT NULL, `ccb` TEXT NOT NULL, `trq` TEXT NOT NULL, `seq` TEXT NOT NULL, `isFiring` TEXT NOT NULL, PRIMARY KEY(`trq`))");
                // Keyed on trq alone, so a second row with the same trq in this table violates the
                // primary key. adId, cid and other values may repeat.
                db.execSQL("CREATE TABLE IF NOT EXISTS `unique_start_params_table` (`adId` TEXT, `cid` TEXT NOT NULL, `ccb` TEXT NOT NULL, `trq` TEXT NOT NULL, `seq` TEXT NOT NULL, `isFiring` TEXT NOT NULL, PRIMARY KEY(`trq`))");
                db.execSQL("CREATE TABLE IF NOT EXISTS `unique_firstquartile_params_table` (`adId` TEXT, `cid` TEXT NOT NULL, `ccb` TEXT NOT NULL, `trq` TEXT NOT NULL, `seq` TEXT NOT NULL, `isFiring` TEXT NOT NULL, PRIMARY KEY(`trq`))");
                db.execSQL("CREATE TABLE IF NOT EXISTS `unique_midpoint_params_table` (`adId` TEXT, `cid` TEXT NOT NULL, `ccb` TEXT NOT NULL, `trq` TEXT NOT NULL, `seq` TEXT NOT NULL, `isFiring` TEXT NOT NULL, PRIMARY KEY(`trq`))");
                db.execSQL("CREATE TABLE IF NOT EXISTS `unique_thirdquartile_params_table` (`adId` TEXT, `cid` TEXT NOT NULL, `ccb` TEXT NOT NULL, `trq` TEXT NOT NULL, `seq` TEXT NOT NULL, `isFiring` TEXT NOT NULL, PRIMARY KEY(`trq`))");
                db.execSQL("CREATE TABLE IF NOT EXISTS `unique_complete_params_table` (`adId` TEXT, `cid` TEXT NOT NULL, `ccb` TEXT NOT NULL, `trq` TEXT NOT NULL, `seq` TEXT NOT NULL, `isFiring` TEXT NOT NULL, PRIMARY KEY(`trq`))");
                db.execSQL("CREATE TABLE IF NOT EXISTS `unique_error_params_table` (`adId` TEXT, `cid` TEXT NOT NULL, `ccb` TEXT NOT NULL, `trq` TEXT NOT NULL, `seq` TEXT NOT NULL, `isFiring` TEXT NOT NULL, PRIMARY KEY(`trq`))");
                // Room's bookkeeping table. On every open, the hash stored here is compared with
                // the identity hash given to RoomOpenHelper, so the literal inserted next must
                // equal that first hash argument.
                db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
                // Room reads its hash from the fixed row with id 42. INSERT OR REPLACE overwrites
                // an earlier hash instead of adding a second row.
                db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '1cb090186e42e4c7e472f4d302ffa576')");
            }

            // Used when the builder allows destructive fallback. It drops the eight data tables
            // but not room_master_table, whose row is replaced when createAllTables runs
            // afterwards. Registered callbacks are then told through onDestructiveMigration.
            @Override
            public void dropAllTables(SupportSQLiteDatabase db) {
                db.execSQL("DROP TABLE IF EXISTS `common_ad_params_table`");
                db.execSQL("DROP TABLE IF EXISTS `unique_impressions_params_table`");
                db.execSQL("DROP TABLE IF EXISTS `unique_start_params_table`");
                db.execSQL("DROP TABLE IF EXISTS `unique_firstquartile_params_table`");
                db.execSQL("DROP TABLE IF EXISTS `unique_midpoint_params_table`");
                db.execSQL("DROP TABLE IF EXISTS `unique_thirdquartile_params_table`");
                db.execSQL("DROP TABLE IF EXISTS `unique_complete_params_table`");
                db.execSQL("DROP TABLE IF EXISTS `unique_error_params_table`");
                // mCallbacks is null when the builder was given no callbacks, so each loop over it
                // is guarded.
                if (mCallbacks != null) {
                    for (Callback callback : mCallbacks) {
                        callback.onDestructiveMigration(db);
                    }
                }
            }

            // Runs after createAllTables on a new file and forwards to each builder callback's
            // onCreate.
            @Override
            public void onCreate(SupportSQLiteDatabase db) {
                if (mCallbacks != null) {
                    for (Callback callback : mCallbacks) {
                        callback.onCreate(db);
                    }
                }
            }

            // mDatabase is set and the invalidation tracker initialised before user onOpen
            // callbacks run. A callback that queries or observes tables therefore finds the
            // database already usable.
            @Override
            public void onOpen(SupportSQLiteDatabase db) {
                mDatabase = db;
                // Prepares the tracker's change bookkeeping on this connection for the tables
                // listed in createInvalidationTracker.
                internalInitInvalidationTracker(db);
                if (mCallbacks != null) {
                    for (Callback callback : mCallbacks) {
                        callback.onOpen(db);
                    }
                }
            }

            // Removes FTS sync triggers before a migration runs. This schema declares no FTS
            // tables.
            @Override
            public void onPreMigrate(SupportSQLiteDatabase db) {
                DBUtil.dropFtsSyncTriggers(db);
            }

            // Left empty: with no FTS tables, there are no triggers to restore after a migration.
            @Override
            public void onPostMigrate(SupportSQLiteDatabase db) {
            }

            // After a create or a migration, builds the expected shape of each table and compares
            // it with what TableInfo.read finds in the live file. The first difference returns a
            // failed result with the expected and found text, which RoomOpenHelper turns into an
            // exception. Only full agreement on all eight tables reaches the success result at the
            // end.
            @Override
            public RoomOpenHelper.ValidationResult onValidateSchema(SupportSQLiteDatabase db) {
                final HashMap<String, TableInfo.Column> _columnsCommonAdParamsTable = new HashMap<String, TableInfo.Column>(2);
                // Column arguments are name, type, notNull, primary-key position (0 means not in
                // the key, 1 means first key column), default value and origin. Here adId is the
                // only key column.
                _columnsCommonAdParamsTable.put("adId", new TableInfo.Column("adId", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsCommonAdParamsTable.put("commonParamsJsonString", new TableInfo.Column("commonParamsJsonString", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                // No foreign keys or indices are expected on this table.
                final HashSet<TableInfo.ForeignKey> _foreignKeysCommonAdParamsTable = new HashSet<TableInfo.ForeignKey>(0);
                final HashSet<TableInfo.Index> _indicesCommonAdParamsTable = new HashSet<TableInfo.Index>(0);
                final TableInfo _infoCommonAdParamsTable = new TableInfo("common_ad_params_table", _columnsCommonAdParamsTable, _foreignKeysCommonAdParamsTable, _indicesCommonAdParamsTable);
                final TableInfo _existingCommonAdParamsTable = TableInfo.read(db, "common_ad_params_table");
                // equals compares the table name, columns, foreign keys and indices of the
                // expected and read shapes.
                if (!_infoCommonAdParamsTable.equals(_existingCommonAdParamsTable)) {
                    // The message names both the table and its entity class, so a failed open
                    // points at the entity whose shape differs.
                    return new RoomOpenHelper.ValidationResult(false, "common_ad_params_table(com.galsavik.digitalsignageTv.ads.roomDB.Entities.EntitiesForSignages.CommonAdParams).\n"
                            + " Expected:\n" + _infoCommonAdParamsTable + "\n"
                            + " Found:\n" + _existingCommonAdParamsTable);
                }
                final HashMap<String, TableInfo.Column> _columnsUniqueImpressionsParamsTable = new HashMap<String, TableInfo.Column>(6);
                // notNull is true here, matching the NOT NULL adId that only this trq-keyed table
                // has.
                _columnsUniqueImpressionsParamsTable.put("adId", new TableInfo.Column("adId", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsUniqueImpressionsParamsTable.put("cid", new TableInfo.Column("cid", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsUniqueImpressionsParamsTable.put("ccb", new TableInfo.Column("ccb", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                // trq at position 1 is the single primary-key column, matching PRIMARY KEY(`trq`).
                _columnsUniqueImpressionsParamsTable.put("trq", new TableInfo.Column("trq", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsUniqueImpressionsParamsTable.put("seq", new TableInfo.Column("seq", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsUniqueImpressionsParamsTable.put("isFiring", new TableInfo.Column("isFiring", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                final HashSet<TableInfo.ForeignKey> _foreignKeysUniqueImpressionsParamsTable = new HashSet<TableInfo.ForeignKey>(0);
                final HashSet<TableInfo.Index> _indicesUniqueImpressionsParamsTable = new HashSet<TableInfo.Index>(0);
                final TableInfo _infoUniqueImpressionsParamsTable = new TableInfo("unique_impressions_params_table", _columnsUniqueImpressionsParamsTable, _foreignKeysUniqueImpressionsParamsTable, _indicesUniqueImpressionsParamsTable);
                final TableInfo _existingUniqueImpressionsParamsTable = TableInfo.read(db, "unique_impressions_params_table");
                if (!_infoUniqueImpressionsParamsTable.equals(_existingUniqueImpressionsParamsTable)) {
                    return new RoomOpenHelper.ValidationResult(false, "unique_impressions_params_table(com.galsavik.digitalsignageTv.ads.roomDB.Entities.EntitiesForSignages.UniqueImpressions).\n"
                            + " Expected:\n" + _infoUniqueImpressionsParamsTable + "\n"
                            + " Found:\n" + _existingUniqueImpressionsParamsTable);
                }
                // The six checks that follow repeat the same six-column shape. Because each
                // returns at the first mismatch, at most one table is reported per failed open.
                final HashMap<String, TableInfo.Column> _columnsUniqueStartParamsTable = new HashMap<String, TableInfo.Column>(6);
                // adId notNull is false here and in the next four tables, matching their nullable
                // adId in createAllTables.
                _columnsUniqueStartParamsTable.put("adId", new TableInfo.Column("adId", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsUniqueStartParamsTable.put("cid", new TableInfo.Column("cid", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsUniqueStartParamsTable.put("ccb", new TableInfo.Column("ccb", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsUniqueStartParamsTable.put("trq", new TableInfo.Column("trq", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsUniqueStartParamsTable.put("seq", new TableInfo.Column("seq", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsUniqueStartParamsTable.put("isFiring", new TableInfo.Column("isFiring", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                final HashSet<TableInfo.ForeignKey> _foreignKeysUniqueStartParamsTable = new HashSet<TableInfo.ForeignKey>(0);
                final HashSet<TableInfo.Index> _indicesUniqueStartParamsTable = new HashSet<TableInfo.Index>(0);
                final TableInfo _infoUniqueStartParamsTable = new TableInfo("unique_start_params_table", _columnsUniqueStartParamsTable, _foreignKeysUniqueStartParamsTable, _indicesUniqueStartParamsTable);
                final TableInfo _existingUniqueStartParamsTable = TableInfo.read(db, "unique_start_params_table");
                if (!_infoUniqueStartParamsTable.equals(_existingUniqueStartParamsTable)) {
                    return new RoomOpenHelper.ValidationResult(false, "unique_start_params_table(com.galsavik.digitalsignageTv.ads.roomDB.Entities.EntitiesForSignages.UniqueStart).\n"
                            + " Expected:\n" + _infoUniqueStartParamsTable + "\n"
                            + " Found:\n" + _existingUniqueStartParamsTable);
                }
                final HashMap<String, TableInfo.Column> _columnsUniqueFirstquartileParamsTable = new HashMap<String, TableInfo.Column>(6);
                _columnsUniqueFirstquartileParamsTable.put("adId", new TableInfo.Column("adId", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsUniqueFirstquartileParamsTable.put("cid", new TableInfo.Column("cid", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsUniqueFirstquartileParamsTable.put("ccb", new TableInfo.Column("ccb", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsUniqueFirstquartileParamsTable.put("trq", new TableInfo.Column("trq", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsUniqueFirstquartileParamsTable.put("seq", new TableInfo.Column("seq", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsUniqueFirstquartileParamsTable.put("isFiring", new TableInfo.Column("isFiring", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                final HashSet<TableInfo.ForeignKey> _foreignKeysUniqueFirstquartileParamsTable = new HashSet<TableInfo.ForeignKey>(0);
                final HashSet<TableInfo.Index> _indicesUniqueFirstquartileParamsTable = new HashSet<TableInfo.Index>(0);
                final TableInfo _infoUniqueFirstquartileParamsTable = new TableInfo("unique_firstquartile_params_table", _columnsUniqueFirstquartileParamsTable, _foreignKeysUniqueFirstquartileParamsTable, _indicesUniqueFirstquartileParamsTable);
                final TableInfo _existingUniqueFirstquartileParamsTable = TableInfo.read(db, "unique_firstquartile_params_table");
                if (!_infoUniqueFirstquartileParamsTable.equals(_existingUniqueFirstquartileParamsTable)) {
                    return new RoomOpenHelper.ValidationResult(false, "unique_firstquartile_params_table(com.galsavik.digitalsignageTv.ads.roomDB.Entities.EntitiesForSignages.UniqueFirstQuartile).\n"
                            + " Expected:\n" + _infoUniqueFirstquartileParamsTable + "\n"
                            + " Found:\n" + _existingUniqueFirstquartileParamsTable);
                }
                final HashMap<String, TableInfo.Column> _columnsUniqueMidpointParamsTable = new HashMap<String, TableInfo.Column>(6);
                _columnsUniqueMidpointParamsTable.put("adId", new TableInfo.Column("adId", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsUniqueMidpointParamsTable.put("cid", new TableInfo.Column("cid", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsUniqueMidpointParamsTable.put("ccb", new TableInfo.Column("ccb", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsUniqueMidpointParamsTable.put("trq", new TableInfo.Column("trq", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsUniqueMidpointParamsTable.put("seq", new TableInfo.Column("seq", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsUniqueMidpointParamsTable.put("isFiring", new TableInfo.Column("isFiring", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                final HashSet<TableInfo.ForeignKey> _foreignKeysUniqueMidpointParamsTable = new HashSet<TableInfo.ForeignKey>(0);
                final HashSet<TableInfo.Index> _indicesUniqueMidpointParamsTable = new HashSet<TableInfo.Index>(0);
                final TableInfo _infoUniqueMidpointParamsTable = new TableInfo("unique_midpoint_params_table", _columnsUniqueMidpointParamsTable, _foreignKeysUniqueMidpointParamsTable, _indicesUniqueMidpointParamsTable);
                final TableInfo _existingUniqueMidpointParamsTable = TableInfo.read(db, "unique_midpoint_params_table");
                if (!_infoUniqueMidpointParamsTable.equals(_existingUniqueMidpointParamsTable)) {
                    return new RoomOpenHelper.ValidationResult(false, "unique_midpoint_params_table(com.galsavik.digitalsignageTv.ads.roomDB.Entities.EntitiesForSignages.UniqueMidPoint).\n"
                            + " Expected:\n" + _infoUniqueMidpointParamsTable + "\n"
                            + " Found:\n" + _existingUniqueMidpointParamsTable);
                }
                final HashMap<String, TableInfo.Column> _columnsUniqueThirdquartileParamsTable = new HashMap<String, TableInfo.Column>(6);
                _columnsUniqueThirdquartileParamsTable.put("adId", new TableInfo.Column("adId", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsUniqueThirdquartileParamsTable.put("cid", new TableInfo.Column("cid", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsUniqueThirdquartileParamsTable.put("ccb", new TableInfo.Column("ccb", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsUniqueThirdquartileParamsTable.put("trq", new TableInfo.Column("trq", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsUniqueThirdquartileParamsTable.put("seq", new TableInfo.Column("seq", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsUniqueThirdquartileParamsTable.put("isFiring", new TableInfo.Column("isFiring", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                final HashSet<TableInfo.ForeignKey> _foreignKeysUniqueThirdquartileParamsTable = new HashSet<TableInfo.ForeignKey>(0);
                final HashSet<TableInfo.Index> _indicesUniqueThirdquartileParamsTable = new HashSet<TableInfo.Index>(0);
                final TableInfo _infoUniqueThirdquartileParamsTable = new TableInfo("unique_thirdquartile_params_table", _columnsUniqueThirdquartileParamsTable, _foreignKeysUniqueThirdquartileParamsTable, _indicesUniqueThirdquartileParamsTable);
                final TableInfo _existingUniqueThirdquartileParamsTable = TableInfo.read(db, "unique_thirdquartile_params_table");
                if (!_infoUniqueThirdquartileParamsTable.equals(_existingUniqueThirdquartileParamsTable)) {
                    return new RoomOpenHelper.ValidationResult(false, "unique_thirdquartile_params_table(com.galsavik.digitalsignageTv.ads.roomDB.Entities.EntitiesForSignages.UniqueThirdQuartile).\n"
                            + " Expected:\n" + _infoUniqueThirdquartileParamsTable + "\n"
                            + " Found:\n" + _existingUniqueThirdquartileParamsTable);
                }
                final HashMap<String, TableInfo.Column> _columnsUniqueCompleteParamsTable = new HashMap<String, TableInfo.Column>(6);
                _columnsUniqueCompleteParamsTable.put("adId", new TableInfo.Column("adId", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsUniqueCompleteParamsTable.put("cid", new TableInfo.Column("cid", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsUniqueCompleteParamsTable.put("ccb", new TableInfo.Column("ccb", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsUniqueCompleteParamsTable.put("trq", new TableInfo.Column("trq", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsUniqueCompleteParamsTable.put("seq", new TableInfo.Column("seq", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsUniqueCompleteParamsTable.put("isFiring", new TableInfo.Column("isFiring", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                final HashSet<TableInfo.ForeignKey> _foreignKeysUniqueCompleteParamsTable = new HashSet<TableInfo.ForeignKey>(0);
                final HashSet<TableInfo.Index> _indicesUniqueCompleteParamsTable = new HashSet<TableInfo.Index>(0);
                final TableInfo _infoUniqueCompleteParamsTable = new TableInfo("unique_complete_params_table", _columnsUniqueCompleteParamsTable, _foreignKeysUniqueCompleteParamsTable, _indicesUniqueCompleteParamsTable);
                final TableInfo _existingUniqueCompleteParamsTable = TableInfo.read(db, "unique_complete_params_table");
                if (!_infoUniqueCompleteParamsTable.equals(_existingUniqueCompleteParamsTable)) {
                    return new RoomOpenHelper.ValidationResult(false, "unique_complete_params_table(com.galsavik.digitalsignageTv.ads.roomDB.Entities.EntitiesForSignages.UniqueComplete).\n"
                            + " Expected:\n" + _infoUniqueCompleteParamsTable + "\n"
                            + " Found:\n" + _existingUniqueCompleteParamsTable);
                }
                final HashMap<String, TableInfo.Column> _columnsUniqueErrorParamsTable = new HashMap<String, TableInfo.Column>(6);
                _columnsUniqueErrorParamsTable.put("adId", new TableInfo.Column("adId", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsUniqueErrorParamsTable.put("cid", new TableInfo.Column("cid", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsUniqueErrorParamsTable.put("ccb", new TableInfo.Column("ccb", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsUniqueErrorParamsTable.put("trq", new TableInfo.Column("trq", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsUniqueErrorParamsTable.put("seq", new TableInfo.Column("seq", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsUniqueErrorParamsTable.put("isFiring", new TableInfo.Column("isFiring", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                final HashSet<TableInfo.ForeignKey> _foreignKeysUniqueErrorParamsTable = new HashSet<TableInfo.ForeignKey>(0);
                final HashSet<TableInfo.Index> _indicesUniqueErrorParamsTable = new HashSet<TableInfo.Index>(0);
                final TableInfo _infoUniqueErrorParamsTable = new TableInfo("unique_error_params_table", _columnsUniqueErrorParamsTable, _foreignKeysUniqueErrorParamsTable, _indicesUniqueErrorParamsTable);
                final TableInfo _existingUniqueErrorParamsTable = TableInfo.read(db, "unique_error_params_table");
                if (!_infoUniqueErrorParamsTable.equals(_existingUniqueErrorParamsTable)) {
                    return new RoomOpenHelper.ValidationResult(false, "unique_error_params_table(com.galsavik.digitalsignageTv.ads.roomDB.Entities.EntitiesForSignages.UniqueError).\n"
                            + " Expected:\n" + _infoUniqueErrorParamsTable + "\n"
                            + " Found:\n" + _existingUniqueErrorParamsTable);
                }
                // Reached only when all eight tables match their expected shape.
                return new RoomOpenHelper.ValidationResult(true, null);
            }
        }, "1cb090186e42e4c7e472f4d302ffa576", "d55f6c4970742487aeff0b5e8684a476");
        // Passes the database name from the builder (tracker_db, via DBClass) and the callback to
        // the factory held by the configuration. That factory decides the concrete SQLite helper.
        final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(configuration.context)
                .name(configuration.name)
                .callback(_openCallback)
                .build();
        // This helper is what getOpenHelper later returns, for example to clearAllTables.
        final SupportSQLiteOpenHelper _helper = configuration.sqliteOpenHelperFactory.create(_sqliteConfig);
        return _helper;
    }

    // Neither map has entries because this schema has no FTS shadow tables and no views. Only the
    // eight named tables are watched, so a table left out of this list would never notify
    // observers of changes.
    @Override
    protected InvalidationTracker createInvalidationTracker() {
        final HashMap<String, String> _shadowTablesMap = new HashMap<String, String>(0);
        HashMap<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(0);
        return new InvalidationTracker(this, _shadowTablesMap, _viewTables, "common_ad_params_table","unique_impressions_params_table","unique_start_params_table","unique_firstquartile_params_table","unique_midpoint_params_table","unique_thirdquartile_params_table","unique_complete_params_table","unique_error_params_table");
    }

    // Deletes every row but keeps the tables and room_master_table. assertNotMainThread makes the
    // call fail on the main thread unless the builder allowed main-thread queries.
    @Override
    public void clearAllTables() {
        super.assertNotMainThread();
        final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
        try {
            // The eight deletes commit together. An exception before setTransactionSuccessful
            // rolls all of them back.
            super.beginTransaction();
            _db.execSQL("DELETE FROM `common_ad_params_table`");
            _db.execSQL("DELETE FROM `unique_impressions_params_table`");
            _db.execSQL("DELETE FROM `unique_start_params_table`");
            _db.execSQL("DELETE FROM `unique_firstquartile_params_table`");
            _db.execSQL("DELETE FROM `unique_midpoint_params_table`");
            _db.execSQL("DELETE FROM `unique_thirdquartile_params_table`");
            _db.execSQL("DELETE FROM `unique_complete_params_table`");
            _db.execSQL("DELETE FROM `unique_error_params_table`");
            super.setTransactionSuccessful();
        } finally {
            // endTransaction runs even after a failure. A full WAL checkpoint then copies the log
            // back into the main file, so the VACUUM that follows can shrink it.
            super.endTransaction();
            _db.query("PRAGMA wal_checkpoint(FULL)").close();
            // SQLite rejects VACUUM inside a transaction. It is therefore skipped when this call
            // is nested in an outer transaction that is still open on the connection.
            if (!_db.inTransaction()) {
                _db.execSQL("VACUUM");
            }
        }
    }

    // No auto-migrations are declared, so an empty list is returned whatever specs are passed in.
    @Override
    public List<Migration> getAutoMigrations(
            Map<Class<? extends AutoMigrationSpec>, AutoMigrationSpec> autoMigrationSpecs) {
        return Arrays.asList();
    }

    // Likewise, no auto-migration spec classes are required.
    @Override
    public Set<Class<? extends AutoMigrationSpec>> getRequiredAutoMigrationSpecs() {
        final HashSet<Class<? extends AutoMigrationSpec>> _autoMigrationSpecsSet = new HashSet<Class<? extends AutoMigrationSpec>>();
        return _autoMigrationSpecsSet;
    }

    // Maps the DAO class to the converter classes its implementation reports. Room checks these
    // against the converters given to the builder.
    @Override
    protected Map<Class<?>, List<Class<?>>> getRequiredTypeConverters() {
        final HashMap<Class<?>, List<Class<?>>> _typeConvertersMap = new HashMap<Class<?>, List<Class<?>>>();
        _typeConvertersMap.put(RoomDaoInterface.class, RoomDaoInterface_Impl.getRequiredConverters());
        return _typeConvertersMap;
    }

    // Double-checked lazy creation. The unlocked read serves the usual case, and the second check
    // under the lock stops two racing threads from each building a DAO. All callers then share one
    // instance bound to this database.
    @Override
    public RoomDaoInterface roomDaoInterface() {
        if (daoInstance != null) {
            return daoInstance;
        } else {
            synchronized (this) {
                if (daoInstance == null) {
                    daoInstance = new RoomDaoInterface_Impl(this);
                }
                return daoInstance;
            }
        }
    }
}
