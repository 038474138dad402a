package br.cdn.tv.br.stbnative

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Looper
import android.view.KeyEvent
import android.view.View
import androidx.compose.ui.platform.ViewRootForTest
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.semantics.getAllSemanticsNodes
import androidx.leanback.app.RowsSupportFragment
import androidx.leanback.widget.ItemBridgeAdapter
import androidx.leanback.widget.ListRowPresenter
import androidx.preference.PreferenceManager
import br.cdn.tv.br.stbnative.auth.AuthService
import br.cdn.tv.br.stbnative.auth.renew.AuthRenewResponseDTO
import br.cdn.tv.br.stbnative.presentation.DetailActivity
import br.cdn.tv.br.stbnative.presentation.VodActivity
import br.cdn.tv.br.stbnative.presentation.VodHome
import br.cdn.tv.br.stbnative.presenter.ListFragment
import com.google.android.material.navigation.NavigationView
import com.google.gson.Gson
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import org.robolectric.Shadows.shadowOf
import java.net.URL
import java.time.Duration

/**
 * Base of the VOD tests: starts the stand-in backend, signs in as the app does, and finds and
 * drives the VOD screens (leanback rows, the Compose e-mail screen, the player's decoders).
 */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w960dp-h540dp")
abstract class VodTestBase {
    /**
     * Runs before every test, so the backend is up before signIn or any activity calls it.
     */
    @Before
    fun startBackend() = Backend.start()

    protected val context: Context get() = RuntimeEnvironment.getApplication()
    protected val prefs get() = PreferenceManager.getDefaultSharedPreferences(context)

    /**
     * Signs in against the stand-in backend through the app's AuthService and stores the session as
     * LoginFragment does (rtoken, userName, email, validated_email, userData).
     */
    protected fun signIn(email: String, password: String) = runBlocking {
        val auth = AuthService(context)
        // If login or renew returns no data, !! throws here, so the test fails at sign-in rather
        // than later on a missing session.
        val login = auth.login(email, password).data!!
        val renewed = auth.refreshToken(login.rtoken).data!!
        // commit(), unlike apply(), writes before returning, so an activity built right after this
        // call reads the session.
        prefs.edit().putString("rtoken", login.rtoken).putString("userName", login.name).putString("email", login.email)
            .putString("validated_email", login.validatedEmail.toString())
            .putString("userData", Gson().toJson(renewed, AuthRenewResponseDTO::class.java)).commit()
    }

    /** The stand-in's record of what users did (GET /_test/state), as JSON text. */
    protected fun backendState(): String = URL(Backend.URL_BASE + "/_test/state").readText()

    /** Moves the main looper's clock on by [seconds], running the app's timers that fall due. */
    protected fun advance(seconds: Long) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds))

    /** Like idleUntil, but each round also moves the clock on by [stepMs] (timers, players). */
    protected fun advanceUntil(what: String, stepMs: Long = 100, timeoutMs: Long = 60_000, condition: () -> Boolean) =
        idleUntil(what, timeoutMs) { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(stepMs)); condition() }

    /** The view of item [item] in row [row] of a leanback rows fragment, selected first. */
    protected fun RowsSupportFragment.itemView(row: Int, item: Int): View {
        // Selecting the item scrolls its row so the item gets laid out; findViewByPosition gives
        // null for an item that is not laid out, and the !! below then fails.
        setSelectedPosition(row, false, ListRowPresenter.SelectItemViewHolderTask(item))
        // Runs the selection and layout that were posted to the main looper.
        shadowOf(Looper.getMainLooper()).idle()
        val grid = (getRowViewHolder(row) as ListRowPresenter.ViewHolder).gridView
        return (grid.getChildViewHolder(grid.layoutManager!!.findViewByPosition(item)!!) as ItemBridgeAdapter.ViewHolder).viewHolder.view
    }

    /** The semantics nodes of the Compose content in [root] (no Compose test library is served here). */
    protected fun composeNodes(root: View): List<SemanticsNode> {
        // Depth-first: the first Compose root found wins, so [root] should hold only one.
        fun find(v: View): ViewRootForTest? = v as? ViewRootForTest
            ?: (v as? android.view.ViewGroup)?.let { g -> (0 until g.childCount).firstNotNullOfOrNull { find(g.getChildAt(it)) } }
        // Merged nodes carry their children's text, so a button's label shows up on the button's
        // own node.
        return find(root)!!.semanticsOwner.getAllSemanticsNodes(mergingEnabled = true)
    }

    protected fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /** Presses Enter (or the remote's centre key) on [v], as the remote does on the focused view. */
    protected fun press(v: View) {
        // Focus comes first so that focus-dependent key handling acts as it does for the focused
        // view.
        v.requestFocus()
        v.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER))
        v.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER))
        // Runs the click handlers and any posted activity start before the caller checks the
        // result.
        idle()
    }

    /** The activity [from] started last, checked to be [target]. */
    protected fun started(from: Activity, target: Class<*>): Intent =
        shadowOf(from).nextStartedActivity!!.also { assertEquals(target.name, it.component?.className) }

    /** Live TV, then the drawer's "streaming" entry: the VOD activity it starts. */
    protected fun openVodFromDrawer(): VodActivity {
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val menu = main.findViewById<NavigationView>(R.id.navigationView).menu
        // The entry is used only once it is visible; otherwise the wait fails after the default 15
        // s.
        idleUntil("live TV with the streaming entry") { main.channelPlayerFragment?.navView != null && menu.findItem(R.id.streaming).isVisible }
        menu.performIdentifierAction(R.id.streaming, 0)
        // started() asserts the intent's target, and the activity is built from that intent, so it
        // gets the extras the drawer sent.
        return Robolectric.buildActivity(VodActivity::class.java, started(main, VodActivity::class.java)).setup().get()
    }

    /** VodActivity started with the intent the drawer's "streaming" entry sends. */
    protected fun openVod(): VodActivity = Robolectric.buildActivity(VodActivity::class.java, Intent(context, VodActivity::class.java)).setup().get()

    /** The rows of the VOD home shown in [vod], once loaded. */
    protected fun rowsOf(vod: VodActivity): ListFragment {
        // A lambda, so each round looks the fragments up again; the safe casts give null until
        // they are attached.
        val rows = { (vod.supportFragmentManager.findFragmentById(R.id.container) as? VodHome)
            ?.childFragmentManager?.findFragmentById(R.id.list_fragment) as? ListFragment }
        idleUntil("VOD rows") { (rows()?.adapter?.size() ?: 0) > 0 }
        return rows()!!
    }

    /** DetailActivity started with the intent the home and search send, once loaded. */
    protected fun detail(name: String): DetailActivity = Robolectric.buildActivity(DetailActivity::class.java,
        Intent(context, DetailActivity::class.java).putExtra("vodName", name)).setup().get().also { d ->
        idleUntil("detail of $name") { d.binding.playButton.visibility == View.VISIBLE && d.binding.playButton.text.isNotEmpty() }
    }

    /**
     * Each Text value is a list, joined with ", "; nodes without text are dropped.
     */
    protected fun texts(root: View) = composeNodes(root).mapNotNull { it.config.getOrNull(SemanticsProperties.Text)?.joinToString() }
}
