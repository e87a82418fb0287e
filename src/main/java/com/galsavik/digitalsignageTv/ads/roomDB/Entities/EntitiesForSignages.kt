/*
 * Declares Room table classes for signage ad events, nested inside one holder class. Seven event
 * classes share one shape: an ad id, a cid that is the primary key, the ccb, trq and seq strings,
 * and an isFiring status string that starts as "notfired". Because cid is the key, each of these
 * tables holds at most one row per cid. A separate table stores one JSON string of shared
 * parameters for each ad id. Each event class has a five-argument constructor as well as its
 * primary one, and both produce the same field values.
 */
package com.galsavik.digitalsignageTv.ads.roomDB.Entities

import androidx.room.Entity

/**
 * The holder has no members of its own, so callers refer to the tables by their nested names, such
 * as EntitiesForSignages.UniqueStart.
 */
class EntitiesForSignages {

    /**
     * Only UniqueImpressions gives trq and seq a default of "" and keeps adId non-null, so it can
     * be built from adId, cid and ccb alone.
     */
    @Entity(primaryKeys = ["cid"])
    data class UniqueImpressions(
        var adId:String,
        var cid:String,
        var ccb:String,
        var trq:String = "",
        var seq:String = "",
        var isFiring:String = "notfired"
    ) {
        // Starts with isFiring set to "notfired"
        constructor(adId:String, cid:String, ccb:String, trq:String, seq:String) : this(adId, cid, ccb, trq, seq, "notfired") {
            // Reassigns the values the primary constructor has just stored, so ("a1", "c1", "b",
            // "t", "s") gives adId "a1", seq "s", trq "t" and isFiring "notfired", the same result
            // as the primary constructor.
            this.adId = adId
            this.cid = cid
            this.ccb = ccb
            this.seq = seq
            this.trq = trq
        }
    }

    /**
     * From this class on, adId is nullable in the primary constructor, so a stored row may have no
     * ad id, while the five-argument constructor still requires a non-null one.
     */
    @Entity(primaryKeys = ["cid"])
    data class UniqueStart(
        var adId:String?,
        var cid:String,
        var ccb:String,
        var trq:String,
        var seq:String,
        var isFiring:String = "notfired"
    ) {
        // Starts with isFiring set to "notfired"
        constructor(adId:String, cid:String, ccb:String, trq:String, seq:String) : this(adId, cid, ccb, trq, seq, "notfired") {
            this.adId = adId
            this.cid = cid
            this.ccb = ccb
            this.seq = seq
            this.trq = trq
        }
    }

    @Entity(primaryKeys = ["cid"])
    data class UniqueFirstQuartile(
        var adId:String?,
        var cid:String,
        var ccb:String,
        var trq:String,
        var seq:String,
        var isFiring:String = "notfired"

    ) {
        // Starts with isFiring set to "notfired"
        constructor(adId:String, cid:String, ccb:String, trq:String, seq:String) : this(adId, cid, ccb, trq, seq, "notfired") {
            this.adId = adId
            this.cid = cid
            this.ccb = ccb
            this.seq = seq
            this.trq = trq
        }
    }

    @Entity(primaryKeys = ["cid"])
    data class UniqueMidPoint(
        var adId:String?,
        var cid:String,
        var ccb:String,
        var trq:String,
        var seq:String,
        var isFiring:String = "notfired"
    ) {
        // Starts with isFiring set to "notfired"
        constructor(adId:String, cid:String, ccb:String, trq:String, seq:String) : this(adId, cid, ccb, trq, seq, "notfired") {
            this.adId = adId
            this.cid = cid
            this.ccb = ccb
            this.seq = seq
            this.trq = trq
        }
    }

    @Entity(primaryKeys = ["cid"])
    data class UniqueThirdQuartile(
        var adId:String?,
        var cid:String,
        var ccb:String,
        var trq:String,
        var seq:String,
        var isFiring:String = "notfired"
    ) {
        // Starts with isFiring set to "notfired"
        constructor(adId:String, cid:String, ccb:String, trq:String, seq:String) : this(adId, cid, ccb, trq, seq, "notfired") {
            this.adId = adId
            this.cid = cid
            this.ccb = ccb
            this.seq = seq
            this.trq = trq
        }
    }

    @Entity(primaryKeys = ["cid"])
    data class UniqueComplete(
        var adId:String?,
        var cid:String,
        var ccb:String,
        var trq:String,
        var seq:String,
        var isFiring:String = "notfired"
    ) {
        // Starts with isFiring set to "notfired"
        constructor(adId:String, cid:String, ccb:String, trq:String, seq:String) : this(adId, cid, ccb, trq, seq, "notfired") {
            this.adId = adId
            this.cid = cid
            this.ccb = ccb
            this.seq = seq
            this.trq = trq
        }
    }

    @Entity(primaryKeys = ["cid"])
    data class UniqueError(
        var adId:String?,
        var cid:String,
        var ccb:String,
        var trq:String,
        var seq: String,
        var isFiring:String = "notfired"
    ) {
        // Starts with isFiring set to "notfired"
        constructor(adId:String, cid:String, ccb:String, trq:String, seq:String) : this(adId, cid, ccb, trq, seq, "notfired") {
            this.adId = adId
            this.cid = cid
            this.ccb = ccb
            this.seq = seq
            this.trq = trq
        }
    }

    /**
     * Keyed by adId rather than cid, so each ad has at most one stored parameter string; the JSON
     * text is kept as a plain string and is not parsed here.
     */
    @Entity(primaryKeys = ["adId"])
    data class CommonAdParams(
        var adId: String,
        var commonParamsJsonString: String
    )


}
