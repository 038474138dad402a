/*
 * Lets a host fragment react when the update dialog's yes button is pressed.
 */
package br.cdn.tv.br.stbnative.update.dialog

interface UpdateButtonCallback {
    fun onPositiveButtonClick()
}
