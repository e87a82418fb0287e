/*
 * Stores and reads ad data in a Room database, getting the DAO from DBClass on every call, and the
 * static methods on the outer class forward to the shared Companion. Common ad params and the
 * per-event tracker rows (impression, start, first quartile, midpoint, third quartile, complete)
 * are inserted as tasks on one shared thread pool, and the store methods return before the insert
 * runs. getCommonAdParam submits its lookup to that same pool and blocks until it finishes. The
 * other reads and deletes run on the caller's thread, wrapping caller-built SQL in
 * SimpleSQLiteQuery. Because stores are asynchronous and deletes are not, a delete issued right
 * after a store can run before that store's insert.
 */
package com.galsavik.digitalsignageTv.ads;

import android.content.Context;
import android.database.Cursor;

import com.galsavik.digitalsignageTv.AppLogger;
import com.galsavik.digitalsignageTv.ads.roomDB.Dao.RoomDaoInterface;
import com.galsavik.digitalsignageTv.ads.roomDB.Database.DBClass;
import com.galsavik.digitalsignageTv.ads.roomDB.Entities.EntitiesForSignages;

import androidx.sqlite.db.SimpleSQLiteQuery;

import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import kotlin.collections.CollectionsKt;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

public final class DBController {
    /**
     * The one shared instance that every static forwarder calls into.
     */
    public static final Companion Companion = new Companion(null);

    // Kotlin callers use these as the companion object's members, DBController.storeX(...); each
    // goes to Companion.

    public static void storeAdCommonParams(Context context, List<EntitiesForSignages.CommonAdParams> list) { Companion.storeAdCommonParams(context, list); }

    public static EntitiesForSignages.CommonAdParams getCommonAdParam(Context context, String id) { return Companion.getCommonAdParam(context, id); }

    public static void deleteCommonAdParams(Context context) { Companion.deleteCommonAdParams(context); }

    public static void storeImpresssion(Context context, EntitiesForSignages.UniqueImpressions row) { Companion.storeImpresssion(context, row); }

    public static void storeStartTracker(Context context, EntitiesForSignages.UniqueStart row) { Companion.storeStartTracker(context, row); }

    public static void storeFirstQuartile(Context context, EntitiesForSignages.UniqueFirstQuartile row) { Companion.storeFirstQuartile(context, row); }

    public static void storeMidPointTracker(Context context, EntitiesForSignages.UniqueMidPoint row) { Companion.storeMidPointTracker(context, row); }

    public static void storeThirdQuartileTracker(Context context, EntitiesForSignages.UniqueThirdQuartile row) { Companion.storeThirdQuartileTracker(context, row); }

    public static void storeCompleteTracker(Context context, EntitiesForSignages.UniqueComplete row) { Companion.storeCompleteTracker(context, row); }

    public static List<String> getDistinctAdIdFromUniqueTable(Context context, String query) { return Companion.getDistinctAdIdFromUniqueTable(context, query); }

    public static int getCountOfUniqueParams(Context context, String query) { return Companion.getCountOfUniqueParams(context, query); }

    public static Cursor getEntriesFromUniqueTable(Context context, String query) { return Companion.getEntriesFromUniqueTable(context, query); }

    public static void deleteFiredUniqueValues(Context context, String query) { Companion.deleteFiredUniqueValues(context, query); }

    public static final class Companion {

        /**
         * A cached pool has no upper bound on threads, so a burst of ten store calls with no idle
         * worker can start ten threads at once.
         */
        private static final ExecutorService DB_EXECUTOR = Executors.newCachedThreadPool();

        private Companion() {
        }

        /**
         * The marker argument is ignored; the Companion field passes null for it.
         */
        public Companion(DefaultConstructorMarker defaultConstructorMarker) {
            this();
        }

        /**
         * The DAO is looked up again from DBClass on each call rather than held in a field, so
         * each queued task resolves it on its own pool thread. A null DAO is rejected here with an
         * exception rather than returned.
         */
        public final RoomDaoInterface getRoomDBInstance(Context context2) {
            RoomDaoInterface roomDaoInterface = DBClass.getInstance(context2).roomDaoInterface();
            Intrinsics.checkNotNullExpressionValue(roomDaoInterface, "getInstance(context).roomDaoInterface()");
            return roomDaoInterface;
        }

        /**
         * Task body queued by storeAdCommonParams; it runs on a pool thread, so an exception from
         * the DAO insert surfaces on that thread and never reaches the caller.
         */
        private static final void insertCommonAdDetails(Context context, List list) {
            Intrinsics.checkNotNullParameter(list, "$list");
            DBController.Companion.getRoomDBInstance(context).addCommonAdDetails(list);
        }

