/*
 * Response body shape for both ChannelClient endpoints, mapped by Gson: each field reads the JSON
 * key named in its SerializedName annotation, and categories keep untyped elements.
 */
package br.cdn.tv.br.stbnative.channel

import com.google.gson.annotations.SerializedName

data class ChannelData(
    @SerializedName("aonly") val aonly: Boolean,
    @SerializedName("categories") val categories: List<Any>,
    @SerializedName("guide") val guide: String,
    @SerializedName("hls") val hls: String,
    @SerializedName("id") val id: Int,
    @SerializedName("logo") val logo: String,
    @SerializedName("name") val name: String,
    @SerializedName("number") val number: Long,
    @SerializedName("poster") val poster: String,
    @SerializedName("rating") val rating: Int
)
