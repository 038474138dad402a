/*
 * Holds a pair of Compose modifiers, one for a parent and one for its child.
 */
package br.cdn.tv.br.stbnative.presentation.util

import androidx.compose.ui.Modifier

data class FocusRequesterModifiers(
    val parentModifier: Modifier,
    val childModifier: Modifier
)
