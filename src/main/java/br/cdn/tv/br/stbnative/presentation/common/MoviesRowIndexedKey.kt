/*
 * Adapts a key function that takes an index and a movie into an index-only key lambda by looking
 * the movie up in items.
 */
package br.cdn.tv.br.stbnative.presentation.common

import br.cdn.tv.br.stbnative.data.remote.responses.VodSearchDTO

internal class MoviesRowIndexedKey(
    private val key: (index: Int, item: VodSearchDTO) -> Any,
    private val items: List<VodSearchDTO>,
) : (Int) -> Any {
    override fun invoke(index: Int): Any {
        val item = items[index]
        return key.invoke(index, item)
    }
}
