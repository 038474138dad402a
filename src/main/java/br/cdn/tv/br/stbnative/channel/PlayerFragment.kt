/*
 * Plays live TV channels in an ExoPlayer inside a fragment. Around the player it shows a fading
 * overlay with channel and now/next guide data, a navigation drawer that lists channels grouped by
 * category, and an on-screen number for channel switching by digits. onCreate reads the stored
 * session JSON and the channel list argument. onCreateView builds the player, overlay and menu,
 * loads categories, restores the last channel, schedules token renewal, calls play() and wires the
 * drawer. Remote keys arrive through EventBus in onKeyUp and touches in onTouchEvent, and both end
 * in play(). Playback errors open a reconnection dialog, gated by shouldStopRetry, that retries
 * through restoreChannel.
 */
package br.cdn.tv.br.stbnative.channel

import android.app.AlertDialog
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.ActivityInfo
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Color
import android.graphics.Typeface
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable
import android.net.ConnectivityManager
import android.net.NetworkInfo
import android.os.Build
import android.os.Bundle
import android.os.CountDownTimer
import android.os.Handler
import android.os.Looper
import android.text.Html
import android.text.InputType
import android.text.TextUtils
import android.text.method.PasswordTransformationMethod
import android.util.Log
import android.view.Gravity
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.AdapterView
import android.widget.BaseAdapter
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ListView
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast
import androidx.activity.addCallback
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import androidx.core.content.res.ResourcesCompat
import androidx.core.view.GravityCompat
import androidx.drawerlayout.widget.DrawerLayout
import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import androidx.media3.common.AudioAttributes
import androidx.media3.common.C
import androidx.media3.common.PlaybackException
import androidx.media3.common.Player
import androidx.media3.exoplayer.DefaultRenderersFactory
import androidx.media3.exoplayer.ExoPlayer
import androidx.media3.exoplayer.RenderersFactory
import androidx.media3.exoplayer.trackselection.DefaultTrackSelector
import androidx.media3.exoplayer.upstream.DefaultBandwidthMeter
import androidx.media3.ui.AspectRatioFrameLayout
import androidx.media3.ui.PlayerView
import androidx.preference.PreferenceManager
import br.cdn.tv.br.stbnative.MainActivity
import br.cdn.tv.br.stbnative.R
import br.cdn.tv.br.stbnative.auth.AuthService
import br.cdn.tv.br.stbnative.auth.LoginFragment
import br.cdn.tv.br.stbnative.auth.renew.AuthRenewResponseDTO
import br.cdn.tv.br.stbnative.channel.dialog.PositiveButtonCallBack
import br.cdn.tv.br.stbnative.channel.epg.Epg
import br.cdn.tv.br.stbnative.channel.epg.Program
import br.cdn.tv.br.stbnative.data.repositories.VodService
import br.cdn.tv.br.stbnative.presentation.VodActivity
import br.cdn.tv.br.stbnative.util.loadDrawableFromUrl
import br.cdn.tv.br.stbnative.utils.Event
import br.cdn.tv.br.stbnative.utils.config.Config
import br.cdn.tv.br.stbnative.utils.config.PropertiesEnum
import com.google.android.material.internal.ContextUtils
import com.google.android.material.navigation.NavigationView
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import io.github.anilbeesetti.nextlib.media3ext.ffdecoder.NextRenderersFactory
import java.io.BufferedReader
import java.io.IOException
import java.io.InputStreamReader
import java.io.UnsupportedEncodingException
import java.lang.reflect.Type
import java.net.HttpURLConnection
import java.net.MalformedURLException
import java.net.URL
import java.net.URLConnection
import java.security.NoSuchAlgorithmException
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale
import java.util.TimeZone
import java.util.concurrent.Callable
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors
import kotlin.system.exitProcess
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.json.JSONArray
import org.json.JSONException

/**
 * Implements PositiveButtonCallBack through onPositiveButtonClick, which re-authorizes the device
 * and then hands off to logoutAndClear. The logout confirmation and refreshToken also call it when
 * the renewed session is already past expire_at.
 */
open class PlayerFragment : Fragment(), PositiveButtonCallBack {

    /**
     * The colors are ARGB or RGB hex strings for Color.parseColor. PREFS_NAME is the private
     * preferences file where storeCurrentChannel keeps the last channel id, as a string under
     * "channel".
     */
    companion object {
        const val BACKGROUND_COLOR = "#B3202529"
        const val PREFS_NAME = "Storage"
        const val SECONDARY_COLOR = "#9fbfdf"
        const val TAG = "PlayerFragment"
        const val WHITE = "#ffffff"
    }

    /**
     * Delay in milliseconds passed to refreshToken from onCreateView. initTokenRefresh sets it to
     * a tenth of the time left before expire, so 600,000 ms left gives 60,000. An already-past
     * expire makes it negative.
     */
    var tokenRenewTime: Long = 0
    /**
     * Sent as the t query parameter by getCategories and GetEpg. refreshToken replaces it when a
     * renewal succeeds, and checkTokenExpire compares it against its own earlier snapshot.
     */
    var token: String? = null
    var rtoken: String? = null
    /**
     * Written from outside this class. When the retry dialog is dismissed while this is true, the
     * flag is cleared and the dialog is opened again.
     */
    var isNetWorkOut: Boolean = false

    /**
     * Absolute expiry in milliseconds. initChannelsData multiplies the stored seconds by 1000,
     * while refreshToken stores the renewed e value as it arrives.
     */
    var expire: Long = 0

    /**
     * Age rating of the user, compared with the channel rating in checkRestrict. It stays 16 until
     * initChannelsData copies the session value.
     */
    private var userRating: Int = 16
    var userDialog: AlertDialog? = null
    private var version: String? = null
    private var versionApp: String? = null
    private var isAquario: Boolean = false
    /**
     * Parental state read by checkRestrict: "ask" makes restricted channels prompt for a password,
     * and "hide" is set after a correct password.
     */
    private var parental: String? = null
    /**
     * Expected SHA1 of the parental password. showRestrictAccess compares it with the hash of the
     * typed text.
     */
    private var parpass: String? = null

    var managerUrl: String? = null

    private lateinit var channelInfo: LinearLayout
    /**
     * Read by the player listener on each ready state. When false, the next ready state skips the
     * overlay once and sets this back to true.
     */
    var overlayToShow: Boolean = true
    private lateinit var overlayChannelName: TextView
    private lateinit var overlayChannelNumber: TextView
    private lateinit var overlayResolutionInfo: TextView
    private lateinit var overlayChannelImg: ImageView
    private var overlayView: LinearLayout? = null
    private lateinit var programInfo: LinearLayout
    private lateinit var programInfoFirst: LinearLayout
    private lateinit var programInfoNext: LinearLayout
    private lateinit var overlayProgramStart: TextView
    private lateinit var overlayProgramTitle: TextView
    private lateinit var overlayProgramStop: TextView
    private lateinit var overlayProgramStartNext: TextView
    private lateinit var overlayProgramTitleNext: TextView
    private lateinit var overlayProgramStopNext: TextView
    private var overlayCountDown: CountDownTimer? = null
    /**
     * When true, showHideDropdown fills the drawer with categories and channels; when false, it
     * shows only the fixed items. onCreateView flips it to true before the first build.
     */
    private var showMenu: Boolean = false
    private var showSubMenu: Boolean = false
    private var channelsList: Channels? = null
    /**
     * Parsed from the "channelList" argument. It feeds both the Channels list built in
     * initChannels and the drawer entries built in showHideDropdown.
     */
    private var channelDataList: List<ChannelData> = emptyList()
    private var lastWatchedChannelId: Int = 0
    var showDialog: AlertDialog? = null
    /**
     * Title of the last category entry clicked in the drawer. showHideDropdown opens the channel
     * popup for the category whose title equals it.
     */
    private var submenuTitle: CharSequence = ""
    private var restrictModeAlert: AlertDialog? = null
    private var shouldKeepRenew: Boolean = true
    private var progressBar: ProgressBar? = null
    private var retryReconnectionAlert: AlertDialog? = null
    private var stillWatchingAlert: AlertDialog? = null
    var economicMode: Boolean = false
    private var programNow: String? = ""

    /**
     * Set once drawer focus lands on the entry of the last channel. The next key event then
     * rebuilds the drawer and resets this.
     */
    private var atLast: Boolean = false
    /**
     * Offset at which category entries are ordered in the drawer menu. Added to 9999 it also forms
     * the one id shared by every category entry (10001).
     */
    private val menu_items_num = 2
    var username: String? = ""
    private var noLogout: Boolean = false
    private var currentToast: Toast? = null
    /**
     * Number typed so far. Each digit multiplies it by ten and adds the digit: pressing 1, 2, 3
     * gives 1, 12, 123. No digit is appended once it reaches 9999.
     */
    private var channelToSwitch: Int = 0
    private var showingChannelsNumberSwitch: Boolean = false
    private var currentQuality: String? = null
    /**
     * x1/y1 hold the touch-down point and x2/y2 the touch-up point; onTouchEvent compares them to
     * tell a swipe from a tap.
     */
    private var y1: Float = 0F
    private var x2: Float = 0F
    private var y2: Float = 0F
    private var x1: Float = 0F
    /**
     * Picks how a channel step plays: true calls oneChannelChange, which plays at once, and false
     * calls multipleChannelChange, which waits for the presses to stop.
     */
    private var firstChannelChange: Boolean = false
    private var channelNumberSwitchCountDown: CountDownTimer? = null
    private var overlayChangeCountDown: CountDownTimer? = null
    /**
     * Channel most recently passed to play(). ENTER compares it with the current channel to skip
     * replaying a channel that is already on.
     */
    private var lastPlayedChannel: ChannelDTO? = null
    private var currentChannel: Int = 0
    private var currentVolume: Float = 0F
    private var currentTokenExpire: Long = 0
    private var changeTokenTime: Long = 0
    /**
     * beginTime and endTime are the times of the previous and the latest up/down press, and
     * diffTime is the gap that onKeyUp compares with 1000 ms.
     */
    private var beginTime: Long = 0
    private var endTime: Long = 0
    private var diffTime: Long = 0
    private var channelNumberSwitch: TextView? = null
    private var showingChannelsMenu: Boolean = false
    private var doubleBackToExitPressedOnce: Boolean = false
    /**
     * Set by demoFinished. While true, onTouchEvent ignores every touch and returns false.
     */
    private var demoExpired: Boolean = false
    private var isDemo: Boolean = false
    var navView: NavigationView? = null
    private var allCategories: List<Category> = emptyList()

    private var authRenewResponseDTO: AuthRenewResponseDTO? = null

    private var errorText: TextView? = null

    lateinit var exoView: PlayerView

    lateinit var exoPlayer: ExoPlayer
    private var bandwidthMeter: DefaultBandwidthMeter? = null

    /**
     * Set by stop(). While it is true, player errors do not open the reconnection dialog; the
     * dialog's dismiss listener and its timer set it back to false.
     */
    @Volatile var shouldStopRetry = false

    /**
     * Created in initChannelsMenuView from channelsList. Its menuView is added to the overlay
     * container and is also the view the drawer calls act on.
     */
    lateinit var menu: Menu
    // the menu's close: one layout listener and one pending close at a time
    private val menuCloseHandler = Handler(Looper.getMainLooper())
    /**
     * Kept so that startMenu can remove the listener added by an earlier call before it adds a new
     * one.
     */
    private var menuCloseListener: View.OnLayoutChangeListener? = null
    private var userAgent: String = ""

