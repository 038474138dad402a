/*
 * Pins down the edge cases the VOD screens rely on, building on VodTestBase for sign-in, opening
 * screens and moving time. Most tests sign in and then push the app onto a failing path: expiring
 * the session through Backend's /_test/expire, removing stored preferences or playing an unbought
 * title. They check what follows: countdown texts, error frames, view model values or focus.
 * Countdown tests expect the wait to double after a second failure, from "5s" to "10s".
 */
package br.cdn.tv.br.stbnative

import android.content.Intent
import android.view.KeyEvent
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.leanback.widget.ListRow
import androidx.lifecycle.ViewModelProvider
import br.cdn.tv.br.stbnative.auth.renew.AuthRenewResponseDTO
import br.cdn.tv.br.stbnative.compose.confirmEmail.EmailConfirmActivity
import br.cdn.tv.br.stbnative.compose.search.SearchFragment
import br.cdn.tv.br.stbnative.data.remote.responses.VODFullInfo
import br.cdn.tv.br.stbnative.data.repositories.VodService
import br.cdn.tv.br.stbnative.presentation.DetailActivity
import br.cdn.tv.br.stbnative.presentation.VodHome
import br.cdn.tv.br.stbnative.presentation.player.PlaybackActivity
import br.cdn.tv.br.stbnative.utils.Common
import br.cdn.tv.br.stbnative.viewmodels.EmailConfirmViewModel
import com.google.gson.Gson
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

/** The rules and branches the VOD jobs rest on. */
class VodRulesTest : VodTestBase() {

    @Test
    fun formatTimeAndAgeImagesAtTheirBounds() {
        // Common and VodHome each carry formatTime and getImageAgeRestriction. Both get the same
        // inputs and must give the same outputs, so the two copies cannot drift apart.
        val home = VodHome()
        // Boundaries in seconds: "59" gives "" because under a minute shows nothing, "60" gives
        // "1min", "3600" gives "1h" with no minutes, and "3660" gives "1h1min".
        val seconds = listOf("59", "60", "3599", "3600", "3660", "5400")
        val times = listOf("", "1min", "59min", "1h", "1h1min", "1h30min")
        // Each age maps to the rating image at or just below it: 9 gives pg_l, 11 gives pg_10, 17
        // gives pg_16 and 18 gives pg_18.
        val ages = listOf("9", "10", "11", "12", "13", "14", "15", "16", "17", "18")
        val images = listOf(R.drawable.pg_l, R.drawable.pg_10, R.drawable.pg_10, R.drawable.pg_12, R.drawable.pg_12,
            R.drawable.pg_14, R.drawable.pg_14, R.drawable.pg_16, R.drawable.pg_16, R.drawable.pg_18)
        assertEquals(times, seconds.map(Common::formatTime))
        assertEquals(times, seconds.map(home::formatTime))
        assertEquals(images, ages.map(Common::getImageAgeRestriction))
        assertEquals(images, ages.map(home::getImageAgeRestriction))
    }

    @Test
    fun seasonKeyIsTheSpinnerNumberOrOneLessFromZero() {
        // episodesList is keyed by season number as a string. With keys "1" and "2", spinner
        // position 1 shows key "2". Once the map has a "0" key, the position itself is the key, so
        // position 0 gives "0" and position 1 gives "1".
        signIn("ana@example.com", "ana123")
        val series = detail("vale-do-sol")
        // A lambda, so each call rereads the first ListRow of the episode fragment after a
        // selection has been handled.
        val episodes = { (series.episodeFragment.adapter.get(0) as ListRow).adapter.let { a -> (0 until a.size()).map { (a.get(it) as VODFullInfo).name } } }
        val seasons = series.episodesList!!
        series.binding.spinner.setSelection(1)
        // Spinner selection callbacks are posted, so the looper is idled before the episodes are
        // read.
        idle()
        assertEquals(listOf("vale-do-sol-t2e1"), episodes()) // "Temporada 2": key "2"
        series.episodesList = mapOf("0" to seasons["1"]!!, "1" to seasons["2"]!!) // keys counted from 0
        series.binding.spinner.setSelection(0)
        idle()
        assertEquals(listOf("vale-do-sol-t1e1", "vale-do-sol-t1e2"), episodes()) // "Temporada 1": key "0"
        series.binding.spinner.setSelection(1)
        idle()
        assertEquals(listOf("vale-do-sol-t2e1"), episodes()) // "Temporada 2": key "1"
    }

