/*
 * Renders one row item as its image, with the aspect ratio taken from the item direction, and
 * passes the index-overlay flag, movie and index through unchanged.
 */
package br.cdn.tv.br.stbnative.presentation.common

import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import br.cdn.tv.br.stbnative.data.remote.responses.VodSearchDTO

@Composable
internal fun MoviesRowItemContent(
    itemDirection: ItemDirection,
    showIndexOverImage: Boolean,
    movie: VodSearchDTO,
    index: Int,
) {
    MoviesRowItemImage(
        modifier = Modifier.aspectRatio(itemDirection.aspectRatio),
        showIndexOverImage = showIndexOverImage,
        movie = movie,
        index = index,
    )
}
