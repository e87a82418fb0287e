/*
 * Holds four mutable string parameters that start empty and can be filled in later.
 */
package com.galsavik.digitalsignageTv.ads.model.trackerfiringmodels

data class CommonUniqueParamObj(
    var cid: String="",
    var ccb: String="",
    var trq: String="",
    var seq: String=""
)
