/*
 * Provides a no-op movie-click callback: invoking it with any VodSearchDTO does nothing.
 */
package br.cdn.tv.br.stbnative.presentation.common

import androidx.tv.material3.ExperimentalTvMaterial3Api

import br.cdn.tv.br.stbnative.data.remote.responses.VodSearchDTO

@OptIn(ExperimentalTvMaterial3Api::class)
private object ImmersiveListMovieClickDefault : (VodSearchDTO) -> Unit {
    override fun invoke(movie: VodSearchDTO) {}
}
