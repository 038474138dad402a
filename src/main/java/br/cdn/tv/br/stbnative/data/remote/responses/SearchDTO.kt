/*
 * Wraps a list of VOD search results, read from the JSON key vods.
 */
package br.cdn.tv.br.stbnative.data.remote.responses

import com.google.gson.annotations.SerializedName

data class SearchDTO(
    @SerializedName("vods") val vods:List<VodSearchDTO>
)
