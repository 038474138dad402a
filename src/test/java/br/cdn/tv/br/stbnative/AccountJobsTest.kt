/*
 * Drives MainActivity under Robolectric against a local backend process. Each test checks what an
 * account job leaves behind: the fragment in R.id.nav_container, the default shared preferences
 * and, for log-out, the backend's own state. Backend.start runs before every test, so each one
 * begins from a reset backend. useConfig lays a changed configuration.properties over the app's
 * assets, and each test calls it before start(). Tests that need an answer the backend would not
 * give point application.base_url at a StandInServer, whose request count shows how many calls the
 * app made. Queued main-thread work runs only when a test idles the main looper, so each step is
 * followed by idleUntil or idle.
 */
package br.cdn.tv.br.stbnative

import android.app.AlertDialog
import android.app.DownloadManager
import android.content.DialogInterface
import android.content.Intent
import android.content.res.AssetManager
import android.graphics.Color
import android.os.Environment
import android.os.Looper
import android.provider.Settings
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.ListView
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.preference.PreferenceManager
import br.cdn.tv.br.stbnative.auth.LoginFragment
import br.cdn.tv.br.stbnative.channel.NoChannel
import br.cdn.tv.br.stbnative.channel.PlayerFragment
import br.cdn.tv.br.stbnative.network.NetworkFragment
import br.cdn.tv.br.stbnative.update.UpdateFragment
import java.io.File
import java.net.ServerSocket
import java.net.URL
import java.time.Duration
import java.util.Properties
import java.util.concurrent.atomic.AtomicInteger
import java.util.zip.ZipEntry
import java.util.zip.ZipOutputStream
import kotlin.concurrent.thread
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog

/** J1 start and resume, J2 log in, J3 self-update, J9 log out, from MainActivity. */
@RunWith(RobolectricTestRunner::class)
class AccountJobsTest {
    /**
     * A getter rather than a stored value, so each access reads the application Robolectric made
     * for the running test.
     */
    private val app get() = RuntimeEnvironment.getApplication()
    /**
     * Also read anew on each access; the tests seed and inspect the same preferences the app
     * writes its session to.
     */
    private val prefs get() = PreferenceManager.getDefaultSharedPreferences(app)

    /**
     * The backend is started, or only reset when its port already answers, so accounts and
     * sessions start over for every test.
     */
    @Before
    fun startBackend() = Backend.start()

    @Test
    fun storedSessionIsRenewedIntoLiveTv() {
        // Only a refresh token is seeded, and the userData check below shows the app turned it
        // into a session token by itself at start-up.
        prefs.edit().putString("rtoken", "rt-davi-sala").commit()
        val activity = start()
        idleUntil("live TV") { activity.screen() is PlayerFragment }
        assertTrue(prefs.getString("userData", "")!!.contains("\"token\""))
        // The player fragment receives the channel list as its "channelList" argument, so a
        // channel name in it shows the list was fetched with the renewed session.
        assertTrue(activity.screen()!!.requireArguments().getString("channelList")!!.contains("Radio Classica"))
    }

