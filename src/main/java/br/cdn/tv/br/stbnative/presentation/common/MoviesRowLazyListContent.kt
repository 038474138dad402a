/*
 * Fills a TV lazy row with one item per movie, as a function applied to the row's scope.
 */
package br.cdn.tv.br.stbnative.presentation.common

import androidx.compose.ui.unit.Dp
import androidx.tv.foundation.lazy.list.TvLazyListScope
import br.cdn.tv.br.stbnative.data.remote.responses.VodSearchDTO
import br.cdn.tv.br.stbnative.presentation.util.FocusRequesterModifiers

private class MoviesRowLazyListContent(
    private val movieState: List<VodSearchDTO>,
    private val focusRestorerModifiers: FocusRequesterModifiers,
    private val focusedItemIndex: (Int) -> Unit,
    private val itemWidth: Dp,
    private val itemDirection: ItemDirection,
    private val onMovieClick: (VodSearchDTO) -> Unit,
    private val showItemTitle: Boolean,
    private val showIndexOverImage: Boolean,
) : (TvLazyListScope) -> Unit {

    override fun invoke(tvLazyRow: TvLazyListScope) {
        // Key, content type and item content are each built from the same list by helper
        // functions, so the count and every lambda refer to the same movies. The other settings
        // only pass through to the item content.
        tvLazyRow.items(
            count = movieState.size,
            key = moviesRowItemKey(movieState),
            contentType = moviesRowContentType(movieState),
            itemContent = moviesRowItemContent(
                movieState = movieState,
                focusRestorerModifiers = focusRestorerModifiers,
                focusedItemIndex = focusedItemIndex,
                itemWidth = itemWidth,
                itemDirection = itemDirection,
                onMovieClick = onMovieClick,
                showItemTitle = showItemTitle,
                showIndexOverImage = showIndexOverImage,
            )
        )
    }
}
