/*
 * Plays one VOD title full screen on a remote-controlled device: it reads the title, VOD name and
 * resume position from the launching intent, builds an ExoPlayer with a DefaultTrackSelector, and
 * attaches the HLS stream from renewToken once a refreshed token is available to put into the
 * manifest URL. Key presses arrive through onKeyUp and one shared KeyEventsHandler, and they open
 * a timed overlay (seek bar and header) or an option menu of audio and subtitle rows built from
 * the multivariant playlist. Main-looper Handlers run the overlay auto-hide, the periodic token
 * renewal and the delayed watching-time report, and onDestroy clears them all before releasing the
 * player. The flags optionMenuIsOpen, overlayIsShowed, playerIsSeeking and hasError decide how
 * each key is handled.
 */
package br.cdn.tv.br.stbnative.presentation.player

import android.content.Intent
import android.content.SharedPreferences
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.util.Log
import android.util.TypedValue
import android.view.Gravity
import android.view.KeyEvent
import android.view.View
import android.view.ViewGroup
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.appcompat.widget.AppCompatTextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.core.content.res.ResourcesCompat
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.lifecycleScope
import androidx.media3.common.MediaItem
import androidx.media3.common.PlaybackException
import androidx.media3.datasource.DataSource
import androidx.media3.datasource.DefaultHttpDataSource
import androidx.media3.exoplayer.ExoPlayer
import androidx.media3.exoplayer.hls.HlsManifest
import androidx.media3.exoplayer.hls.HlsMediaSource
import androidx.media3.exoplayer.hls.playlist.HlsMultivariantPlaylist
import androidx.media3.exoplayer.trackselection.DefaultTrackSelector
import androidx.media3.ui.DefaultTimeBar
import androidx.media3.ui.PlayerView
import androidx.media3.ui.TimeBar
import androidx.preference.PreferenceManager

import br.cdn.tv.br.stbnative.R
import br.cdn.tv.br.stbnative.auth.AuthResponseDTO
import br.cdn.tv.br.stbnative.auth.AuthService
import br.cdn.tv.br.stbnative.data.repositories.VodService
import br.cdn.tv.br.stbnative.presentation.DetailActivity
import br.cdn.tv.br.stbnative.utils.Status
import br.cdn.tv.br.stbnative.utils.config.Config
import br.cdn.tv.br.stbnative.utils.config.PropertiesEnum

import com.google.gson.GsonBuilder

import kotlin.text.Charsets

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * hasError is read but never written in this class, and manifestIsLoaded is neither read nor
 * written here, so both are state set by the helpers that receive this activity.
 */
class PlaybackActivity : FragmentActivity() {
    /**
     * Schedules the overlay auto-close; openOverlay and closeOverlay clear it before posting, so
     * at most one close is pending at a time.
     */
    val handler = Handler(Looper.getMainLooper())
    val afterSeekingDelay = Handler(Looper.getMainLooper())

    lateinit var titleView: TextView
    lateinit var duration: TextView
    private lateinit var currentTime: TextView
    lateinit var seekbar: DefaultTimeBar
    lateinit var playPause: ImageView
    lateinit var seekbarArea: RelativeLayout
    lateinit var headerArea: ConstraintLayout

    private lateinit var optionButton: ImageView
    private lateinit var menuBg: View
    private lateinit var menuArea: FrameLayout

    private lateinit var originalAudioButton: TextView
    private lateinit var disableSubtitlesButton: TextView

    private lateinit var returnBtn: ImageView

    lateinit var audioList: LinearLayout
    lateinit var subtitlesList: LinearLayout

    lateinit var errorFrame: ConstraintLayout
    lateinit var loadingSpinner: ProgressBar
    lateinit var btnRetry: TextView
    lateinit var errorMessage: TextView
    lateinit var btnReturnInformation: TextView

    /**
     * While true, key presses do not reopen the overlay, BACK closes the menu first, and
     * closeOverlay leaves focus where it is.
     */
    var optionMenuIsOpen = false
    private var overlayIsShowed = false
    /**
     * Set during scrubbing so onTimeUpdated does not move the bar away from the position the user
     * is dragging.
     */
    var playerIsSeeking = false

    lateinit var player: ExoPlayer
    private lateinit var playerView: PlayerView

