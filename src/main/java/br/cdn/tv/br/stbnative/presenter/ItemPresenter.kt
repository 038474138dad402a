/*
 * Leanback presenter for standard VodDTO poster cards. Each card is inflated from item_view and
 * sized to 12% of screen width and 32% of height through Common. On bind, the poster URL is built
 * from the Config base URL and the item name with a 240x340 suffix. The selling flag shows or
 * hides the cart icon. With isFirst set, the card's up-focus points to itself.
 */
package br.cdn.tv.br.stbnative.presenter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView

import androidx.leanback.widget.Presenter

import br.cdn.tv.br.stbnative.R
import br.cdn.tv.br.stbnative.data.remote.responses.VodDTO
import br.cdn.tv.br.stbnative.util.getImage
import br.cdn.tv.br.stbnative.utils.Common
import br.cdn.tv.br.stbnative.utils.config.Config
import br.cdn.tv.br.stbnative.utils.config.PropertiesEnum

import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions

internal class ItemPresenter(private val isFirst: Boolean = false) : Presenter() {
    private var config: Config? = null

    override fun onCreateViewHolder(parent: ViewGroup?): ViewHolder {
        val inflater = LayoutInflater.from(parent?.context)
        val view = inflater.inflate(R.layout.item_view, parent, false)

        val layoutParams = view.layoutParams
        // parent is force-unwrapped here, so a null parent throws.
        layoutParams.width = Common.getWidthInPercent(parent!!.context, 12)
        layoutParams.height = Common.getHeightInPercent(parent.context, 32)
        return ViewHolder(view)
    }

    override fun onBindViewHolder(viewHolder: ViewHolder?, item: Any?) {
        config = Config(viewHolder!!.view.context)
        val imageUrl = config!![PropertiesEnum.BASE_URL]

        val stbItem = item as? VodDTO
        val image = viewHolder.view.findViewById<ImageView>(R.id.poster_image)
        val imgSelling = viewHolder.view.findViewById<ImageView>(R.id.cart_vod_buy)
        // With a name of foo, the path ends in /images/foo_poster.jpg_240_340.
        val finalURL = "${imageUrl}/images/${stbItem?.name}_poster.jpg_240_340"

        // The cart icon uses GONE rather than INVISIBLE when the item is not selling, so it takes
        // no layout space.
        imgSelling.visibility = if (stbItem!!.selling) View.VISIBLE else View.GONE
        if (isFirst) {
            viewHolder.view.id = View.generateViewId()
            // The self-referencing up-focus target keeps an up key press on this card.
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
