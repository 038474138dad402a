/*
 * Reacts to player events by updating the playback activity's views and flags. Buffering shows the
 * spinner, ready hides it and the error panel, an error shows the error panel with focus on retry,
 * and the end of playback closes the activity. The first ready state, guarded by the activity's
 * manifest flag, starts playback and rebuilds the audio and subtitle lists. Timeline changes for
 * HLS content disable subtitles, apply the resume position once and sync the seekbar.
 */
package br.cdn.tv.br.stbnative.presentation.player

import android.view.View
import androidx.media3.common.PlaybackException
import androidx.media3.common.Player
import androidx.media3.common.Timeline
import androidx.media3.exoplayer.hls.HlsManifest
import br.cdn.tv.br.stbnative.R

class PlayerListeners(private val activity: PlaybackActivity) : Player.Listener {

    override fun onPlaybackStateChanged(playbackState: Int) {
        super.onPlaybackStateChanged(playbackState)
        when (playbackState) {
            Player.STATE_BUFFERING -> {
                activity.loadingSpinner.visibility = View.VISIBLE
            }

            Player.STATE_READY -> {
                activity.loadingSpinner.visibility = View.GONE
                activity.hasError = false
                activity.errorFrame.visibility = View.GONE
                activity.updateVodWatchingTime()
                // The manifest flag makes playback start, and the setup below run, once per
                // playback, even though ready is reported again after each seek or rebuffer.
                if (!activity.manifestIsLoaded) {
                    activity.manifestIsLoaded = true
                    activity.player.playWhenReady = true
                    activity.player.play()
                    activity.duration.text = formatDuration(activity.player.duration)
                    activity.routineUpdateToken()
                    // Both lists are cleared before loading, so they hold only the buttons from
                    // this load.
                    activity.audioList.removeAllViews()
                    activity.subtitlesList.removeAllViews()
                    activity.openOverlay()
                    activity.playPause.requestFocus()
                    activity.loadAudioList()
                    activity.loadSubtitlesList()
                }
            }

            Player.STATE_ENDED -> {
                activity.loadingSpinner.visibility = View.GONE
                activity.finish()
            }
        }
    }

    /**
     * Hides the header and seekbar areas and sets hasError. A later ready state clears the flag
     * and hides the error panel.
     */
    override fun onPlayerError(error: PlaybackException) {
        super.onPlayerError(error)
        activity.errorMessage.text = error.localizedMessage
        activity.errorFrame.visibility = View.VISIBLE
        activity.loadingSpinner.visibility = View.GONE
        activity.btnRetry.requestFocus()
        activity.hasError = true
        activity.headerArea.visibility = View.GONE
        activity.seekbarArea.visibility = View.GONE
    }

    override fun onIsPlayingChanged(isPlaying: Boolean) {
        super.onIsPlayingChanged(isPlaying)
        if (isPlaying) {
            activity.onTimeUpdated()
        }
    }

    override fun onPlayWhenReadyChanged(playWhenReady: Boolean, reason: Int) {
        super.onPlayWhenReadyChanged(playWhenReady, reason)
        // The icon comes from the player's current playing state, not from the playWhenReady
        // argument.
        val image = if (activity.player.isPlaying) {
            R.drawable.player_play
        } else {
            R.drawable.player_pause
        }
        activity.playPause.setImageResource(image)
        activity.loadingSpinner.visibility = View.GONE
    }

    override fun onTimelineChanged(timeline: Timeline, reason: Int) {
        // Only HLS content starts without subtitles (renderer index 2 is the text renderer) and
        // applies the resume position.
        if (activity.player.currentManifest is HlsManifest) {
            activity.trackSelector.setParameters(
                activity.trackSelector.buildUponParameters()
                    .setRendererDisabled(2, true)
            )
            activity.loadingSpinner.visibility = View.GONE
            // The flag limits the resume seek to the first timeline change, since the timeline can
            // change again during playback. keepWatchingTime is in seconds, so 90 becomes a seek
            // to 90000.
            if (!activity.alreadyUsedKeepWatchingTime) {
                activity.alreadyUsedKeepWatchingTime = true
                activity.player.seekTo(activity.keepWatchingTime * 1000) // seek em ms
            }
            // The seekbar gets the duration and position here because both are known once the HLS
            // timeline arrives.
            activity.seekbar.setDuration(activity.player.duration)
            activity.seekbar.setPosition(activity.player.currentPosition)
        }
    }

    override fun onIsLoadingChanged(isLoading: Boolean) {}
}