    lateinit var trackSelector: DefaultTrackSelector

    /**
     * Shared by every HLS media source that renewToken builds.
     */
    private val dataSourceFactory: DataSource.Factory = DefaultHttpDataSource.Factory()

    // Auth and session
    private lateinit var pref: SharedPreferences
    private lateinit var config: Config
    private var token: String? = null
    private lateinit var baseUrl: String
    private var currentVodName: String? = null
    /**
     * Token lifetime taken from the refresh response and read as seconds by routineUpdateToken,
     * which renews at a quarter of it.
     */
    private var expireTimeToken: Long = 0L
    /**
     * Whole seconds parsed from the intent; finish reopens the detail screen only when this is
     * above zero.
     */
    var keepWatchingTime = 0L
    var alreadyUsedKeepWatchingTime = false

    /**
     * Filled by loadAudioList; handleOriginalButton and handleAudioButton read it, so they need
     * that load to have run first.
     */
    private lateinit var audioPlaylist: List<HlsMultivariantPlaylist.Rendition>
    /**
     * Filled by loadSubtitlesList and read by handleSubtitleButton under the same ordering rule.
     */
    private lateinit var closeCaptionList: List<HlsMultivariantPlaylist.Rendition>

    /**
     * Rows that currently show the check icon; updateCheckedIcon clears the old one before
     * swapping in the new one.
     */
    private lateinit var latestAudioSelectedElement: TextView
    private lateinit var latestSubtitleSelectedElement: TextView

    private var renewTokenTimer: Handler = Handler(Looper.getMainLooper())
    private var updateWatchingTimer: Handler = Handler(Looper.getMainLooper())

    var manifestIsLoaded = false
    var hasError = false
    private lateinit var keyEventsHandler: KeyEventsHandler

    /**
     * The order matters: preferences and baseUrl must exist before renewToken, views before the
     * player is bound to playerView, and keyEventsHandler before loadEventListener attaches it to
     * the buttons.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.watch_activity)

        initConfig()
        initViews()
        setupExoPlayer()

        loadInitialVideo()

        keyEventsHandler = KeyEventsHandler(this)

        loadEventListener()

        // Started last because it needs pref, baseUrl, currentVodName and the player; on success
        // it loads the stream and starts the renewal cycle.
        renewToken()
    }

    /**
     * On the error screen every key is consumed and only BACK leaves. Otherwise BACK unwinds one
     * level at a time (menu, then overlay, then the activity) and returns true; other keys show
     * the overlay if nothing is open and return false, so the key-up is not reported as consumed.
     */
    override fun onKeyUp(
        keyCode: Int,
        event: KeyEvent
    ): Boolean {
        // error screen
        if (hasError) {
            if (keyCode == KeyEvent.KEYCODE_BACK) {
                finish()
            }
            return true
        }

        return when (keyCode) {
            KeyEvent.KEYCODE_DPAD_LEFT, KeyEvent.KEYCODE_DPAD_RIGHT -> {
                if (!optionMenuIsOpen && !overlayIsShowed) {
                    openOverlay()
                    // Putting focus on the seek bar lets the following left/right presses scrub by
                    // the key increment set in loadEventListener.
                    seekbar.requestFocus()
                }
                false
            }
            KeyEvent.KEYCODE_BACK -> {
                if (optionMenuIsOpen) {
                    closeOptionMenu()
                } else if (overlayIsShowed) {
                    closeOverlay()
                } else {
                    finish()
                }
                true
            }
            else -> {
                if (!optionMenuIsOpen && !overlayIsShowed) {
                    openOverlay()
                    // Any other key focuses play/pause, so the first confirm press after the
                    // overlay appears toggles playback.
                    playPause.requestFocus()
                }
                false
            }
        }
    }

    /**
     * All four handlers are cleared before the player is released, so no queued overlay, renewal
     * or reporting callback runs against a released player.
     */
    override fun onDestroy() {
        handler.removeCallbacksAndMessages(null)
        afterSeekingDelay.removeCallbacksAndMessages(null)
        renewTokenTimer.removeCallbacksAndMessages(null)
        updateWatchingTimer.removeCallbacksAndMessages(null)
        player.release()
        super.onDestroy()
    }

