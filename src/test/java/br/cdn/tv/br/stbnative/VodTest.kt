/*
 * Runs one test per VOD job. Each test signs in through VodTestBase and seeds state first: watched
 * time through VodService.updateTime, purchases and e-mail confirmations through Backend /_test
 * calls, and checks results through backendState. started(...) gives the intent an activity asked
 * to start; tests that go further build the next activity from it, as with EmailConfirmActivity
 * and PlaybackActivity. The Compose e-mail screen is driven through its semantics nodes, and
 * playback tests add decoders so media3 reaches READY and positions move.
 */
package br.cdn.tv.br.stbnative

import android.content.Intent
import android.view.KeyEvent
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.text.AnnotatedString
import androidx.leanback.widget.ListRow
import androidx.leanback.widget.VerticalGridPresenter
import androidx.media3.common.C
import androidx.media3.common.Player
import br.cdn.tv.br.stbnative.compose.confirmEmail.EmailConfirmActivity
import br.cdn.tv.br.stbnative.compose.search.SearchFragment
import br.cdn.tv.br.stbnative.data.remote.responses.VodSearchDTO
import br.cdn.tv.br.stbnative.data.repositories.VodService
import br.cdn.tv.br.stbnative.presentation.DetailActivity
import br.cdn.tv.br.stbnative.presentation.player.PlaybackActivity
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadow.api.Shadow
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowViewRootImpl

/** One test per VOD job (J10-J15), from the drawer's "streaming" entry on. */
class VodTest : VodTestBase() {
    @Test
    fun j10_streamingEntryOpensVodHomeRows() {
        // A stored watched time of 600 s for an episode puts that episode in the "Continue
        // assistindo" row.
        signIn("ana@example.com", "ana123")
        runBlocking { VodService(context).updateTime("vale-do-sol-t1e2", 600) } // watched before
        val vod = openVodFromDrawer()
        val rows = rowsOf(vod)
        // Checks the row headers in order. The card taken next is the second one in row 2,
        // "Filmes".
        assertEquals(listOf("Destaques", "Continue assistindo", "Filmes", "Series"),
            (0 until rows.adapter.size()).map { (rows.adapter.get(it) as ListRow).headerItem.name })
        val travessia = rows.itemView(2, 1)
        assertEquals("Filmes", rows.getRowViewHolder(2).headerViewHolder.view.findViewById<TextView>(R.id.headerItem).text)
        val title = vod.findViewById<TextView>(R.id.title)
        // Before any time passes the banner is not yet on this title. Afterwards it shows the
        // title's year, formatted length and genre.
        assertNotEquals("A Travessia", title.text)
        advance(1)
        idleUntil("banner of A Travessia") { title.text == "A Travessia" }
        assertEquals(listOf("2021", "1h45min", "Aventura"), listOf(R.id.release_year, R.id.movie_size, R.id.genre)
            .map { vod.findViewById<TextView>(it).text.toString() })
        travessia.performClick()
        // A movie card opens DetailActivity with its id in vodName.
        assertEquals("a-travessia", started(vod, DetailActivity::class.java).getStringExtra("vodName"))
        val watching = rows.itemView(1, 0)
        assertEquals("Vale do Sol T1E2 - Hospedes", watching.findViewById<TextView>(R.id.vodWatchingName).text)
        watching.performClick()
        val play = started(vod, PlaybackActivity::class.java)
        // A card in the watching row goes straight to playback, passing the saved time as the
        // string "600".
        assertEquals("vale-do-sol-t1e2" to "600", play.getStringExtra("vodName") to play.getStringExtra("currentTime"))
        // The TV button finishes the VOD activity.
        press(vod.findViewById(R.id.btn_tv))
        assertTrue(vod.isFinishing)
    }

