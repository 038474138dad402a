/*
 * Renders "continue watching" cards for a Leanback row. Each card is sized as a share of the
 * screen when it is created. On bind it reads BASE_URL from a fresh Config, fills the title from
 * the VodDTO, and sizes the progress bar by how much has been watched. It then loads a thumbnail
 * through getImage. When isFirst is set, each card it binds traps Up-key focus on itself.
 */
package br.cdn.tv.br.stbnative.presenter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.leanback.widget.Presenter
import br.cdn.tv.br.stbnative.R
import br.cdn.tv.br.stbnative.data.remote.responses.VodDTO
import br.cdn.tv.br.stbnative.util.getImage
import br.cdn.tv.br.stbnative.utils.config.Config
import br.cdn.tv.br.stbnative.utils.config.PropertiesEnum
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions
import kotlin.math.roundToInt

class WatchingPresenter(private val isFirst: Boolean = false) : Presenter() {

    /**
     * Assigned on every bind from the bound view's context and only read there to get BASE_URL.
     */
    private lateinit var config: Config

    override fun onCreateViewHolder(parent: ViewGroup): ViewHolder {

        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.item_view_watching, parent, false)

        val itemLayoutParams = view.layoutParams
        // For example, a 1920x1080 display gives 1920*25/100 = 480 px wide and 1080*26/100 = 280
        // px high, because integer division drops the .8.
        itemLayoutParams.width = getWidthInPercent(parent.context, 25)
        itemLayoutParams.height = getHeightInPercent(parent.context, 26)

        return ViewHolder(view)
    }

    /**
     * Multiplies before dividing so the integer math keeps precision. The result is truncated
     * toward zero.
     */
    private fun getWidthInPercent(context: Context, percent: Int): Int {
        val displayMetrics = context.resources.displayMetrics
        return (displayMetrics.widthPixels * percent) / 100
    }

    private fun getHeightInPercent(context: Context, percent: Int): Int {
        val displayMetrics = context.resources.displayMetrics
        return (displayMetrics.heightPixels * percent) / 100
    }

    override fun onBindViewHolder(viewHolder: ViewHolder?, item: Any?) {

        config = Config(viewHolder?.view!!.context)
        val baseUrl = config.get(PropertiesEnum.BASE_URL)
        // Items that are not VodDTO become null, so the title is null and the progress block below
        // is skipped.
        val itemWatching = if (item is VodDTO) item else null
        val tvName = viewHolder.view?.findViewById<TextView>(R.id.vodWatchingName)
        val ivLogo = viewHolder.view?.findViewById<ImageView>(R.id.poster_image)
        val currentTime = viewHolder.view?.findViewById<View>(R.id.currentTime)
        val linearLay = viewHolder.view?.findViewById<LinearLayout>(R.id.linear_view_watching)
        val image = "$baseUrl/images/${itemWatching?.name}_thumbnail.png_352_198"

        // Only an exactly empty multimediaTitle falls back to portugueseTitle. A null
        // multimediaTitle is not equal to "" and is shown as is.
        tvName?.text =
            if (itemWatching?.multimediaTitle != "") itemWatching?.multimediaTitle else itemWatching?.portugueseTitle

        if (itemWatching != null) {
            // Watched share rounded to a whole percent, e.g. time 600 of duration 2400 gives 25. A
            // zero duration gives 0 (no bar) instead of dividing to infinity or NaN.
            val percent = if (itemWatching.videoDuration.toDouble() > 0) ((itemWatching.time).toDouble() * 100 / itemWatching.videoDuration.toDouble()).roundToInt() else 0
            // Uses the container's layout-param width, not its measured width. For example, a
            // width of 400 at 25% gives a bar of 100 px.
            val containerWidth = linearLay?.layoutParams?.width!!
            currentTime?.visibility = View.VISIBLE

            val layoutParams = currentTime?.layoutParams
            layoutParams?.width = (containerWidth * percent) / 100
        }

        // A fresh id lets nextFocusUpId point at the card itself, so pressing Up from this card
        // keeps focus on it.
        if (isFirst) {
            viewHolder.view.id = View.generateViewId()
            viewHolder.view.nextFocusUpId = viewHolder.view.id
        }

        // Shows the skeleton drawable while loading and the error poster if the load fails, then
        // cross-fades to the loaded image.
        getImage(image, viewHolder.view?.context!!)
            .placeholder(R.drawable.skeleton_loading)
            .error(R.drawable.error_poster_movie)
            .transition(DrawableTransitionOptions.withCrossFade())
            .into(ivLogo!!)

    }

    /**
     * No cleanup runs on unbind; the next bind sets the title, bar width and image again.
     */
    override fun onUnbindViewHolder(viewHolder: ViewHolder?) {

    }
}