    @Test
    fun emailChecks() {
        signIn("ana@example.com", "ana123")
        prefs.edit().remove("validated_email").commit() // unknown, not "false": the purchase goes on
        // With the e-mail status unknown, the play button of an unbought title shows a dialog and
        // starts no activity.
        val d = detail("a-travessia")
        press(d.binding.playButton)
        assertNull(shadowOf(d).nextStartedActivity)
        assertTrue(ShadowDialog.getLatestDialog().isShowing)
        val screen = Robolectric.buildActivity(EmailConfirmActivity::class.java).setup().get()
        val model = ViewModelProvider(screen)[EmailConfirmViewModel::class.java]
        // Each malformed address must set loadError to the enter_your_email text. The address is
        // passed as the assertion message, so a failure names it.
        for (address in listOf("", "ana", "ana@", "@example.com", "ana@example", "ana @example.com")) {
            model.sendEmailValidation(address, screen)
            assertEquals(address, screen.getString(R.string.enter_your_email), model.loadError.value)
        }
        // With the session expired, a well-formed address reaches the backend and is refused:
        // loadError holds the send error and isEmailSent is false.
        Backend.post("/_test/expire?email=ana@example.com")
        model.sendEmailValidation("a@b.co", screen)
        idleUntil("send refused") { model.loadError.value == "Erro ao enviar o email." }
        assertEquals(false, model.isEmailSent.value)
    }

    @Test
    fun vodHomeLoadErrorCountsDownAndRetriesWithTheTimersToken() {
        Backend.post("/_test/lifetime?seconds=30") // VodActivity renews every 10 s
        signIn("ana@example.com", "ana123")
        // Reread on each call, so the token can be compared before and after the renewal timer
        // runs.
        val token = { Gson().fromJson(prefs.getString("userData", ""), AuthRenewResponseDTO::class.java).token }
        val first = token()
        // Expiring the session before VOD opens makes the first load fail and starts the
        // countdown.
        Backend.post("/_test/expire?email=ana@example.com")
        val vod = openVod()
        idleUntil("countdown") { vod.findViewById<TextView>(R.id.timeout_error).text == "5s" }
        assertEquals(View.VISIBLE, vod.findViewById<View>(R.id.error).visibility)
        // The retry fails as well, so the countdown restarts at "10s". Rows appear only after a
        // later retry uses the token the renewal timer stored, which differs from the first.
        advanceUntil("second countdown") { vod.findViewById<TextView>(R.id.timeout_error).text == "10s" } // the retry fails too
        // Steps a second at a time until the rows fragment inside VodHome holds its three rows.
        advanceUntil("rows after the renewal", stepMs = 1000) {
            ((vod.supportFragmentManager.findFragmentById(R.id.container) as VodHome)
                .childFragmentManager.findFragmentById(R.id.list_fragment) as? androidx.leanback.app.RowsSupportFragment)?.adapter?.size() == 3 }
        assertNotEquals(first, token())
        assertEquals(View.VISIBLE, vod.findViewById<View>(R.id.vod_frag).visibility)
    }

    @Test
    fun detailLoadErrorCountsDownAndRetries() {
        // Runs the same countdown on DetailActivity: "5s" with the error frame shown, then "10s"
        // after a second failure.
        signIn("ana@example.com", "ana123")
        Backend.post("/_test/expire?email=ana@example.com")
        val d = Robolectric.buildActivity(DetailActivity::class.java,
            Intent(context, DetailActivity::class.java).putExtra("vodName", "o-farol")).setup().get()
        val countdown = d.findViewById<TextView>(R.id.timeout_error)
        idleUntil("countdown") { countdown.text == "5s" && d.errorFrag.visibility == View.VISIBLE }
        advanceUntil("second countdown") { countdown.text == "10s" } // the retry fails as well: the wait doubles
        // Signing in again gives the next retry a valid session, so "O Farol" loads and the
        // content replaces the error frame.
        signIn("ana@example.com", "ana123")
        advanceUntil("detail after the retry", stepMs = 1000) { d.binding.title.text == "O Farol" }
        assertEquals(View.GONE to View.VISIBLE, d.errorFrag.visibility to d.vodFrag.visibility)
    }

    @Test
    fun detailLeftDuringTheCountdownStopsIt() {
        // Destroying the screen while "5s" shows must cancel the countdown, so the text stays
        // unchanged after more time passes.
        signIn("ana@example.com", "ana123")
        Backend.post("/_test/expire?email=ana@example.com")
        val c = Robolectric.buildActivity(DetailActivity::class.java,
            Intent(context, DetailActivity::class.java).putExtra("vodName", "o-farol")).setup()
        val countdown = c.get().findViewById<TextView>(R.id.timeout_error)
        idleUntil("countdown") { countdown.text == "5s" }
        c.pause().stop().destroy()
        advance(6) // no tick and no reload on the destroyed screen
        assertEquals("5s", countdown.text.toString())
    }