        public final void storeAdCommonParams(Context context, List<EntitiesForSignages.CommonAdParams> list) {
            Intrinsics.checkNotNullParameter(list, "list");
            AppLogger.getInstance().debug(AdLoader.TAG, "Storing Common Ad Params in DB");
            try {
                // The insert runs on a shared pool whose idle worker threads end on their own. The
                // insert runs later, off the calling thread, so callers must not assume the rows
                // exist when this returns. The catch only covers scheduling failures, not errors
                // inside the insert.
                DB_EXECUTOR.execute(() -> insertCommonAdDetails(context, list));
            } catch (Exception e) {
                AppLogger.getInstance().error(AdLoader.TAG, "Exception in storeAdCommonParams");
                e.printStackTrace();
            }
        }

        /**
         * Task body for getCommonAdParam; the caller has already resolved the DAO, so only the
         * query itself runs on the pool.
         */
        private static final EntitiesForSignages.CommonAdParams queryCommonParams(RoomDaoInterface roomDaoInterface, String id) {
            Intrinsics.checkNotNullParameter(roomDaoInterface, "$dbInterface");
            Intrinsics.checkNotNullParameter(id, "$id");
            return roomDaoInterface.getCommonParamsBasedOnAdId(id);
        }

        /**
         * Blocks the calling thread on Future.get until the pool thread finishes the query. Any
         * exception is caught and logged, and null is returned: a failed DAO lookup, a query error
         * wrapped in ExecutionException, or an interrupt while waiting. A null result can
         * therefore mean an error as well as whatever the DAO returns for an unknown id.
         */
        public final EntitiesForSignages.CommonAdParams getCommonAdParam(Context context, String id) {
            Intrinsics.checkNotNullParameter(id, "id");
            EntitiesForSignages.CommonAdParams commonAdParams = null;
            try {
                RoomDaoInterface roomDBInstance = getRoomDBInstance(context);
                Object obj = DB_EXECUTOR.submit(() -> queryCommonParams(roomDBInstance, id)).get();
                commonAdParams = (EntitiesForSignages.CommonAdParams) obj;
            } catch (Exception e) {
                AppLogger.getInstance().error(AdLoader.TAG, "Exception in getCommonAdParam");
                e.printStackTrace();
            }
            return commonAdParams;
        }

        /**
         * Runs at once on the calling thread, unlike storeAdCommonParams, so rows from a store
         * queued just before may still be inserted after this delete returns.
         */
        public final void deleteCommonAdParams(Context context) {
            getRoomDBInstance(context).deleteAllCommonParams();
        }

        /**
         * Task body for storeImpresssion; runs on a pool thread.
         */
        private static final void insertImpression(Context context, EntitiesForSignages.UniqueImpressions uniqueImpressions) {
            Intrinsics.checkNotNullParameter(uniqueImpressions, "$impression");
            DBController.Companion.getRoomDBInstance(context).insertImpressionTracker(uniqueImpressions);
        }

        public final void storeImpresssion(Context context, EntitiesForSignages.UniqueImpressions uniqueImpressions) {
            Intrinsics.checkNotNullParameter(uniqueImpressions, "impression");
            AppLogger.getInstance().debug(AdLoader.TAG, "Storing Impression Trackers in DB");
            try {
                // Fire-and-forget like the other store methods: ordering between two stores is not
                // guaranteed because each may run on a different pool thread.
                DB_EXECUTOR.execute(() -> insertImpression(context, uniqueImpressions));
            } catch (Exception e) {
                AppLogger.getInstance().error(AdLoader.TAG, "Exception in storeImpresssion");
                e.printStackTrace();
            }
        }

        /**
         * Task body for storeFirstQuartile; like the other insert helpers, its failures stay on
         * the pool thread.
         */
        private static final void insertFirstQuartile(Context context, EntitiesForSignages.UniqueFirstQuartile uniqueFirstQuartile) {
            Intrinsics.checkNotNullParameter(uniqueFirstQuartile, "$fq");
            DBController.Companion.getRoomDBInstance(context).insertFQTracker(uniqueFirstQuartile);
        }

        /**
         * Returns as soon as the insert is queued; the row may not be readable by
         * getEntriesFromUniqueTable yet.
         */
        public final void storeFirstQuartile(Context context, EntitiesForSignages.UniqueFirstQuartile uniqueFirstQuartile) {
            Intrinsics.checkNotNullParameter(uniqueFirstQuartile, "fq");
            AppLogger.getInstance().debug(AdLoader.TAG, "Storing First Quartile Trackers in DB");
            try {
                DB_EXECUTOR.execute(() -> insertFirstQuartile(context, uniqueFirstQuartile));
            } catch (Exception e) {
                AppLogger.getInstance().error(AdLoader.TAG, "Exception in storeFirstQuartile");
                e.printStackTrace();
            }
        }

        /**
         * Task body for storeMidPointTracker.
         */
        private static final void insertMidPoint(Context context, EntitiesForSignages.UniqueMidPoint uniqueMidPoint) {
            Intrinsics.checkNotNullParameter(uniqueMidPoint, "$mp");
            DBController.Companion.getRoomDBInstance(context).insertMPTracker(uniqueMidPoint);
        }

