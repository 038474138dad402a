package br.cdn.tv.br.stbnative.auth

/**
 * Outcome of AuthService.authorizeDevice: whether the manager released this device's session,
 * and the name of the user who held it.
 */
data class DeviceAuthorizationDTO(
    val success: Boolean,
    val name: String?
)
