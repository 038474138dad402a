/*
 * Callback invoked when a dialog's positive button is clicked.
 */
package br.cdn.tv.br.stbnative.channel.dialog

interface PositiveButtonCallBack {
    fun onPositiveButtonClick()
}
