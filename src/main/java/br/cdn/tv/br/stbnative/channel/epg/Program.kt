/*
 * Immutable program entry: a title with start and stop Date values.
 */
package br.cdn.tv.br.stbnative.channel.epg

import java.util.Date

data class Program(
    val start: Date,
    val stop: Date,
    val title: String
)
