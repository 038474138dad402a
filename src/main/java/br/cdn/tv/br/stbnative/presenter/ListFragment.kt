package br.cdn.tv.br.stbnative.presenter

import androidx.leanback.app.RowsSupportFragment
import androidx.leanback.widget.ArrayObjectAdapter
import androidx.leanback.widget.HeaderItem
import androidx.leanback.widget.ListRow
import androidx.leanback.widget.ListRowPresenter
import androidx.leanback.widget.OnItemViewClickedListener
import androidx.leanback.widget.OnItemViewSelectedListener
import androidx.leanback.widget.Presenter

import br.cdn.tv.br.stbnative.R
import br.cdn.tv.br.stbnative.data.remote.responses.CategoryDTO
import br.cdn.tv.br.stbnative.data.remote.responses.VODFullInfo

/**
 * Rows of VOD items, one ListRow per category, or a single row of episodes. Listeners get the
 * bound item itself (a VodDTO, or a VODFullInfo for episodes); clicks also get the row's header
 * name, which is the category title.
 */
class ListFragment : RowsSupportFragment() {
    /**
     * One adapter serves the fragment's whole life. Each bind replaces its contents, not the
     * adapter itself.
     */
    private val rowsAdapter = ArrayObjectAdapter(
        ListRowPresenter().apply { headerPresenter = CustomRowHeaderPresenter() }
    )
    private var onContentSelected: ((Any) -> Unit)? = null
    /**
     * Both listeners stay null until set, so selections and clicks before then are ignored.
     */
    private var onClick: ((Any, String) -> Unit)? = null

    init {
        // Set at construction so rows bound before the view exists are kept and shown.
        adapter = rowsAdapter
        onItemViewSelectedListener = OnItemViewSelectedListener { _, item, _, _ ->
            // A row selected with no item under focus reports null; there is nothing to show then.
            if (item != null) onContentSelected?.invoke(item)
        }
        onItemViewClickedListener = OnItemViewClickedListener { _, item, _, row ->
            onClick?.invoke(item, row.headerItem?.name.toString())
        }
    }

    fun setOnContentSelectedListener(listener: (Any) -> Unit) {
        onContentSelected = listener
    }

    fun setOnClickListener(listener: (Any, String) -> Unit) {
        onClick = listener
    }

    /**
     * Replaces the rows with one per category, in order. The theme picks the card: "banner" wide
     * banners, "watching" cards with progress, anything else posters. Only the first row's cards
     * keep D-pad UP on themselves.
     */
    fun bindData(categories: List<CategoryDTO>) {
        rowsAdapter.clear()
        categories.forEachIndexed { index, category ->
            val isFirst = index == 0
            val presenter: Presenter = when (category.theme) {
                "banner" -> BannerPresenter(isFirst)
                "watching" -> WatchingPresenter(isFirst)
                else -> ItemPresenter(isFirst)
            }
            val items = ArrayObjectAdapter(presenter)
            // Adding at 0 into a new, empty adapter keeps the category's order.
            items.addAll(0, category.vods)
            // Header ids are the row indexes, starting at 0.
            rowsAdapter.add(ListRow(HeaderItem(index.toLong(), category.title), items))
        }
    }

    /**
     * Shows one season: a single row of its episodes, in the map's order.
     */
    fun bindEpisodeData(episodes: Map<String, VODFullInfo>) {
        rowsAdapter.clear()
        // true marks this as a first row, so its cards keep D-pad UP on themselves.
        val items = ArrayObjectAdapter(CastEpisodePresenter(true))
        items.addAll(0, episodes.values)
        rowsAdapter.add(ListRow(HeaderItem(0, getString(R.string.episodes)), items))
    }

    fun clearData() {
        rowsAdapter.clear()
    }

    fun requestFocus() {
        // This does nothing before the view exists.
        view?.requestFocus()
    }
}