    private fun initConfig() {
        config = Config(this)
        baseUrl = config.get(PropertiesEnum.BASE_URL)
        pref = PreferenceManager.getDefaultSharedPreferences(this)

        //Get Token
        val userData = pref.getString("userData", "")
        // authObj can be null, and the safe call then leaves token null.
        val authObj = GsonBuilder().create().fromJson(userData, AuthResponseDTO::class.java)
        token = authObj?.token
    }

    private fun initViews() {
        playerView = findViewById(R.id.video_view)
        seekbar = findViewById(R.id.seek_bar)
        playPause = findViewById(R.id.btn_play_pause)
        titleView = findViewById(R.id.watching_name)
        duration = findViewById(R.id.duration)
        currentTime = findViewById(R.id.current_time)
        seekbarArea = findViewById(R.id.seek_area)
        headerArea = findViewById(R.id.header)
        optionButton = findViewById(R.id.config_menu)
        menuBg = findViewById(R.id.option_menu_background)
        menuArea = findViewById(R.id.option_menu_area)
        disableSubtitlesButton = findViewById(R.id.disable_subtitles)
        originalAudioButton = findViewById(R.id.original_button)
        audioList = findViewById(R.id.dub_list)
        subtitlesList = findViewById(R.id.subtitles_list)
        returnBtn = findViewById(R.id.returnBtn)
        loadingSpinner = findViewById(R.id.loading_spinner)
        btnRetry = findViewById(R.id.btn_retry)
        errorMessage = findViewById(R.id.error_message)
        errorFrame = findViewById(R.id.error_player_frame)
        btnReturnInformation = findViewById(R.id.returnInformationBtn)

        // The fixed "original audio" and "disable subtitles" buttons start as the checked rows,
        // matching the default selection.
        latestAudioSelectedElement = originalAudioButton
        latestSubtitleSelectedElement = disableSubtitlesButton
    }

    /**
     * The player is prepared with no media here; renewToken supplies the HLS source later.
     */
    private fun setupExoPlayer() {
        trackSelector = DefaultTrackSelector(this)

        player =
            ExoPlayer
                .Builder(this)
                .setTrackSelector(trackSelector)
                .build()
        playerView.player = player

        player.prepare()
    }

    private fun loadInitialVideo() {
        // The activity must be started with extras, or the non-null assertion throws.
        val bundle = intent.extras!!
        val title = bundle.getString("title")
        currentVodName = bundle.getString("vodName")
        val watchingTime = bundle.getString("currentTime")

        // The resume value may carry a fraction; only the part before the dot is parsed, e.g.
        // "125.78" gives 125. That part must be digits, or toLong throws.
        keepWatchingTime =
            if (watchingTime != null) {
                // Get only before the dot
                watchingTime.substringBefore('.').toLong()
            } else {
                0L
            }

        // load title
        titleView.text = title
    }

    companion object {
        // Show menu for 6 seconds (6000ms)
        private const val CLOSE_MENU_TIME = 6000L
    }

    /**
     * One KeyEventsHandler instance serves every button, including the rows that createOptionMenu
     * adds later.
     */
    private fun loadEventListener() {
        playPause.setOnKeyListener(keyEventsHandler)
        optionButton.setOnKeyListener(keyEventsHandler)
        originalAudioButton.setOnKeyListener(keyEventsHandler)
        disableSubtitlesButton.setOnKeyListener(keyEventsHandler)
        returnBtn.setOnKeyListener(keyEventsHandler)
        btnRetry.setOnKeyListener(keyEventsHandler)
        btnReturnInformation.setOnKeyListener(keyEventsHandler)

        player.addListener(PlayerListeners(this))

        // Each left/right press on the focused seek bar moves it by 10000 ms.
        seekbar.setKeyTimeIncrement(10000)

        seekbar.addListener(object : TimeBar.OnScrubListener {
            override fun onScrubStart(
                timeBar: TimeBar,
                position: Long
            ) {
                // openOverlay restarts the 6-second timer when the overlay is already shown, so it
                // stays up for as long as the user keeps scrubbing.
                playerIsSeeking = true
                openOverlay()
            }

            override fun onScrubMove(
                timeBar: TimeBar,
                position: Long
            ) {
                playerIsSeeking = true
                openOverlay()
            }

            override fun onScrubStop(
                timeBar: TimeBar,
                position: Long,
                canceled: Boolean
            ) {
                // The player seeks only when scrubbing stops; the canceled flag is not checked, so
                // the last reported position is used in both cases.
                player.seekTo(position)
                playerIsSeeking = false
            }
        })
    }

