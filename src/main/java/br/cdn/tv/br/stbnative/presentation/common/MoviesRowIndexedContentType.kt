/*
 * Content-type lookup for a row: every index yields null.
 */
package br.cdn.tv.br.stbnative.presentation.common

import br.cdn.tv.br.stbnative.data.remote.responses.VodSearchDTO

internal class MoviesRowIndexedContentType(
    private val items: List<VodSearchDTO>,
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? {
        // An out-of-range index throws here.
        val item = items[index]
        return null
    }
}
