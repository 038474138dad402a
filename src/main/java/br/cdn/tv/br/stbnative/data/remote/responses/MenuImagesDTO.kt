package br.cdn.tv.br.stbnative.data.remote.responses

import com.google.gson.annotations.SerializedName

/**
 * Icon URLs for the drawer, in the order of its items: the first URL goes to the first item.
 */
data class MenuImagesDTO(
    @SerializedName("results") val results: List<String>
)