    /**
     * If the overlay is already visible, only the hide timer is restarted. For example, presses at
     * 0 s and 4 s hide it at 10 s. Otherwise pending callbacks are cleared, both areas animate in,
     * and a close is scheduled after CLOSE_MENU_TIME.
     */
    fun openOverlay() {
        if (hasError) return
        seekbarArea.visibility = LinearLayout.VISIBLE
        headerArea.visibility = LinearLayout.VISIBLE

        if (overlayIsShowed) {
            handler.removeCallbacksAndMessages(null)
            handler.postDelayed(this::closeOverlay, CLOSE_MENU_TIME)
            return
        } else {
            handler.removeCallbacksAndMessages(null)
        }

        overlayIsShowed = true

        val seekIn: Animation = AnimationUtils.loadAnimation(
            this.applicationContext,
            R.anim.show_seekbar
        )
        val headerIn: Animation = AnimationUtils.loadAnimation(
            this.applicationContext,
            R.anim.show_header
        )

        seekbarArea.startAnimation(seekIn)
        headerArea.startAnimation(headerIn)
        handler.postDelayed(this::closeOverlay, CLOSE_MENU_TIME)
    }

    /**
     * Runs from the auto-hide timer as well as from BACK; the final removeCallbacks drops any
     * other close still queued.
     */
    fun closeOverlay() {
        val seekOut: Animation = AnimationUtils.loadAnimation(
            this.applicationContext,
            R.anim.out_seekbar
        )
        val headerOut: Animation = AnimationUtils.loadAnimation(
            this.applicationContext,
            R.anim.out_header
        )

        seekbarArea.startAnimation(seekOut)
        headerArea.startAnimation(headerOut)

        // The views are hidden right after the out animation starts, and focus goes back to the
        // player so keys reach onKeyUp; an open option menu keeps it.
        overlayIsShowed = false
        seekbarArea.visibility = LinearLayout.GONE
        headerArea.visibility = LinearLayout.GONE
        if (!optionMenuIsOpen) playerView.requestFocus()
        handler.removeCallbacksAndMessages(null)
    }

    /**
     * The current manifest must be an HLS manifest, so this must run after the manifest has
     * loaded; a null or non-HLS manifest makes the cast throw.
     */
    fun loadAudioList() {
        val manifest =
            player.currentManifest as HlsManifest
        audioPlaylist = manifest.multivariantPlaylist.audios

        // If the size is 1 means that only the original audio is used.
        if (audioPlaylist.size == 1) {
            originalAudioButton.nextFocusDownId = originalAudioButton.id
            return
        }

        for ((i, rendition) in audioPlaylist.withIndex()) {
            // The fixed original-audio button already stands for this rendition, so no row is made
            // for it.
            if (rendition.name == "Original") {
                continue
            }

            // The last flag is tested against the full playlist index, and it makes the bottom row
            // trap down and forward focus.
            val lastElement = i == audioPlaylist.lastIndex
            createOptionMenu(rendition.name, audioList, rendition.groupId, lastElement)
        }
    }

    /**
     * Every subtitle rendition gets a row, and no row is flagged as last.
     */
    fun loadSubtitlesList() {
        val manifest =
            player.currentManifest as HlsManifest
        closeCaptionList = manifest.multivariantPlaylist.subtitles

        // If the list is empty means this video does not contain caption
        if (closeCaptionList.isEmpty()) {
            return
        }

        for (subtitle in closeCaptionList) {
            createOptionMenu(subtitle.name, subtitlesList, subtitle.groupId)
        }
    }

