/*
 * Shows the detail screen for one VOD title named by the "vodName" extra: it loads the banner and
 * metadata, then fills the views either for a series (season spinner plus an episode list) or for
 * a single title. A failed load shows an error view and a countdown that calls init again, with
 * the wait doubling after each later failure. The play button's key listener either starts
 * PlaybackActivity, opens the email confirmation screen, or opens a buy dialog. The first buy
 * dialog sends an email and starts a 5-second poll of the purchase state that unlocks playback.
 * onDestroy detaches the listeners and pending callbacks.
 */
package br.cdn.tv.br.stbnative.presentation

import android.app.Dialog
import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.Gravity
import android.view.KeyEvent
import android.view.View
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.FrameLayout
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.databinding.DataBindingUtil
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.lifecycleScope
import androidx.preference.PreferenceManager
import br.cdn.tv.br.stbnative.R
import br.cdn.tv.br.stbnative.compose.confirmEmail.EmailConfirmActivity
import br.cdn.tv.br.stbnative.data.remote.responses.VODFullInfo
import br.cdn.tv.br.stbnative.data.repositories.VodService
import br.cdn.tv.br.stbnative.databinding.ActivityDetailBinding
import br.cdn.tv.br.stbnative.presentation.player.PlaybackActivity
import br.cdn.tv.br.stbnative.presenter.ListFragment
import br.cdn.tv.br.stbnative.util.getImage
import br.cdn.tv.br.stbnative.utils.Common
import br.cdn.tv.br.stbnative.utils.Status
import br.cdn.tv.br.stbnative.utils.config.Config
import br.cdn.tv.br.stbnative.utils.config.PropertiesEnum
import java.text.NumberFormat
import java.util.Locale
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Fields set in the load path (vodData, vodTitle, vodSelectEpisode, keepWatchingTime,
 * episodesList, isAvailable) are read later by the key listeners, so those listeners are attached
 * only after the load succeeds.
 */
class DetailActivity : FragmentActivity() {
    /**
     * Formats the purchase price on the buy button in pt-BR currency style.
     */
    private val locale = Locale("pt", "BR")
    private val currencyFormat = NumberFormat.getCurrencyInstance(locale)
    /**
     * Main-thread handler that runs the repeating purchase poll; intervalRunnable keeps the posted
     * runnable so onDestroy can remove it.
     */
    private val routineCheckVodHasBought = Handler(Looper.getMainLooper())
    private var intervalRunnable: Runnable? = null
    /**
     * Once true, opening the buy dialog again neither resends the email nor starts a second poll.
     */
    private var emailHasSended = false
    lateinit var binding: ActivityDetailBinding
    private lateinit var vodName: String

    lateinit var vodData: VODFullInfo
    lateinit var vodTitle: String
    lateinit var vodSelectEpisode: String
    /**
     * Non-null only when the current title or episode has a watching time other than "0"; it
     * switches the button label to continue watching and, for single titles, adds the resume time
     * to the playback intent.
     */
    var keepWatchingTime: String? = null
    /**
     * Season key to episode-name map to episode info; it stays null for single titles, which keeps
     * the season spinner hidden.
     */
    var episodesList: Map<String, Map<String, VODFullInfo>>? = null
    lateinit var dialog: Dialog

    lateinit var episodeFragment: ListFragment
    lateinit var errorFrag: ConstraintLayout
    lateinit var vodFrag: ConstraintLayout

    private var isBought = false
    var isAvailable: Boolean = true

    private lateinit var loading: FrameLayout
    /**
     * reconnectAttempts counts failed loads, reconnectPeriodTry is the wait in seconds before the
     * next retry, and reconnectCounter is the seconds left in the running countdown.
     */
    private var reconnectAttempts = 0
    private var reconnectCounter = 5
    private var reconnectPeriodTry = 5
    private val handlerReconnect = Handler(Looper.getMainLooper())

    private lateinit var timeoutTextView: TextView
    private lateinit var vodService: VodService

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = DataBindingUtil.setContentView(this, R.layout.activity_detail)
        episodeFragment = ListFragment()
        loading = findViewById(R.id.loading_spinner_screen)
        addFragment(episodeFragment)
        vodFrag = findViewById(R.id.detail_frag)
        errorFrag = findViewById(R.id.detail_error)
        timeoutTextView = findViewById(R.id.timeout_error)
        vodService = VodService(this)

