/*
 * Holds one integer time value, read from the JSON key time.
 */
package br.cdn.tv.br.stbnative.data.remote.responses

import com.google.gson.annotations.SerializedName

data class UpdateWatchingTime(
    @SerializedName("time") val time: Int
)
