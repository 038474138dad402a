// Stand-in for androidx.tv (tv-material), written for this project because the registry serves no
// version of it: only the members the app calls (Surface, Text, Button, ButtonDefaults.colors,
// MaterialTheme.colorScheme, ImmersiveListScope, ExperimentalTvMaterial3Api), built on compose
// foundation.
package androidx.tv.material3

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.interaction.collectIsFocusedAsState
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.defaultMinSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.BasicText
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.ReadOnlyComposable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.runtime.staticCompositionLocalOf
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.draw.clip
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.takeOrElse
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.unit.dp

/**
 * Marks the tv-material API that may still change; callers opt in with @OptIn.
 */
@RequiresOptIn(message = "This tv-material API is experimental.")
@Retention(AnnotationRetention.BINARY)
annotation class ExperimentalTvMaterial3Api

/**
 * Theme colours. The default has a light surface over a dark content colour, so what the app
 * draws in `surface` (a text field's focus border and cursor) shows on its dark screens.
 */
class ColorScheme(val surface: Color, val onSurface: Color)

object MaterialTheme {
    val colorScheme: ColorScheme
        @Composable
        @ReadOnlyComposable
        get() = LocalColorScheme.current
}

private val LocalColorScheme = staticCompositionLocalOf {
    ColorScheme(surface = Color(0xFFE6E6EB), onSurface = Color(0xFF26262C))
}

internal val LocalContentColor = staticCompositionLocalOf { Color.Black }

/**
 * A box filled with the theme's surface colour; content is drawn in onSurface by default.
 */
@Composable
fun Surface(modifier: Modifier = Modifier, content: @Composable BoxScope.() -> Unit) {
    val colors = MaterialTheme.colorScheme
    CompositionLocalProvider(LocalContentColor provides colors.onSurface) {
        Box(modifier = modifier.background(colors.surface), propagateMinConstraints = true, content = content)
    }
}

/**
 * Text in the style's colour, or the surrounding content colour when the style has none.
 */
@Composable
fun Text(text: String, modifier: Modifier = Modifier, style: TextStyle = TextStyle.Default) {
    val color = style.color.takeOrElse { LocalContentColor.current }
    BasicText(text = text, modifier = modifier, style = style.copy(color = color))
}

/**
 * Container and content colours of a [Button] when idle, focused and disabled.
 */
class ButtonColors internal constructor(
    internal val containerColor: Color,
    internal val contentColor: Color,
    internal val focusedContainerColor: Color,
    internal val focusedContentColor: Color,
    internal val disabledContainerColor: Color,
    internal val disabledContentColor: Color,
)

object ButtonDefaults {
    @Composable
    @ReadOnlyComposable
    fun colors(
        containerColor: Color = MaterialTheme.colorScheme.onSurface.copy(alpha = 0.8f),
        contentColor: Color = MaterialTheme.colorScheme.surface,
        focusedContainerColor: Color = MaterialTheme.colorScheme.surface,
        focusedContentColor: Color = MaterialTheme.colorScheme.onSurface,
        disabledContainerColor: Color = MaterialTheme.colorScheme.onSurface.copy(alpha = 0.3f),
        disabledContentColor: Color = MaterialTheme.colorScheme.surface.copy(alpha = 0.6f),
    ): ButtonColors = ButtonColors(
        containerColor, contentColor, focusedContainerColor, focusedContentColor,
        disabledContainerColor, disabledContentColor
    )
}

/**
 * A pill-shaped button for the D-pad: it takes focus, changes colour while focused, and fires
 * [onClick] on a click or on the centre/enter key. A disabled button neither focuses nor clicks,
 * and its content is dimmed.
 */
@Composable
fun Button(
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
    enabled: Boolean = true,
    colors: ButtonColors = ButtonDefaults.colors(),
    content: @Composable RowScope.() -> Unit
) {
    val interactionSource = remember { MutableInteractionSource() }
    val focused by interactionSource.collectIsFocusedAsState()
    val containerColor = when {
        !enabled -> colors.disabledContainerColor
        focused -> colors.focusedContainerColor
        else -> colors.containerColor
    }
    val contentColor = when {
        !enabled -> colors.disabledContentColor
        focused -> colors.focusedContentColor
        else -> colors.contentColor
    }
    // Unlike the library's Button, this one does not scale up or draw a border when focused; only
    // its colours change.
    val shape = RoundedCornerShape(50)
    CompositionLocalProvider(LocalContentColor provides contentColor) {
        Row(
            modifier = modifier
                .clip(shape)
                .background(containerColor, shape)
                .clickable(
                    interactionSource = interactionSource,
                    indication = null,
                    enabled = enabled,
                    role = Role.Button,
                    onClick = onClick
                )
                .defaultMinSize(minWidth = 58.dp, minHeight = 40.dp)
                .padding(PaddingValues(horizontal = 16.dp, vertical = 10.dp))
                .alpha(if (enabled) 1f else 0.6f),
            horizontalArrangement = Arrangement.Center,
            verticalAlignment = Alignment.CenterVertically,
            content = content
        )
    }
}

/**
 * Scope of an immersive list's items: [immersiveListItem] reports the item's index to
 * [onItemFocused] whenever focus enters that item, so the list can show the focused item's
 * background.
 */
@ExperimentalTvMaterial3Api
class ImmersiveListScope(private val onItemFocused: (index: Int) -> Unit) {
    fun Modifier.immersiveListItem(index: Int): Modifier =
        onFocusChanged { if (it.hasFocus) onItemFocused(index) }
}
