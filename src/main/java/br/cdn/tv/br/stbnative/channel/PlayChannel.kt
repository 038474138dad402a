/*
 * Builds the channel's HLS stream URL and plays it in the fragment's ExoPlayer after setting up
 * the poster and overlay.
 */
package br.cdn.tv.br.stbnative.channel

import android.net.Uri
import androidx.media3.common.MediaItem
import br.cdn.tv.br.stbnative.utils.Resource

fun playChannel(
    fragment: PlayerFragment, foundedChannel: Resource<ChannelData>,
    channel: ChannelDTO, showOverlay: Boolean
) {
    // The URL is the manager base, then the hls path, then "&t=" and the token, so the hls path
    // must already contain a query string.
    val streamUrl = Uri.parse(fragment.managerUrl + foundedChannel.data?.hls + "&t=" + fragment.token)
    val aonly = foundedChannel.data?.aonly
    fragment.checkTokenExpire()
    fragment.exoView.setUseArtwork(false)
    fragment.setUpPoster(channel, aonly!!)
    fragment.overlayToShow = showOverlay
    val mediaItem = MediaItem.fromUri(streamUrl)
    fragment.exoPlayer!!.setMediaItem(mediaItem)
    fragment.exoPlayer!!.prepare()
    fragment.exoPlayer!!.play()
    fragment.checkRestrict()
}
