/*
 * Holds descriptive fields for one title; only synopsis and synopsisSummary are declared nullable.
 */
package br.cdn.tv.br.stbnative.data.remote.responses

/**
 * portugueseTitleEpisode is typed Any, so callers must check its runtime type before use.
 */
data class Metadata(
    val ageRating: String,
    val audio: String,
    val boxOffice: String,
    val category: String,
    val episodeNumber: String,
    val id: Int,
    val originalLanguage: String,
    val genres: List<Genre>,
    val originalTitle: String,
    val portugueseTitle: String,
    val portugueseTitleEpisode: Any,
    val season: String,
    val synopsis: String?,
    val synopsisSummary: String?,
    val year: String
)
