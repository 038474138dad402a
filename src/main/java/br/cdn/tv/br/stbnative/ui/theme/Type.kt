/*
 * Inter font family for Compose text, with regular, semi-bold and bold weights taken from bundled
 * font resources.
 */
package br.cdn.tv.br.stbnative.ui.theme

import androidx.compose.ui.text.font.Font
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import br.cdn.tv.br.stbnative.R

val interFamily = FontFamily(
    Font(R.font.inter_regular),
    Font(R.font.inter_semi_bold, FontWeight.SemiBold),
    Font(R.font.inter_bold, FontWeight.Bold),
)
