/*
 * Waits, then renews the access token with the refresh token and stores the new token, economic
 * flag and expiry on the fragment. On success it schedules the next renewal through
 * fragment.refreshToken, which forms a repeating cycle.
 */
package br.cdn.tv.br.stbnative.channel

import android.util.Log
import br.cdn.tv.br.stbnative.auth.AuthService
import br.cdn.tv.br.stbnative.auth.renew.AuthRenewResponseDTO
import br.cdn.tv.br.stbnative.utils.Status
import kotlinx.coroutines.delay

suspend fun refreshTokenAfterDelay(delayMillis: Long, fragment: PlayerFragment) {
    delay(delayMillis)
    val authService = AuthService(fragment.requireContext())
    val response = authService.refreshToken(fragment.rtoken!!)
    when (response.status) {
        Status.SUCCESS -> {
            val authRenewResponseDTO = (response.data as AuthRenewResponseDTO?)
            // The lifetime is multiplied by 1000 before it is added to now().time. For example, a
            // lifetime of 3600 gives 3,600,000 and a renewal interval of 360,000.
            val delay = authRenewResponseDTO?.lifetime?.times(1000)
            fragment.token = authRenewResponseDTO?.token
            fragment.economicMode = authRenewResponseDTO?.economic!!
            fragment.expire =  fragment.now().time + delay!!
            // Schedule the next renewal after a tenth of the remaining lifetime
            val currentDelay = fragment.expire - fragment.now().time
            fragment.tokenRenewTime = currentDelay / 10
            fragment.refreshToken(fragment.tokenRenewTime)
            Log.i("PlayerFragment", "USER AGENT 1.2.21")
        }
        else -> {
            // No next renewal is scheduled on failure. retryPlayback is one caller that restarts
            // it.
            Log.i("PlayerFragment", "Não conseguiu renovar o token ${response.message}")
        }
    }
}
