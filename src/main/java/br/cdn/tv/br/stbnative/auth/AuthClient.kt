/*
 * Retrofit calls to sign in, renew and log out, all against /auth; each suspends and returns the
 * raw Response, so the caller must check the status and the body rather than catch HTTP errors.
 */
package br.cdn.tv.br.stbnative.auth

import br.cdn.tv.br.stbnative.auth.renew.AuthRenewDTO
import br.cdn.tv.br.stbnative.auth.renew.AuthRenewResponseDTO
import br.cdn.tv.br.stbnative.auth.renew.LogoutDTO
import br.cdn.tv.br.stbnative.auth.renew.LogoutResponseDTO

import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.POST
import retrofit2.http.PUT

interface AuthClient {

    @POST("/auth")
    suspend fun authenticate(@Body authDto : AuthDTO): Response<AuthResponseDTO>

    @PUT("/auth")
    suspend fun logout(@Body logout : LogoutDTO): Response<LogoutResponseDTO>

    /**
     * Same POST /auth as authenticate; only the body sent tells the two requests apart.
     */
    @POST("/auth")
    suspend fun refreshToken(@Body authRenewDTO : AuthRenewDTO): Response<AuthRenewResponseDTO>

}
