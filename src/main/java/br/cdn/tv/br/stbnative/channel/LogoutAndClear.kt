/*
 * Logs the user out with both tokens, then clears the fragment's local session.
 */
package br.cdn.tv.br.stbnative.channel

import br.cdn.tv.br.stbnative.auth.AuthService

suspend fun logoutAndClear(authService: AuthService, fragment: PlayerFragment) {
    authService.logout(fragment.token.toString(), fragment.rtoken.toString())
    fragment.clearSession()
}
