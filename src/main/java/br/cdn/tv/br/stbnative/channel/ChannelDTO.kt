/*
 * Channel model whose guide is attached later; epg sits outside the constructor, so equals,
 * hashCode and copy ignore it.
 */
package br.cdn.tv.br.stbnative.channel

import br.cdn.tv.br.stbnative.channel.epg.Epg

data class ChannelDTO(
    val id: Int,
    val number: Long,
    val name: String,
    val hls: String?,
    val guide: String,
    val poster: String? = "",
    val isAudioOnly: Boolean,
    val rating: Int?,
    val logo: String? = "",
) {
    var epg: Epg? = null

    fun addEpg(epg: Epg?) {
        // A null argument throws NullPointerException, leaving epg unchanged.
        this.epg = epg!!
    }
}
