package br.cdn.tv.br.stbnative.auth

/**
 * Login body for POST /auth. Without SerializedName the JSON keys are the property names:
 * {"email": ..., "password": ...}.
 */
data class AuthDTO(val email: String, val password: String)
