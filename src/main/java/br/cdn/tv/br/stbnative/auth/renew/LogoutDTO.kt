/*
 * Body sent with the PUT logout call.
 */
package br.cdn.tv.br.stbnative.auth.renew

/**
 * JSON keys follow the property names, since none are renamed.
 */
data class LogoutDTO(val token: String, val rtoken: String)
