/*
 * Drives live TV through MainActivity with a Backend started and decoders added before each test.
 * Each test gets a session, either a fresh rtoken from LiveTv.rtoken or a fixed rtoken string the
 * backend accepts, and waits until the PlayerFragment is READY with playWhenReady. It then acts
 * through keys, drawer menu actions and dialog buttons. Results are polled with runUntil on the
 * player's media URI, the window's shown texts and the latest dialog. Backend /_test calls change
 * server state mid-test, expiring the session or shortening the token lifetime, to reach the
 * error, reconnect and renewal paths.
 */
package br.cdn.tv.br.stbnative

import android.app.AlertDialog
import android.content.Context
import android.view.KeyEvent
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.ListView
import androidx.appcompat.view.menu.MenuBuilder
import androidx.core.view.GravityCompat
import androidx.drawerlayout.widget.DrawerLayout
import androidx.preference.PreferenceManager
import br.cdn.tv.br.stbnative.LiveTv.dialog
import br.cdn.tv.br.stbnative.LiveTv.key
import br.cdn.tv.br.stbnative.LiveTv.playing
import br.cdn.tv.br.stbnative.LiveTv.runUntil
import br.cdn.tv.br.stbnative.LiveTv.shownTexts
import br.cdn.tv.br.stbnative.LiveTv.stream
import br.cdn.tv.br.stbnative.auth.renew.AuthRenewResponseDTO
import br.cdn.tv.br.stbnative.channel.PlayerFragment
import com.google.gson.Gson
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowToast

/** Jobs J4 to J8: live TV from MainActivity, against the stand-in backend. */
@RunWith(RobolectricTestRunner::class)
class LiveTvTest {
    /**
     * Assigned only inside a test and lateinit, so tearDown checks isInitialized before stepping
     * the activity down.
     */
    private lateinit var app: ActivityController<MainActivity>
    private val activity get() = app.get()
    /**
     * Looked up on each access and asserted non-null. It is valid once LiveTv.start has returned,
     * since that waits for a resumed PlayerFragment in nav_container.
     */
    private val player get() = LiveTv.player(activity)!!
    /**
     * Parsed afresh from the "userData" preference on every read, so after the app renews the
     * session it gives the new token. Tests compare it with the t= query of the stream URI.
     */
    private val token get() = Gson().fromJson(PreferenceManager.getDefaultSharedPreferences(activity)
        .getString("userData", ""), AuthRenewResponseDTO::class.java).token
    /**
     * Covers only the activity window's texts. Dialogs have their own windows and are read through
     * dialog() instead.
     */
    private val screen get() = shownTexts(activity.window.decorView)

    @Before
    fun setUp() { Backend.start(); DeviceStandIns.addDecoders() }

    @After
    fun tearDown() { if (::app.isInitialized) app.pause().stop().destroy() }

    /**
     * LiveTv.start only waits for the fragment to resume; this also waits for playback, using a
     * rtoken from a fresh /auth login.
     */
    private fun start(email: String, password: String, lastChannel: Int? = null) {
        app = LiveTv.start(LiveTv.rtoken(email, password), email, lastChannel)
        runUntil("playback") { playing(player) }
    }

    @Test
    fun watchesTheLastWatchedChannelWithOverlayAndRetriesAfterAnError() {
        // Channel 4 is stored as last watched, so the app resumes on it. The URI then carries the
        // channel twice and the current token, e.g. URL_BASE + "/live/4/index.m3u8?ch=4&t=" +
        // token.
        start("ana@example.com", "ana123", lastChannel = 4)
        assertEquals("${Backend.URL_BASE}/live/4/index.m3u8?ch=4&t=$token", stream(player))
        assertEquals("4", activity.getSharedPreferences("Storage", Context.MODE_PRIVATE).getString("channel", null))
        runUntil("overlay") { "Cine Noite" in screen }
        assertTrue(screen.containsAll(listOf("7", "Sessao Classica", "Filme da Noite")))
        // overlayChannelImg is private, so reflection reads it to check that a channel logo
        // drawable was set.
        val logo = PlayerFragment::class.java.getDeclaredField("overlayChannelImg").apply { isAccessible = true }
        assertNotNull((logo.get(player) as ImageView).drawable)
        runUntil("overlay hidden") { "Cine Noite" !in screen }

        // Expiring the account's session on the backend makes the stream fail. The dialog can take
        // a while to appear, hence the 60 s wait.
        Backend.post("/_test/expire?email=ana@example.com")
        runUntil("reconnect dialog", 60_000) { dialog()?.isShowing == true }
        assertTrue("Não foi possível exibir o canal." in shownTexts(dialog()!!.window!!.decorView))
        // The failed URI is kept so the retry is recognised by a changed URI carrying a new token.
        // The last check ties that token to the one the fragment holds.
        val expired = stream(player)
        runUntil("automatic retry", 60_000) { playing(player) && stream(player) != expired }
        assertTrue(stream(player).endsWith("/live/4/index.m3u8?ch=4&t=${player.token}"))
    }

