/*
 * Gives a TV lazy row its per-index callbacks for a list of VodSearchDTO: a key function, a
 * content-type function and the item content. Each factory takes the list and returns a function
 * of the row index. Every card keeps its own focus in local state and reports its index upward
 * through focusedItemIndex when it gains focus. It loads its poster from the configured base URL
 * using the movie's name.
 */
package br.cdn.tv.br.stbnative.presentation.common

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.tv.foundation.lazy.list.TvLazyListItemScope

import br.cdn.tv.br.stbnative.data.remote.responses.VodSearchDTO
import br.cdn.tv.br.stbnative.presentation.util.FocusRequesterModifiers
import br.cdn.tv.br.stbnative.ui.theme.interFamily
import br.cdn.tv.br.stbnative.utils.config.Config
import br.cdn.tv.br.stbnative.utils.config.PropertiesEnum

import coil.compose.AsyncImage

/**
 * Lazy-row key of the movie at an index: its name.
 */
internal fun moviesRowItemKey(items: List<VodSearchDTO>): (Int) -> Any =
    MoviesRowIndexedKey(MoviesRowItemKey, items)

/**
 * Content-type function of the row index, built over the same list that the key and content
 * functions read.
 */
internal fun moviesRowContentType(items: List<VodSearchDTO>): (Int) -> Any? =
    MoviesRowIndexedContentType(items)

/**
 * Lazy-row content drawing the movie at an index; the first item carries the focus restorer's
 * child modifier.
 */
internal fun moviesRowItemContent(
    movieState: List<VodSearchDTO>,
    focusRestorerModifiers: FocusRequesterModifiers,
    focusedItemIndex: (Int) -> Unit,
    itemWidth: Dp,
    itemDirection: ItemDirection,
    onMovieClick: (VodSearchDTO) -> Unit,
    showItemTitle: Boolean,
    showIndexOverImage: Boolean,
): @Composable TvLazyListItemScope.(index: Int) -> Unit {
    // Built once per call, outside the returned lambda, so every index the row draws reuses this
    // single object.
    val content = MoviesRowIndexedItemContent(
        movieState, focusRestorerModifiers, focusedItemIndex, itemWidth, itemDirection,
        onMovieClick, showItemTitle, showIndexOverImage
    )
    // The lambda's receiver is the row's item scope. It is captured as scope so that, inside
    // with(content), the content's invoke can be called as an extension on that scope.
    return { index ->
        val scope = this
        with(content) { scope.invoke(index) }
    }
}

/**
 * One focusable movie card: reports its index when focused, shows a white border while focused
 * and opens the movie on click; the title (the movie's name) shows under the image on request.
 */
@Composable
internal fun MoviesRowItem(
    modifier: Modifier = Modifier,
    index: Int,
    itemWidth: Dp,
    itemDirection: ItemDirection,
    onMovieClick: (VodSearchDTO) -> Unit,
    movie: VodSearchDTO,
    showItemTitle: Boolean,
    showIndexOverImage: Boolean,
    focusedItemIndex: (Int) -> Unit,
) {
    // Remembered per card, so focus survives recomposition; it only drives the border colour.
    var isFocused by remember { mutableStateOf(false) }
    // The width sits on the whole column, so the image and the title share itemWidth, and the
    // image's fillMaxWidth fills exactly that width.
    Column(modifier = modifier.width(itemWidth)) {
        Box(
            modifier = Modifier
                .onFocusChanged {
                    // The callback fires on both gain and loss of focus. Only a gain reports the
                    // index, so the last reported index is the card that most recently took focus.
                    isFocused = it.isFocused
                    if (it.isFocused) focusedItemIndex(index)
                }
                .border(2.dp, if (isFocused) Color.White else Color.Transparent)
                .clickable(onClick = MoviesRowItemClick(onMovieClick, movie))
        ) {
            MoviesRowItemContent(
                itemDirection = itemDirection,
                showIndexOverImage = showIndexOverImage,
                movie = movie,
                index = index,
            )
        }
        if (showItemTitle) {
            Text(
                text = movie.name,
                modifier = Modifier.padding(top = 8.dp),
                style = TextStyle(color = Color.White, fontSize = 14.sp, fontFamily = interFamily)
            )
        }
    }
}

/**
 * The movie's poster from the server, over a grey box while it loads or when it fails; with
 * [showIndexOverImage] its position in the row (from 1) shows in the lower left corner.
 */
@Composable
internal fun MoviesRowItemImage(
    modifier: Modifier = Modifier,
    showIndexOverImage: Boolean,
    movie: VodSearchDTO,
    index: Int,
) {
    val context = LocalContext.current
    // Keyed on the context, so the base URL is read from Config once per card, not on each
    // recomposition.
    val baseUrl = remember(context) { Config(context)[PropertiesEnum.BASE_URL] }
    Box(contentAlignment = Alignment.BottomStart) {
        // The name goes into the path as it stands. For example, base B and name Foo give
        // B/images/Foo_poster.jpg_240_340.
        AsyncImage(
            model = "$baseUrl/images/${movie.name}_poster.jpg_240_340",
            contentDescription = movie.name,
            contentScale = ContentScale.Crop,
            modifier = modifier
                .fillMaxWidth()
                .background(Color.DarkGray)
        )
        if (showIndexOverImage) {
            Text(
                text = "${index + 1}",
                modifier = Modifier.padding(8.dp),
                style = TextStyle(color = Color.White, fontSize = 32.sp, fontFamily = interFamily)
            )
        }
    }
}
