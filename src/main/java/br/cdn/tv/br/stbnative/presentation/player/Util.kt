/*
 * Formats milliseconds as zero-padded hours:minutes:seconds: 3723000 gives 3723 seconds, shown as
 * 01:02:03.
 */
package br.cdn.tv.br.stbnative.presentation.player

fun formatDuration(durationInMillis: Long): String {
    val totalSeconds = (durationInMillis / 1000).toInt()
    val hours = totalSeconds / 3600
    val minutes = (totalSeconds % 3600) / 60
    val seconds = totalSeconds % 60

    return String.format("%02d:%02d:%02d", hours, minutes, seconds)
}
