/*
 * Gson-mapped holder for an auth token read from the auth_token key.
 */
package app.display.model

import com.google.gson.annotations.SerializedName

data class AuthTokenModel(@SerializedName("auth_token") val authToken : String = "") {
}
