/*
 * Holds one record that Gson maps from JSON, where each SerializedName key repeats its property
 * name, so renaming a property leaves the JSON key unchanged.
 */
package app.display.model

import com.google.gson.annotations.SerializedName

data class JioAds(
    @SerializedName("jio_AdsID") val jio_AdsID: String,
    @SerializedName("jio_adspot_type") val jio_adspot_type: String,
    @SerializedName("customer_id") val customer_id: Int,
    @SerializedName("company_name") val company_name: String,
    @SerializedName("state") val state: String,
    @SerializedName("city") val city: String,
    @SerializedName("pincode") val pincode: String,
    @SerializedName("store_address") val store_address: String
)