    /**
     * Registered for "CHANNEL_PLAYER" local broadcasts in onCreateView when channels exist, and
     * unregistered in onPause.
     */
    private val receiver = ChannelPlayerBroadcastReceiver()

    /**
     * The spinner is visible only while buffering. A ready state with playWhenReady hides the
     * controller, shows the overlay unless overlayToShow is false, and keeps the screen on;
     * playWhenReady in any other state lets the screen sleep.
     */
    private val playerEventListener: Player.Listener = object : Player.Listener {
        @Deprecated("Deprecated in Java")
        override fun onPlayerStateChanged(playWhenReady: Boolean, playbackState: Int) {
            if (playbackState == Player.STATE_BUFFERING) {
                progressBar!!.visibility = View.VISIBLE
            }
            else {
                progressBar!!.visibility = View.GONE
            }

            if (playWhenReady && playbackState == Player.STATE_READY) {
                //Ao iniciar o vídeo, o ícone de reloading deve sumir.
                exoView.hideController()
                if (overlayToShow){
                    // channelsList must be set by now, since this dereferences it with !!.
                    this@PlayerFragment.showOverlay(channelsList!!.currentChannel)
                }else{
                    overlayToShow = true
                }
                exoView.keepScreenOn = true
            }
            else if (playWhenReady) {
                exoView.keepScreenOn = false
            }
            else {
                Log.i(TAG, "State Changed")
            }
        }

        // Any playback error opens the reconnection dialog unless stop() has set shouldStopRetry.
        // An exception thrown while the dialog is being built is only printed.
        override fun onPlayerError(error: PlaybackException) {
            try {
                if (!shouldStopRetry){
                    retryReconnection()
                }
            }
            catch (err: java.lang.Exception) {
                err.printStackTrace()
            }

        }

        @Deprecated("Deprecated in Java")
        override fun onLoadingChanged(isLoading: Boolean) {
        }
    }

    /**
     * Loads the saved session and the channel list before any view exists. initChannelsData later
     * dereferences authRenewResponseDTO with !!, so "userData" must hold a stored session JSON.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val streamingItem = navView?.menu?.findItem(R.id.streaming)
        streamingItem?.isVisible = false
        val args = arguments
        val tvStbRegistry = PreferenceManager.getDefaultSharedPreferences(requireContext())
        val userData =  tvStbRegistry.getString("userData","")
        rtoken =  tvStbRegistry.getString("rtoken","")
        username = tvStbRegistry.getString("userName","")
        programNow = getString(R.string.now).uppercase(Locale.ROOT)
        val gson = Gson()
        authRenewResponseDTO = gson.fromJson(userData, AuthRenewResponseDTO::class.java)
        if (args != null) {
            val channelListJson: String? = args.getString("channelList")
            // The TypeToken keeps the element type at runtime, which Gson needs to build a List of
            // ChannelData rather than raw maps.
            val listType: Type = object : TypeToken<List<ChannelData?>?>() {}.type

            channelDataList = gson.fromJson<List<ChannelData>>(channelListJson,listType)
        }

        // The callback is added disabled and then enabled. Back first closes the drawer, and if
        // the drawer is then reported closed, it runs the double-press exit.
        requireActivity().onBackPressedDispatcher.addCallback(this, false) {
            (activity as MainActivity).closeNavigationDrawer(menu.menuView)
            if (!(activity as MainActivity).getNavigationStatus(menu.menuView)){
                onBackPressed()
            }
        }.isEnabled = true
    }
    /**
     * The init calls run in a fixed order. initExoplayer needs exoView. initParams sets token,
     * managerUrl and channelsList. The Menu, getCategories and setCurrentChannel all read what
     * initParams set.
     */
    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        var view = inflater.inflate(R.layout.fragment_channel_player, container, false)
        requireActivity().requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE

        exoView = view.findViewById<PlayerView>(R.id.player_view)
        exoView.requestFocus()

        val tvError: TextView? = view.findViewById(R.id.tvError)
        if (tvError != null) {
            errorText = tvError
        }
        val progress_bar: ProgressBar? = view.findViewById(R.id.progressBar)
        if (progress_bar != null) {
            progressBar = progress_bar
        }
        val overlay: ViewGroup = view.findViewById(R.id.overlay_container)
        setUpAquario()
        initExoplayer()
        initOverlayView(overlay)
        initParams()
        initChannelsMenuView()
        // Blocks here until the categories request finishes or fails. A failure leaves an empty
        // list, so showHideDropdown then finds no category names.
        this.allCategories = getCategories()
        overlay.addView(menu.menuView)

        shouldKeepRenew = true
        // Restores the channel saved by the last play() before the first play here.
        setCurrentChannel()

        channelNumberSwitch = view!!.findViewById<TextView>(R.id.channel_number_switch)

