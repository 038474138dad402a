/*
 * Looks up a channel by id with the fragment's token, then either starts playback or falls back to
 * the retry path.
 */
package br.cdn.tv.br.stbnative.channel

import android.util.Log
import br.cdn.tv.br.stbnative.utils.Status
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

suspend fun findAndPlay(channelService: ChannelService, fragment: PlayerFragment, channel: ChannelDTO, showOverlay: Boolean) {
    // The token must be set before this call, because a null token throws before any lookup
    // happens.
    val foundedChannel = channelService.find(fragment.token!!, channel.id)
    when (foundedChannel.status) {
        Status.SUCCESS -> withContext(Dispatchers.Main) {
            playChannel(fragment, foundedChannel, channel, showOverlay)
        }

        else -> {
            Log.i("PlayerFragment", "Não foi possível encontrar o canal solicitado!")
            Log.i("PlayerFragment", foundedChannel.message.toString())
            // Any status other than SUCCESS comes here, and retryPlayback runs on the main thread
            // just as playback does.
            withContext(Dispatchers.Main) {
                retryPlayback(fragment)
            }
        }
    }
}
