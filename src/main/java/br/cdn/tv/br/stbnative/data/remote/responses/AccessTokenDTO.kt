/*
 * Gson model mapping the access_token and token_type JSON keys to properties.
 */
package br.cdn.tv.br.stbnative.data.remote.responses

import com.google.gson.annotations.SerializedName

data class AccessTokenDTO(
    @SerializedName("access_token")
    val accessToken: String,
    @SerializedName("token_type")
    val tokenType: String
)
