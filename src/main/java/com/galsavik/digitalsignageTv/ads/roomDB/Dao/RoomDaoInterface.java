/*
 * Data-access contract for ad tracking storage. Common ad parameters go in as a batch and are
 * looked up by ad id, and each tracked event type has its own insert. Counting, reading, listing
 * ad ids and deleting fired rows run whatever query the caller builds.
 */
package com.galsavik.digitalsignageTv.ads.roomDB.Dao;

import android.database.Cursor;

import com.galsavik.digitalsignageTv.ads.roomDB.Entities.EntitiesForSignages;

import androidx.sqlite.db.SupportSQLiteQuery;

import java.util.List;

public interface RoomDaoInterface {

    long[] addCommonAdDetails(List<EntitiesForSignages.CommonAdParams> commonAdParams);

    /**
     * Table and conditions come entirely from the caller's query.
     */
    int deleteFiredUniqueParams(SupportSQLiteQuery query);

    int getCountOfUniqueAdParams(SupportSQLiteQuery query);

    /**
     * The caller owns the returned Cursor and must close it.
     */
    Cursor getValuesFromUniqueTables(SupportSQLiteQuery query);

    List<String> getDistinctAdIdsInUniqueTable(SupportSQLiteQuery query);

    void deleteAllCommonParams();

    //---------- Tracking Urls Insertion -----------------
    void insertImpressionTracker(EntitiesForSignages.UniqueImpressions impressions);

    void insertStartTracker(EntitiesForSignages.UniqueStart start);

    void insertMPTracker(EntitiesForSignages.UniqueMidPoint midPoint);

    void insertFQTracker(EntitiesForSignages.UniqueFirstQuartile firstQuartile);

    void insertTQTracker(EntitiesForSignages.UniqueThirdQuartile thirdQuartile);

    void insertCMTracker(EntitiesForSignages.UniqueComplete complete);

    //---------- Common table operations -----------------
    EntitiesForSignages.CommonAdParams getCommonParamsBasedOnAdId(String adId);

}