    @Test
    fun autostartAsksForTheOverlayPermission() {
        // With autostart on, start() alone is enough: the activity asks for the overlay permission
        // with startActivityForResult, which the shadow records rather than runs.
        useConfig("application.autostart" to "true")
        val activity = start()
        val request = shadowOf(activity).nextStartedActivityForResult
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, request.intent.action)
        // The settings screen is pointed at this app through a "package:" URI built from the
        // package name.
        assertEquals("package:" + app.packageName, request.intent.dataString)
    }

    @Test
    fun loginStoresTheSessionAndOpensLiveTv() {
        // logIn only clicks the button, and the result arrives asynchronously, hence the wait on
        // the next line.
        val activity = logIn("ana@example.com", "ana123")
        idleUntil("live TV") { activity.screen() is PlayerFragment }
        // All three values are stored as strings, the email flag included, so it is compared with
        // "false" and not with a Boolean.
        assertEquals(listOf("Ana Souza", "ana@example.com", "false"), listOf("userName", "email", "validated_email").map { prefs.getString(it, null) })
        assertTrue(prefs.getString("rtoken", "")!!.startsWith("rt-"))
        assertTrue(prefs.getString("userData", "")!!.contains("\"token\""))
    }

    @Test
    fun loginWithoutChannelsShowsNoChannel() {
        // This account logs in successfully but has no channels.
        val activity = logIn("carla@example.com", "carla123")
        idleUntil("no-channel screen") { activity.screen() is NoChannel }
        // Extra idling after the no-channel screen appears checks that nothing queued afterwards
        // replaces it.
        repeat(20) { idle() }
        assertTrue(activity.screen() is NoChannel)
    }

    @Test
    fun updateIsDownloadedAndAForeignSignerRefused() {
        // update_xml turns on the update check at start, which with this backend leads to the
        // update screen instead of login.
        useConfig("application.update_xml" to "true")
        val activity = start()
        idleUntil("update screen") { activity.screen() is UpdateFragment }
        activity.findViewById<Button>(R.id.btn_update_version).performClick()
        // This shadow only records the request; the test plays the device's download manager
        // itself below.
        val manager = shadowOf(app.getSystemService(DownloadManager::class.java))
        idleUntil("download request") { manager.requestCount == 1 }
        // The device's download manager: half the file, then all of it, as the backend serves it.
        val request = shadowOf(manager.getRequest(0))
        // Fetches the APK from the URI the app enqueued, so sizes and contents match what the
        // backend serves.
        val apk = URL(request.uri.toString()).readBytes()
        request.totalSize = apk.size.toLong()
        request.bytesSoFar = apk.size / 2L
        request.status = DownloadManager.STATUS_RUNNING
        val percentage = activity.findViewById<TextView>(R.id.tv_percentage)
        // Integer arithmetic: for a 1001-byte file, bytesSoFar is 500 and 500 * 100 / 1001 gives
        // 49, so the label must read "49%".
        idleUntil("progress") { percentage.text.toString() == "${apk.size / 2 * 100 / apk.size}%" }
        val downloads = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS)
        // The request must target the public Downloads folder under the versioned file name.
        assertEquals(File(downloads, "app-stb-v101.apk").path, request.destination.path)
        // The file is written where the request says before success is reported, so the complete
        // APK is there when the app checks its signer.
        File(request.destination.path!!).apply { parentFile!!.mkdirs() }.writeBytes(apk)
        request.bytesSoFar = apk.size.toLong()
        request.status = DownloadManager.STATUS_SUCCESSFUL
        val error = activity.findViewById<TextView>(R.id.tv_error_update)
        // The white text colour marks the error as shown, and the message itself is checked next.
        idleUntil("signer refused") { error.currentTextColor == Color.WHITE }
        assertEquals(app.getString(R.string.error_update_app), error.text.toString())
        // Drains every recorded activity start until none is left; none may be an ACTION_VIEW, so
        // the refused APK was not handed on.
        assertFalse(generateSequence { shadowOf(activity).nextStartedActivity }.any { it.action == Intent.ACTION_VIEW })
    }

    @Test
    fun logoutEndsTheSessionAndShowsLogin() {
        // userName is seeded next to the refresh token; the empty preferences at the end show
        // log-out clears every key, not only the session ones.
        prefs.edit().putString("rtoken", "rt-davi-sala").putString("userName", "Davi Rocha").commit()
        val activity = start()
        idleUntil("live TV") { activity.screen() is PlayerFragment }
        val player = activity.screen() as PlayerFragment
        // The user item must be visible before it is used, the opposite of what
        // noLogoutHidesTheUserItem checks.
        assertTrue(activity.getNavigationView().menu.findItem(R.id.user).isVisible)
        // Opening the item shows the player's user dialog; its first row leads to a confirmation
        // dialog, which is confirmed with its positive button.
        activity.getNavigationView().menu.performIdentifierAction(R.id.user, 0)
        idle()
        player.userDialog!!.findViewById<ListView>(R.id.list_view).run { performItemClick(getChildAt(0), 0, 0) }
        idle()
        (ShadowAlertDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        idleUntil("login") { activity.screen() is LoginFragment }
        // An empty preference map shows that nothing of the session or the user survives the
        // log-out.
        assertTrue(prefs.all.isEmpty())
        // The player must have released its ExoPlayer when the login screen replaced it.
        assertTrue(player.exoPlayer.isReleased)
        // The backend's test state must show zero sessions left for the logged-out account, so the
        // log-out reached the server.
        assertTrue(URL(Backend.URL_BASE + "/_test/state").readText().contains("\"davi@example.com\":0"))
    }

    // --- the branches the jobs rest on ---

    @Test
    fun refusedLoginsShowTheirMessages() {
        // 401 wrong password, 403 blocked account, 429 session limit reached
        for ((email, password, message) in listOf(Triple("ana@example.com", "wrong", R.string.invalid_credentials),
            Triple("bruno@example.com", "bruno123", R.string.blocked_user), Triple("davi@example.com", "davi123", R.string.limit_sessions))) {
            // Each refused login starts a fresh activity and must show its own snackbar text.
            val activity = logIn(email, password)
            idleUntil("snackbar for $email") { activity.window.decorView.texts().contains(app.getString(message)) }
        }
        // the channel list refused after the renewal (a token that lives 0 s): no success, stays on login
        Backend.post("/_test/lifetime?seconds=0")
        // The Backend.post above makes new tokens expire at once, so the login succeeds but the
        // following channel request is refused.
        val activity = logIn("ana@example.com", "ana123")
        idleUntil("channel error") { // the clock moves on: the last refusal's snackbar goes first
            // idleFor also runs delayed tasks, which plain idle() would leave waiting.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
            activity.window.decorView.texts().contains(app.getString(R.string.channel_cannot_displayed))
        }
        // After the channel error the app stays on login, and the login-success text never
        // appeared.
        assertTrue(activity.screen() is LoginFragment)
        assertFalse(activity.window.decorView.texts().contains(app.getString(R.string.login_success)))
    }

    @Test
    fun thrownRenewalIsRetriedFourTimesThenShowsTheNetworkFailure() {
        // With answer = null the server reads each request and closes the connection without a
        // reply, which the app sees as a thrown failure.
        val server = StandInServer(answer = null)
        useConfig("application.base_url" to server.url)
        prefs.edit().putString("rtoken", "rt-davi-sala").commit()
        val activity = start()
        idleUntil("network failure") { activity.screen() is NetworkFragment }
        // Further idling gives any extra retries time to reach the server before the count is
        // read.
        repeat(20) { idle() }
        // one renewal a resume, then four retries
        assertEquals(5, server.requests.get())
    }

    @Test
    fun refusedRenewalShowsTheNetworkFailureWithoutRetry() {
        // A 401 with an empty body is an answered refusal, unlike the dropped connection in the
        // test above.
        val server = StandInServer(answer = "HTTP/1.1 401 Unauthorized\r\nContent-Length: 0\r\n\r\n")
        useConfig("application.base_url" to server.url)
        prefs.edit().putString("rtoken", "rt-gone").commit()
        val activity = start()
        idleUntil("network failure") { activity.screen() is NetworkFragment }
        repeat(20) { idle() }
        // A single request shows the refusal was not retried.
        assertEquals(1, server.requests.get())
    }

    @Test
    fun updateOfVersion100GoesToLogin() {
        // The body is exactly the 64 bytes Content-Length announces: 8 for <update>, 22 for the
        // version element, 25 for the url element and 9 for </update>.
        val server = StandInServer(answer = "HTTP/1.1 200 OK\r\nContent-Length: 64\r\n\r\n" +
            "<update><version>100</version><url>http://x/a.apk</url></update>")
        useConfig("application.update_xml" to "true", "application.base_url" to server.url)
        val activity = start()
        // With version 100 offered the update screen is skipped, and the single request is the
        // update check alone.
        idleUntil("login") { activity.screen() is LoginFragment }
        assertEquals(1, server.requests.get())
    }

    @Test
    fun remindMeLaterGoesToLogin() {
        useConfig("application.update_xml" to "true")
        val activity = start()
        idleUntil("update screen") { activity.screen() is UpdateFragment }
        // Declining the update must lead on to the login screen.
        activity.findViewById<Button>(R.id.btn_remind_me_later).performClick()
        idleUntil("login") { activity.screen() is LoginFragment }
    }

    @Test
    fun failedUpdateFetchGoesToLogin() {
        // The update fetch fails on a dropped connection; it is tried once and the app falls
        // through to login.
        val server = StandInServer(answer = null)
        useConfig("application.update_xml" to "true", "application.base_url" to server.url)
        val activity = start()
        idleUntil("login") { activity.screen() is LoginFragment }
        assertEquals(1, server.requests.get())
    }

    @Test
    fun noLogoutHidesTheUserItem() {
        // no_logout is set together with a stored session, so live TV opens and its menu can be
        // checked.
        useConfig("application.no_logout" to "true")
        prefs.edit().putString("rtoken", "rt-davi-sala").commit()
        val activity = start()
        idleUntil("live TV") { activity.screen() is PlayerFragment }
        // One more idle runs work queued after the player appeared, before the menu is read.
        idle()
        assertFalse(activity.getNavigationView().menu.findItem(R.id.user).isVisible)
    }

    /**
     * setup() runs create, start, post-create, resume and visible, so the activity is on screen
     * when returned; its queued main-thread work still waits for idling.
     */
    private fun start(): MainActivity = Robolectric.buildActivity(MainActivity::class.java).setup().get()

    /**
     * The screen is whichever fragment currently fills R.id.nav_container, or null when none does.
     */
    private fun MainActivity.screen(): Fragment? = supportFragmentManager.findFragmentById(R.id.nav_container)

    /**
     * Runs the main-looper tasks that are due now without advancing the clock, so delayed tasks
     * stay queued.
     */
    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /**
     * Waits for the login button, because the login screen appears only after start-up work has
     * run on the main looper.
     */
    private fun logIn(email: String, password: String): MainActivity {
        val activity = start()
        idleUntil("login") { activity.findViewById<Button>(R.id.login) != null }
        activity.findViewById<EditText>(R.id.editTextTextPersonName).setText(email)
        activity.findViewById<EditText>(R.id.editTextTextPassword).setText(password)
        activity.findViewById<Button>(R.id.login).performClick()
        return activity
    }

    /**
     * Collects, depth first, the text of every TextView under this view, buttons and fields
     * included since they extend TextView; other leaf views add nothing.
     */
    private fun View.texts(): List<String> = when (this) {
        is TextView -> listOf(text.toString())
        is ViewGroup -> (0 until childCount).flatMap { getChildAt(it).texts() }
        else -> emptyList()
    }

    /**
     * Runs the app as if built with these configuration.properties values: an asset package holding
     * the changed file is laid over the app's own, as the device's AssetManager allows.
     */
    private fun useConfig(vararg values: Pair<String, String>) {
        // Starts from the project's own properties file, so only the given keys change.
        val properties = File("src/main/assets/configuration.properties").inputStream().use { Properties().apply { load(it) } }
        values.forEach { (key, value) -> properties.setProperty(key, value) }
        // Created under target, which must already exist, and deleted when the JVM exits.
        val apk = File.createTempFile("configuration", ".apk", File("target")).apply { deleteOnExit() }
        ZipOutputStream(apk.outputStream()).use { zip ->
            zip.putNextEntry(ZipEntry("assets/configuration.properties"))
            // The properties are stored as the package's only entry, at the path an APK keeps its
            // assets.
            properties.store(zip, null)
        }
        // addAssetPath is not public API, so it is called by reflection on the app's AssetManager;
        // the activity reads the changed values because each test calls this before start().
        AssetManager::class.java.getMethod("addAssetPath", String::class.java).invoke(app.assets, apk.path)
    }

    /** A server on this machine that counts the requests and answers each with [answer], or drops it. */
    private class StandInServer(answer: String?) {
        /**
         * Port 0 lets the system pick a free port, which is read back into url.
         */
        private val socket = ServerSocket(0)
        val url = "http://127.0.0.1:${socket.localPort}"
        /**
         * Shared between the server thread and the test, hence atomic.
         */
        val requests = AtomicInteger()

        init {
            // A daemon thread, so the endless accept loop does not keep the JVM alive after the
            // tests.
            thread(isDaemon = true) {
                // Serves one connection at a time; use closes each connection after its answer, or
                // straight away when there is none.
                while (true) socket.accept().use { connection ->
                    val input = connection.getInputStream().bufferedReader()
                    var length = 0
                    while (true) {
                        val line = input.readLine() ?: break
                        if (line.isEmpty()) break
                        // Header names are matched ignoring case, and the value gives the length
                        // of the body skipped below.
                        if (line.startsWith("Content-Length:", true)) length = line.substringAfter(":").trim().toInt()
                    }
                    // Skips the body, so the whole request is read before counting and answering.
                    repeat(length) { input.read() }
                    // Counted before answering, so the count is in place by the time the app sees
                    // the reply.
                    requests.incrementAndGet()
                    // With answer null nothing is written, and closing the connection leaves the
                    // client with no response.
                    answer?.let { connection.getOutputStream().write(it.toByteArray()) }
                }
            }
        }
    }
}
