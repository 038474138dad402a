// Stand-in for androidx.tv (tv-foundation), written for this project because the registry serves no
// version of it: only the lazy-list members the app calls, built on compose foundation's LazyListScope.
package androidx.tv.foundation.lazy.list

import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.runtime.Composable

/**
 * Receiver of a lazy-list item's content.
 */
interface TvLazyListItemScope

/**
 * Unlike the library's item scope, this one offers no fillParentMax* modifiers.
 */
private object ItemScope : TvLazyListItemScope

/**
 * Adds items to a lazy list; each call is passed on to the compose [LazyListScope] it wraps, so a
 * LazyRow/LazyColumn can host it: `LazyRow { TvLazyListScope(this).content() }`.
 */
class TvLazyListScope(private val scope: LazyListScope) {
    fun item(
        key: Any? = null,
        contentType: Any? = null,
        content: @Composable TvLazyListItemScope.() -> Unit
    ) {
        scope.item(key, contentType) { ItemScope.content() }
    }

    fun items(
        count: Int,
        key: ((index: Int) -> Any)? = null,
        contentType: (index: Int) -> Any? = { null },
        itemContent: @Composable TvLazyListItemScope.(index: Int) -> Unit
    ) {
        scope.items(count, key, contentType) { index -> ItemScope.itemContent(index) }
    }
}
