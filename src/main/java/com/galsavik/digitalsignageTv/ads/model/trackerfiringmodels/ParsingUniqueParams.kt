/*
 * Links an ad id to its set of common unique parameters, both defaulting when omitted.
 */
package com.galsavik.digitalsignageTv.ads.model.trackerfiringmodels

data class ParsingUniqueParams(val adId : String="" , val uniqueParamObj: CommonUniqueParamObj=CommonUniqueParamObj())