    /**
     * The row's tag carries the rendition groupId, which updateCheckedIcon compares with "audio"
     * to decide which checked row to replace.
     */
    private fun createOptionMenu(
        optionText: String,
        container: LinearLayout,
        type: String,
        lastElement: Boolean = false
    ) {
        // Re-decode the name as UTF-8 to show special characters
        val bytes = optionText.toByteArray(Charsets.ISO_8859_1)
        // Each character becomes one byte under ISO-8859-1, and those bytes are then read as
        // UTF-8, e.g. the two characters "Ã©" become bytes C3 A9 and then "é".
        val decodedText = String(bytes, Charsets.UTF_8)

        val element = AppCompatTextView(this)
        // With COMPLEX_UNIT_PX, applyDimension returns the value unchanged, and getDimension
        // already gives pixels, so this only truncates to an int.
        val verticalPaddingInPixel = TypedValue.applyDimension(
            TypedValue.COMPLEX_UNIT_PX,
            resources.getDimension(R.dimen.player_menu_option_padding_vertical),
            resources.displayMetrics
        ).toInt()

        element.layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        // A generated id is needed because the nextFocus fields below refer to the row itself.
        element.id = View.generateViewId()
        element.tag = type
        element.text = decodedText
        element.isFocusable = true
        // Unselected rows use 73 dp on the left, and updateCheckedIcon reduces it to 40 dp when it
        // adds the check icon.
        element.setPadding(
            dpToPx(73),
            verticalPaddingInPixel,
            dpToPx(40),
            verticalPaddingInPixel
        )

        element.compoundDrawablePadding = dpToPx(9)

        element.setBackgroundResource(R.drawable.option_selected)
        element.setTextColor(resources.getColor(android.R.color.white))
        element.gravity = Gravity.CENTER_VERTICAL

        val fontSize = resources.getDimension(R.dimen.player_menu_option_font)
        element.setTextSize(TypedValue.COMPLEX_UNIT_PX, fontSize)

        element.typeface = ResourcesCompat.getFont(this, R.font.inter_regular)
        // Left focus stays on the row, so the left key cannot leave the list.
        element.nextFocusLeftId = element.id

        // The bottom row keeps down and forward focus on itself.
        if (lastElement) {
            element.nextFocusDownId = element.id
            element.nextFocusForwardId = element.id
        }

        container.addView(element)

        // The shared key handler dispatches presses on this row.
        element.setOnKeyListener(keyEventsHandler)
    }

    fun handleOriginalButton() {
        val selector = player.trackSelector
        // The check icon moves before the track parameters change.
        updateCheckedIcon(originalAudioButton)
        // audioPlaylist must already be filled by loadAudioList, or the lateinit access throws.
        // Index 0 is taken to be the original audio; with none (audio muxed into the video) no
        // language is preferred.
        val parametersBuilder = selector!!.parameters.buildUpon()
        selector.parameters =
            parametersBuilder
                .setPreferredAudioLanguage(audioPlaylist.firstOrNull()?.format?.language)
                .build()
    }

    /**
     * handleSubtitleButton re-enables the same renderer when a subtitle is picked.
     */
    fun handleDisableSubtitleButton() {
        updateCheckedIcon(disableSubtitlesButton)
        // Renderer index 2 is the text renderer
        trackSelector.setParameters(
            trackSelector.buildUponParameters()
                .setRendererDisabled(2, true)
        )
    }

