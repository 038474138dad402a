/*
 * Leanback presenter for VodSearchDTO results in the search grid. Each card is inflated from
 * item_view and sized to 14% of screen width and 36% of height through Common. On bind, a fresh
 * Config supplies the base URL, and the poster path is built from the item name with a 240x340
 * suffix. The selling flag toggles the cart icon, and the image loads with a skeleton placeholder
 * and an error image.
 */
package br.cdn.tv.br.stbnative.presenter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView

import androidx.leanback.widget.Presenter

import br.cdn.tv.br.stbnative.R
import br.cdn.tv.br.stbnative.data.remote.responses.VodSearchDTO
import br.cdn.tv.br.stbnative.util.getImage
import br.cdn.tv.br.stbnative.utils.Common
import br.cdn.tv.br.stbnative.utils.config.Config
import br.cdn.tv.br.stbnative.utils.config.PropertiesEnum

import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions

class VodSearchPresenter : Presenter() {
    private var config: Config? = null

    /**
     * The parameters are non-null here, unlike the other presenters, so no unwrap is needed for
     * parent.
     */
    override fun onCreateViewHolder(parent: ViewGroup): ViewHolder {
        val inflater = LayoutInflater.from(parent.context)
        val view = inflater.inflate(R.layout.item_view, parent, false)

        val layoutParams = view.layoutParams
        layoutParams.width = Common.getWidthInPercent(parent.context, 14)
        layoutParams.height = Common.getHeightInPercent(parent.context, 36)
        return ViewHolder(view)
    }

    override fun onBindViewHolder(viewHolder: ViewHolder, item: Any?) {
        config = Config(viewHolder.view.context)
        val imageUrl = config!![PropertiesEnum.BASE_URL]

        val stbItem = item as? VodSearchDTO
        val image = viewHolder.view.findViewById<ImageView>(R.id.poster_image)
        val imgSelling = viewHolder.view.findViewById<ImageView>(R.id.cart_vod_buy)
        val finalURL = "${imageUrl}/images/${stbItem?.name}_poster.jpg_240_340"

        // GONE removes the cart icon from layout entirely when the item is not selling.
        imgSelling.visibility = if (stbItem!!.selling) View.VISIBLE else View.GONE

        getImage(finalURL, viewHolder.view.context)
            .placeholder(R.drawable.skeleton_loading)
            .error(R.drawable.error_poster_movie)
            .transition(DrawableTransitionOptions.withCrossFade())
            .into(image)
    }

    /**
     * Unbinding does nothing, so a recycled card keeps its previous image until the next bind
     * replaces it.
     */
    override fun onUnbindViewHolder(viewHolder: ViewHolder) {}
}
