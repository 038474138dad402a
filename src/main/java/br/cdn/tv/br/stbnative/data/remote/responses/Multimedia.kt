/*
 * Pairs an id with an original title, both typed Any.
 */
package br.cdn.tv.br.stbnative.data.remote.responses

data class Multimedia(
    val id: Any,
    val originalTitle: Any
)
