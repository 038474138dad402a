package br.cdn.tv.br.stbnative.data.remote.responses

/**
 * One entry of Metadata.genres; only the display name is read.
 */
data class Genre(
    val name: String
)
