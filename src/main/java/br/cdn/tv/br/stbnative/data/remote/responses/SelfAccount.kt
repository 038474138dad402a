/*
 * Carries an account's email, numeric id, username and email-validation flag.
 */
package br.cdn.tv.br.stbnative.data.remote.responses

import com.google.gson.annotations.SerializedName

/**
 * Gson fills each property from the JSON key named in its SerializedName.
 */
data class SelfAccount(
    @SerializedName("email") val email: String,
    @SerializedName("id") val id: Int,
    @SerializedName("username") val username: String,
    @SerializedName("validated_email") val validated_email: Boolean
)
