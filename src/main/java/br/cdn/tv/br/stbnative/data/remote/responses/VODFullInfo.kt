/*
 * Models one item's full details with every field nullable; seasons nest maps of maps down to
 * further VODFullInfo entries.
 */
package br.cdn.tv.br.stbnative.data.remote.responses

data class VODFullInfo(
    val ageRating: String?,
    val available: String?,
    val originalTitle: String?,
    val portugueseTitle: String?,
    val commercial_charge: String?,
    val seasons: Map<String, Map<String, VODFullInfo>>?,
    val id: Int?,
    val idMultimedia: Any?,
    val metadata: Metadata?,
    val multimedia: Multimedia?,
    val name: String?,
    val playlist: String?,
    val selling: Boolean?,
    val size: Int?,
    val synopsis: String?,
    val synopsisSummary: String?,
    val year: String?,
    val video_duration: String?,
    val watching_time: String?
) {
    /**
     * Counts only top-level season keys; null seasons yields 0, and two keys give 2.
     */
    val seasonsCount: Int get() {
        return seasons?.size ?: 0
    }
}
