/*
 * A no-op movie-click callback: clicks passed to it do nothing.
 */
package br.cdn.tv.br.stbnative.presentation.common

import br.cdn.tv.br.stbnative.data.remote.responses.VodSearchDTO

private object MoviesRowMovieClickDefault : (VodSearchDTO) -> Unit {
    override fun invoke(movie: VodSearchDTO) {}
}
