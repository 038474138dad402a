package br.cdn.tv.br.stbnative

import android.app.AlertDialog
import android.content.Context
import android.os.Looper
import android.os.SystemClock
import android.view.KeyEvent
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.media3.common.Player
import androidx.preference.PreferenceManager
import br.cdn.tv.br.stbnative.channel.PlayerFragment
import java.net.HttpURLConnection
import java.net.URL
import java.time.Duration
import org.json.JSONObject
import org.junit.Assert.fail
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowDialog

/**
 * Live TV under test: the device's H.264 and AAC decoders (Robolectric's codec shadows, passing
 * whole PCM frames through), a session entered as the app resumes one (a stored rtoken, then
 * MainActivity), and device time that follows real time, as the live streams of the stand-in do.
 */
object LiveTv {
    /**
     * Start points of both clocks, taken together in start(); tick() compares the time passed on
     * each to keep the device clock level with real time.
     */
    private var realStart = 0L
    private var deviceStart = 0L

    /** Logs in on the backend, as another device of the account would, and gives the rtoken. */
    fun rtoken(email: String, password: String): String {
        val connection = URL(Backend.URL_BASE + "/auth").openConnection() as HttpURLConnection
        connection.requestMethod = "POST"
        connection.doOutput = true
        connection.setRequestProperty("Content-Type", "application/json")
        connection.outputStream.use { it.write(JSONObject().put("email", email).put("password", password).toString().toByteArray()) }
        // Reading inputStream throws on an error status, so a refused login fails the test here
        // rather than returning a token.
        return JSONObject(connection.inputStream.bufferedReader().readText()).getString("rtoken")
    }

    /**
     * Stores the session as LoginFragment does (and the last watched channel id, when given) and
     * starts the app, which resumes it into live TV; gives the activity once the player is READY.
     */
    fun start(rtoken: String, email: String, lastChannel: Int? = null): ActivityController<MainActivity> {
        realStart = System.currentTimeMillis()
        deviceStart = SystemClock.uptimeMillis()
        val app = RuntimeEnvironment.getApplication()
        // commit() writes synchronously, so the session is stored before setup() lets the app read
        // it.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("rtoken", rtoken)
            .putString("email", email).putString("userName", email.substringBefore('@')).commit()
        // The channel id is stored as a string, as "$it", not as an int.
        lastChannel?.let { app.getSharedPreferences("Storage", Context.MODE_PRIVATE).edit().putString("channel", "$it").commit() }
        val controller = Robolectric.buildActivity(MainActivity::class.java).setup()
        // Waits only until the PlayerFragment is resumed; callers wait for READY themselves
        // through playing().
        runUntil("live TV") { player(controller.get())?.isResumed == true }
        return controller
    }

    fun player(activity: MainActivity) =
        activity.supportFragmentManager.findFragmentById(R.id.nav_container) as? PlayerFragment

    /**
     * READY alone also holds while paused, so playWhenReady must hold as well.
     */
    fun playing(f: PlayerFragment) = f.exoPlayer.playbackState == Player.STATE_READY && f.exoPlayer.playWhenReady

    /**
     * Gives the string "null" when no item is loaded, since toString() is called on a nullable
     * uri.
     */
    fun stream(f: PlayerFragment) = f.exoPlayer.currentMediaItem?.localConfiguration?.uri.toString()

    fun key(activity: MainActivity, code: Int) {
        // Only the key-up is sent, straight to onKeyUp; the 100 ms advance lets the work it posts
        // run.
        activity.onKeyUp(code, KeyEvent(KeyEvent.ACTION_UP, code))
        advance(100)
    }

    fun dialog() = ShadowDialog.getLatestDialog() as? AlertDialog

    /** Lets [ms] pass, the device's clock kept level with real time. */
    fun advance(ms: Long) {
        val end = System.currentTimeMillis() + ms
        // Each tick sleeps 20 ms, so this may overshoot [ms] by up to one tick; ms of 0 runs no
        // tick.
        while (System.currentTimeMillis() < end) tick()
    }

    fun runUntil(what: String, timeoutMs: Long = 30_000, condition: () -> Boolean) {
        val end = System.currentTimeMillis() + timeoutMs
        while (System.currentTimeMillis() < end) {
            if (condition()) return
            tick()
        }
        // Reached only when [condition] never held before [timeoutMs] of real time passed.
        fail("timed out waiting for $what")
    }

    private fun tick() {
        Thread.sleep(20)
        // How far the device clock trails real time: 1000 ms real and 980 ms device since start
        // gives idleFor(20 ms).
        val behind = (System.currentTimeMillis() - realStart) - (SystemClock.uptimeMillis() - deviceStart)
        // The device clock can be ahead when something else advanced it; the lag is floored at 0
        // because idleFor takes no negative time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(behind.coerceAtLeast(0)))
    }

    /** The texts on screen under [view]. */
    fun shownTexts(view: View): List<String> = when {
        // isShown also checks every ancestor, so a hidden subtree is skipped whole.
        !view.isShown -> emptyList()
        view is ViewGroup -> (0 until view.childCount).flatMap { shownTexts(view.getChildAt(it)) }
        view is TextView -> listOf(view.text.toString())
        else -> emptyList()
    }

    /**
     * Depth-first in child order: [view] itself first, then the first match under it.
     */
    fun <T : View> find(view: View, type: Class<T>): T? = if (type.isInstance(view)) type.cast(view)
        else (view as? ViewGroup)?.let { g -> (0 until g.childCount).firstNotNullOfOrNull { find(g.getChildAt(it), type) } }
}
