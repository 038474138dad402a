/*
 * Provides a no-op (Int) -> Unit callback; the focused index it receives is ignored.
 */
package br.cdn.tv.br.stbnative.presentation.common

import androidx.tv.material3.ExperimentalTvMaterial3Api

@OptIn(ExperimentalTvMaterial3Api::class)
private object ImmersiveListFocusedIndexDefault : (Int) -> Unit {
    override fun invoke(index: Int) {}
}
