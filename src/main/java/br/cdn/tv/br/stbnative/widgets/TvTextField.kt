/*
 * Shows a single-line outlined text input suited to TV remote navigation, with white typed text
 * and a placeholder drawn in the caller's style. The caller owns the text: `value` flows in, and
 * every edit goes back out through `onValueChange`. One remembered `FocusRequester` is shared by
 * the D-pad key handler and by an optional one-time auto-focus effect. The keyboard's previous
 * action hides the soft keyboard through both the controller and the input service.
 */
package br.cdn.tv.br.stbnative.widgets

import android.view.KeyEvent
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material.OutlinedTextField
import androidx.compose.material.TextFieldDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.input.key.key
import androidx.compose.ui.input.key.nativeKeyCode
import androidx.compose.ui.input.key.onKeyEvent
import androidx.compose.ui.platform.LocalSoftwareKeyboardController
import androidx.compose.ui.platform.LocalTextInputService
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.input.VisualTransformation
import androidx.compose.ui.tooling.preview.Preview
import androidx.tv.material3.ExperimentalTvMaterial3Api
import androidx.tv.material3.MaterialTheme
import androidx.tv.material3.Text
import br.cdn.tv.br.stbnative.ui.theme.interFamily
import br.cdn.tv.br.stbnative.ui.theme.placeholder
import kotlinx.coroutines.android.awaitFrame

@OptIn(ExperimentalTvMaterial3Api::class)
@Composable
fun TvTextField(
    value: String,
    hasAutoFocus: Boolean = false,
    modifier: Modifier = Modifier,
    mutableInteractionSource: MutableInteractionSource = remember { MutableInteractionSource() },
    visualTransformation: VisualTransformation = VisualTransformation.None,
    keyboardType: KeyboardType = KeyboardType.Text,
    label: String = "",
    enabled: Boolean = true,
    textStyle: TextStyle = TextStyle(
        color = placeholder,
        fontWeight = FontWeight.Normal,
        fontFamily = interFamily
    ),
    onValueChange: (String) -> Unit
) {
    // Remembered so the same requester survives recomposition; it only works once the
    // `focusRequester` modifier below is attached.
    val focusRequester = remember { FocusRequester() }
    // The controller and the input service are both nullable, so every keyboard call here goes
    // through `?.` and quietly does nothing when one is absent.
    val keyboardController = LocalSoftwareKeyboardController.current
    val textInputService = LocalTextInputService.current

    // Styles the typed text; the `textStyle` parameter only styles the placeholder label.
    val inputTextStyle = TextStyle(
        color = Color.White,
        fontWeight = FontWeight.Normal,
        fontFamily = interFamily
    )

    OutlinedTextField(
        value = value,
        onValueChange = onValueChange,
        modifier = modifier
            .focusRequester(focusRequester)
            .onKeyEvent {
                // D-pad center focuses the field and opens the soft keyboard
                when (it.key.nativeKeyCode) {
                    // Both branches return false, so no key is ever consumed and D-pad navigation
                    // still moves focus normally.
                    KeyEvent.KEYCODE_DPAD_CENTER -> {
                        focusRequester.requestFocus()
                        textInputService?.showSoftwareKeyboard()
                        return@onKeyEvent false
                    }

                    else -> return@onKeyEvent false
                }
            },
        enabled = enabled,
        textStyle = inputTextStyle,
        placeholder = { Text(text = label, style = textStyle) },
        visualTransformation = visualTransformation,
        keyboardOptions = KeyboardOptions(keyboardType = keyboardType),
        keyboardActions = KeyboardActions(onPrevious = {
            keyboardController?.hide()
            textInputService?.hideSoftwareKeyboard()
        }),
        singleLine = true,
        interactionSource = mutableInteractionSource,
        colors = TextFieldDefaults.outlinedTextFieldColors(
            focusedBorderColor = MaterialTheme.colorScheme.surface,
            cursorColor = MaterialTheme.colorScheme.surface,
            focusedLabelColor = Color.White,
            unfocusedBorderColor = Color.White
        )
    )

    // Keyed on `Unit`, this runs once when the field first enters composition; a later change to
    // `hasAutoFocus` does not rerun it.
    LaunchedEffect(Unit) {
        if (hasAutoFocus) {
            // Waiting one frame lets layout attach the `focusRequester` modifier, because
            // requesting focus before then fails.
            awaitFrame()
            focusRequester.requestFocus()
            // Auto focus only moves focus and leaves the keyboard closed until the user presses
            // D-pad center.
            keyboardController?.hide()
        }
    }
}

/**
 * With an empty value and the default empty label, the preview shows just the outlined box.
 */
@Preview
@Composable
fun TvTextFieldPrev() {
    TvTextField(value = "", onValueChange = {})
}
