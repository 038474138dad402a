package br.cdn.tv.br.stbnative.auth

/**
 * Outcome of AuthService.authorizeDevice: whether the manager still holds this device's
 * session, and the name of the user it belongs to.
 */
data class DeviceAuthorizationDTO(
    val success: Boolean,
    val name: String?
)
