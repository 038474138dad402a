/*
 * Declares the Retrofit suspend calls for authentication: token renewal from a JSON body, email
 * confirmation, and reading the caller's accounts. Calls that need a token pass it as the t query
 * parameter.
 */
package br.cdn.tv.br.stbnative.data.remote

import br.cdn.tv.br.stbnative.auth.renew.AuthRenewDTO
import br.cdn.tv.br.stbnative.auth.renew.AuthRenewResponseDTO
import br.cdn.tv.br.stbnative.data.remote.responses.SelfAccount

import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Query

interface AuthApi {
    @POST("/auth")
    suspend fun renewToken(
        @Body authRenewDTO: AuthRenewDTO
    ): AuthRenewResponseDTO

    /**
     * With no return type the body is ignored, but a non-2xx status still throws HttpException.
     */
    @POST("/email/confirmation")
    suspend fun validateEmail(
        @Query("email") email: String,
        @Query("t") token: String,
        @Query("lang") lang: String = "pt"
    )

    @GET("/self/accounts")
    suspend fun selfAccount(
        @Query("t") token: String
    ): SelfAccount
}