        if (this.channelsList != null) {
            // With no channels, the receiver, token refresh and drawer wiring are skipped. The
            // first play() from onStart or onResume then finds zero channels and swaps in
            // NoChannel.
            if (this.channelsList!!.channels.size > 0) {
                var channel : ChannelDTO = this.channelsList!!.currentChannel
                // Fetches the current program synchronously and sets index 0, so that showOverlay
                // has data to show.
                channel!!.addEpg(getEpgChannel(channel, false))
                var currentProgram : Epg? = channel!!.epg
                currentProgram!!.currentProgram = 0

                val filter = IntentFilter()
                filter.addAction("CHANNEL_PLAYER")
                LocalBroadcastManager.getInstance(requireContext()).registerReceiver(
                    receiver,
                    filter
                )

                // Starts token renewal with the delay computed in initTokenRefresh.
                this.refreshToken(tokenRenewTime)
                try {
                    play(true)
                } catch (e: JSONException) {
                    Log.i(TAG, "")
                } catch (e: UnsupportedEncodingException) {
                    e.printStackTrace()
                } catch (e: NoSuchAlgorithmException) {
                    e.printStackTrace()
                }

                val activityMain = (activity as MainActivity)
                this.navView = activityMain.getNavigationView()

                // Flips showMenu from false to true, so the showHideDropdown call below fills the
                // drawer with channels.
                showMenu = !showMenu
                val config = activity?.baseContext?.let { Config(it) }
                noLogout = java.lang.Boolean.parseBoolean(config?.get(PropertiesEnum.NO_LOGOUT))
                if (noLogout){
                    val item: MenuItem? = this.navView?.menu?.findItem(R.id.user)
                    item?.isVisible = false
                }

                val vodService = VodService(requireContext());
                // Runs on IO: it loads the VOD menu, then fetches one image per menu position.
                // Each image is applied on the main thread to the drawer item at the same index.
                // The tint is cleared so that the loaded icon keeps its own colors.
                lifecycleScope.launch(Dispatchers.IO) {
                    fetchVodMenu(vodService, this@PlayerFragment)
                    val config = activity?.baseContext?.let { Config(it) }
                    val menuImages =  vodService.getMenuImages(config!!.get(PropertiesEnum.BASE_URL),username!!)
                    if (menuImages!=null){
                        for ((itemPos, item) in menuImages.results.withIndex()) {
                            withContext(Dispatchers.Main) {
                                val menuItem = this@PlayerFragment.navView?.menu?.getItem(itemPos)
                                menuItem?.iconTintList=null
                                menuItem?.setIcon(null)
                                requireContext().loadDrawableFromUrl(item) { drawable ->
                                    if (drawable != null) {
                                        menuItem?.icon = drawable
                                        menuItem?.iconTintList = null
                                    }
                                }
                            }
                        }
                    }
                }

                showHideDropdown(this.navView!!)

                // Drawer clicks: the streaming item opens VodActivity, the user item opens a
                // logout popup, and any other id is matched against channel ids or the shared
                // category id.
                this.navView!!.setNavigationItemSelectedListener { it ->
                    when (it.itemId) {
                        R.id.streaming -> {
                            (activity as MainActivity).openCloseNavigationDrawer(menu.menuView)
                            val intent = Intent(requireContext(), VodActivity::class.java)
                            startActivity(intent)

                        }
                        R.id.user -> {
                            val builder: AlertDialog.Builder =
                                context?.let { AlertDialog.Builder(it, R.style.dialog) }!!
                            builder.setTitle(
                                Html.fromHtml(
                                    "<font color='#FFFFFF'>"+
                                            "${getString(R.string.hello)}, ${username}"+
                                            "</font>"
                                )
                            )
                            // The popup reuses the floating_menu layout with one "Logout" row.
                            // Choosing it opens a yes/no confirmation. Yes calls
                            // onPositiveButtonClick; both buttons stop the menu, close the drawer
                            // and hide this popup.
                            val viewInflated: View = inflater.inflate(R.layout.floating_menu, null, false)
                            val listView: ListView = viewInflated.findViewById(R.id.list_view)
                            val appVersion: TextView = viewInflated.findViewById(R.id.app_version)
                            appVersion.setText("version-1.2.21 BUILD: 100")
                            val options:Array<String> = arrayOf<String>(" Logout");
                            val icons: Array<Drawable> = arrayOf(
                                this.resources.getDrawable(R.drawable.ic_baseline_logout_24)
                            )
                            listView.adapter = CustomAdapter(requireContext(), options, icons)
                            listView.onItemClickListener =

                                AdapterView.OnItemClickListener { parent, view, position, id ->
                                    for (i in options) {
                                        if (i == options[position]) {
                                            val builder = AlertDialog.Builder(getContext(),R.style.Dialog_Theme)
                                            builder.setTitle(getString(R.string.logout))
                                            builder.setMessage(getString(R.string.really_logout))
                                            builder.setPositiveButton(getString(R.string.yes),
                                                fun(dialog: DialogInterface, which: Int) {
                                                    stopMenu()
                                                    (activity as MainActivity).closeNavigationDrawer(menu.menuView)
                                                    userDialog!!.hide()
                                                    this@PlayerFragment.onPositiveButtonClick();
                                                })
                                            builder.setNegativeButton(
                                                getString(R.string.no),
                                                fun(dialog: DialogInterface, which: Int) {
                                                    stopMenu()
                                                    (activity as MainActivity).closeNavigationDrawer(menu.menuView)
                                                    userDialog!!.hide()
                                                })

                                            val alertDialog: AlertDialog = builder.create()
                                            alertDialog.show()
                                        }
                                    }
                                }
                            builder.setView(viewInflated)

                            // Gravity START with x equal to the drawer width places the popup just
                            // right of the drawer. The popup takes the drawer's width and the full
                            // height, without dimming the player behind it.
                            var windowWidth = navView?.getWidth()!!
                            var positionX = 0
                            var positionY = 0

                            userDialog = builder.create()
                            userDialog!!.window!!.clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND)

                            val wmlp = userDialog!!.window!!.attributes
                            wmlp.x = (positionX + windowWidth)
                            wmlp.gravity = Gravity.START
                            userDialog!!.show()


                            // Every key pressed in the popup restarts the drawer's auto-close
                            // timer through startMenu. Returning false lets the dialog still
                            // handle the key.
                            userDialog!!.setOnKeyListener { dialog, keyCode, event ->
                                this.startMenu()
                                false
                            }
                            val params = WindowManager.LayoutParams()
                            params.copyFrom(userDialog!!.window!!.attributes)
                            params.width = windowWidth
                            params.height = WindowManager.LayoutParams.MATCH_PARENT
                            userDialog!!.window!!.attributes = params
                            userDialog!!.window!!.setBackgroundDrawableResource(R.color.graymenu);
                        }
                        else -> {
                            // Channel entries use the channel id as their menu id, so a match
                            // selects that channel and loads its current program before playing.
                            for ((i, value) in channelsList!!.channels.withIndex()) {
                                if (value.id == it.itemId) {
                                    channelsList!!.setCurrentChannel(i)
                                    var currentChannel : ChannelDTO = channelsList!!.currentChannel
                                    currentChannel!!.addEpg(getEpgChannel(currentChannel, false))
                                    var currentProgram : Epg? = currentChannel!!.epg
                                    currentProgram!!.currentProgram = 0
                                    // closed at once: play() starts nothing while the drawer still counts as open
                                    requireActivity().findViewById<DrawerLayout>(R.id.drawer_layout).closeDrawer(GravityCompat.START, false)

                                    play(true)
                                } else{
                                    // Category entries all share the id menu_items_num + 9999, so
                                    // this test holds only on the loop's first pass (i = 0). That
                                    // pass stores the clicked title and rebuilds the drawer, which
                                    // opens that category's popup.
                                    if (it.itemId == i+menu_items_num+9999){
                                        showSubMenu = submenuTitle != it.title
                                        submenuTitle  = it.title!!
                                        showHideDropdown(this.navView!!)
                                    }

                                }
                            }
                        }
                    }
                    return@setNavigationItemSelectedListener true
                }
            }
        }
        return view



    }

    /**
     * Rebuilds the whole drawer menu on every call, so it can be called again after any state
     * change. It fans each channel out to one pair per category and groups the pairs by category
     * key. groupBy keeps first-seen order, so A in [1, 2] and B in [2] give {1: [A], 2: [A, B]}.
     */
    private fun showHideDropdown(nav: NavigationView): Boolean {
        Config(requireContext()).get(PropertiesEnum.BASE_URL)
        if (showMenu) {

            nav.menu.clear()
            nav.inflateMenu(R.menu.navigation_menu)
            nav.menu.setGroupVisible(R.id.SetupGroup, true)
            val groupedChannels = channelDataList.filter{ it.categories.isNotEmpty() }
                .flatMap { channenData ->
                    channenData.categories.map { category ->
                        category!! to ChannelData(channenData.aonly,
                            channenData.categories,
                            channenData.guide,
                            channenData.hls,
                            channenData.id,
                            channenData.logo ?: "",
                            channenData.name,
                            channenData.number,
                            channenData.poster ?: "",
                            channenData.rating)
                    }
                }.groupBy({ it.first }) { it.second }
            var i = menu_items_num
            groupedChannels.forEach { (key, value) ->
                print("$key : $value")
                var submenu_title = ""

                for (category in allCategories!!) {
                    // The key goes through its string form to a Double to match the Double ids
                    // parsed in getCategories; a non-numeric key throws here. A category with no
                    // name match gets no entry.
                    if (category!!.id == key!!.toString().toDouble()) {
                        submenu_title = category!!.name
                    }
                }
                if (submenu_title.length > 0) {

                    // every category entry shares the same item id; the title tells them apart
                    nav.menu.add(R.id.SetupGroup, menu_items_num + 9999, i, submenu_title)
                    try {
                        val iconMenu:Drawable? = ContextCompat.getDrawable(requireContext(),R.drawable.ic_theater_comedy);
                        nav.menu.getItem(i).setIcon(iconMenu)
                    } catch (e: MalformedURLException) {
                        e.printStackTrace()
                    } catch (e: IOException) {
                        e.printStackTrace()
                    }
                    // The arrow image is set as the entry's action view. Its screen position is
                    // read below to place the popup.
                    val iv =  ImageView (activity as Context).apply {
                        maxHeight = 18
                        maxWidth = 18
                        setImageResource(androidx.appcompat.R.drawable.abc_ic_arrow_drop_right_black_24dp)
                        this@PlayerFragment.context?.resources?.let { setColorFilter(it.getColor(R.color.white)) }

                    }
                    nav.menu.getItem(i).actionView = iv
                    i++
                    if (submenuTitle == submenu_title && submenu_title.length > 0) {
                        val dialog = context?.let { AlertDialog.Builder(it) };

                        var titlearray: Array<String?> = arrayOfNulls<String>(value.size)
                        var icons: Array<Drawable?> = arrayOfNulls(value.size)
                        val inflater: LayoutInflater =
                            requireContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
                        val viewInflated: View =
                            inflater.inflate(R.layout.floating_menu, null, false)
                        val listView: ListView = viewInflated.findViewById(R.id.list_view)

                        value.forEachIndexed { index, item ->
                            titlearray[index] = "${item.number} - ${item.name}"
                            icons[index] = BitmapDrawable(resources,channelsList!!.cacheMapLogo[item.id])
                        }

                        listView.adapter = CustomAdapter(requireContext(), titlearray, icons)
                        listView.onItemClickListener =
                            AdapterView.OnItemClickListener { parent, view, position, id ->
                                val channel_number:String  = titlearray?.get(position)!!.split(" -")[0];
                                val index = this.channelsList!!.channels.indexOfFirst{ it.number.toString() == channel_number }
                                channelsList!!.setCurrentChannel(index)
                                var currentChannel = channelsList!!.currentChannel
                                currentChannel!!.addEpg(getEpgChannel(currentChannel, false))
                                var currentProgram = currentChannel!!.epg
                                currentProgram!!.currentProgram = 0
                                requireActivity().findViewById<DrawerLayout>(R.id.drawer_layout).closeDrawer(GravityCompat.START, false)

                                play(true)
                                showDialog!!.hide()
                            }
                        dialog!!.setView(viewInflated)

                        var windowWidth = nav?.getWidth()!!
                        val position = IntArray(2)
                        iv.getLocationOnScreen(position)

                        var positionX = position[0]
                        var positionY = position[1]

                        // The popup is placed at the arrow's x plus the drawer width, wrapped to
                        // its content height. Its keys restart the auto-close timer, as in the
                        // user popup.
                        showDialog = dialog.create();
                        showDialog!!.window!!.clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND)

                        val wmlp = showDialog!!.window!!.attributes
                        wmlp.x = (positionX + windowWidth)
                        wmlp.gravity = Gravity.START
                        if (submenu_title.length > 0) {
                            showDialog!!.show()
                        }
                        showDialog!!.setOnKeyListener { dialog, keyCode, event ->
                            this.startMenu()
                            false
                        }

                        val params = WindowManager.LayoutParams()
                        params.copyFrom(showDialog!!.window!!.attributes)
                        params.width = windowWidth
                        params.height = WindowManager.LayoutParams.WRAP_CONTENT
                        showDialog!!.window!!.attributes = params

                        showDialog!!.window!!.setBackgroundDrawableResource(R.color.graymenu);
                    }
                }
            }
            // Every channel is also listed after the categories, with its id as the menu id. These
            // entries are what the click listener's channel branch matches.
            channelDataList.forEach { channel ->
                nav.menu.add(R.id.SetupGroup, channel.id,i+1, "${channel.number} - ${channel.name}")
            }
        } else {
            nav.menu.clear()
            nav.inflateMenu(R.menu.navigation_menu)
            nav.menu.setGroupVisible(R.id.SetupGroup, false)
        }
        // The menu was just re-inflated, so the NO_LOGOUT setting has to hide the user item again.
        val config = activity?.baseContext?.let { Config(it) }
        noLogout = java.lang.Boolean.parseBoolean(config?.get(PropertiesEnum.NO_LOGOUT))
        if (noLogout){
            val item: MenuItem? = nav.menu?.findItem(R.id.user)
            item?.isVisible = false
        }
        return true
    }

    /**
     * Copies each ChannelData into a ChannelDTO. Below API 24 no channel is added, and play() then
     * swaps in NoChannel. cacheLogoChannels fills the logo map that the category popup reads.
     */
    private fun initChannels() {
        this.channelsList = Channels("Canais", requireContext())
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            for (data: ChannelData in channelDataList) {
                val c = ChannelDTO(data.id, data.number, data.name, data.hls, data.guide, data.poster, data.aonly, data.rating,data.logo)
                this.channelsList!!.addChannel(c)
            }
        }
        this.channelsList!!.cacheLogoChannels();
    }

    /**
     * Must follow setUpAquario and initExoplayer and precede initChannelsMenuView: it reads the
     * session, builds channelsList and derives the renewal delay from expire.
     */
    private fun initParams() {


        this.firstChannelChange = true

        this.initChannelsData()

        this.initChannels()

        this.initTokenRefresh()

        this.initChannelsTimer()
    }

    private fun initTokenRefresh() {
        tokenRenewTime = (expire - now().time) / 10
    }

    /**
     * Both times start at creation, so the first up/down press measures its gap from here; a press
     * after one second or more counts as a single change.
     */
    private fun initChannelsTimer() {
        this.beginTime = System.currentTimeMillis()
        this.endTime = System.currentTimeMillis()
        this.diffTime = endTime - beginTime
    }

    private fun setUpAquario() {
        this.isAquario = java.lang.Boolean.parseBoolean(
            activity?.baseContext?.let {
                Config(it).let {
                    it.get(PropertiesEnum.AQUARIO)
                }
            }
        )
    }

    /**
     * For Aquario, extension decoders are preferred over the platform ones; otherwise only
     * platform decoders are used.
     */
    private fun getDecoder(): Int {
        if (this.isAquario) {
            return DefaultRenderersFactory.EXTENSION_RENDERER_MODE_PREFER
        }
        return DefaultRenderersFactory.EXTENSION_RENDERER_MODE_OFF
    }

    /**
     * For Aquario, track selection is capped at 30 fps. Decoder fallback is on, audio focus is
     * handled by the player, and playback pauses when audio becomes noisy. The bandwidth meter is
     * kept so play() can read its estimate. The built-in controller is disabled.
     */
    private fun initExoplayer() {
        val trackSelector = DefaultTrackSelector(requireContext())
        if (this.isAquario) {
            trackSelector.parameters =
                trackSelector.buildUponParameters().setMaxVideoFrameRate(30).build()
        }
        val extensionRendererMode = this.getDecoder()

        val renderersFactory: RenderersFactory =
            NextRenderersFactory(requireContext()).setEnableDecoderFallback(true)
                .setExtensionRendererMode(extensionRendererMode)

        val attributes = AudioAttributes.Builder()
            .setUsage(C.USAGE_MEDIA)
            .setContentType(C.AUDIO_CONTENT_TYPE_MOVIE)
            .build()

        bandwidthMeter = DefaultBandwidthMeter.Builder(requireContext()).build()
        exoPlayer =
            ExoPlayer.Builder(requireContext(), renderersFactory).setTrackSelector(trackSelector)
                .setAudioAttributes(attributes, true).setHandleAudioBecomingNoisy(true)
                .setBandwidthMeter(bandwidthMeter!!).build()
        exoView.layoutParams = RelativeLayout.LayoutParams(
            RelativeLayout.LayoutParams.MATCH_PARENT,
            RelativeLayout.LayoutParams.MATCH_PARENT
        )
        exoView.player = exoPlayer
        exoView.hideController()
        exoView.useController = false
        exoView.controllerAutoShow = false
        this.currentVolume = exoPlayer.volume
        this.exoPlayer.addListener(playerEventListener)
    }

    /**
     * Each initOverlay* method creates a fresh view for a lateinit field. They must run before
     * initChannelInfo and initProgramInfo add those views to layouts.
     */
    private fun initOverlayChannelNumber() {
        this.overlayChannelNumber = TextView(requireContext())
        overlayChannelNumber.setTextColor(Color.parseColor(WHITE))
        overlayChannelNumber.textSize = 25F
        overlayChannelNumber.typeface =
            Typeface.createFromAsset(requireActivity().assets, "open_sans.ttf")
        overlayChannelNumber.setPadding(25, 5, 25, 5)
        overlayChannelNumber.layoutParams = RelativeLayout.LayoutParams(
            RelativeLayout.LayoutParams.WRAP_CONTENT,
            RelativeLayout.LayoutParams.WRAP_CONTENT
        )
        overlayChannelNumber.gravity = Gravity.START
    }

    private fun initOverlayResolutionInfo() {
        this.overlayResolutionInfo = TextView(requireContext())
        overlayResolutionInfo.setTextColor(Color.parseColor(WHITE))
        overlayResolutionInfo.textSize = 15F
        overlayResolutionInfo.typeface =
            Typeface.createFromAsset(requireActivity().assets, "open_sans.ttf")
        overlayResolutionInfo.setPadding(25, 5, 25, 5)
        overlayResolutionInfo.layoutParams = RelativeLayout.LayoutParams(
            RelativeLayout.LayoutParams.WRAP_CONTENT,
            RelativeLayout.LayoutParams.WRAP_CONTENT
        )
        overlayResolutionInfo.gravity = Gravity.START
    }

    private fun initOverlayChannelImg() {
        this.overlayChannelImg = ImageView(requireContext())
        overlayChannelImg.layoutParams = RelativeLayout.LayoutParams(150, 100)
        overlayChannelNumber.gravity = Gravity.RIGHT
    }

    private fun initOverlayChannelName() {
        this.overlayChannelName = TextView(requireContext())
        overlayChannelName.setTextColor(Color.parseColor(WHITE))
        overlayChannelName.textSize = 25F
        overlayChannelName.typeface =
            Typeface.createFromAsset(requireActivity().assets, "open_sans.ttf")
        overlayChannelName.setPadding(25, 5, 0, 5)
        overlayChannelName.setSingleLine()
        overlayChannelName.ellipsize = TextUtils.TruncateAt.END
    }

    private fun initOverlayProgramStartNext() {
        this.overlayProgramStartNext = TextView(requireContext())
        overlayProgramStartNext.setTextColor(Color.parseColor(WHITE))
        overlayProgramStartNext.textSize = 15F
        overlayProgramStartNext.typeface =
            Typeface.createFromAsset(requireActivity().assets, "open_sans.ttf")
        overlayProgramStartNext.setPadding(0, 0, 0, 5)
        overlayProgramStartNext.layoutParams = RelativeLayout.LayoutParams(
            RelativeLayout.LayoutParams.WRAP_CONTENT,
            RelativeLayout.LayoutParams.WRAP_CONTENT
        )
        overlayProgramStartNext.gravity = Gravity.LEFT
    }

    private fun initOverlayProgramTitleNext() {
        this.overlayProgramTitleNext = TextView(requireContext())
        overlayProgramTitleNext.setTextColor(Color.parseColor(WHITE))
        overlayProgramTitleNext.textSize = 15F
        overlayProgramTitleNext.typeface =
            Typeface.createFromAsset(requireActivity().assets, "open_sans.ttf")
        overlayProgramTitleNext.setPadding(25, 5, 25, 5)
        overlayProgramTitleNext.setSingleLine()
        overlayProgramTitleNext.ellipsize = TextUtils.TruncateAt.END
    }

    private fun initOverlayProgramStopNext() {
        this.overlayProgramStopNext = TextView(requireContext())
        overlayProgramStopNext.setTextColor(Color.parseColor(WHITE));
        overlayProgramStopNext.textSize = 15F
        overlayProgramStopNext.typeface =
            Typeface.createFromAsset(requireActivity().assets, "open_sans.ttf")
        overlayProgramStopNext.setPadding(0, 0, 0, 5)
        overlayProgramStopNext.layoutParams = RelativeLayout.LayoutParams(
            RelativeLayout.LayoutParams.WRAP_CONTENT,
            RelativeLayout.LayoutParams.WRAP_CONTENT
        )
        overlayProgramStopNext.gravity = Gravity.CENTER
    }

    private fun initOverlayProgramStart() {
        this.overlayProgramStart = TextView(requireContext())
        overlayProgramStart.setTextColor(Color.parseColor(WHITE));
        overlayProgramStart.textSize = 15F
        overlayProgramStart.typeface =
            Typeface.createFromAsset(requireActivity().assets, "open_sans.ttf")
        overlayProgramStart.typeface =
            Typeface.createFromAsset(requireActivity().assets, "open_sans.ttf")
        overlayProgramStart.setPadding(0, 0, 0, 5)
        overlayProgramStart.layoutParams = RelativeLayout.LayoutParams(
            RelativeLayout.LayoutParams.WRAP_CONTENT,
            RelativeLayout.LayoutParams.WRAP_CONTENT
        )
        overlayProgramStart.gravity = Gravity.LEFT
    }

    private fun initOverlayProgramTitle() {
        this.overlayProgramTitle = TextView(requireContext())
        overlayProgramTitle.setTextColor(Color.parseColor(WHITE));
        overlayProgramTitle.textSize = 15F
        overlayProgramTitle.typeface =
            Typeface.createFromAsset(requireActivity().assets, "open_sans.ttf")
        overlayProgramTitle.setPadding(25, 5, 25, 5)
        overlayProgramTitle.setSingleLine()
        overlayProgramTitle.ellipsize = TextUtils.TruncateAt.END
    }

    private fun initOverlayProgramStop() {
        this.overlayProgramStop = TextView(requireContext())
        overlayProgramStop.setTextColor(Color.parseColor(WHITE))
        overlayProgramStop.textSize = 15F
        overlayProgramStop.typeface =
            Typeface.createFromAsset(requireActivity().assets, "open_sans.ttf")
        overlayProgramStop.setPadding(0, 0, 0, 5)
        overlayProgramStop.layoutParams = RelativeLayout.LayoutParams(
            RelativeLayout.LayoutParams.WRAP_CONTENT,
            RelativeLayout.LayoutParams.WRAP_CONTENT
        )
        overlayProgramStop.gravity = Gravity.CENTER
    }


    /**
     * Builds the bottom bar: the channel block beside the program block, on a translucent
     * background, anchored bottom-left. It starts GONE, and only showOverlay makes it visible.
     */
    private fun initOverlayView(viewGroup: ViewGroup) {
        this.initChannelInfo()
        this.initProgramInfo()

        val overlay = RelativeLayout.LayoutParams(
            RelativeLayout.LayoutParams.MATCH_PARENT,
            RelativeLayout.LayoutParams.MATCH_PARENT
        )

        val lp1 = RelativeLayout.LayoutParams(
            RelativeLayout.LayoutParams.MATCH_PARENT,
            RelativeLayout.LayoutParams.WRAP_CONTENT
        )

        lp1.setMargins(0, 0, 0, 0)
        overlay.setMargins(0, 0, 0, 0)

        val arrowUp = TextView(requireContext())
        arrowUp.setTextColor(Color.parseColor(SECONDARY_COLOR))
        arrowUp.textSize = 25F
        arrowUp.typeface = Typeface.createFromAsset(requireActivity().assets, "open_sans.ttf")
        val arrow: String = "\u25B2"
        arrowUp.text = arrow
        val llArrowUp = LinearLayout(requireContext())
        llArrowUp.addView(arrowUp)
        val arrowDown = TextView(requireContext())
        arrowDown.setTextColor(Color.parseColor(SECONDARY_COLOR))
        arrowDown.textSize = 25F
        arrowDown.typeface = Typeface.createFromAsset(requireActivity().assets, "open_sans.ttf")
        arrowDown.text = arrow
        val llArrowDown = LinearLayout(requireContext())
        llArrowDown.addView(arrowDown)
        llArrowDown.rotation = 180F

        this.overlayView = LinearLayout(requireContext())
        val containerMenu = LinearLayout(requireContext())
        containerMenu.addView(channelInfo)
        containerMenu.addView(programInfo)
        containerMenu.layoutParams = lp1
        containerMenu.setPadding(0, 15, 0, 55)
        containerMenu.setVerticalGravity(Gravity.CENTER)
        containerMenu.setBackgroundColor(Color.parseColor(BACKGROUND_COLOR))
        overlayView!!.addView(containerMenu)

        overlayView!!.visibility = View.GONE
        overlayView!!.layoutParams = overlay
        overlayView!!.setHorizontalGravity(Gravity.LEFT)
        overlayView!!.setVerticalGravity(Gravity.BOTTOM)
        overlayView!!.orientation = LinearLayout.HORIZONTAL

        viewGroup.addView(overlayView)

    }

    /**
     * Layout: a spacer, the logo, then a vertical pair of rows, "number - name" and the resolution
     * text.
     */
    private fun initChannelInfo() {
        this.initOverlayChannelName()
        this.initOverlayChannelNumber()
        this.initOverlayChannelImg()
        this.initOverlayResolutionInfo()

        val separator = TextView(requireContext())
        separator.setTextColor(Color.parseColor(SECONDARY_COLOR))
        separator.textSize = 25F
        separator.typeface = Typeface.createFromAsset(requireActivity().assets, "open_sans.ttf")
        separator.text = " - ";

        val spaceHolder = TextView(requireContext())
        spaceHolder.setTextColor(Color.parseColor(SECONDARY_COLOR))
        spaceHolder.layoutParams = RelativeLayout.LayoutParams(50, 50)

        channelInfo = LinearLayout(requireContext())
        val labels = LinearLayout(requireContext())
        val labelsOne = LinearLayout(requireContext())
        labelsOne.addView(overlayChannelNumber)
        labelsOne.addView(separator)
        labelsOne.addView(overlayChannelName)
        labelsOne.orientation = LinearLayout.HORIZONTAL

        val labelsTwo = LinearLayout(requireContext())
        labelsTwo.addView(overlayResolutionInfo)

        labelsTwo.orientation = LinearLayout.HORIZONTAL
        labels.addView(labelsOne)
        labels.addView(labelsTwo)
        labels.orientation = LinearLayout.VERTICAL

        channelInfo.addView(spaceHolder)
        channelInfo.addView(overlayChannelImg)
        channelInfo.addView(labels)
        channelInfo.orientation = LinearLayout.HORIZONTAL
        channelInfo.setPadding(25, 0, 0, 25)
    }

    /**
     * Stacks a label, the current "start - stop title" row, a spacer, a second label and the next
     * program's row. loadEpg hides this block and fillEpg shows it again.
     */
    private fun initProgramInfo() {
        this.initOverlayProgramStart();
        this.initOverlayProgramTitle();
        this.initOverlayProgramStop();
        this.initOverlayProgramStartNext();
        this.initOverlayProgramTitleNext();
        this.initOverlayProgramStopNext();

        val greater = TextView(requireContext())
        greater.setTextColor(Color.parseColor(SECONDARY_COLOR));
        greater.textSize = 25F
        greater.typeface = Typeface.createFromAsset(requireActivity().assets, "open_sans.ttf")
        val icon: String = "\u25B6"
        greater.text = icon

        val separator = TextView(requireContext())
        separator.setTextColor(Color.parseColor(WHITE))
        separator.textSize = 15F
        separator.typeface = Typeface.createFromAsset(requireActivity().assets, "open_sans.ttf")
        separator.text = " - ";

        val separator2 = TextView(requireContext())
        separator2.setTextColor(Color.parseColor(WHITE))
        separator2.textSize = 15F
        separator2.typeface = Typeface.createFromAsset(requireActivity().assets, "open_sans.ttf")
        separator2.text = " - ";

        // The fixed id 1 lets nextProgram and previousProgram find this label with findViewById(1)
        // and switch it between the now and next texts.
        val programType = TextView(requireContext()).apply {
            id = 1
            setTextColor(Color.parseColor(WHITE))
            textSize = 8f
            typeface = Typeface.createFromAsset(requireActivity().assets, "open_sans.ttf")
            text = programNow
        }

        val programTypeNext = TextView(requireContext()).apply {
            setTextColor(Color.parseColor(WHITE))
            textSize = 8f
            typeface = Typeface.createFromAsset(requireActivity().assets, "open_sans.ttf")
            text = getString(R.string.next).uppercase(Locale.ROOT)
        }



        val spaceHolder = TextView(requireContext())
        spaceHolder.setTextColor(Color.parseColor(SECONDARY_COLOR))
        spaceHolder.layoutParams = RelativeLayout.LayoutParams(10, 10)

        programInfo = LinearLayout(requireContext())
        programInfoFirst = LinearLayout(requireContext())
        programInfoFirst.addView(overlayProgramStart)
        programInfoFirst.addView(separator)
        programInfoFirst.addView(overlayProgramStop)
        programInfoFirst.addView(overlayProgramTitle)

        programInfoNext = LinearLayout(requireContext())
        programInfoNext.addView(overlayProgramStartNext)
        programInfoNext.addView(separator2)
        programInfoNext.addView(overlayProgramStopNext)
        programInfoNext.addView(overlayProgramTitleNext)

        programInfo.addView(programType)
        programInfo.addView(programInfoFirst)
        programInfo.addView(spaceHolder)
        programInfo.addView(programTypeNext)
        programInfo.addView(programInfoNext)

        programInfo.setPadding(50, 0, 0, 0)

        programInfo.orientation = LinearLayout.VERTICAL
    }

    /**
     * Needs channelsList, so it must run after initParams.
     */
    private fun initChannelsMenuView() {
        this.menu = Menu(channelsList, requireContext())
    }

    /**
     * Copies the session into fields and converts expire from seconds to milliseconds: 1,000 s
     * becomes 1,000,000 ms. managerUrl is the base for every later request path.
     */
    private fun initChannelsData() {
        this.token = authRenewResponseDTO!!.token
        this.expire = authRenewResponseDTO!!.expire * 1000L
        this.economicMode = authRenewResponseDTO!!.economic
        this.parental = authRenewResponseDTO!!.parental
        this.parpass = authRenewResponseDTO!!.parpass
        this.userRating = authRenewResponseDTO!!.rating
        this.managerUrl = Config(requireContext()).get(PropertiesEnum.BASE_URL)
        this.isDemo = false
        this.version = "1.2.21"
        this.versionApp = "100"
        this.userAgent = "cdntv-stb"
        Log.i(TAG, "userAgent: $userAgent")
    }

    /**
     * Selects the channel whose id was stored by storeCurrentChannel. If that id is no longer in
     * the list, the current channel stays unchanged.
     */
    private fun setCurrentChannel() {
        val pref = requireActivity().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
        if (pref.getString("channel", null) != null) {
            this.currentChannel = pref.getString("channel", "")!!.toInt()
            channelsList?.channels?.indexOfFirst { it.id == currentChannel }?.takeIf { it >= 0 }?.let { channelsList!!.setCurrentChannel(it) }
        }
    }

    /**
     * On a fresh start play() runs from onCreateView, onStart and here. Each run stops the player
     * and starts the current channel again.
     */
    override fun onResume() {
        super.onResume()
        (activity as AppCompatActivity).supportActionBar!!.hide()
        Log.d(TAG, "onResume()")
        setCurrentChannel()

        try {
            play(true)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * True while the active network is connected or connecting, and false when there is no active
     * network.
     */
    private fun isConnected(): Boolean {
        val connectivityManager =
            requireActivity().getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        val activeNetwork: NetworkInfo? = connectivityManager.activeNetworkInfo
        return activeNetwork?.isConnectedOrConnecting == true
    }

    /**
     * Handles remote keys in three modes. While the drawer is visible, it redraws the menu page
     * and tracks focus on the last entry. While a number is being typed, it takes digits, BACK and
     * ENTER. Otherwise keys control the overlay, the menu, channels and programs. It returns false
     * only when ENTER finds the pending channel already playing.
     */
    @Subscribe
    fun onKeyUp(keyCode: Event): Boolean {
        val currentChannel: ChannelDTO = this.channelsList!!.currentChannel
        if ((activity as MainActivity).getNavigationView().visibility == View.VISIBLE) {
            updateMenuPage(false)
            // After focus reached the last channel, the drawer is rebuilt closed and then, in a
            // posted step, rebuilt open again and the popup dismissed. The two flips leave
            // showMenu as it was.
            if (atLast){
                atLast = false
                showMenu = !showMenu
                showHideDropdown(navView!!)
                Handler(Looper.getMainLooper()).post {
                    showMenu = !showMenu
                    showHideDropdown(navView!!)
                    showDialog?.dismiss()
                }
            }else{
                val focusedChild: View? = (activity as MainActivity).getNavigationView().findFocus()
                // Drawer channel entries use the channel id as their view id, so a focused view
                // whose id equals the last channel's id marks the end of the list.
                var lastChild = this.channelsList!!.channels[this.channelsList!!.channels.size - 1]
                if (focusedChild!=null){
                    if (focusedChild.id == lastChild.id){
                        atLast = true
                    }
                }

            }
        }else if (this.showingChannelsNumberSwitch) {
            when (keyCode.keyCode) {
                KeyEvent.KEYCODE_0 -> updateChannelsNumberSwitch(0)
                KeyEvent.KEYCODE_1 -> updateChannelsNumberSwitch(1)
                KeyEvent.KEYCODE_2 -> updateChannelsNumberSwitch(2)
                KeyEvent.KEYCODE_3 -> updateChannelsNumberSwitch(3)
                KeyEvent.KEYCODE_4 -> updateChannelsNumberSwitch(4)
                KeyEvent.KEYCODE_5 -> updateChannelsNumberSwitch(5)
                KeyEvent.KEYCODE_6 -> updateChannelsNumberSwitch(6)
                KeyEvent.KEYCODE_7 -> updateChannelsNumberSwitch(7)
                KeyEvent.KEYCODE_8 -> updateChannelsNumberSwitch(8)
                KeyEvent.KEYCODE_9 -> updateChannelsNumberSwitch(9)
                KeyEvent.KEYCODE_BACK -> this.cancelChannelsNumberSwitch()
                KeyEvent.KEYCODE_ENTER -> {
                    this.firstChannelChange = true
                    finishChannelsNumberSwitch()
                }
                KeyEvent.KEYCODE_DPAD_CENTER -> {
                    this.firstChannelChange = true
                    finishChannelsNumberSwitch()
                }
            }
        } else {
            when (keyCode.keyCode) {
                KeyEvent.KEYCODE_BACK -> {
                    if (this.overlayView!!.isShown) {
                        hideOverlay()
                    }
                }
                // If a delayed channel change is pending, ENTER cancels it and plays at once,
                // unless that channel is already playing; in that case only the menu opens. With
                // nothing pending, ENTER opens the menu or shows the overlay from the current
                // program.
                KeyEvent.KEYCODE_ENTER, KeyEvent.KEYCODE_DPAD_CENTER -> {
                    (activity as MainActivity).openCloseNavigationDrawer(menu.menuView)
                    this.showingChannelsMenu = true
                    this.firstChannelChange = true

                    if (overlayChangeCountDown != null){
                        try {
                        overlayChangeCountDown!!.cancel()
                        overlayChangeCountDown = null
                        if (this.lastPlayedChannel != null) {
                            if (this.lastPlayedChannel!!.id == this.channelsList!!.currentChannel.id) {
                                this.startMenu()
                                this.hideOverlay()
                                return false
                            }
                        }
                        this.play(true)
                    } catch (e: JSONException){
                        val message: String = getString(R.string.channel_unavailable)
                        this.toast(message)
                    } catch (e: UnsupportedEncodingException) {
                        e.printStackTrace()
                    } catch (e: NoSuchAlgorithmException) {
                        e.printStackTrace()
                    }
                    }else{
                        if (!this.menu.menuView.isShown){
                            startMenu()
                            hideOverlay()
                            if (currentChannel.epg != null)
                                currentChannel.epg!!.currentProgram = 0
                        }
                        currentChannel.let {
                            if (!this.menu.menuView.isShown){
                                this.showOverlay(currentChannel)
                            }
                        }
                    }
                }
                // A gap of 1000 ms or more since the previous press plays the new channel at once.
                // Faster presses go through the delayed path: presses 400 ms apart give diffTime
                // 400 and firstChannelChange false.
                KeyEvent.KEYCODE_DPAD_UP -> {
                    this.beginTime = this.endTime
                    this.endTime = System.currentTimeMillis()
                    this.diffTime = this.endTime - this.beginTime
                    if (this.diffTime >= 1000) {
                        this.firstChannelChange = true
                    } else {
                        this.firstChannelChange = false
                    }
                    nextChannel()
                }
                KeyEvent.KEYCODE_DPAD_DOWN -> {
                    this.beginTime = this.endTime
                    this.endTime = System.currentTimeMillis()
                    this.diffTime = this.endTime - this.beginTime
                    if (this.diffTime >= 1000) {
                        this.firstChannelChange = true
                    } else {
                        this.firstChannelChange = false
                    }
                    previousChannel()
                }
                KeyEvent.KEYCODE_DPAD_LEFT -> previousProgram()
                KeyEvent.KEYCODE_DPAD_RIGHT -> nextProgram()
                KeyEvent.KEYCODE_0 -> updateChannelsNumberSwitch(0)
                KeyEvent.KEYCODE_1 -> updateChannelsNumberSwitch(1)
                KeyEvent.KEYCODE_2 -> updateChannelsNumberSwitch(2)
                KeyEvent.KEYCODE_3 -> updateChannelsNumberSwitch(3)
                KeyEvent.KEYCODE_4 -> updateChannelsNumberSwitch(4)
                KeyEvent.KEYCODE_5 -> updateChannelsNumberSwitch(5)
                KeyEvent.KEYCODE_6 -> updateChannelsNumberSwitch(6)
                KeyEvent.KEYCODE_7 -> updateChannelsNumberSwitch(7)
                KeyEvent.KEYCODE_8 -> updateChannelsNumberSwitch(8)
                KeyEvent.KEYCODE_9 -> updateChannelsNumberSwitch(9)
                KeyEvent.KEYCODE_MENU -> startMenu()
            }
        }
        return true
    }

    /**
     * Hides the overlay, redraws the menu page and drops any pending close. The close is not armed
     * until the menu view next changes layout. From then on, each layout change pushes the close
     * 25 s further.
     */
    private fun startMenu() {
        this.hideOverlay()
        this.showingChannelsMenu = true
        this.updateMenuPage(false)
        menuCloseHandler.removeCallbacksAndMessages(null)
        val closeMenu: Runnable = object : Runnable {
            override fun run() {
                // A fragment replaced since (MainActivity renews and replaces it on each resume)
                // has no activity left to close the menu in.
                if (!isAdded) return
                System.out.println("Closing menu")
                showingChannelsMenu = false
                (activity as MainActivity).openCloseNavigationDrawer(menu.menuView)
                CloseMenuRunnable(menuCloseHandler, this@PlayerFragment).run()
                // Sends a synthetic BACK through onKeyUp, so the same handling runs as for a real
                // key.
                onKeyUp(Event(KeyEvent.KEYCODE_BACK))
            }
        }
        // closes the menu after 25 s without layout changes; replaces an earlier call's listener
        menu.menuView.removeOnLayoutChangeListener(menuCloseListener)
        menuCloseListener = View.OnLayoutChangeListener { _, _, _, _, _, _, _, _, _ ->
            menuCloseHandler.removeCallbacks(closeMenu)
            menuCloseHandler.postDelayed(closeMenu, 25000)
        }
        menu.menuView.addOnLayoutChangeListener(menuCloseListener)
    }

    private fun updateMenuPage(resetCurrentPage: Boolean) {
        this.menu.updateMenuPage(resetCurrentPage)
        this.showChannelsMenu()
    }

    fun stopMenu() {
        this.showingChannelsMenu = false
        this.menu.hide()
    }

    private fun cleanLayout(view: LinearLayout) {
        view.removeAllViews()
    }


    /**
     * Removes the old children first, so that repeated draws of the menu do not stack rows.
     */
    private fun showChannelsMenu() {
        this.cleanLayout(this.menu.menuView)
        this.menu.showChannelsMenu(version, currentQuality)
    }

    /**
     * Each digit cancels any toast, hides the overlay, shows the number and restarts a 5 s timer.
     * When the timer ends without ENTER, the typed number is applied.
     */
    private fun updateChannelsNumberSwitch(newDigit: Int) {
        this.showingChannelsNumberSwitch = true
        channelNumberSwitchCountDown?.cancel()
        if (this.currentToast != null) {
            this.currentToast!!.cancel()
            this.currentToast = null
        }
        this.hideOverlay()
        if (this.channelToSwitch < 9999) {
            this.channelToSwitch = (this.channelToSwitch * 10) + newDigit
            this.channelNumberSwitch?.text = this.channelToSwitch.toString()
            channelNumberSwitch?.visibility = View.VISIBLE
        }
        this.channelNumberSwitchCountDown = object : CountDownTimer(5000, 100) {
            override fun onTick(millisUntilFinished: Long) {

            }

            override fun onFinish() {
                finishChannelsNumberSwitch()
            }
        }
        channelNumberSwitchCountDown?.start()
    }

    /**
     * Copies the number first, because cancelChannelsNumberSwitch resets it to 0. It then scans
     * indices 0 through lastChannel for a matching channel number: with 12 typed and number 12 at
     * index 5, index 5 is selected and played. No match, a negative lastChannel or a play failure
     * ends in the unavailable toast.
     */
    private fun finishChannelsNumberSwitch() {
        val channelToSwitch: Int = this.channelToSwitch
        this.cancelChannelsNumberSwitch()
        val lastChannel = channelsList!!.lastChannel
        if (lastChannel >= 0) {
            var i = 0
            while (true) {
                try {
                    if (this.channelsList!!.getChannel(i).number == channelToSwitch.toLong()) {
                        this.channelsList!!.setCurrentChannel(i)
                        try {
                            play(true)
                            channelNumberSwitchCountDown!!.cancel()
                            return
                        } catch (e: JSONException) {
                            val message: String = getString(R.string.channel_unavailable)
                            this.toast(message)
                            break
                        } catch (e: UnsupportedEncodingException) {
                            e.printStackTrace()
                            break
                        } catch (e: NoSuchAlgorithmException) {
                            e.printStackTrace()
                            break
                        }
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }
                if (i == lastChannel) {
                    break
                }
                i += 1
            }
        }
        val message: String = getString(R.string.channel_unavailable)
        this.toast(message)
    }

    /**
     * Leaves digit mode and clears the typed number and its label. It does not cancel the 5 s
     * timer.
     */
    private fun cancelChannelsNumberSwitch() {
        this.showingChannelsNumberSwitch = false
        this.channelToSwitch = 0
        this.channelNumberSwitch?.text = ""
        channelNumberSwitch?.visibility = View.GONE
    }

    /**
     * Swipes need more than 100 px of travel, and the horizontal test runs first. Down at (500,
     * 300) and up at (350, 320) gives next program; up-down swipes step channels, and a smaller
     * move toggles the overlay. Actions other than down and up return false.
     */
    public fun onTouchEvent(event: MotionEvent): Boolean {
        val currentChannel: ChannelDTO = channelsList!!.currentChannel
        if (!this.demoExpired) {
            when (event.action) {
                MotionEvent.ACTION_DOWN -> {
                    this.x1 = event.x
                    this.y1 = event.y
                }
                MotionEvent.ACTION_UP -> {
                    this.x2 = event.x
                    this.y2 = event.y
                    if (this.x2 < this.x1 - 100) {
                        nextProgram()
                    } else if (this.x2 > this.x1 + 100) {
                        previousProgram()
                    }
                    else if (this.y2 < this.y1 - 100) {
                        nextChannel()
                    } else if (this.y2 > this.y1 + 100) {
                        previousChannel()
                    } else {
                        if (this.overlayView!!.isShown) {
                            hideOverlay()
                        } else {
                            if (currentChannel.epg != null)
                                currentChannel.epg!!.currentProgram = 0
                            this.showOverlay(currentChannel)
                        }
                    }
                }
                else -> return false
            }
            return true
        }
        return false
    }

    /**
     * Pauses and then releases the player. exoPlayer must not be used after this.
     */
    override fun onDestroy() {
        super.onDestroy()
        Log.d(TAG, "onDestroy")
        stop()
        exoPlayer.release()
    }

    /**
     * A second back press within 2 s finishes the activity and ends the process. Otherwise it arms
     * the flag, shows a hint and clears the flag after 2 s.
     */
    private fun onBackPressed() {
        if (doubleBackToExitPressedOnce) {
            requireActivity().finish()
            exitProcess(-1)
        }

        this.doubleBackToExitPressedOnce = true
        Toast.makeText(
            requireContext(),
            getString(R.string.press_back_again),
            Toast.LENGTH_SHORT
        ).show()

        Handler().postDelayed({ doubleBackToExitPressedOnce = false }, 2000)
    }

    /**
     * EventBus delivery to onKeyUp lasts from here until onPause. The playback started here is cut
     * off again by stop() in onPause or onStop.
     */
    override fun onStart() {
        super.onStart()
        EventBus.getDefault().register(this)
        println("onStart was called")
        shouldKeepRenew = true
        try {
            play(true)
        } catch (e: JSONException) {
            e.printStackTrace()
        } catch (e: UnsupportedEncodingException) {
            e.printStackTrace()
        } catch (e: NoSuchAlgorithmException) {
            e.printStackTrace()
        }
    }

    /**
     * Clearing shouldKeepRenew stops checkTokenExpire from acting when its sleep ends.
     */
    override fun onStop() {
        super.onStop()
        shouldKeepRenew = false
        stop()
    }

    override fun onPause() {
        super.onPause()
        EventBus.getDefault().unregister(this)
        LocalBroadcastManager.getInstance(requireContext()).unregisterReceiver(
            receiver
        )
        Log.d(TAG, "onPause")
        this.stop()
    }

    /**
     * Only pauses and blocks error retries. The player keeps its media and is not released.
     */
    private fun stop() {
        shouldStopRetry = true
        exoPlayer.playWhenReady = false
    }

    /**
     * Cancels the previous toast, so that at most one message from this fragment is on screen.
     */
    private fun toast(message: String) {
        if (this.currentToast != null) {
            this.currentToast!!.cancel()
            this.currentToast = null
        }

        this.currentToast = Toast.makeText(requireContext(), message, Toast.LENGTH_SHORT)
        this.currentToast!!.show()
    }

    /**
     * Formats in the device time zone, while getDateFromString parses as UTC. A 18:00 UTC stop
     * therefore shows as 15:00 on a device at UTC−3.
     */
    private fun getFormattedTime(date: Date): String {
        val simpleDateFormat = SimpleDateFormat("HH:mm")
        return simpleDateFormat.format(date)
    }

    /**
     * Returns null when the text does not parse. GetEpg then fails on !!, which ends parsing for
     * the rest of the response.
     */
    private fun getDateFromString(dateStr: String): Date? {
        val sdf = SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
        sdf.timeZone = TimeZone.getTimeZone("UTC")
        try {
            return sdf.parse(dateStr)
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return null
    }

    fun now(): Date {
        return Calendar.getInstance().time
    }

    /**
     * Resets alpha so that a later showOverlay starts fully opaque even if it was mid-fade.
     */
    private fun hideOverlay() {
        overlayCountDown?.cancel()
        overlayView?.visibility = View.GONE
        overlayView?.alpha = 1f
    }

    /**
     * Fills the guide rows and downloads the logo from managerUrl + logo + "_200_400" in the
     * calling thread. Any failure there is printed and the previous logo stays. It then shows the
     * bar for 11 s.
     */
    private fun showOverlay(channel: ChannelDTO) {
        if (currentToast != null) {
            currentToast!!.cancel()
            currentToast = null
        }
        loadEpg(channel)
        try {
            val url = managerUrl + channel.logo + "_200_400"
            val connection: URLConnection = URL(url).openConnection()
            val bmp: Bitmap = connection.getInputStream().use { BitmapFactory.decodeStream(it) }
            overlayChannelImg!!.setImageBitmap(bmp)
        } catch (e: Exception) {
            System.out.print(e)
        }

        overlayChannelName!!.text = channel.name
        overlayChannelNumber!!.text = channel.number.toString()
        overlayResolutionInfo!!.text = getString(R.string.resolution_720)

        overlayChannelImg!!.scaleType = ImageView.ScaleType.FIT_CENTER

        overlayView!!.visibility = View.VISIBLE

        if (overlayCountDown != null) {
            overlayCountDown!!.cancel()
            overlayView!!.alpha = 1f
        }

        // During the last second, alpha follows the time left: 500 ms left gives 0.5. The program
        // index is also reset to 0, so the next showing starts at the current program.
        overlayCountDown = object : CountDownTimer(11000, 100) {
            override fun onTick(millisUntilFinished: Long) {
                if (millisUntilFinished < 1000) {
                    overlayView!!.alpha = (millisUntilFinished / 1000F)
                    if (channel.epg != null)
                        channel.epg!!.currentProgram = 0
                }
            }

            override fun onFinish() {
                overlayView!!.visibility = View.GONE
                overlayView!!.alpha = 1f
            }
        }
        overlayCountDown!!.start()
    }
    /**
     * Saves the id as a string, which setCurrentChannel parses back with toInt.
     */
    private fun storeCurrentChannel() {
        val editor = requireActivity().getSharedPreferences(
            PREFS_NAME, Context.MODE_PRIVATE).edit()
        editor.putString("channel", "" + lastWatchedChannelId)
        editor.apply()
    }

    /**
     * channelsList must be set, since its size is read with !!. It hides any error text, stores
     * the current channel, then on the main thread loads the guide, sets quality and poster, and
     * hands the channel to findAndPlay unless the drawer counts as open. An empty list replaces
     * this fragment with NoChannel.
     */
    @Throws(JSONException::class, UnsupportedEncodingException::class, NoSuchAlgorithmException::class)
    private fun play(showOverlay: Boolean) {
        errorText!!.visibility = View.GONE
        exoView.visibility = View.VISIBLE

        if (overlayCountDown != null) {
            overlayCountDown!!.cancel()
            overlayView!!.alpha = 1f
        }

        val length = this.channelsList?.channels?.size!!

        if (length > 0) {
            if (this.channelsList != null) {
                val currentChannel: ChannelDTO = this.channelsList!!.currentChannel
                lastPlayedChannel = currentChannel
                this.lastWatchedChannelId = this.channelsList!!.currentChannel.id
                storeCurrentChannel()
                val channelService = ChannelService(requireContext())
                lifecycleScope.launch(Dispatchers.IO) {
                    withContext(Dispatchers.Main) {
                        this@PlayerFragment.loadEpg(currentChannel);
                        // bitrateEstimate is in bits per second, so /1000 gives kbit/s. An
                        // estimate of 2,000,000 bps gives 2000, which is above 360 and sets "SD"
                        // with a fixed-height resize mode.
                        var playbackNetSpeed = bandwidthMeter!!.bitrateEstimate / 1000
                        try {
                            exoPlayer.stop()
                            if (playbackNetSpeed > 360) {
                                this@PlayerFragment.currentQuality = "SD"
                                exoView.resizeMode = AspectRatioFrameLayout.RESIZE_MODE_FIXED_HEIGHT
                            }

                            this@PlayerFragment.setUpPoster(currentChannel, currentChannel.isAudioOnly)

                            val activity = ContextUtils.getActivity(this@PlayerFragment.context)
                            val showMenu = (activity as? MainActivity)?.getNavigationStatus(navView!!)!!;
                            exoPlayer.run {
                                if(!showMenu) {
                                    findAndPlay(channelService, this@PlayerFragment, currentChannel, showOverlay)
                                }
                            }

                        } catch (e: Exception) {
                            Log.i(TAG, "" + e.message)
                        }
                    }
                }
                return
            }
        }
        parentFragmentManager.beginTransaction().replace(R.id.nav_container,
            NoChannel())
            .commit()
    }
    /**
     * Audio-only channels get 48 dp of padding (96 px at density 2) and the poster from managerUrl
     * + poster as fitted artwork. A failed poster load clears the background. Video channels get
     * no padding and a transparent background.
     */
    fun setUpPoster(channel: ChannelDTO, audioOnly: Boolean) {
        if (audioOnly) {
            val padding = (48 * resources.displayMetrics.density).toInt()
            exoView.setPadding(padding, padding, padding, padding)
            exoView.setArtworkDisplayMode(PlayerView.ARTWORK_DISPLAY_MODE_FIT)
            requireContext().loadDrawableFromUrl(managerUrl + channel.poster) { drawable ->
                if (drawable != null) {
                    exoView.defaultArtwork = drawable
                } else {
                    exoView.setBackgroundColor(Color.TRANSPARENT)
                }
            }


        }else {
            val padding2 = (0 * resources.displayMetrics.density).toInt()
            exoView.setPadding(padding2, padding2, padding2, padding2)
            exoView.setBackgroundColor(Color.TRANSPARENT)
        }

    }

    /**
     * Stops playback for good: it shows the expiry message in place of the player and closes the
     * menu. demoExpired then blocks touch input.
     */
    private fun demoFinished() {
        this.demoExpired = true
        this.stop()

        errorText!!.text = getString(R.string.demo_period_expired)
        errorText!!.visibility = View.VISIBLE
        exoView!!.visibility = View.GONE

        this.showingChannelsMenu = false
        this.menu.hide()
    }

    /**
     * Shows the new channel's overlay at once but plays it only 1750 ms after the last press. Each
     * press cancels the earlier timer, so presses 300 ms apart play only the final channel. The
     * bar fades during the last 1000 ms.
     */
    private fun multipleChannelChange() {
        val channel: ChannelDTO = this.channelsList!!.currentChannel
        this.showOverlay(channel)
        this.overlayChangeCountDown?.cancel()
        this.overlayChangeCountDown = object : CountDownTimer(1750, 100) {
            override fun onTick(millisUntilFinished: Long) {
                if (millisUntilFinished < 1000)
                overlayView!!.alpha = (millisUntilFinished / 1000F)
            }

            override fun onFinish() {
                try {
                    val epg = getEpgChannel(channel, false)
                    channel.addEpg(epg)
                    channel!!.epg!!.currentProgram = 0
                    play(true)
                } catch (e: JSONException) {
                    println("Can't get channel data!")
                } catch (e: UnsupportedEncodingException) {
                    e.printStackTrace()
                } catch (e: NoSuchAlgorithmException) {
                    e.printStackTrace()
                }
            }
        }
        this.overlayChangeCountDown!!.start()
    }

    /**
     * Loads the current program and plays at once, also cancelling any pending delayed change. epg
     * must come back non-null for the !! to pass.
     */
    @Throws(Exception::class)
    private fun oneChannelChange() {
        try {
            val channel = this.channelsList!!.currentChannel
            channel.addEpg(getEpgChannel(channel, false))
            channel!!.epg!!.currentProgram = 0
            this.showOverlay(channel)
            this.overlayChangeCountDown?.cancel()
            play(true)
        } catch (e: JSONException) {
            println("Can't get channel data!")
        }
    }

    /**
     * Moves the list selection first, then plays it either at once or after the press burst, as
     * firstChannelChange says.
     */
    private fun nextChannel() {
        this.channelsList!!.nextChannel()
        try {
            if (firstChannelChange) {
                oneChannelChange()
            } else {
                multipleChannelChange()
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    private fun previousChannel() {
        this.channelsList!!.previousChannel()
        try {
            if (this.firstChannelChange) {
                oneChannelChange()
            } else {
                this.multipleChannelChange()
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Switches the label to the next text. While the index is 0, it reloads a 12-hour guide. It
     * advances only while size - 1 > currentProgram + 1: with 5 programs that holds for indices 0
     * to 2, so fillEpg's pair at currentProgram and currentProgram + 1 stays in range after a
     * one-step move.
     */
    private fun nextProgram() {
        this.programNow = getString(R.string.next).uppercase(Locale.ROOT)
        val channel: ChannelDTO = this.channelsList!!.currentChannel
        if (channel.epg!!.currentProgram == 0) {
            channel.addEpg(getEpgChannel(channel, true))
            channel.epg!!.currentProgram = 0
        }

        if ((channel.epg!!.programsList.size - 1) > (channel.epg!!.currentProgram + 1)) {
            val message = "Canal selecionado " + channel.name
            println(message)
            channel.epg!!.nextProgram()
            this.showOverlay(channel)
        }

        programInfo.findViewById<TextView>(1).text = this.programNow;
    }

    /**
     * The label returns to the now text when the index is 1 or less before stepping back. The
     * channel must already have an epg.
     */
    private fun previousProgram() {
        val channel: ChannelDTO = this.channelsList!!.currentChannel
        if (channel!!.epg!!.currentProgram <= 1) {
            this.programNow = getString(R.string.now).uppercase(Locale.ROOT)
        }
        programInfo.findViewById<TextView>(1).text = this.programNow;
        channel.epg!!.prevProgram()
        this.showOverlay(channel)
    }

    /**
     * Needs the current program and the one after it. With fewer entries left, the program block
     * stays hidden, as loadEpg left it. The destructured parts are start, stop and title.
     */
    private fun fillEpg(epg: Epg) {
        if (epg!!.programsList.size > epg!!.currentProgram + 1) {
            var (first_start, first_stop, first_title) = epg!!.programsList[epg!!.currentProgram]
            var (second_start, second_stop, second_title) = epg!!.programsList[epg!!.currentProgram + 1]
            overlayProgramStart!!.text = getFormattedTime(first_start)
            overlayProgramTitle!!.text = first_title
            overlayProgramStop!!.text = getFormattedTime(first_stop)

            overlayProgramStartNext!!.text = getFormattedTime(second_start)
            overlayProgramTitleNext!!.text = second_title
            overlayProgramStopNext!!.text = getFormattedTime(second_stop)

            programInfo!!.visibility = View.VISIBLE
        }
    }
    /**
     * Blocks the caller until GetEpg finishes on a new single-thread executor, then shuts that
     * executor down. GetEpg catches its own network errors, so null comes back only if the task
     * itself fails.
     */
    private fun getEpgChannel(channel: ChannelDTO, fullData: Boolean): Epg? {
        val executorService: ExecutorService = Executors.newSingleThreadExecutor()
        var epg: Epg? = null
        try {
            epg = executorService.submit(GetEpg(channel, fullData)).get()
        } catch (e: Exception) {
            e.printStackTrace()
            epg = null
        }
        executorService.shutdown()
        return epg
    }
    private fun loadEpg(channel: ChannelDTO) {
        programInfo.visibility = View.GONE
        if (channel!!.epg != null)
            if (channel!!.epg!!.programsList.isNotEmpty())
                fillEpg(channel!!.epg!!)
    }
    /**
     * Relaunches the app's launch activity, clearing activities above it in the task.
     */
    fun restartApp() {
        val intent =
            requireContext().packageManager.getLaunchIntentForPackage(requireContext().packageName)
        intent!!.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
        startActivity(intent)
    }
    /**
     * Replays the current channel without asking play() for the overlay; failures are only logged.
     */
    fun restoreChannel() {
        try {
            play(false)
        }catch (e:Exception){
            Log.i(TAG, (e.message)!!)
        }
    }
    fun restart() {
        exoPlayer.stop()
        exoView.visibility = View.GONE
        restoreChannel()
    }
    /**
     * Pauses and hides the player, then shows one "still watching" dialog. A new one is built only
     * when none is showing. Continue replays the channel.
     */
    fun stillWatching() {
        stop()
        exoView.visibility = View.INVISIBLE
        val builder: AlertDialog.Builder = AlertDialog.Builder(requireContext())

        builder.setTitle("")
        builder.setMessage(getString(R.string.still_watching_channel))
        builder.setPositiveButton(
            getString(R.string.continue_watching)) { _, _ -> restoreChannel() }

        if (stillWatchingAlert != null) {
            if (!stillWatchingAlert!!.isShowing) {
                stillWatchingAlert = builder.create()
                stillWatchingAlert!!.show()
            }
        }else{
            stillWatchingAlert = builder.create()
            stillWatchingAlert!!.show()
        }

    }
    /**
     * Only one reconnection dialog is shown at a time. Ten seconds after it appears, if it is
     * still showing, it retries on its own and dismisses itself. Any dismissal cancels the timer
     * and sets shouldStopRetry to false. The dialog then reopens while the device reports no
     * network, or once when isNetWorkOut is set.
     */
    fun retryReconnection() {
        stop()
        exoView.visibility = View.INVISIBLE
        val builder: AlertDialog.Builder = AlertDialog.Builder(requireContext())

        builder.setTitle("")
        builder.setMessage(getString(R.string.channel_cannot_displayed))
        builder.setNeutralButton(
            getString(R.string.go_back)) { dialog, _ ->
            shouldStopRetry = true
            dialog.dismiss()
        }

        builder.setPositiveButton(
            getString(R.string.reconnect)) { _, _ -> restoreChannel() }

        if (retryReconnectionAlert != null) {
            if (retryReconnectionAlert!!.isShowing) {
                return
            }
        }

        retryReconnectionAlert = builder.create()

        val timer = object: CountDownTimer(10000, 1000) {
            override fun onTick(millisUntilFinished: Long) {
                retryReconnectionAlert?.setMessage(getString(R.string.channel_cannot_displayed))
            }

            override fun onFinish() {
                if (retryReconnectionAlert != null) {
                    retryReconnectionAlert?.let {
                        if (retryReconnectionAlert!!.isShowing) {
                            shouldStopRetry = false
                            restoreChannel()
                            retryReconnectionAlert?.dismiss()
                        } } }
            }
        }

        retryReconnectionAlert?.setOnShowListener {
            Log.i(TAG, "onShow mostrou retry")
            timer.start()
        }

        retryReconnectionAlert?.setOnDismissListener {
            timer.cancel()
            shouldStopRetry = false

            if (!isConnected()) {
                Log.d(TAG, " ----- isConnected" + isConnected())
                retryReconnection()
            }
            else if (isNetWorkOut) {
                isNetWorkOut = false
                Log.d(TAG, " ----- isNetWorkOut" + isNetWorkOut)
                retryReconnection()
            }
        }

        retryReconnectionAlert?.show()
    }
    /**
     * Stops the player and asks for the parental password. The click listener is attached after
     * show(), so a wrong password keeps the dialog open and clears the field. The right one sets
     * parental to "hide", prepares the player and resumes playback.
     */
    private fun showRestrictAccess() {
        exoPlayer.stop()

        val input = EditText(requireContext())
        input.inputType = InputType.TYPE_TEXT_VARIATION_PASSWORD
        input.transformationMethod = PasswordTransformationMethod.getInstance()

        val builder = AlertDialog.Builder(requireContext())

        builder.setTitle(
            getString(R.string.channel_not_recommended_under_18))
        builder.setMessage(
            getString(R.string.enter_password_watching)
                    + " \n ")
        builder.setView(input)
        builder.setPositiveButton(
            getString(R.string.continue_watching)) { _, _ -> }

        if (restrictModeAlert != null) {
            if (restrictModeAlert!!.isShowing) {
                return
            }
        }

        restrictModeAlert = builder.create()
        restrictModeAlert?.show()

        val btnPositive = restrictModeAlert?.getButton(AlertDialog.BUTTON_POSITIVE)
        btnPositive?.setOnClickListener {
            try {
                val password = AeSimpleSHA1.SHA1(input.text.toString())
                if (password == parpass) {
                    parental = "hide"
                    exoPlayer.prepare()
                    exoPlayer.playWhenReady = true
                    restrictModeAlert?.dismiss()
                } else {
                    input.setText("")
                    input.requestFocus()
                    restrictModeAlert?.setMessage(
                        getString(R.string.continue_watching)
                                + " \n "
                                + getString(R.string.invalid_password))
                }
            } catch (e: NoSuchAlgorithmException) {
                e.printStackTrace()
            } catch (e: UnsupportedEncodingException) {
                e.printStackTrace()
            }
        }
    }
    /**
     * "hide" drops back to "ask" when the user's rating exceeds the channel's. "ask" prompts when
     * the channel's rating is equal or higher: with user 16, a rating-18 channel prompts and a
     * rating-12 channel lifts "hide".
     */
    fun checkRestrict() {
        if (parental == "hide") {
            if (this.userRating > this!!.channelsList!!.currentChannel!!.rating!!.toInt()) {
                parental = "ask"
            }
        } else if (this.userRating <= this!!.channelsList!!.currentChannel!!.rating!!.toInt()
            && parental == "ask") {
            showRestrictAccess()
        }
    }
    /**
     * Starts the delayed renewal loop and also refreshes the session at once. The fresh response
     * is stored under "userData" with a synchronous commit, even when it failed. On success with a
     * token, token and expire are replaced, and an expire_at already in the past triggers
     * onPositiveButtonClick.
     */
    fun refreshToken(delay: Long) {
        lifecycleScope.launch(Dispatchers.IO) { refreshTokenAfterDelay(delay, this@PlayerFragment) }
        lifecycleScope.launch(Dispatchers.IO) {
            val authService = AuthService(requireContext())
            val authRenewResponseDTO = authService.refreshToken(managerUrl!!,rtoken!!)
            withContext(Dispatchers.Main) {
                (requireActivity() as AppCompatActivity).runOnUiThread {
                val sharedPref =  PreferenceManager.getDefaultSharedPreferences(requireContext())
                val gson = Gson()
                val gsonUser = gson.toJson(authRenewResponseDTO)

                with(sharedPref.edit()) {
                    putString("userData",  gsonUser)
                    commit()
                }
                if (authRenewResponseDTO.success) {
                    authRenewResponseDTO.t?.let {
                        token = it
                        expire = authRenewResponseDTO.e!!
                        val currentTimeStamp = now().getTime()
                        if (authRenewResponseDTO.expire_at - currentTimeStamp < 0) {
                            onPositiveButtonClick()
                        }
                    }
                }
                }
            }
        }
    }

    /**
     * A background thread sleeps for 80% of the time left, then acts on the UI thread if renewal
     * is still allowed. With 100,000 ms left it sleeps 80,000, and changeTokenTime is now +
     * 64,000, so the check passes on waking. A demo ends, an unchanged token restarts the app,
     * economic mode asks "still watching", and otherwise playback restarts. An already-expired
     * token makes sleep throw, and the catch only logs.
     */
    fun checkTokenExpire() {
        object : Thread() {
            override fun run() {
                try {
                    val rToken = this@PlayerFragment.token
                    val date = now()
                    var time = this@PlayerFragment.expire - date.time
                    time = (time * 0.8).toLong()
                    currentTokenExpire = this@PlayerFragment.expire
                    changeTokenTime = date.time + (time * 0.8).toLong()
                    sleep(time.toInt().toLong())

                    Log.v(TAG, "ESTA RODANDO A THREAD!")
                    if (now().time > changeTokenTime && shouldKeepRenew) {
                        requireActivity()!!.runOnUiThread {
                            val singleThread = Executors.newSingleThreadExecutor()

                            try {
                                if (isDemo) {
                                    Log.v(TAG, "Chegou aqui, é demo!")
                                    demoFinished()
                                } else if (rToken == token) {
                                    restartApp()
                                } else if (economicMode) {
                                    stillWatching()
                                } else {
                                    restart()
                                }
                            } catch (e: Exception) {
                                e.printStackTrace()
                            }

                            singleThread.shutdown()
                        }
                    }
                } catch (e: Exception) {
                    Log.d(TAG, "Erro na thread checkTokenExpire")
                    System.err.println(e)
                }

            }
        }.start()
    }
    /**
     * Authorizes the device on IO. Only on success does it store the logged-in flag and name
     * before calling logoutAndClear; a failure does nothing.
     */
    override fun onPositiveButtonClick() {
        val authService = AuthService(requireContext())
        lifecycleScope.launch(Dispatchers.IO) {
            val authRenewResponse = authService.authorizeDevice(managerUrl!!)
            withContext(Dispatchers.Main) {
                if (authRenewResponse.success) {
                    PreferenceManager.getDefaultSharedPreferences(requireContext()).edit().putString("userLogged","true").apply()
                    PreferenceManager.getDefaultSharedPreferences(requireContext()).edit().putString("userName",authRenewResponse.name).apply()
                    logoutAndClear(authService, this@PlayerFragment)
                }
            }
        }
    }
    /**
     * Clears every default preference, including userData and rtoken, and swaps in LoginFragment.
     * It then calls onDestroy directly, which stops and releases the player.
     */
    suspend fun clearSession(){
        withContext(Dispatchers.Main) {
            PreferenceManager.getDefaultSharedPreferences(requireContext()).edit().clear().apply()
            parentFragmentManager.beginTransaction().replace(R.id.nav_container, LoginFragment()).commit()
            onDestroy()
        }
    }

    /**
     * Reads each response line as a JSON array of categories with id (as a double), name, favicon
     * and rating. Any error returns the categories parsed so far.
     */
    private fun getCategories(): List<Category> {
        val categories = ArrayList<Category>()
        try {
            val url = managerUrl + "/categories?t=" + token
            val connection = URL(url).openConnection() as HttpURLConnection
            val reader = BufferedReader(InputStreamReader(connection.inputStream))
            var line: String?
            while (reader.readLine().also { line = it } != null) {
                    val jsonArray = JSONArray(line)
                    for (i in 0 until jsonArray.length()) {
                        val jsonCategory = jsonArray.getJSONObject(i)
                        val id = jsonCategory.getDouble("id")
                        val name = jsonCategory.getString("name")
                        val favicon = jsonCategory.getString("favicon")
                        val rating = jsonCategory.getInt("rating")
                        val category = Category(id, name, rating,favicon)
                        categories.add(category)
                    }}
                reader.close()
            } catch (e: Exception) {
                e.printStackTrace()
            }

        return categories
    }
    /**
     * titleArray and icons are parallel arrays and must have the same length. Each row is inflated
     * fresh, without reusing convertView. getItem always returns null and item ids equal
     * positions.
     */
    class CustomAdapter(
        private val mContext: Context,
        private val titleArray: Array<out String?>,
        private val icons: Array<out Drawable?>
    ) : BaseAdapter() {
        override fun getCount(): Int {
            return titleArray.size
        }

        override fun getItem(position: Int): Any? {
            return null
        }

        override fun getItemId(position: Int): Long {
            return position.toLong()
        }

        override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View {
            val inflater =
                mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
            val view = inflater.inflate(R.layout.row, parent, false)
            val img = view.findViewById<ImageView>(R.id.imgIcon)
            val txtTitle = view.findViewById<TextView>(R.id.txtTitle)
            val typeface: Typeface? = ResourcesCompat.getFont(mContext, R.font.inter_regular)
            txtTitle.text = titleArray[position]
            img.setImageDrawable(icons[position])
            txtTitle.setTypeface(typeface);
            return view
        }
    }

    /**
     * Inner class, so it reads the fragment's managerUrl, token, now() and getDateFromString. The
     * time is in seconds: without fullData it asks for "&now"; with fullData, now = 1000 requests
     * start=1000&stop=44200, a 12-hour span. Only programs that have not yet ended are kept.
     */
    inner class GetEpg(
        private val channel: ChannelDTO,
        private val fullData: Boolean
    ) : Callable<Epg?> {
        override fun call(): Epg {
            val programsList: MutableList<Program> = ArrayList()
            val now = System.currentTimeMillis().div(1000)
            var time = ""

            if (!this.fullData) {
                time = "&now"
            } else {
                val guideSpanSeconds = 60 * 60 * 12
                val end_length_of_epg = now + guideSpanSeconds
                time = "&start=${now}&stop=${end_length_of_epg}"
            }

            try {
                val url = managerUrl + channel.guide + "?t=" + token + time

                val connection = URL(url).openConnection() as HttpURLConnection
                val reader = BufferedReader(InputStreamReader(connection.inputStream))

                var line: String?

                while (reader.readLine().also { line = it } != null) {
                    val jsonArray = JSONArray(line)

                    for (i in 0 until jsonArray.length()) {
                        val jsonObject = jsonArray.getJSONObject(i)

                        val sStart = jsonObject.getString("start")
                        val sStop = jsonObject.getString("stop")
                        val sTitle = jsonObject.getString("title")

                        val dateStop = getDateFromString(sStop)
                        val dateStart = getDateFromString(sStart)
                        if (now().before(dateStop))
                            programsList.add(Program(dateStart!!, dateStop!!, sTitle))
                    }
                }

                reader.close()
            } catch (e: Exception) {
                e.printStackTrace()
            }

            // Returned even when the request failed, in which case the program list is empty or
            // partial.
            return Epg(channel.id, programsList, channel.id)
        }
    }
}
