/*
 * Holds one category with its VOD entries; toJson builds a new Jackson mapper on every call.
 */
package br.cdn.tv.br.stbnative.data.remote.responses

import com.fasterxml.jackson.module.kotlin.jacksonObjectMapper

data class CategoryDTO(
    val theme: String,
    val title: String,
    val vods: List<VodDTO>
){
    fun toJson(): String = jacksonObjectMapper().writeValueAsString(this)
}
