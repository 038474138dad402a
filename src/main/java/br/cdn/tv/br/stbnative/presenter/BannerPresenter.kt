/*
 * Leanback presenter that shows a VodDTO as a wide banner card. onCreateViewHolder inflates
 * item_view and sizes it from the screen's display metrics. onBindViewHolder then reads the base
 * URL from a fresh Config, builds the banner image path from the item's name, and toggles the cart
 * icon from the selling flag. It loads the image through getImage with a skeleton placeholder and
 * an error poster. When built with isFirst set, each bound card sends up-focus to itself.
 */
package br.cdn.tv.br.stbnative.presenter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView

import androidx.leanback.widget.Presenter

import br.cdn.tv.br.stbnative.R
import br.cdn.tv.br.stbnative.data.remote.responses.VodDTO
import br.cdn.tv.br.stbnative.util.getImage
import br.cdn.tv.br.stbnative.utils.config.Config
import br.cdn.tv.br.stbnative.utils.config.PropertiesEnum

import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions

internal class BannerPresenter(private val isFirst: Boolean = false) : Presenter() {
    private var config: Config? = null

    override fun onCreateViewHolder(parent: ViewGroup?): ViewHolder {
        val inflater = LayoutInflater.from(parent?.context)
        val view = inflater.inflate(R.layout.item_view, parent, false)

        // Width is 90% of screen width and height is 40% of screen height, so a 1920x1080 screen
        // gives a 1728x432 card. parent is force-unwrapped here, so a null parent throws.
        val presentationWidth = getWidthInPercent(parent!!.context, 90)
        val presentationHeight = getHeightInPercent(parent.context, 40)

        val layoutParams = view.layoutParams
        layoutParams.width = presentationWidth
        layoutParams.height = presentationHeight
        return ViewHolder(view)
    }

    private fun getWidthInPercent(context: Context, percent: Int): Int {
        val displayMetrics = context.resources.displayMetrics
        val screenWidth = displayMetrics.widthPixels
        // The multiplication comes before the division so the percent is not truncated to zero
        // first; for example, 1920 * 90 / 100 = 1728.
        return (screenWidth * percent) / 100
    }

    private fun getHeightInPercent(context: Context, percent: Int): Int {
        val displayMetrics = context.resources.displayMetrics
        val screenHeight = displayMetrics.heightPixels
        return (screenHeight * percent) / 100
    }

    override fun onBindViewHolder(viewHolder: ViewHolder?, item: Any?) {
        config = Config(viewHolder!!.view.context)
        val imageUrl = config!![PropertiesEnum.BASE_URL]

        val stbItem = item as? VodDTO
        val image = viewHolder.view.findViewById<ImageView>(R.id.poster_image)
        val imgSelling = viewHolder.view.findViewById<ImageView>(R.id.cart_vod_buy)
        // With a name of foo, the path ends in /images/foo_banner.jpg_1920_480. If item is not a
        // VodDTO, the name becomes the text null, but the !! on the next line then throws.
        val finalURL = "${imageUrl}/images/${stbItem?.name}_banner.jpg_1920_480"

        imgSelling.visibility = if (stbItem!!.selling) View.VISIBLE else View.GONE
        if (isFirst) {
            viewHolder.view.id = View.generateViewId()
            // Pointing nextFocusUpId at the card's own freshly generated id keeps an up key press
            // on this card instead of moving focus above it.
            viewHolder.view.nextFocusUpId = viewHolder.view.id
        }

        getImage(finalURL, viewHolder.view.context)
            .placeholder(R.drawable.skeleton_loading)
            .error(R.drawable.error_poster_movie)
            .transition(DrawableTransitionOptions.withCrossFade())
            .into(image)
    }

    override fun onUnbindViewHolder(viewHolder: ViewHolder?) {}
}
