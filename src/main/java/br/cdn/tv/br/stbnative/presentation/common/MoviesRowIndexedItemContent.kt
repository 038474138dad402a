/*
 * Draws one row position as a MoviesRowItem. It looks the movie up by index and passes size,
 * direction, callbacks and display flags through unchanged. invoke is a member extension on
 * TvLazyListItemScope, so it can only be called with both this object and an item scope in
 * context, such as inside an item lambda.
 */
package br.cdn.tv.br.stbnative.presentation.common

import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.Dp
import androidx.tv.foundation.lazy.list.TvLazyListItemScope

import br.cdn.tv.br.stbnative.data.remote.responses.VodSearchDTO
import br.cdn.tv.br.stbnative.presentation.util.FocusRequesterModifiers

internal class MoviesRowIndexedItemContent(
    private val items: List<VodSearchDTO>,
    private val focusRestorerModifiers: FocusRequesterModifiers,
    private val focusedItemIndex: (Int) -> Unit,
    private val itemWidth: Dp,
    private val itemDirection: ItemDirection,
    private val onMovieClick: (VodSearchDTO) -> Unit,
    private val showItemTitle: Boolean,
    private val showIndexOverImage: Boolean,
) {
    @Composable
    fun TvLazyListItemScope.invoke(index: Int) {
        val item = items[index]
        MoviesRowItem(
            modifier = if (index == 0) {
                focusRestorerModifiers.childModifier
            } else {
                Modifier
            },
            index = index,
            itemWidth = itemWidth,
            itemDirection = itemDirection,
            onMovieClick = onMovieClick,
            movie = item,
            showItemTitle = showItemTitle,
            showIndexOverImage = showIndexOverImage,
            focusedItemIndex = focusedItemIndex
        )
    }
}
