/*
 * Holds one category record: numeric id, display name, rating and optional icon.
 */
package br.cdn.tv.br.stbnative.channel

data class Category(
    val id: Double,
    val name: String,
    val rating: Int,
    val favicon: String?
)
