/*
 * Runs the video-on-demand home screen: it hosts a ListFragment child for the rows of titles,
 * loads all categories from VodService on the IO dispatcher and shows either the list panel or the
 * error panel. After a failed load, a per-second countdown on the main looper replaces this
 * fragment with a new VodHome, which loads again. The wait is taken from counters kept on
 * VodActivity and doubles after the first failed attempt. Focusing an item dims the text and waits
 * one second with no further selection, then fetches that title's metadata and fills the banner.
 * Clicking an item opens playback or the detail screen, depending on the category's theme.
 */
package br.cdn.tv.br.stbnative.presentation

import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.AnimationUtils
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope

import br.cdn.tv.br.stbnative.R
import br.cdn.tv.br.stbnative.data.remote.responses.CategoryDTO
import br.cdn.tv.br.stbnative.data.remote.responses.VodDTO
import br.cdn.tv.br.stbnative.data.repositories.VodService
import br.cdn.tv.br.stbnative.presentation.player.PlaybackActivity
import br.cdn.tv.br.stbnative.presenter.ListFragment
import br.cdn.tv.br.stbnative.util.getImage
import br.cdn.tv.br.stbnative.utils.Status
import br.cdn.tv.br.stbnative.utils.config.Config
import br.cdn.tv.br.stbnative.utils.config.PropertiesEnum

import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions
import com.bumptech.glide.request.transition.DrawableCrossFadeFactory

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * The host activity must be a VodActivity, since init and reconnectTimer cast to it and call its
 * loading and reconnect members.
 */
