/*
 * Reply to the logout call.
 */
package br.cdn.tv.br.stbnative.auth.renew

/**
 * Every parameter has a default, so a reply without id reads as 0, not null.
 */
data class LogoutResponseDTO(val id: Int? = 0)