    @Test
    fun j11_searchShowsResultsFromThreeCharacters() {
        signIn("ana@example.com", "ana123")
        val vod = openVod()
        rowsOf(vod)
        press(vod.findViewById(R.id.btn_search))
        val search = vod.supportFragmentManager.findFragmentById(R.id.container) as SearchFragment
        val input = vod.findViewById<EditText>(R.id.search_input)
        val results = { (0 until search.listFragment.adapter.size()).map { (search.listFragment.adapter.get(it) as VodSearchDTO).name } }
        // Two characters are too few to search: the hint text stays and no results are listed.
        // Three characters give matches in a five-column grid with the message hidden.
        input.setText("fa")
        advance(1)
        assertEquals(vod.getString(R.string.like_looking_special) to emptyList<String>(), search.messageText.text to results())
        input.setText("far")
        advance(1)
        idleUntil("results for far") { results() == listOf("o-farol") }
        assertEquals(View.INVISIBLE, search.messageText.visibility)
        assertEquals(5, (search.listFragment.gridPresenter as VerticalGridPresenter).numberOfColumns)
        // A query with no match shows the no-results text and empties the list.
        input.setText("zzz")
        advance(1)
        idleUntil("no results") { search.messageText.text == vod.getString(R.string.unfortunately_find_results_search) }
        assertEquals(emptyList<String>(), results())
        input.setText("travessia")
        advance(1)
        idleUntil("results for travessia") { results() == listOf("a-travessia") }
        idle()
        input.requestFocus()
        input.setSelection(input.length()) // the cursor where typing leaves it
        // These keys go through the window's input stages, so Down moves focus from the end of the
        // field to the first result and Center opens its detail.
        remote(vod, KeyEvent.KEYCODE_DPAD_DOWN)
        remote(vod, KeyEvent.KEYCODE_DPAD_CENTER)
        assertEquals("a-travessia", started(vod, DetailActivity::class.java).getStringExtra("vodName"))
    }

    @Test
    fun j12_detailOfAMovieAndOfASeries() {
        signIn("ana@example.com", "ana123")
        // A movie shows its fields, formatted length and pg_12 with no season spinner; play starts
        // playback with vodName and title.
        val movie = detail("o-farol")
        with(movie.binding) {
            assertEquals(listOf("O Farol", "Um faroleiro solitario recebe um visitante inesperado durante uma tempestade.",
                "1h30min", "2019", "Drama", "Assistir agora"),
                listOf(title, description, movieSize, releaseYear, genre, playButton).map { it.text.toString() })
            assertEquals(R.drawable.pg_12, shadowOf(ageRestriction.background).createdFromResId)
            assertEquals(View.GONE, spinner.visibility)
            press(playButton)
        }
        val play = started(movie, PlaybackActivity::class.java)
        assertEquals("o-farol" to "O Farol", play.getStringExtra("vodName") to play.getStringExtra("title"))
        val series = detail("vale-do-sol")
        with(series.binding) {
            // A series shows its season count instead of a length, a spinner with two seasons and
            // two episodes in the first row.
            assertEquals("2 Temporadas" to 2, movieSize.text.toString() to spinner.adapter.count)
            assertEquals(View.VISIBLE, spinner.visibility)
            assertEquals(R.drawable.pg_14, shadowOf(ageRestriction.background).createdFromResId)
            assertEquals(2, (series.episodeFragment.adapter.get(0) as ListRow).adapter.size())
            // Taking the second episode card sets the title to the series and episode joined by "
            // · ", and play then starts that episode.
            series.episodeFragment.itemView(0, 1)
            assertEquals("Vale do Sol · Hospedes", title.text.toString())
            press(playButton)
        }
        val episode = started(series, PlaybackActivity::class.java)
        assertEquals("vale-do-sol-t1e2" to "Vale do Sol · Hospedes", episode.getStringExtra("vodName") to episode.getStringExtra("title"))
    }

