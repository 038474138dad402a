/*
 * Fragment that shows search results as a five-column Leanback grid of VodSearchPresenter cards.
 * setupFragment runs in onCreate and creates mAdapter. loadData and clearAdapter force-unwrap
 * mAdapter, so they work only after onCreate. Clicking a card starts DetailActivity with the
 * item's name in the vodName extra. onResume installs a focus-search hook so pressing up can leave
 * the grid.
 */
package br.cdn.tv.br.stbnative.presenter

import android.content.Intent
import android.os.Bundle
import android.view.View

import androidx.leanback.app.VerticalGridSupportFragment
import androidx.leanback.widget.ArrayObjectAdapter
import androidx.leanback.widget.BrowseFrameLayout
import androidx.leanback.widget.FocusHighlight
import androidx.leanback.widget.OnItemViewClickedListener
import androidx.leanback.widget.VerticalGridPresenter

import br.cdn.tv.br.stbnative.data.remote.responses.VodSearchDTO
import br.cdn.tv.br.stbnative.presentation.DetailActivity
import br.cdn.tv.br.stbnative.R

class VerticalListFragment : VerticalGridSupportFragment() {
    /**
     * Stays null until setupFragment runs; it is the same object passed to the fragment's adapter
     * property.
     */
    private var mAdapter: Adapter? = null
    private val NUM_COLUMNS = 5

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setupFragment()
    }

    override fun onResume() {
        super.onResume()
        configureFocusSearchListener()
    }

    private fun configureFocusSearchListener() {
        // This runs in onResume because requireView throws before the view exists. Each resume
        // sets the listener again, replacing the previous one.
        val gridFrame = requireView().findViewById<BrowseFrameLayout>(androidx.leanback.R.id.grid_frame)
        gridFrame.setOnFocusSearchListener { focused, direction ->
            if (direction == View.FOCUS_UP) {
                requireView().focusSearch(View.FOCUS_UP)
            } else null
        }
    }

    fun loadData(vodSearch: List<VodSearchDTO>) {
        // Rows are appended one at a time, so calling loadData twice without clearAdapter keeps
        // the earlier results.
        vodSearch.forEach { row ->
            mAdapter!!.add(row)
        }
    }

    fun clearAdapter() {
        mAdapter!!.clear()
    }

    private fun setupFragment() {
        // The second argument turns off the focus dimmer, so unfocused cards are not darkened
        // while the focused one zooms.
        val gridPresenter = VerticalGridPresenter(FocusHighlight.ZOOM_FACTOR_LARGE, false)
        gridPresenter.numberOfColumns = NUM_COLUMNS
        setGridPresenter(gridPresenter)

        mAdapter = Adapter(VodSearchPresenter())
        adapter = mAdapter

        onItemViewClickedListener = OnItemViewClickedListener { _, item, _, _ ->
            mAdapter!!.callNotifyChanged()
            val intent = Intent(requireContext(), DetailActivity::class.java)
            // This is a hard cast, so only VodSearchDTO items are expected in this grid.
            intent.putExtra("vodName", (item as VodSearchDTO).name)
            startActivity(intent)
        }
    }

    /**
     * Subclassing lets the click listener call notifyChanged from outside the adapter.
     */
    private class Adapter(presenter: VodSearchPresenter) : ArrayObjectAdapter(presenter) {
        fun callNotifyChanged() {
            super.notifyChanged()
        }
    }
}
