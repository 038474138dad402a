package br.cdn.tv.br.stbnative.auth.renew

/**
 * Renewal body for POST /auth: {"rtoken": ...}. It differs from the login body only by its keys.
 */
data class AuthRenewDTO(val rtoken: String)