    @Test
    fun j13_buyingATitleThroughThePurchaseEmail() {
        signIn("carla@example.com", "carla123") // e-mail confirmed
        val d = detail("a-travessia")
        // The price has a no-break space between the currency sign and the amount; it is replaced
        // here so the text compares plainly.
        assertEquals("Comprar R$ 14,90", d.binding.playButton.text.toString().replace('\u00a0', ' '))
        press(d.binding.playButton)
        assertTrue(ShadowDialog.getLatestDialog().isShowing)
        // Buying on a confirmed account shows a dialog and makes the backend record a purchase
        // e-mail with the account, user name and title.
        idleUntil("purchase e-mail") { backendState().contains("\"email\":\"carla@example.com\",\"user\":\"Carla Dias\",\"vod\":\"a-travessia\"") }
        advance(5)
        // After more time, the app's check for an unpaid purchase shows up on the backend, and the
        // button still offers to buy.
        idleUntil("unpaid check") { backendState().contains("purchase_emails") }
        assertTrue(d.binding.playButton.text.startsWith("Comprar"))
        // Once the purchase is marked paid, polling each second sees the button turn to "Assistir
        // agora"; the dialog closes and play opens playback.
        Backend.post("/_test/buy?email=carla@example.com&vod=a-travessia")
        advanceUntil("bought", stepMs = 1000) { d.binding.playButton.text == "Assistir agora" }
        assertFalse(ShadowDialog.getLatestDialog().isShowing)
        press(d.binding.playButton)
        assertEquals("a-travessia", started(d, PlaybackActivity::class.java).getStringExtra("vodName"))
        assertEquals("Indisponível", detail("mar-aberto").binding.playButton.text.toString()) // charge "None"
    }

    @Test
    fun j14_confirmingTheEmailBeforeBuying() {
        signIn("ana@example.com", "ana123") // e-mail not confirmed
        val d = detail("a-travessia")
        // An unconfirmed account is sent to EmailConfirmActivity, which is then built from that
        // intent.
        press(d.binding.playButton)
        val screen = Robolectric.buildActivity(EmailConfirmActivity::class.java,
            started(d, EmailConfirmActivity::class.java)).setup().get()
        idle()
        val root = screen.window.decorView
        assertTrue(texts(root).containsAll(listOf("Confirme seu e-mail", "Digite seu e-mail", "Enviar")))
        // An address without a top-level part is rejected on the screen with "E-mail inválido.".
        typeAndSend(root, "ana@exemplo")
        assertTrue(texts(root).contains("E-mail inválido."))
        // A valid address is sent to the backend. The countdown regex accepts any value from 110
        // to 119, since the exact second depends on the time passed.
        typeAndSend(root, "ana.nova@example.com")
        idleUntil("confirmation sent") { backendState().contains("\"email\":\"ana.nova@example.com\"") }
        advance(3)
        assertTrue(texts(root).any { Regex("E-mail enviado! Você poderá enviar outro em 11\\d segundos").matches(it) })
        // The send button's semantics carry Disabled while the countdown runs.
        assertTrue(SemanticsProperties.Disabled in sendButton(root).config)
        // Confirming on the backend closes the screen and stores the new address with
        // validated_email set to "true".
        Backend.post("/_test/confirm-email?email=ana.nova@example.com")
        advanceUntil("screen closes", stepMs = 1000) { screen.isFinishing }
        assertEquals("ana.nova@example.com" to "true", prefs.getString("email", "") to prefs.getString("validated_email", ""))
    }