class VodHome : Fragment() {
    private lateinit var vodFrag : ConstraintLayout
    private lateinit var errorFrag : ConstraintLayout
    private lateinit var title: TextView
    private lateinit var ageRestriction: ImageView
    private lateinit var releaseYear: TextView
    private lateinit var movieSize: TextView
    private lateinit var description: TextView
    private lateinit var imgBanner: ImageView
    private lateinit var genre: TextView
    private lateinit var multimedia: LinearLayout
    /**
     * Assigned only when the load succeeds; the click handler searches it by category title.
     */
    private lateinit var vodCategory: List<CategoryDTO>
    private lateinit var listFragment: ListFragment
    private lateinit var timeoutTextView: TextView
    /**
     * Seconds left before the reload; it is set from VodActivity.reconnectPeriodTry on error and
     * decremented once per tick.
     */
    var reconnectCounter = 5
    /**
     * Keeps the dimming animation from restarting on each selection in a burst; it is cleared only
     * when a metadata fetch succeeds.
     */
    private var isLoadingBanner = false
    /**
     * Holds the single pending one-second banner delay, so a newer selection can drop an older
     * one.
     */
    private val handler = Handler(Looper.getMainLooper())
    private var bannerJob: Job? = null
    /**
     * Drives the reconnect countdown, kept apart from the banner handler so that clearing one does
     * not stop the other.
     */
    private val handlerReconnect = Handler(Looper.getMainLooper())

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_vod_home, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        init(view)
    }

    private fun init(view: View) {
        title = view.findViewById(R.id.title)
        ageRestriction = view.findViewById(R.id.age_restriction)
        releaseYear = view.findViewById(R.id.release_year)
        movieSize =  view.findViewById(R.id.movie_size)
        description = view.findViewById(R.id.description)
        imgBanner = view.findViewById(R.id.img_banner)
        genre = view.findViewById(R.id.genre)
        multimedia = view.findViewById(R.id.multimidia_info)
        vodFrag = view.findViewById(R.id.vod_frag)
        errorFrag = view.findViewById(R.id.error)
        timeoutTextView = view.findViewById(R.id.timeout_error)

        // The loading indicator is shown here and hidden in both result branches below.
        val vodActivity = activity as VodActivity
        vodActivity.showLoading()
        listFragment = ListFragment()
        val transaction = childFragmentManager.beginTransaction()
        transaction.add(R.id.list_fragment, listFragment)
        transaction.commit()
        val vodService = VodService(requireContext())
        // Every item given to the list must be a VodDTO, because both callbacks cast to it without
        // a check.
        listFragment.setOnContentSelectedListener { data -> updateBanner(data as VodDTO) }
        listFragment.setOnClickListener { item: Any, category: String ->
            item as VodDTO
            // Null when no category has that title; that case, like every theme other than
            // "watching", goes to DetailActivity.
            val clickedCategory = vodCategory.find { category == it.title }
            // assistindo ainda
            if (clickedCategory?.theme == "watching") {
                val intent = Intent(requireContext(), PlaybackActivity::class.java)
                intent.putExtra("vodName", item.name)
                intent.putExtra("title", item.portugueseTitle)
                intent.putExtra("currentTime", item.time)
                startActivity(intent)
            }
            //Todos os vods
            else {
                val intent = Intent(requireContext(), DetailActivity::class.java)
                intent.putExtra("vodName", item.name)
                startActivity(intent)
            }
        }
        // The service call runs off the main thread, and view changes switch back to
        // Dispatchers.Main.
        lifecycleScope.launch(Dispatchers.IO) {
           val  result  = vodService.all()
            when (result.status) {
                Status.SUCCESS -> {
                    vodActivity.hideLoading()
                    // Set before bindData, so vodCategory is already filled by the time the list
                    // can deliver clicks.
                    vodCategory = result.data!!
                    withContext(Dispatchers.Main) {
                        listFragment.bindData(result.data!!)
                        vodFrag.visibility = View.VISIBLE
                        errorFrag.visibility = View.GONE
                        listFragment.requestFocus()
                    }
                }
                Status.ERROR -> {
                    vodActivity.hideLoading()
                    withContext(Dispatchers.Main){
                        errorFrag.visibility = View.VISIBLE
                        vodFrag.visibility = View.GONE
                    }
                    // The wait stays the same on the first failure and doubles on later ones: if
                    // reconnectPeriodTry starts at P, the waits are P, 2P, 4P and so on.
                    vodActivity.reconnectAttempts++
                    if (vodActivity.reconnectAttempts > 1) vodActivity.reconnectPeriodTry *= 2
                    reconnectCounter = vodActivity.reconnectPeriodTry
                    reconnectTimer()
                }
            }
        }
    }

    /**
     * Shows the remaining seconds, then schedules one tick 1000 ms later. Clearing the handler
     * first keeps at most one tick pending. For reconnectCounter 3, it shows "3s", "2s" and "1s" a
     * second apart, and the third tick brings the counter to 0 and swaps in a new VodHome.
     */
    internal fun reconnectTimer() {
        activity?.runOnUiThread {
            timeoutTextView.text = "${reconnectCounter}s"
        }
        handlerReconnect.removeCallbacksAndMessages(null)
        handlerReconnect.postDelayed({
            if (--reconnectCounter <= 0) {
                (activity as VodActivity).changeFragment(VodHome())
            } else {
                reconnectTimer()
            }
        }, 1000)
    }
    /**
     * Setting alpha after the animation keeps the text at 0.1 once the animation has ended.
     */
    private fun startBannerLoading() {
        val fadeOutAnimation = AnimationUtils.loadAnimation(context, R.anim.reduce_alpha_animation)
        multimedia.startAnimation(fadeOutAnimation)
        description.startAnimation(fadeOutAnimation)
        title.startAnimation(fadeOutAnimation)
        multimedia.alpha = 0.1F
        description.alpha = 0.1F
        title.alpha = 0.1F

    }

    /**
     * Restores full opacity to the same three views that startBannerLoading dimmed.
     */
    private fun endBannerLoading() {
        val fadeInAnimation = AnimationUtils.loadAnimation(context, R.anim.restore_alpha_animation)
        multimedia.startAnimation(fadeInAnimation)
        description.startAnimation(fadeInAnimation)
        title.startAnimation(fadeInAnimation)
        multimedia.alpha = 1.0F
        description.alpha = 1.0F
        title.alpha = 1.0F
    }

    /**
     * Debounces focus changes. Each call drops the pending post and cancels any running fetch, so
     * only a selection left in place for 1000 ms reaches vodMetadata. The dimming starts at once
     * on the first selection of a burst.
     */
    private fun updateBanner(vod: VodDTO){
        if (!isLoadingBanner){
            startBannerLoading()
            isLoadingBanner = true
        }
        val vodService = VodService(requireContext())
        handler.removeCallbacksAndMessages(null)
        bannerJob?.cancel()
        handler.postDelayed({
            bannerJob = lifecycleScope.launch(Dispatchers.IO) {
                val  result  = vodService.vodMetadata(vod.name)
                when (result.status) {
                    Status.SUCCESS -> {
                        withContext(Dispatchers.Main) {
                            endBannerLoading()
                            isLoadingBanner = false
                            val baseUrl = Config(requireContext()).get(PropertiesEnum.BASE_URL)
                            // The thumbnail URL is built from the configured base URL and the
                            // title's name, with a fixed suffix.
                            val imageUrl = "$baseUrl/images/${vod.name}_thumbnail.png_640_360"
                            val crossFadeFactory = DrawableCrossFadeFactory.Builder().setCrossFadeEnabled(true).build()
                            getImage(imageUrl, requireContext())
                                .load(imageUrl)
                                .transition(DrawableTransitionOptions.withCrossFade(crossFadeFactory))
                                .diskCacheStrategy(DiskCacheStrategy.ALL)
                                .into(imgBanner)
                            title.text = vod.portugueseTitle
                            // A non-null seasons map is treated as a series. For a series the
                            // fields are read from the top level of the result, and the genre
                            // comes from the first episode of the first season. Otherwise the
                            // title is treated as a movie, with fields under metadata and its
                            // duration formatted by formatTime.
                            if(result.data?.seasons != null){
                               val seasonsCount =  result.data!!.seasonsCount
                                // A non-empty synopsisSummary is preferred; otherwise the full
                                // synopsis is used.
                                val synopsis = if (!result.data?.synopsisSummary.isNullOrEmpty()) result.data?.synopsisSummary else result.data?.synopsis
                                description.text = synopsis.toString()
                                releaseYear.text = result.data?.year.toString()
                                ageRestriction.setBackgroundResource(getImageAgeRestriction(result.data!!.ageRating!!))
                                val seasonsString = getString(R.string.season)
                                movieSize.text = "${seasonsCount.toString()} $seasonsString(s)"
                                val seasons = (result.data!!.seasons)!!.entries
                                val season = seasons.first().value
                                val episode = (season.entries.first().value)
                                genre.text = episode.metadata!!.genres[0].name
                            }else{
                                description.text =
                                    (if (!result.data?.metadata?.synopsisSummary.isNullOrEmpty()) result.data?.metadata?.synopsisSummary
                                        else result.data?.metadata?.synopsis).toString()
                                releaseYear.text =   result.data?.metadata?.year.toString()
                                ageRestriction.setBackgroundResource(getImageAgeRestriction( result.data?.metadata?.ageRating!!))
                                movieSize.text = formatTime(result.data!!.video_duration!!)
                                genre.text = result.data!!.metadata!!.genres[0].name.toString()
                            }
                        }
                    }
                    // On failure the message is only printed: the text stays dimmed and
                    // isLoadingBanner stays true until a later fetch succeeds.
                    Status.ERROR -> {
                        println("Ocorreu um erro ao carregar os vods")
                    }
                }

            }
        },1000)
    }

    /**
     * Maps a numeric age rating to a badge drawable. For example, "9" gives pg_l, "12" gives
     * pg_12, "15" gives pg_14, and "18" or higher gives pg_18.
     */
    internal fun getImageAgeRestriction(vodAge: String): Int {
        val age = vodAge.toInt()
        return when {
            // Todas as idades
            age < 10 -> R.drawable.pg_l
            age in 10..11 -> R.drawable.pg_10
            age in 12..13 -> R.drawable.pg_12
            age in 14..15 -> R.drawable.pg_14
            age in 16..17 -> R.drawable.pg_16
            else -> R.drawable.pg_18
        }
    }

    /**
     * Converts a duration in seconds to hours and minutes and drops any leftover seconds. For
     * example, 5430 gives 1 hour (5430/3600) and 30 minutes (1830/60), so "1h30min". 3600 gives
     * "1h", and anything under 60 gives an empty string.
     */
    internal fun formatTime(vodTime: String): String {
        val vodTimeInt = vodTime.toInt()
        val horas = vodTimeInt / 3600
        val minutos = (vodTimeInt % 3600) / 60

        val resultado = StringBuilder()
        if (horas > 0) {
            resultado.append("${horas.toString()}h")
        }
        if (minutos > 0) {
            resultado.append("${minutos.toString()}min")
        }

        return resultado.toString()
    }
    /**
     * Clears the pending banner delay and countdown tick so they do not run against a view that
     * has been destroyed.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        handler.removeCallbacksAndMessages(null)
        handlerReconnect.removeCallbacksAndMessages(null)
    }
}
