/*
 * Restarts token renewal, flags a network outage, and reconnects unless retries are stopped.
 */
package br.cdn.tv.br.stbnative.channel

fun retryPlayback(fragment: PlayerFragment) {
    fragment.refreshToken(fragment.tokenRenewTime)
    fragment.isNetWorkOut = true
    if (!fragment.shouldStopRetry) fragment.retryReconnection()
}
