/*
 * Compose color constants for the primary accent, a green and a placeholder tint, written as ARGB
 * hex.
 */
package br.cdn.tv.br.stbnative.ui.theme

import androidx.compose.ui.graphics.Color

val primary_color = Color(0xFFFF7816)
val green = Color(0xFF4CB727)
val placeholder = Color(0xFFC2C2C2)
