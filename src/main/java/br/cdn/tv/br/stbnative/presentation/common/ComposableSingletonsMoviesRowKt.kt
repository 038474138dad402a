/*
 * Keeps one shared composable lambda that rows can reuse as a trailing list item.
 */
package br.cdn.tv.br.stbnative.presentation.common

import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.tv.foundation.lazy.list.TvLazyListItemScope

object ComposableSingletonsMoviesRowKt {
  /**
   * The spacer has no content, so padding only its end edge gives it a 20 dp width, which leaves
   * room after the last item in a row.
   */
  internal val trailingSpacer: @Composable TvLazyListItemScope.() -> Unit = {
    Spacer(Modifier.padding(end = 20.dp))
  }
}
