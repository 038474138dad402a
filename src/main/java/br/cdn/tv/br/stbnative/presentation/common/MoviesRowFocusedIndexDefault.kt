/*
 * A no-op focused-index callback; the index passed in is discarded.
 */
package br.cdn.tv.br.stbnative.presentation.common

private object MoviesRowFocusedIndexDefault : (Int) -> Unit {
    override fun invoke(index: Int) {}
}