    /**
     * The refresh token and editor are read on the caller's thread; the network call runs on IO.
     * With no stored refresh token nothing happens, so no stream is ever attached.
     */
    private fun renewToken() {
        val rToken = pref.getString("rtoken", "")
        val editor = pref.edit()

        lifecycleScope.launch(Dispatchers.IO) {
            if (rToken.isNullOrEmpty()) return@launch
            val authService = AuthService(this@PlaybackActivity.applicationContext)
            // The response status decides the branch; any status other than success or error is
            // ignored.
            val response = authService.refreshToken(rToken)

            when (response.status) {
                Status.SUCCESS -> {
                    // The new access token is saved under "token", a key that initConfig does not
                    // read.
                    editor.putString("token", response.data!!.token)
                    editor.apply()

                    // The manifest path is built from baseUrl and currentVodName, with the VOD
                    // name and the new token also passed as query parameters.
                    val newManifestUrl = baseUrl + "/media/v/${currentVodName}/a/playlist.m3u8?vod=${currentVodName}&t=${response.data!!.token}"
                    // Player calls are moved back to the main thread, the thread the player was
                    // built on.
                    withContext(Dispatchers.Main) {
                        val item = MediaItem.fromUri(newManifestUrl)
                        // Capture the position before swapping sources, so playback resumes where
                        // it was, playing or paused, instead of restarting from zero.
                        val playerPos = player.currentPosition
                        // The lifetime is stored before routineUpdateToken reads it to size the
                        // next delay.
                        expireTimeToken = response.data!!.lifetime.toLong()

                        val mediaSource = HlsMediaSource.Factory(dataSourceFactory).createMediaSource(
                            MediaItem.fromUri(Uri.parse(newManifestUrl))
                        )
                        player.setMediaItem(item)
                        // This source replaces the item set on the previous line, so the HLS
                        // source built on dataSourceFactory is what plays.
                        player.setMediaSource(mediaSource)
                        player.seekTo(playerPos)

                        // This restarts the renewal cycle with the new lifetime.
                        routineUpdateToken()
                    }
                }
                // A failed renewal during playback keeps the current stream; only when no media
                // has been set does the error screen appear.
                Status.ERROR -> {
                    Log.i("VOD-PLAYER", response.message.toString())
                    // With nothing loaded yet, the error screen shows as for a player error.
                    withContext(Dispatchers.Main) {
                        if (player.mediaItemCount == 0) PlayerListeners(this@PlaybackActivity).onPlayerError(PlaybackException(
                            getString(R.string.error_occurred_while_loading), null, PlaybackException.ERROR_CODE_IO_UNSPECIFIED))
                    }
                }
                else -> { }
            }
        }
    }

    /**
     * Rounds to the nearest pixel: at density 1.5, 73 dp gives 109.5 + 0.5 = 110 px.
     */
    private fun dpToPx(dp: Int): Int = (dp * resources.displayMetrics.density + 0.5f).toInt()
    private fun dpToPx(dp: Double): Int = (dp * resources.displayMetrics.density + 0.5f).toInt()

    /**
     * removeCallbacks comes first, so repeated calls from the timer and from a successful
     * renewToken never stack timers. Example: a lifetime of 3600 gives 900 × 1000 = 900000 ms, so
     * renewal runs every 15 minutes. The timer's own call reuses the old lifetime until the
     * asynchronous renewal replaces it.
     */
    fun routineUpdateToken() {
        renewTokenTimer.removeCallbacksAndMessages(null)

        renewTokenTimer.postDelayed({
            renewToken()
            routineUpdateToken()
        }, (expireTimeToken / 4) * 1000)
    }

    /**
     * Each call cancels the pending report and schedules a new one 20 s later, so only the last
     * call in any 20 s window is sent. The position is captured now, not when the report is sent:
     * 95400 ms becomes 95 s.
     */
    fun updateVodWatchingTime() {
        updateWatchingTimer.removeCallbacksAndMessages(null)

        // Position in seconds
        val time = player.currentPosition / 1000

        updateWatchingTimer.postDelayed({
            lifecycleScope.launch(Dispatchers.IO) {
                // Without a VOD name there is nothing to report against.
                if (currentVodName.isNullOrEmpty()) return@launch
                val vodService = VodService(applicationContext)
                vodService.updateTime(currentVodName!!, time.toInt())
            }
        }, 20000)
    }

    /**
     * The menu pauses playback only if it is playing, and it starts focus on the disable-subtitles
     * button.
     */
    fun openOptionMenu() {
        val fadeInAnimation = AnimationUtils.loadAnimation(applicationContext, R.anim.fade_in)
        val drawable = ColorDrawable(Color.parseColor("#80000000"))

        menuBg.startAnimation(fadeInAnimation)

        menuArea.visibility = View.VISIBLE

        menuBg.background = drawable
        menuBg.visibility = View.VISIBLE
        optionMenuIsOpen = true
        if (player.isPlaying) playPause()

        disableSubtitlesButton.requestFocus()
    }

    /**
     * Reached only from BACK in onKeyUp. playPause toggles from the current state, so a video the
     * menu paused resumes here.
     */
    private fun closeOptionMenu() {
        val drawable = ColorDrawable(Color.parseColor("#00000000"))
        menuArea.visibility = View.GONE
        menuBg.background = drawable
        menuBg.visibility = View.GONE
        playPause()
        optionMenuIsOpen = false
    }