    @Test
    fun changesChannelByArrowsDigitsAndDrawer() {
        // A fixed rtoken is stored without an /auth login, so this test waits for playback itself.
        app = LiveTv.start("rt-davi-sala", "davi@example.com")
        runUntil("playback") { playing(player) }
        // Down from the starting channel lands on /live/3/, and Up then lands on /live/1/, so the
        // channel list is expected to wrap at both ends.
        key(activity, KeyEvent.KEYCODE_DPAD_DOWN)
        runUntil("wrap to the last channel") { playing(player) && "/live/3/" in stream(player) }
        key(activity, KeyEvent.KEYCODE_DPAD_UP)
        runUntil("wrap to the first channel") { playing(player) && "/live/1/" in stream(player) }
        // A typed digit is shown on screen and ENTER tunes to it. A lone 9 left 5.2 s without
        // ENTER is expected to end in the "Canal indisponível" toast.
        key(activity, KeyEvent.KEYCODE_2)
        assertTrue("2" in screen)
        key(activity, KeyEvent.KEYCODE_ENTER)
        runUntil("channel 2") { playing(player) && "/live/2/" in stream(player) }
        key(activity, KeyEvent.KEYCODE_9)
        LiveTv.advance(5_200)
        assertEquals("Canal indisponível", ShadowToast.getTextOfLatestToast())

        // The drawer opens without animation so its menu can be read at once. Its titles mix
        // category entries with "number - name" channel entries.
        val nav = activity.getNavigationView()
        activity.findViewById<DrawerLayout>(R.id.drawer_layout).openDrawer(GravityCompat.START, false)
        val items = (0 until nav.menu.size()).map { nav.menu.getItem(it).title.toString() }
        assertTrue(items.containsAll(listOf("Jornalismo", "Esportes", "Radios", "1 - Noticias 24", "2 - Esporte Mais", "5 - Radio Classica")))
        // Picks the item whose id is 3; the drawer is expected to close and /live/3/ to play.
        nav.menu.performIdentifierAction(3, 0)
        assertFalse(activity.getNavigationStatus(nav))
        runUntil("picked channel") { playing(player) && "/live/3/" in stream(player) }
        // The overlay of this channel is expected to show even with a guide of one programme.
        runUntil("overlay with a one-programme guide") { "Radio Classica" in screen }
        activity.findViewById<DrawerLayout>(R.id.drawer_layout).openDrawer(GravityCompat.START, false)
        (nav.menu as MenuBuilder).performItemAction((0 until nav.menu.size()).map { nav.menu.getItem(it) }.first { it.title == "Esportes" }, 0)
        // Choosing a category opens a dialog whose ListView lists just that category's channels;
        // the short advance lets it show.
        LiveTv.advance(200)
        val submenu = LiveTv.find(dialog()!!.window!!.decorView, ListView::class.java)!!
        assertEquals(listOf("2 - Esporte Mais"), shownTexts(submenu))
        submenu.performItemClick(null, 0, 0)
        runUntil("channel from the category") { playing(player) && "/live/2/" in stream(player) }
        // Opening the menu twice before ENTER checks that reopening adds no second closer.
        repeat(2) { key(activity, KeyEvent.KEYCODE_MENU) }
        key(activity, KeyEvent.KEYCODE_ENTER)
        assertTrue(player.menu.menuView.isShown)
        // Reads View.mListenerInfo.mOnLayoutChangeListeners by reflection to count the
        // layout-change listeners on the menu view; exactly one must remain.
        val listeners = View::class.java.getDeclaredField("mListenerInfo").apply { isAccessible = true }.get(player.menu.menuView)
        val closers = listeners.javaClass.getDeclaredField("mOnLayoutChangeListeners").apply { isAccessible = true }.get(listeners)
        assertEquals("one close however often the menu opens", 1, (closers as List<*>).size)
        // Waits up to 75 s of real time for a close that comes 25 s after the last layout change.
        runUntil("menu closed after 25 s without layout changes", 75_000) { !player.menu.menuView.isShown }
    }

