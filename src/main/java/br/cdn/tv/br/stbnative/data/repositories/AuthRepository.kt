/*
 * Wraps three suspending AuthApi calls so that each returns a Resource, turning any thrown
 * Exception into Resource.Error with a fixed message.
 */
package br.cdn.tv.br.stbnative.data.repositories

import br.cdn.tv.br.stbnative.auth.renew.AuthRenewDTO
import br.cdn.tv.br.stbnative.auth.renew.AuthRenewResponseDTO
import br.cdn.tv.br.stbnative.data.remote.AuthApi
import br.cdn.tv.br.stbnative.data.remote.responses.SelfAccount
import br.cdn.tv.br.stbnative.util.Resource
import javax.inject.Inject

class AuthRepository @Inject constructor(
    private val api: AuthApi,
) {
    /**
     * The token is sent inside an AuthRenewDTO, and a failure's cause is dropped, so callers see
     * only the generic message.
     */
    suspend fun renewToken(token: String): Resource<AuthRenewResponseDTO> {
        return try {
            val response = api.renewToken(AuthRenewDTO(token))
            Resource.Success(response)
        }catch (e: Exception) {
            Resource.Error("An unknown error occured.")
        }
    }

    suspend fun selfAccount(token: String): Resource<SelfAccount> {
        return try {
            val response = api.selfAccount(token)
            Resource.Success(response)
        }catch (e: Exception) {
            Resource.Error("An unknown error occured.")
        }
    }

    /**
     * The API's result is ignored, and Success(Unit) is returned once the call completes without
     * throwing.
     */
    suspend fun validateEmail(email: String, token: String): Resource<Unit> {
        return try {
            api.validateEmail(email, token)
            Resource.Success(Unit)
        }catch (e: Exception) {
            Resource.Error("Erro ao enviar o email.")
        }
    }
}
