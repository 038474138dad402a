/*
 * Wraps a movie and its click callback as a no-argument function that passes that movie when
 * invoked.
 */
package br.cdn.tv.br.stbnative.presentation.common

import br.cdn.tv.br.stbnative.data.remote.responses.VodSearchDTO

internal class MoviesRowItemClick(
    private val onMovieClick: (VodSearchDTO) -> Unit,
    private val movie: VodSearchDTO,
) : () -> Unit {

    override fun invoke() {
        onMovieClick(movie)
    }
}
