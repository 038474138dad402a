/*
 * Gson SerializedName annotations bind the name, selling and position keys; position is typed as
 * Number.
 */
package br.cdn.tv.br.stbnative.data.remote.responses

import com.google.gson.annotations.SerializedName

data class VodSearchDTO(
    @SerializedName("name") val name: String,
    @SerializedName("selling") val selling: Boolean,
    @SerializedName("position") val position: Number
)
