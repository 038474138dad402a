/*
 * Item orientations, each with its width-to-height aspect ratio.
 */
package br.cdn.tv.br.stbnative.presentation.common

enum class ItemDirection(val aspectRatio: Float) {
    Vertical(0.65625f),
    Horizontal(16f / 9f)
}
