package br.cdn.tv.br.stbnative.channel

import android.app.AlertDialog
import android.view.KeyEvent
import android.widget.EditText
import androidx.media3.common.MediaItem
import br.cdn.tv.br.stbnative.Backend
import br.cdn.tv.br.stbnative.DeviceStandIns
import br.cdn.tv.br.stbnative.LiveTv
import br.cdn.tv.br.stbnative.LiveTv.dialog
import br.cdn.tv.br.stbnative.LiveTv.key
import br.cdn.tv.br.stbnative.LiveTv.playing
import br.cdn.tv.br.stbnative.LiveTv.runUntil
import br.cdn.tv.br.stbnative.LiveTv.shownTexts
import br.cdn.tv.br.stbnative.LiveTv.stream
import br.cdn.tv.br.stbnative.MainActivity
import br.cdn.tv.br.stbnative.channel.epg.Epg
import br.cdn.tv.br.stbnative.channel.epg.Program
import java.util.Date
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.android.controller.ActivityController

/** The rules live TV rests on: wrapping lists, menu pages, guide bounds, the parental check, the reconnect dialog. */
@RunWith(RobolectricTestRunner::class)
class LiveTvRulesTest {
    private val context = RuntimeEnvironment.getApplication()
    /**
     * Stays null in tests that never start the activity, so tearDown's safe calls skip those
     * tests.
     */
    private var app: ActivityController<MainActivity>? = null

    @After
    fun tearDown() { app?.pause()?.stop()?.destroy() }

    /**
     * Builds channels whose ids run 1..count at indexes 0..count-1, each with its own live and
     * guide path and rating 0.
     */
    private fun channels(count: Int) = Channels("Canais", context).apply {
        for (i in 1..count) addChannel(ChannelDTO(i, i.toLong(), "Canal $i", "/live/$i", "/guide/$i", isAudioOnly = false, rating = 0))
    }

    /**
     * Backend and decoders must be ready before LiveTv.start, and playback must begin before the
     * returned player is used.
     */
    private fun startAna(lastChannel: Int): PlayerFragment {
        Backend.start()
        DeviceStandIns.addDecoders()
        app = LiveTv.start(LiveTv.rtoken("ana@example.com", "ana123"), "ana@example.com", lastChannel)
        val player = LiveTv.player(app!!.get())!!
        runUntil("playback") { playing(player) }
        return player
    }

    @Test
    fun listsWrapBothWays() {
        val list = CircularList<String>().apply { addAll(listOf("a", "b", "c")) }
        // Indexes wrap modulo the size: 3 gives "a", and 5 gives "c".
        assertEquals("a", list[3])
        assertEquals("c", list[5])
        val channels = channels(3)
        // Index 2 holds id 3, so the next channel wraps to id 1; from index 0, the previous
        // channel wraps to id 3.
        channels.setCurrentChannel(2)
        assertEquals(1, channels.nextChannel().id)
        assertEquals(2, channels.nextChannel().id)
        channels.setCurrentChannel(0)
        assertEquals(3, channels.previousChannel().id)
        assertEquals(2, channels.previousChannel().id)
    }

    @Test
    fun menuPagesTenChannelsAndTrimsTheLastPage() {
        val channels = channels(25)
        val menu = Menu(channels, context)
        fun pageOf(index: Int): List<Int> {
            channels.setCurrentChannel(index)
            // Putting the selection one before the page start lets the asserted selectedItem show
            // where updateMenuPage leaves it.
            menu.selectedItem = menu.firstItem - 1
            menu.updateMenuPage(true)
            return listOf(menu.currentMenuPage, menu.lastMenuPage, menu.firstItem, menu.lastItem, menu.selectedItem)
        }
        // With 25 channels at ten per page, index 5 gives page 1 of 3 (items 0-9), and index 23
        // gives page 3 (items 20-24), trimmed to five.
        assertEquals(listOf(1, 3, 0, 9, 0), pageOf(5))
        assertEquals(listOf(3, 3, 20, 24, 20), pageOf(23))
    }

    @Test
    fun guideStaysWithinItsProgrammes() {
        val first = Program(Date(0), Date(1000), "a")
        val epg = Epg(1, listOf(first, first.copy(title = "b")), 0)
        // At the first programme, going back stays at 0; with two programmes, two steps forward
        // stop at 1.
        epg.prevProgram()
        assertEquals(0, epg.currentProgram)
        epg.nextProgram()
        epg.nextProgram()
        assertEquals(1, epg.currentProgram)
        // A guide with no programmes keeps index 0 when moved forward.
        val empty = Epg(2, emptyList(), 0)
        empty.nextProgram()
        assertEquals(0, empty.currentProgram)
    }

    @Test
    fun parentalCheckAsksOnlyAtOrOverTheUsersRatingAndAgainAfterLeaving() {
        val player = startAna(lastChannel = 4) // Cine Noite, rated 14: under ana's 18
        assertTrue(dialog()?.isShowing != true)
        key(app!!.get(), KeyEvent.KEYCODE_DPAD_UP) // Canal Adulto, rated 18
        runUntil("password asked") { dialog()?.isShowing == true }
        LiveTv.find(dialog()!!.window!!.decorView, EditText::class.java)!!.setText("1234")
        dialog()!!.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        runUntil("unlocked") { playing(player) && "/live/5/" in stream(player) }
        // Leaving the unlocked channel and coming back asks for the password again, so the unlock
        // does not stick.
        key(app!!.get(), KeyEvent.KEYCODE_DPAD_DOWN)
        runUntil("Cine Noite") { playing(player) && "/live/4/" in stream(player) }
        assertFalse(dialog()!!.isShowing)
        key(app!!.get(), KeyEvent.KEYCODE_DPAD_UP)
        runUntil("password asked again") { dialog()?.isShowing == true }
    }

    @Test
    fun playerErrorShowsReconnectDialogWhoseButtonsGoBackOrReconnect() {
        val player = startAna(lastChannel = 1)
        fun fail() {
            // Loads a URI on the test backend that the player fails to play, so the error path
            // raises the reconnect dialog.
            player.exoPlayer.setMediaItem(MediaItem.fromUri("${Backend.URL_BASE}/nothing/index.m3u8"))
            player.exoPlayer.prepare()
            runUntil("reconnect dialog") { dialog()?.isShowing == true }
            assertTrue("Não foi possível exibir o canal." in shownTexts(dialog()!!.window!!.decorView))
        }
        fail()
        dialog()!!.getButton(AlertDialog.BUTTON_NEUTRAL).performClick()
        // After the neutral button and 11 seconds, the dialog must be gone and nothing playing.
        LiveTv.advance(11_000)
        assertFalse(dialog()!!.isShowing || playing(player))
        fail()
        // The positive button must bring back the same channel that was playing before the
        // failure.
        dialog()!!.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        runUntil("reconnected") { playing(player) && "/live/1/" in stream(player) }
    }
}