    /**
     * The row is matched to a rendition using the same re-decoding as its label. With no match,
     * neither the check icon nor the track changes. The audio is chosen by preferred language, not
     * by rendition.
     */
    fun handleAudioButton(view: View) {
        val selector = player.trackSelector
        val audio = view as TextView
        val audioName = audio.text
        val audioSelected =
            audioPlaylist.firstOrNull { rendition ->
                // Compare with the same decoding used for the button text
                val bytes = rendition.name.toByteArray(Charsets.ISO_8859_1)
                val decoded = String(bytes, Charsets.UTF_8)
                decoded == audioName
            } ?: return
        updateCheckedIcon(audio)

        val parametersBuilder = selector!!.parameters.buildUpon()
        selector.parameters =
            parametersBuilder
                .setPreferredAudioLanguage(audioSelected.format.language)
                .build()
    }

    fun handleSubtitleButton(view: View) {
        val subtitle = view as TextView
        val subtitleName = subtitle.text

        val subtitleSelected =
            closeCaptionList.firstOrNull { rendition ->
                // Changes to read special characters
                val bytes = rendition.name.toByteArray(Charsets.ISO_8859_1)
                val decoded = String(bytes, Charsets.UTF_8)
                decoded == subtitleName
            } ?: return
        updateCheckedIcon(subtitle)

        // Re-enabling renderer 2 undoes handleDisableSubtitleButton before the preferred text
        // language is set.
        val parametersBuilder = trackSelector.buildUponParameters()
        trackSelector.setParameters(
            parametersBuilder
                .setRendererDisabled(2, false)
                .setPreferredTextLanguage(subtitleSelected.format.language)
        )
    }

    /**
     * Only a tag equal to "audio" counts as an audio row; every other tag, including null, is
     * handled as a subtitle row. The previous row loses its icon and returns to 73 dp left
     * padding.
     */
    private fun updateCheckedIcon(textView: TextView) {
        val textType = textView.tag
        val drawableRight = ContextCompat.getDrawable(this, R.drawable.ic_check)
        val verticalPaddingInPixel = TypedValue.applyDimension(
            TypedValue.COMPLEX_UNIT_PX,
            resources.getDimension(R.dimen.player_menu_option_padding_vertical),
            resources.displayMetrics
        ).toInt()

        if (textType == "audio") {
            latestAudioSelectedElement.setPadding(dpToPx(73), verticalPaddingInPixel, 0, verticalPaddingInPixel)
            latestAudioSelectedElement.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0)
            latestAudioSelectedElement = textView
        } else {
            latestSubtitleSelectedElement.setPadding(dpToPx(73), verticalPaddingInPixel, 0, verticalPaddingInPixel)
            latestSubtitleSelectedElement.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0)
            latestSubtitleSelectedElement = textView
        }

        textView.setPadding(dpToPx(40), verticalPaddingInPixel, 0, verticalPaddingInPixel)
        // The check icon goes in the left drawable slot, which is why the left padding shrinks to
        // 40 dp.
        textView.setCompoundDrawablesWithIntrinsicBounds(drawableRight, null, null, null)
    }

    /**
     * Updates the clock and the seek bar once a second while playing, and stops rescheduling as
     * soon as playback stops, so it must be called again after playback resumes. For example, a
     * position of 65000 ms is formatted and the next update runs 1000 ms later.
     */
    fun onTimeUpdated() {
        if (player.isPlaying) {
            currentTime.text = formatDuration(player.currentPosition)
            // This runs on the view's queue, not on handler, so closing the overlay does not stop
            // it.
            playerView.postDelayed(this::onTimeUpdated, 1000)

            if (!playerIsSeeking) {
                seekbar.setPosition(player.currentPosition)
            }
        }
    }

    /**
     * While buffering, isPlaying is false, so a press sets playWhenReady to true.
     */
    fun playPause() {
        player.playWhenReady = !player.isPlaying
    }

    /**
     * Every exit path passes through here. With a resume position, DetailActivity is brought back
     * with CLEAR_TOP and given the VOD name; otherwise the activity just closes.
     */
    override fun finish() {
        if (keepWatchingTime > 0) {
            val detailIntent = Intent(this, DetailActivity::class.java)
            detailIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
            detailIntent.putExtra("vodName", currentVodName)
            startActivity(detailIntent)
        }
        super.finish()
    }
}
