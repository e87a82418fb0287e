/*
 * Wraps a list of tracker parameter entries with a type label and an integer size that is passed
 * in, not computed from the list.
 */
package com.galsavik.digitalsignageTv.ads.model.trackerfiringmodels

data class TrackerRequestObject(
    var type: String = "",
    var size: Int = 0,
    var data: List<TrackerCommonParams>
)
