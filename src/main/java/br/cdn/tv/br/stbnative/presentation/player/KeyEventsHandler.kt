/*
 * Maps remote-control key presses on the player screen to actions on the playback activity. Center
 * and enter act only on key release and pick the action by the focused view's id, or by its tag
 * for the subtitle and audio buttons. Any other key opens the overlay unless the option menu is
 * open.
 */
package br.cdn.tv.br.stbnative.presentation.player

import android.view.KeyEvent
import android.view.View
import br.cdn.tv.br.stbnative.R

class KeyEventsHandler(private val activity: PlaybackActivity) : View.OnKeyListener {
    override fun onKey(view: View?, keyCode: Int, event: KeyEvent?): Boolean {
        if (keyCode == KeyEvent.KEYCODE_DPAD_CENTER || keyCode == KeyEvent.KEYCODE_ENTER) {
            // Acting only on ACTION_UP means one press triggers one action, not one on key down
            // and another on key up.
            if (event != null && event.action == KeyEvent.ACTION_UP) {
                // Assumes a non-null view; a null one throws.
                when (view!!.id) {
                    R.id.btn_play_pause -> {
                        activity.playPause()
                        return true
                    }

                    R.id.returnBtn -> {
                        activity.finish()
                        return true
                    }

                    R.id.disable_subtitles -> {
                        activity.handleDisableSubtitleButton()
                        return true
                    }

                    R.id.original_button -> {
                        activity.handleOriginalButton()
                        return true
                    }

                    R.id.returnInformationBtn -> {
                        activity.finish()
                        return true
                    }

                    R.id.config_menu -> {
                        activity.openOptionMenu()
                        return true
                    }

                    // Retry hides the error panel and prepares the player again, but does not
                    // return true, so it reaches the final return false.
                    R.id.btn_retry -> {
                        activity.errorFrame.visibility = View.GONE
                        activity.player.prepare()
                    }

                    else -> {
                        if (view.tag == "subtitle") {
                            activity.handleSubtitleButton(view)
                            return true
                        }
                        if (view.tag == "audio") {
                            activity.handleAudioButton(view)
                            return true
                        }
                    }
                }
            }
        } else {
            if (!activity.optionMenuIsOpen) {
                activity.openOverlay()
            }
        }
        // Returning false lets other key handling run, including for every non-center key after
        // the overlay opens.
        return false
    }
}