    @Test
    fun j15_playbackResumesFromDetailAndReturnsToIt() {
        DeviceStandIns.addDecoders()
        signIn("ana@example.com", "ana123")
        // A watched time of 600 s makes the detail offer to continue, and playback starts there;
        // the 600_000 to 605_000 ms range allows a few seconds of play.
        runBlocking { VodService(context).updateTime("o-farol", 600) }
        val d = detail("o-farol")
        assertEquals("Continuar assistindo", d.binding.playButton.text.toString())
        press(d.binding.playButton)
        val p = Robolectric.buildActivity(PlaybackActivity::class.java, started(d, PlaybackActivity::class.java)).setup().get()
        advanceUntil("playing", stepMs = 50) { p.player.isPlaying }
        assertTrue(prefs.getString("token", "")!!.isNotEmpty()) // renewed for the manifest
        assertTrue(p.player.currentPosition in 600_000..605_000)
        // Expects a duration of 01:30:00, one audio track "Dublado" and one subtitle "Portugues".
        assertEquals(View.VISIBLE to "01:30:00", p.seekbarArea.visibility to p.duration.text.toString())
        assertEquals(listOf("Dublado") to listOf("Portugues"), names(p.audioList) to names(p.subtitlesList))
        val before = p.player.currentPosition
        p.seekbar.requestFocus()
        // One Right on the focused seek bar seeks about 10 s, checked as 9 to 11 s once the scrub
        // stops.
        p.seekbar.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_RIGHT))
        advance(1) // the bar seeks when the scrub stops
        assertTrue(p.player.currentPosition - before in 9_000..11_000) // from the bar's last position
        advanceUntil("playing after the seek", stepMs = 50) { p.player.isPlaying }
        press(p.playPause)
        assertFalse(p.player.playWhenReady)
        // A seek while paused must leave playWhenReady false after the player is READY again.
        p.seekbar.requestFocus()
        p.seekbar.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_RIGHT))
        advance(1) // a seek while paused
        advanceUntil("ready after the seek", stepMs = 50) { p.player.playbackState == Player.STATE_READY }
        assertFalse(p.player.playWhenReady) // still paused
        press(p.playPause)
        assertTrue(p.player.playWhenReady)
        // Choosing the first audio and subtitle entries sets both preferred languages to "pt";
        // playback then selects a "pt" audio track.
        press(p.findViewById(R.id.config_menu))
        press(p.audioList.getChildAt(0))
        press(p.subtitlesList.getChildAt(0))
        assertEquals(listOf("pt") to listOf("pt"), p.trackSelector.parameters.preferredAudioLanguages to p.trackSelector.parameters.preferredTextLanguages)
        back(p) // closes the menu and plays on
        advanceUntil("dubbed audio", stepMs = 50) { p.player.isPlaying && selectedLanguage(p, C.TRACK_TYPE_AUDIO) == "pt" }
        // After more playback, the backend stores a watching time from 600 to 649 under the
        // account and title.
        advance(20)
        idleUntil("watching time") { Regex("\"ana@example.com o-farol\":6[0-4]\\d").containsMatchIn(backendState()) }
        back(p); back(p) // overlay, then the player
        // Leaving a resumed play starts DetailActivity for the same title with
        // FLAG_ACTIVITY_CLEAR_TOP.
        assertTrue(p.isFinishing)
        val again = started(p, DetailActivity::class.java)
        assertEquals("o-farol" to Intent.FLAG_ACTIVITY_CLEAR_TOP, again.getStringExtra("vodName") to (again.flags and Intent.FLAG_ACTIVITY_CLEAR_TOP))
    }

    private fun typeAndSend(root: View, text: String) {
        // Finds the first node that can take text and sets the text through its SetText action. It
        // then lets time pass and clicks the send node.
        composeNodes(root).first { SemanticsActions.SetText in it.config }.config[SemanticsActions.SetText].action!!(AnnotatedString(text))
        advance(1)
        sendButton(root).config[SemanticsActions.OnClick].action!!()
        advance(1)
    }

    /**
     * The send button is the first clickable node that is not a text field, since the field may
     * carry OnClick as well.
     */
    private fun sendButton(root: View) =
        composeNodes(root).first { SemanticsActions.OnClick in it.config && SemanticsActions.SetText !in it.config }

    /**
     * Casts every child of the list to TextView.
     */
    private fun names(list: android.widget.LinearLayout) = (0 until list.childCount).map { (list.getChildAt(it) as TextView).text.toString() }

    /**
     * Gives the language of the first selected track in the first selected group of the given
     * type, or null when no such group exists.
     */
    private fun selectedLanguage(p: PlaybackActivity, type: Int) =
        p.player.currentTracks.groups.firstOrNull { it.type == type && it.isSelected }?.let { g ->
            (0 until g.length).first { g.isTrackSelected(it) }.let { g.getTrackFormat(it).language } }

    /** A key of the remote, through the window's input stages (there the D-pad moves the focus). */
    private fun remote(activity: android.app.Activity, code: Int) {
        // Window focus is marked on the view root before the keys are dispatched; each key goes
        // down, then up, and the looper is idled after both.
        val root = activity.window.decorView.viewRootImpl
        Shadow.extract<ShadowViewRootImpl>(root).callWindowFocusChanged(true)
        for (action in intArrayOf(KeyEvent.ACTION_DOWN, KeyEvent.ACTION_UP))
            root.dispatchInputEvent(KeyEvent(action, code))
        idle()
    }

    /**
     * Sends only the key-up straight to the activity, bypassing the input stages, and idles
     * afterwards.
     */
    private fun back(p: PlaybackActivity) { p.onKeyUp(KeyEvent.KEYCODE_BACK, KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK)); idle() }
}
