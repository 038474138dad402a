/*
 * Fills a horizontal TV lazy row for an immersive list. It adds a leading spacer, then each movie
 * followed by a 16 dp gap, then a trailing spacer. Each movie item is registered with the
 * immersive list scope under its index. The focus callback, click handler and display flags go to
 * MoviesRowItem unchanged.
 */
package br.cdn.tv.br.stbnative.presentation.common

import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.runtime.key
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.tv.foundation.lazy.list.TvLazyListScope
import androidx.tv.material3.ExperimentalTvMaterial3Api
import androidx.tv.material3.ImmersiveListScope

import br.cdn.tv.br.stbnative.data.remote.responses.VodSearchDTO

@OptIn(ExperimentalTvMaterial3Api::class)
private class ImmersiveListMoviesRowContent(
    private val movieState: List<VodSearchDTO>,
    private val startPadding: Dp,
    private val immersiveListScope: ImmersiveListScope,
    private val focusedItemIndex: (Int) -> Unit,
    private val itemWidth: Dp,
    private val itemDirection: ItemDirection,
    private val onMovieClick: (VodSearchDTO) -> Unit,
    private val showItemTitle: Boolean,
    private val showIndexOverImage: Boolean,
    private val endPadding: Dp,
) : (TvLazyListScope) -> Unit {
    override fun invoke(tvLazyRow: TvLazyListScope) {
        tvLazyRow.item {
            // A Spacer with no size of its own gets its width only from the start padding, so the
            // first movie sits startPadding in.
            Spacer(modifier = Modifier.padding(start = startPadding))
        }
        movieState.forEachIndexed { index, movie ->
            tvLazyRow.item {
                key(movie.name) {
                    MoviesRowItem(
                        modifier = with(immersiveListScope) {
                            Modifier.immersiveListItem(
                                index = index,
                            )
                        },
                        index = index,
                        itemWidth = itemWidth,
                        itemDirection = itemDirection,
                        onMovieClick = onMovieClick,
                        movie = movie,
                        showItemTitle = showItemTitle,
                        showIndexOverImage = showIndexOverImage,
                        focusedItemIndex = focusedItemIndex,
                    )
                }
            }
            // Gap between consecutive movie items
            tvLazyRow.item {
                Spacer(modifier = Modifier.width(16.dp))
            }
        }
        // A gap follows every movie, including the last, so the final movie is followed by 16 dp
        // plus endPadding; an empty movieState gives just the two padding spacers.
        tvLazyRow.item {
            Spacer(Modifier.padding(start = endPadding))
        }

    }
}
