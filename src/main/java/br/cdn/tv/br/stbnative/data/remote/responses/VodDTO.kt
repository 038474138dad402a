/*
 * Declares one entry's fields as non-null types, with camelCase and snake_case copies of title and
 * duration.
 */
package br.cdn.tv.br.stbnative.data.remote.responses

data class VodDTO(
    val episodeNumber: String,
    val idMultimedia: Int,
    val multimediaTitle: String,
    val name: String,
    val portugueseTitle: String,
    val portuguese_title: String,
    val seasonNumber: String,
    val selling: Boolean,
    val time: String,
    val videoDuration: String,
    val video_duration: String
)
