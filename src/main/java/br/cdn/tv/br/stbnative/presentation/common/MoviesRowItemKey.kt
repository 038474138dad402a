/*
 * Keys each movie by its name alone, so equal names give equal keys.
 */
package br.cdn.tv.br.stbnative.presentation.common

import br.cdn.tv.br.stbnative.data.remote.responses.VodSearchDTO

internal object MoviesRowItemKey : (Int, VodSearchDTO) -> Any {
    override fun invoke(index: Int, movie: VodSearchDTO): Any = movie.name
}