    @Test
    fun movesThroughTheProgrammeGuide() {
        start("ana@example.com", "ana123")
        // Right moves the guide from AGORA to A SEGUIR and hides the current programme. A second
        // Right still shows both later programmes, and Left returns to AGORA.
        runUntil("overlay") { "Noticias ao Vivo" in screen }
        key(activity, KeyEvent.KEYCODE_DPAD_RIGHT)
        assertTrue(screen.containsAll(listOf("A SEGUIR", "Previsao do Tempo", "Jornal da Noite")))
        assertFalse("Noticias ao Vivo" in screen)
        key(activity, KeyEvent.KEYCODE_DPAD_RIGHT)
        assertTrue(screen.containsAll(listOf("Previsao do Tempo", "Jornal da Noite")))
        key(activity, KeyEvent.KEYCODE_DPAD_LEFT)
        assertTrue(screen.containsAll(listOf("AGORA", "Noticias ao Vivo", "Previsao do Tempo")))
    }

    @Test
    fun asksThePasswordOnARestrictedChannel() {
        // Channel 5, stored as last watched, is locked: the password dialog shows and nothing
        // plays until it is answered.
        app = LiveTv.start(LiveTv.rtoken("ana@example.com", "ana123"), "ana@example.com", lastChannel = 5)
        runUntil("password dialog") { dialog()?.isShowing == true }
        val lock = dialog()!!
        assertFalse(playing(player))
        val input = LiveTv.find(lock.window!!.decorView, EditText::class.java)!!
        // A wrong password keeps the dialog open, shows "Senha inválida." and empties the field.
        // The right one closes the dialog and channel 5 plays.
        input.setText("0000")
        lock.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        assertTrue(lock.isShowing)
        assertTrue(shownTexts(lock.window!!.decorView).any { "Senha inválida." in it })
        assertEquals("", input.text.toString())
        input.setText("1234")
        lock.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        assertFalse(lock.isShowing)
        runUntil("playback") { playing(player) }
        assertTrue(stream(player).contains("/live/5/"))
    }

    @Test
    fun renewsTheTokenOnScheduleAndAsksStillWatchingInEconomicMode() {
        // A 10 s token lifetime makes the app renew soon after start. The test first waits until
        // userData holds a token other than the one in the stream.
        Backend.post("/_test/lifetime?seconds=10")
        app = LiveTv.start("rt-davi-sala", "davi@example.com")
        runUntil("playback") { playing(player) }
        val first = stream(player).substringAfter("t=")
        runUntil("renewal") { token != first }
        // With renewals running, the still-watching dialog must appear within 30 s and stop
        // playback; confirming resumes on the renewed token.
        runUntil("still watching", 30_000) { dialog()?.isShowing == true }
        val ask = dialog()!!
        assertTrue("Você ainda está assistindo?" in shownTexts(ask.window!!.decorView))
        assertFalse(playing(player))
        ask.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        runUntil("playback with the renewed token") { playing(player) && stream(player).substringAfter("t=") != first }
    }

    @Test
    fun restartsPlaybackWithTheRenewedTokenBeforeItsTokenExpires() {
        // Same 10 s lifetime on the other account: the player must restart on a new token by
        // itself. dialog() stays null, so no dialog was shown at all in this test.
        Backend.post("/_test/lifetime?seconds=10")
        start("ana@example.com", "ana123")
        val first = stream(player).substringAfter("t=")
        runUntil("restart", 30_000) { playing(player) && stream(player).substringAfter("t=") != first }
        assertEquals(null, dialog())
    }
}
