/*
 * Shared keys for intent extras, menu identifiers and the selected id, plus a token string.
 */
package br.cdn.tv.br.stbnative.utils

object Constants {
    const val INTENT_MENU = "menu"
    const val MENU_HOME = "home"
    const val MENU_SEARCH = "search"
    const val MENU_TV = "tv"
    const val SELECTED_ID = "id"
    const val tbox = "YOUR_TBOX_TOKEN"
}
