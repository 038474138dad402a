/*
 * Leanback presenter for episode cards. onCreateViewHolder inflates episode_item_view and sizes it
 * to 11% of screen width and 29% of height through Common. onBindViewHolder builds a poster URL
 * from the VODFullInfo name and the Config base URL, then loads it with a skeleton placeholder and
 * an error image. With isFirst set, left-focus on each bound card loops back to itself.
 */
package br.cdn.tv.br.stbnative.presenter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView

import androidx.leanback.widget.Presenter

import br.cdn.tv.br.stbnative.R
import br.cdn.tv.br.stbnative.data.remote.responses.VODFullInfo
import br.cdn.tv.br.stbnative.util.getImage
import br.cdn.tv.br.stbnative.utils.Common
import br.cdn.tv.br.stbnative.utils.config.Config
import br.cdn.tv.br.stbnative.utils.config.PropertiesEnum

import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions

class CastEpisodePresenter(private val isFirst: Boolean = false) : Presenter() {
    private var config: Config? = null

    override fun onCreateViewHolder(parent: ViewGroup?): ViewHolder {
        // parent is force-unwrapped, so a null parent throws here rather than inflating with no
        // context.
        val inflater = LayoutInflater.from(parent!!.context)
        val view = inflater.inflate(R.layout.episode_item_view, parent, false)

        val layoutParams = view.layoutParams
        layoutParams.width = Common.getWidthInPercent(parent.context, 11)
        layoutParams.height = Common.getHeightInPercent(parent.context, 29)
        return ViewHolder(view)
    }

    override fun onBindViewHolder(viewHolder: ViewHolder?, item: Any?) {
        // This is a hard cast, so any item that is not a VODFullInfo throws ClassCastException.
        val vodFullInfo = item as VODFullInfo
        config = Config(viewHolder!!.view.context)
        val imageUrl = config!![PropertiesEnum.BASE_URL]

        val image = viewHolder.view.findViewById<ImageView>(R.id.episode_image)
        // Unlike the other card presenters, this poster path has no size suffix after .jpg.
        val finalURL = "${imageUrl}/images/${vodFullInfo.name}_poster.jpg"

        if (isFirst) {
            viewHolder.view.id = View.generateViewId()
            // The card's own id becomes its left-focus target, so pressing left on it does not
            // leave the card.
            viewHolder.view.nextFocusLeftId = viewHolder.view.id
        }

        getImage(finalURL, viewHolder.view.context)
            .placeholder(R.drawable.skeleton_loading)
            .error(R.drawable.error_poster_movie)
            .transition(DrawableTransitionOptions.withCrossFade())
            .into(image)
    }

    override fun onUnbindViewHolder(viewHolder: ViewHolder?) {}
}