    @Test
    fun vodAndPlaybackOpenWithoutAStoredSession() {
        // Without userData the VOD home still opens into its countdown, and a PlaybackActivity
        // started then does not finish at once.
        signIn("ana@example.com", "ana123")
        prefs.edit().remove("userData").commit() // as a refused renewal leaves it
        val vod = openVod()
        idleUntil("countdown") { vod.findViewById<TextView>(R.id.timeout_error).text == "5s" }
        val p = Robolectric.buildActivity(PlaybackActivity::class.java, Intent(context, PlaybackActivity::class.java)
            .putExtra("vodName", "o-farol").putExtra("title", "O Farol")).setup().get()
        assertFalse(p.isFinishing)
    }

    @Test
    fun watchedTitleWithoutDurationShowsNoBar() {
        signIn("ana@example.com", "ana123")
        // A watched time is stored for "curta", a title without a duration; the progress bar on
        // its card keeps a width of 0.
        runBlocking { VodService(context).updateTime("curta", 30) }
        val bar = rowsOf(openVod()).itemView(1, 0).findViewById<View>(R.id.currentTime)
        assertEquals(0, bar.layoutParams.width)
    }

    @Test
    fun searchErrorShowsItsText() {
        // The session is expired after the search screen opens, so only the query fails and the
        // screen shows error_try_search.
        signIn("ana@example.com", "ana123")
        val vod = openVod()
        press(vod.findViewById(R.id.btn_search))
        val search = vod.supportFragmentManager.findFragmentById(R.id.container) as SearchFragment
        Backend.post("/_test/expire?email=ana@example.com")
        vod.findViewById<EditText>(R.id.search_input).setText("farol")
        advance(1)
        idleUntil("search error") { search.messageText.text == vod.getString(R.string.error_try_search) }
    }

    @Test
    fun playbackErrorScreenRetriesAndGoesBack() {
        signIn("ana@example.com", "ana123") // a-travessia is for sale and not bought: the stream is refused
        val p = Robolectric.buildActivity(PlaybackActivity::class.java, Intent(context, PlaybackActivity::class.java)
            .putExtra("vodName", "a-travessia").putExtra("title", "A Travessia")).setup().get()
        // The refused stream shows the error frame with a message and hides the seek bar. Retry
        // hides the frame until the next failure shows it again.
        advanceUntil("error screen") { p.errorFrame.visibility == View.VISIBLE }
        assertTrue(p.hasError && p.errorMessage.text.isNotEmpty())
        assertEquals(View.GONE, p.seekbarArea.visibility)
        press(p.btnRetry)
        assertEquals(View.GONE, p.errorFrame.visibility)
        advanceUntil("error again") { p.errorFrame.visibility == View.VISIBLE }
        // Back on the error screen finishes the activity.
        p.onKeyUp(KeyEvent.KEYCODE_BACK, KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK))
        assertTrue(p.isFinishing)
        assertNull(shadowOf(p).nextStartedActivity) // not a resumed play: no way back to detail
        // An unknown rtoken makes the renewal at start fail, and the error screen must show within
        // 10 s even though no stream was loaded.
        prefs.edit().putString("rtoken", "rt-unknown").commit() // the renewal at the start is refused
        val refused = Robolectric.buildActivity(PlaybackActivity::class.java, Intent(context, PlaybackActivity::class.java)
            .putExtra("vodName", "o-farol").putExtra("title", "O Farol")).setup().get()
        advanceUntil("error screen without a stream", timeoutMs = 10_000) { refused.errorFrame.visibility == View.VISIBLE }
        assertTrue(refused.hasError)
    }

    @Test
    fun overlayAutoCloseLeavesTheFocusInTheOpenOptionMenu() {
        // Decoders let playback really start; the test waits until the player is playing and the
        // subtitle list has entries.
        DeviceStandIns.addDecoders()
        signIn("ana@example.com", "ana123")
        val p = Robolectric.buildActivity(PlaybackActivity::class.java, Intent(context, PlaybackActivity::class.java)
            .putExtra("vodName", "o-farol").putExtra("title", "O Farol")).setup().get()
        advanceUntil("playing with the overlay", stepMs = 50) { p.player.isPlaying && p.subtitlesList.childCount > 0 }
        press(p.findViewById(R.id.config_menu))
        advance(7) // the overlay's 6 s auto-close passes while the menu is open
        // Focus must still be inside option_menu_area after the overlay has closed itself.
        assertTrue(p.findViewById<View>(R.id.option_menu_area).hasFocus())
        press(p.window.decorView.findFocus().focusSearch(View.FOCUS_DOWN)) // from "Sem legendas" down to "Portugues"
        // The choice reaches the track selector, so preferredTextLanguages becomes ["pt"].
        assertEquals(listOf("pt"), p.trackSelector.parameters.preferredTextLanguages)
    }
}
