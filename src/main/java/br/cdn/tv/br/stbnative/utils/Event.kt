/*
 * Wraps a key code as a value compared by content.
 */
package br.cdn.tv.br.stbnative.utils

data class Event(val keyCode: Int)