        public final void storeMidPointTracker(Context context, EntitiesForSignages.UniqueMidPoint uniqueMidPoint) {
            Intrinsics.checkNotNullParameter(uniqueMidPoint, "mp");
            AppLogger.getInstance().debug(AdLoader.TAG, "Storing MidPoint Tracker Trackers in DB");
            try {
                DB_EXECUTOR.execute(() -> insertMidPoint(context, uniqueMidPoint));
            } catch (Exception e) {
                AppLogger.getInstance().error(AdLoader.TAG, "Exception in storeMidPointTracker");
                e.printStackTrace();
            }
        }

        /**
         * Task body for storeThirdQuartileTracker.
         */
        private static final void insertThirdQuartile(Context context, EntitiesForSignages.UniqueThirdQuartile uniqueThirdQuartile) {
            Intrinsics.checkNotNullParameter(uniqueThirdQuartile, "$tq");
            DBController.Companion.getRoomDBInstance(context).insertTQTracker(uniqueThirdQuartile);
        }

        public final void storeThirdQuartileTracker(Context context, EntitiesForSignages.UniqueThirdQuartile uniqueThirdQuartile) {
            Intrinsics.checkNotNullParameter(uniqueThirdQuartile, "tq");
            AppLogger.getInstance().debug(AdLoader.TAG, "Storing Third Quartile Tracker Trackers in DB");
            try {
                DB_EXECUTOR.execute(() -> insertThirdQuartile(context, uniqueThirdQuartile));
            } catch (Exception e) {
                AppLogger.getInstance().error(AdLoader.TAG, "Exception in storeThirdQuartileTracker");
                e.printStackTrace();
            }
        }

        /**
         * Task body for storeStartTracker.
         */
        private static final void insertStartTracker(Context context, EntitiesForSignages.UniqueStart uniqueStart) {
            Intrinsics.checkNotNullParameter(uniqueStart, "$st");
            DBController.Companion.getRoomDBInstance(context).insertStartTracker(uniqueStart);
        }

        public final void storeStartTracker(Context context, EntitiesForSignages.UniqueStart uniqueStart) {
            Intrinsics.checkNotNullParameter(uniqueStart, "st");
            AppLogger.getInstance().debug(AdLoader.TAG, "Storing Start Tracker Trackers in DB");
            try {
                DB_EXECUTOR.execute(() -> insertStartTracker(context, uniqueStart));
            } catch (Exception e) {
                AppLogger.getInstance().error(AdLoader.TAG, "Exception in storeStartTracker");
                e.printStackTrace();
            }
        }

        /**
         * Task body for storeCompleteTracker.
         */
        private static final void insertCompleteTracker(Context context, EntitiesForSignages.UniqueComplete uniqueComplete) {
            Intrinsics.checkNotNullParameter(uniqueComplete, "$ct");
            DBController.Companion.getRoomDBInstance(context).insertCMTracker(uniqueComplete);
        }

        /**
         * Same pattern as the other stores: the parameter is checked for null, a debug line is
         * logged, and the insert is queued.
         */
        public final void storeCompleteTracker(Context context, EntitiesForSignages.UniqueComplete uniqueComplete) {
            Intrinsics.checkNotNullParameter(uniqueComplete, "ct");
            AppLogger.getInstance().debug(AdLoader.TAG, "Storing Complete Tracker Trackers in DB");
            try {
                DB_EXECUTOR.execute(() -> insertCompleteTracker(context, uniqueComplete));
            } catch (Exception e) {
                AppLogger.getInstance().error(AdLoader.TAG, "Exception in storeCompleteTracker");
                e.printStackTrace();
            }
        }

        /**
         * The string runs as raw SQL with no bound arguments, so the caller must select a single
         * column of ad ids to match the List<String> the DAO maps. The call runs on the caller's
         * thread, not the pool.
         */
        public final List<String> getDistinctAdIdFromUniqueTable(Context context, String query) {
            Intrinsics.checkNotNullParameter(query, "query");
            CollectionsKt.emptyList();
            return getRoomDBInstance(context).getDistinctAdIdsInUniqueTable(new SimpleSQLiteQuery(query));
        }

        /**
         * The caller's query must yield one integer value for the DAO to return as the count.
         */
        public final int getCountOfUniqueParams(Context context, String query) {
            Intrinsics.checkNotNullParameter(query, "query");
            return getRoomDBInstance(context).getCountOfUniqueAdParams(new SimpleSQLiteQuery(query));
        }

        /**
         * Returns an open Cursor over the caller's query; the caller owns it and must close it
         * when done.
         */
        public final Cursor getEntriesFromUniqueTable(Context context, String query) {
            Intrinsics.checkNotNullParameter(query, "query");
            return getRoomDBInstance(context).getValuesFromUniqueTables(new SimpleSQLiteQuery(query));
        }

        /**
         * Runs synchronously on the caller's thread, so tracker rows whose store is still queued
         * can be inserted after this delete and survive it.
         */
        public final void deleteFiredUniqueValues(Context context, String query) {
            Intrinsics.checkNotNullParameter(query, "query");
            getRoomDBInstance(context).deleteFiredUniqueParams(new SimpleSQLiteQuery(query));
        }
    }
}
