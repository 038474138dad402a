package br.cdn.tv.br.stbnative.widgets

import androidx.compose.foundation.layout.RowScope
import androidx.compose.runtime.Composable
import androidx.tv.material3.Button
import androidx.tv.material3.ButtonColors

/**
 * D-pad button of the app's Compose screens: a TV material button that takes focus, shows
 * [colors] for its idle, focused and disabled states, and runs [onClick] on the centre key.
 */
@Composable
fun TvButton(
    onClick: () -> Unit,
    colors: ButtonColors,
    enabled: Boolean,
    content: @Composable RowScope.() -> Unit
) {
    // Every argument goes through unchanged, so focus, centre-key handling and the per-state
    // colours all come from the TV material Button.
    Button(
        onClick = onClick,
        enabled = enabled,
        colors = colors,
        content = content
    )
}