        // The "vodName" extra is required; without it the !! throws and the activity fails to
        // start.
        vodName = intent.extras?.getString("vodName")!!
        init()
    }

    /**
     * Also the retry entry point called by the reconnect countdown, so it clears the episodes
     * already bound before loading again.
     */
    private fun init() {
        this.episodeFragment.clearData()
        setupBannerImage(this.vodName)
        loadData(this.vodName)
        setupUi()
    }

    private fun setupUi() {
        // Returns false for every key, so the event is not consumed and default focus handling
        // still runs.
        binding.returnButton.setOnKeyListener { _, keyCode, _ ->
            if (keyCode == KeyEvent.KEYCODE_DPAD_CENTER || keyCode == KeyEvent.KEYCODE_ENTER) {
                finish()
            }
            false
        }
    }

    /**
     * Ticks once per second: it shows the remaining seconds, decrements, and calls init at zero.
     * With reconnectCounter 5 it shows 5s, 4s, 3s, 2s, 1s, then retries about five seconds later.
     * Removing pending messages first keeps only one tick scheduled.
     */
    private fun reconnectTimer() {
        timeoutTextView.text = "${reconnectCounter}s"
        handlerReconnect.removeCallbacksAndMessages(null)
        handlerReconnect.postDelayed(
            {
                if (--reconnectCounter <= 0) {
                    init()
                } else {
                    reconnectTimer()
                }
            },
            1000
        )
    }

    private fun loadData(vodName: String) {
        showLoading()
        lifecycleScope.launch(Dispatchers.IO) {

            // Suspending metadata request made on the IO dispatcher; every view change below is
            // moved to Main.
            val resource = vodService.vodMetadata(vodName)
            when (resource.status) {
                Status.SUCCESS -> {
                    vodData = resource.data!!
                    withContext(Dispatchers.Main) {
                        // A retry that loads replaces the error screen with the detail.
                        errorFrag.visibility = View.GONE
                        vodFrag.visibility = View.VISIBLE
                        // A positive seasonsCount selects the series layout; otherwise the title
                        // is treated as a single video with its own metadata block.
                        if (vodData.seasonsCount > 0) {
                            this@DetailActivity.episodesList = this@DetailActivity.vodData.seasons;
                            hideLoading()
                            // One label per season, numbered from 1; with seasonsCount 3 the
                            // spinner gets the season string followed by 1, 2 and 3.
                            val seasonOptions = Array(vodData.seasonsCount) { index -> "${getString(R.string.season)} ${index + 1}" }
                            val adapter = ArrayAdapter(applicationContext, R.layout.spinner_text_view, seasonOptions)
                            adapter.setDropDownViewResource(R.layout.dropdown_item)
                            binding.title.text = vodData.portugueseTitle
                            binding.ageRestriction.setBackgroundResource(Common.getImageAgeRestriction(vodData.ageRating!!))
                            binding.releaseYear.text = resource.data!!.year;
                            binding.movieSize.text = "${vodData.seasonsCount} ${getString(R.string.season)}s"
                            // The genre shown is the first genre of the first episode of the first
                            // season in the map.
                            binding.genre.text = vodData.seasons!!.values.first().values.first().metadata!!.genres[0].name;
                            binding.description.text = vodData.synopsisSummary;
                            binding.spinner.adapter = adapter;
                            // The first season in the map is shown in the episode list before the
                            // user picks one in the spinner.
                            episodeFragment.bindEpisodeData(this@DetailActivity.episodesList!!.values.firstOrNull()!!)
                            setVodIsWatchble();
                            startVodMultimidiaListener()
                        } else {
                            hideLoading()
                            // A commercial_charge that prints as "None" marks the title
                            // unavailable; startVodListener then attaches no key listener and
                            // vodIsSelling shows the unavailable button.
                            if (vodData.commercial_charge.toString() == "None") { this@DetailActivity.isAvailable = false }
                            vodSelectEpisode = vodData.name!!;
                            // A null watching_time prints as "null", which is not "0", so the
                            // isNullOrEmpty check is what keeps null out; "0" means nothing to
                            // resume.
                            if (vodData.watching_time.toString() != "0" && !vodData.watching_time.isNullOrEmpty()) {
                                keepWatchingTime = vodData.watching_time.toString()
                            }
                            vodTitle = vodData.metadata!!.portugueseTitle!!

                            binding.title.text = vodData.metadata?.portugueseTitle
                            binding.title.maxLines = 8
                            binding.description.text = vodData.metadata?.synopsisSummary
                            binding.ageRestriction.setBackgroundResource(Common.getImageAgeRestriction(vodData.metadata?.ageRating!!))
                            binding.movieSize.text = Common.formatTime(vodData.video_duration!!)
                            binding.releaseYear.text = vodData.metadata?.year;
                            binding.genre.text = vodData.metadata!!.genres[0].name;
                            // For titles on sale the purchase state is checked before the button
                            // is drawn; free titles get the play button at once.
                            if (vodData.selling!!) vodIsSelling()
                            else setVodIsWatchble()
                            startVodListener()
                        }
                    }
                }

                Status.ERROR -> {
                    hideLoading()
                    withContext(Dispatchers.Main){
                        errorFrag.visibility = View.VISIBLE
                        vodFrag.visibility = View.GONE
                    }

                    // The first failure keeps the 5-second wait and each later one doubles it, so
                    // successive countdowns run 5, 10, 20, 40 seconds. The wait is never reset
                    // within the activity.
                    reconnectAttempts++
                    if(reconnectAttempts > 1) {
                        reconnectPeriodTry*=2
                    }

                    reconnectCounter = reconnectPeriodTry
                    // The countdown shows in a view, so it runs on the main thread.
                    withContext(Dispatchers.Main) { reconnectTimer() }
                }
                else -> {}
            }
        }
    }

    private fun setupBannerImage(vodName: String) {
        val config = Config(this)
        // The banner URL is built from the configured base URL and the VOD name; for a name "abc"
        // the path ends in /images/abc_thumbnail.png_1920_480.
        val url = "${config.get(PropertiesEnum.BASE_URL)}/images/${vodName}_thumbnail.png_1920_480"
        getImage(url, this).into(binding.imgBanner)
    }

    /**
     * Both helpers post to the UI thread, so they may be called from the IO coroutine.
     */
    private fun showLoading() {
        runOnUiThread {
            loading.visibility = View.VISIBLE
            binding.returnButton.visibility = View.GONE
            binding.playButton.visibility = View.GONE
            binding.spinner.visibility = View.GONE
        }
    }

    fun hideLoading() {
        runOnUiThread {
            loading.visibility = View.GONE
            binding.returnButton.visibility = View.VISIBLE
            binding.playButton.visibility = View.VISIBLE
            // The season spinner is shown only for series, whose episodesList is non-empty.
            binding.spinner.visibility = if (episodesList.isNullOrEmpty()) View.GONE else View.VISIBLE
        }
    }

    /**
     * Runs when an episode gets focus in the list: it makes that episode the one the play button
     * starts and sets the title to the series and episode titles joined by a middle dot.
     */
    private fun updateInformation(info: VODFullInfo) {
        keepWatchingTime = null
        vodSelectEpisode = info.name.toString()
        vodTitle = info.metadata!!.portugueseTitle + " \u00b7 " + info.metadata!!.portugueseTitleEpisode
        if (info.watching_time.toString() != "0" && !info.watching_time.isNullOrEmpty()) {
            keepWatchingTime = info.watching_time.toString()
        }
        binding.playButton.text = getString(if (keepWatchingTime.isNullOrEmpty()) R.string.watch_now else R.string.continue_watching)
        binding.title.text = vodTitle;
    }

    /**
     * The check runs in a new coroutine on lifecycleScope, so the caller does not wait for it. If
     * the title is bought the play button is shown; otherwise it becomes either the grey
     * unavailable button or a buy button with the formatted price.
     */
    suspend fun vodIsSelling() {
        lifecycleScope.launch {
            isBought = checkVodHasBought()
            if (isBought) {
                setVodIsWatchble()
            } else {
                runOnUiThread {
                    var btnDrawable: Drawable? = null;
                    if (!isAvailable) {
                        btnDrawable = ContextCompat.getDrawable(this@DetailActivity, R.drawable.btn_selector_buy_error)
                        binding.playButton.text = getString(R.string.unavailable)
                        binding.playButton.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0)
                        binding.playButton.gravity = Gravity.CENTER;
                        binding.playButton.setTextColor(Color.parseColor("#c4c4c4"))
                    } else {
                        btnDrawable = ContextCompat.getDrawable(this@DetailActivity, R.drawable.btn_selector_buy)
                        binding.playButton.text =
                            "${getString(R.string.buy)} ${currencyFormat.format(vodData.commercial_charge!!.toFloat())}"
                        binding.playButton.setCompoundDrawablesWithIntrinsicBounds(
                            R.drawable.ic_shopping_cart,
                            0, 0, 0
                        )
                        binding.playButton.setTextColor(Color.parseColor("#ffffff"))
                    }
                    binding.playButton.background = btnDrawable;
                    binding.playButton.visibility = View.VISIBLE
                    binding.playButton.requestFocus()
                }
            }
        }
    }

    /**
     * The drawable is loaded on the calling thread and applied on the UI thread. The label depends
     * on whether keepWatchingTime is set.
     */
    fun setVodIsWatchble() {
        val btnDrawable = ContextCompat.getDrawable(this, R.drawable.btn_selector)
        runOnUiThread {
            binding.playButton.text =
                getString(if (keepWatchingTime.isNullOrEmpty()) R.string.watch_now else R.string.continue_watching)
            binding.playButton.background = btnDrawable
            binding.playButton.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_round_play_arrow, 0, 0, 0)
            binding.playButton.visibility = View.VISIBLE
            binding.playButton.requestFocus()
        }
    }

    private fun addFragment(episodeFragment: ListFragment) {
        val fragmentTransaction = supportFragmentManager.beginTransaction()
        fragmentTransaction.add(R.id.episode_fragment, episodeFragment)
        fragmentTransaction.commit()

        // The fragment delivers items as Any, so they are cast to VODFullInfo before use.
        episodeFragment.setOnContentSelectedListener { episode ->
            updateInformation(episode as VODFullInfo)
        }

        episodeFragment.setOnClickListener { episode, _ ->
            val intent = Intent(this, PlaybackActivity::class.java)
            intent.putExtra("vodName", (episode as VODFullInfo).name)
            // vodTitle is the title set by the last episode selection, which may not be the
            // clicked episode.
            intent.putExtra("title", vodTitle)
            startActivity(intent)
        }
    }

    /**
     * Used only for single titles. It acts on key-up for center or enter, and returns false so the
     * key is never consumed.
     */
    fun startVodListener() {
        if(!isAvailable) {
            return;
        }
        binding.playButton.setOnKeyListener { _, keyCode, event ->
            if (event.action == KeyEvent.ACTION_UP) {
                when (keyCode) {
                    // Click
                    KeyEvent.KEYCODE_DPAD_CENTER, KeyEvent.KEYCODE_ENTER -> {
                        // When the "validated_email" preference is the string "false" and the
                        // title is on sale, the email confirmation screen opens instead of
                        // playback or purchase.
                        val isEmailVerified = PreferenceManager.getDefaultSharedPreferences(baseContext).getString("validated_email", "") == "false"
                        if(isEmailVerified && vodData.selling!!){
                            startActivity(Intent(this, EmailConfirmActivity::class.java))
                            return@setOnKeyListener false
                        }

                        // A title on sale that is not yet bought opens the buy dialog; otherwise
                        // playback starts with the title name.
                        if (vodData.selling!! && !isBought)
                            openBuyDialog() else {
                            val intent = Intent(this, PlaybackActivity::class.java);
                            intent.putExtra("vodName", vodData.name)
                            intent.putExtra("title", vodTitle)
                            // A stored watching time ("Continue watching") resumes playback from it.
                            if (!keepWatchingTime.isNullOrEmpty()) {
                                intent.putExtra("currentTime", vodData.watching_time)
                            }
                            startActivity(intent)
                        }
                    }
                }
            }
            false
        }
    }

    /**
     * Used only for series. It acts on key-down and plays vodSelectEpisode, the episode last
     * selected through updateInformation. Pressing down from the button moves focus to the season
     * spinner.
     */
    fun startVodMultimidiaListener() {
        binding.playButton.nextFocusDownId = R.id.spinner;

        binding.playButton.setOnKeyListener { _, keyCode, event ->
            if ((keyCode == KeyEvent.KEYCODE_DPAD_CENTER || keyCode == KeyEvent.KEYCODE_ENTER) && event.action == KeyEvent.ACTION_DOWN) {
                val intent = Intent(this, PlaybackActivity::class.java)
                intent.putExtra("vodName", vodSelectEpisode)
                intent.putExtra("title", vodTitle)
                startActivity(intent)
            }
            false
        }

        binding.spinner.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onItemSelected(
                parent: AdapterView<*>?,
                view: View?,
                position: Int,
                id: Long
            ) {
                // Takes the first run of digits in the spinner label as the season number; a label
                // without digits leaves the list unchanged.
                val regex = Regex("\\d+")
                val season = binding.spinner.adapter.getItem(position) as String
                val match = regex.find(season)

                val seasonNumber = match?.value?.toIntOrNull()
                if (seasonNumber != null) {
                    // Spinner labels count from 1, but the season map keys may start at "0" or
                    // "1"; with a key "0" the key is the label number less one. With keys "0","1",
                    // "Season 1" uses key "0" and "Season 2" key "1".
                    val seasonEpisodes = episodesList?.get((if (episodesList?.containsKey("0") == true) seasonNumber - 1 else seasonNumber).toString())
                    episodeFragment.clearData()
                    episodeFragment.bindEpisodeData(seasonEpisodes!!)
                }
            }

            override fun onNothingSelected(parent: AdapterView<*>?) {
            }
        }
    }

    /**
     * A successful verification means bought and an error means not bought; the result is stored
     * in isBought as well as returned.
     */
    suspend fun checkVodHasBought(): Boolean {
        val resource = vodService.verifyVodBought(vodData.name!!)
        isBought = when (resource.status) {
            Status.SUCCESS -> true
            Status.ERROR -> { System.out.println("Aguardando compra!"); false }
        }
        return isBought;
    }

    private fun startRoutineCheckVodHasBought() {
        // Each run starts a new check and reposts itself 5000 ms later whatever the result, so
        // polling goes on until onDestroy removes the runnable. A bought result makes the button
        // playable and dismisses the current dialog.
        val routineCheck = object : Runnable {
            override fun run() {
                lifecycleScope.launch {
                    val isBought = checkVodHasBought()
                    if (isBought) {
                        setVodIsWatchble();
                        dialog.dismiss()
                    }
                }
                routineCheckVodHasBought.postDelayed(this, 5000L)
            }
        }

        intervalRunnable = routineCheck
        routineCheckVodHasBought.postDelayed(routineCheck, 5000L)
    }

    /**
     * A new Dialog replaces the dialog field each time, so the poll dismisses whichever dialog was
     * opened last.
     */
    private fun openBuyDialog() {
        dialog = Dialog(this);
        dialog.setContentView(R.layout.buy_dialog);
        dialog.show()

        if(!emailHasSended) {
            // The email is sent on IO before the poll is scheduled; the poll uses a main-looper
            // handler, so it can be posted from this thread.
            lifecycleScope.launch(Dispatchers.IO) {
                vodService.sendEmail(vodData.name!!)
                emailHasSended = true;
                startRoutineCheckVodHasBought()
            }
        }

        dialog.setOnKeyListener { _, keyCode, event ->
            if(KeyEvent.KEYCODE_DPAD_CENTER == keyCode && KeyEvent.ACTION_UP == event.action){
                dialog.dismiss()
            }
            false
        }
    }

    /**
     * Listeners are detached and the purchase poll and any reconnect countdown are removed so no
     * callback touches the views after destroy.
     */
    override fun onDestroy() {
        binding.returnButton.setOnKeyListener(null);
        binding.playButton.setOnKeyListener(null);
        binding.spinner.onItemSelectedListener = null

        if (intervalRunnable != null) {
            routineCheckVodHasBought.removeCallbacks(intervalRunnable!!)
        }
        handlerReconnect.removeCallbacksAndMessages(null)

        super.onDestroy()
    }
}
