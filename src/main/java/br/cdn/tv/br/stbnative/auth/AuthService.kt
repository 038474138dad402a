package br.cdn.tv.br.stbnative.auth

import android.content.Context

import androidx.preference.PreferenceManager

import br.cdn.tv.br.stbnative.auth.renew.AuthRenewDTO
import br.cdn.tv.br.stbnative.auth.renew.AuthRenewResponseDTO
import br.cdn.tv.br.stbnative.auth.renew.LogoutDTO
import br.cdn.tv.br.stbnative.auth.renew.LogoutResponseDTO
import br.cdn.tv.br.stbnative.auth.renew.ManagerRenewResponseDTO
import br.cdn.tv.br.stbnative.data.di.AppModule
import br.cdn.tv.br.stbnative.utils.Resource
import br.cdn.tv.br.stbnative.utils.resourceOf
import br.cdn.tv.br.stbnative.utils.config.Config
import br.cdn.tv.br.stbnative.utils.config.PropertiesEnum

import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

/**
 * Session calls over AuthClient. A refused call gives an error whose message is the HTTP status
 * code as text ("401", "403", "429"); a call that throws gives "Ocorreu um erro inesperado!".
 */
class AuthService(private val context: Context) {

    /**
     * The client is built on first use, so the base URL is read once for each service instance.
     */
    private val client: AuthClient by lazy { clientFor(Config(context).get(PropertiesEnum.BASE_URL)) }

    suspend fun login(email: String, password: String): Resource<AuthResponseDTO> =
        resourceOf { client.authenticate(AuthDTO(email, password)) }

    /**
     * Renews like refreshTokenWithoutRemoveFields, and when the server refuses the refresh token
     * (a 4xx answer) also removes the stored session ("rtoken" and "userData"), so the next start
     * goes to login instead of renewing it again.
     */
    suspend fun refreshToken(rtoken: String): Resource<AuthRenewResponseDTO> {
        val response = refreshTokenWithoutRemoveFields(rtoken)
        // A message that is missing or not a number counts as 0 and keeps the session. For
        // example, "401" clears it and "500" does not.
        if ((response.message?.toIntOrNull() ?: 0) in 400..499) {
            PreferenceManager.getDefaultSharedPreferences(context).edit()
                .remove("rtoken")
                .remove("userData")
                .apply()
        }
        return response
    }

    /**
     * Renews without touching the stored session, so a failure can be retried with the same
     * refresh token.
     */
    suspend fun refreshTokenWithoutRemoveFields(rtoken: String): Resource<AuthRenewResponseDTO> =
        resourceOf { client.refreshToken(AuthRenewDTO(rtoken)) }

    suspend fun logout(token: String, rtoken: String): Resource<LogoutResponseDTO> =
        resourceOf { client.logout(LogoutDTO(token, rtoken)) }

    /**
     * Renews against the given manager. Never throws: a refused or failed call gives
     * success = false.
     */
    suspend fun refreshToken(managerUrl: String, rtoken: String): ManagerRenewResponseDTO {
        return try {
            // Retrofit gives a null body for a refused call too, so both a refusal and an empty
            // success give success = false.
            val body = clientFor(managerUrl).refreshToken(AuthRenewDTO(rtoken)).body()
                ?: return ManagerRenewResponseDTO(false)
            // For example, lifetime 3600 puts e one hour from now, and expire 2000 gives expire_at
            // 2000000.
            ManagerRenewResponseDTO(
                success = true,
                t = body.token,
                // Lifetime is in seconds and expire in epoch seconds; both become milliseconds.
                e = System.currentTimeMillis() + body.lifetime * 1000L,
                expire_at = body.expire * 1000L,
                economic = body.economic,
                expire = body.expire,
                lifetime = body.lifetime,
                parental = body.parental,
                parpass = body.parpass,
                rating = body.rating,
                svod = body.svod,
                token = body.token,
                validatedEmail = body.validatedEmail
            )
        } catch (e: Exception) {
            ManagerRenewResponseDTO(false)
        }
    }

    /**
     * Asks the manager whether this device's session still holds: its stored refresh token still
     * renews there. Gives the stored name of the user the session belongs to. Never throws.
     */
    suspend fun authorizeDevice(managerUrl: String): DeviceAuthorizationDTO {
        val pref = PreferenceManager.getDefaultSharedPreferences(context)
        val success = try {
            // With no stored refresh token an empty one is sent. Only the HTTP status is read,
            // never the body.
            clientFor(managerUrl).refreshToken(AuthRenewDTO(pref.getString("rtoken", "").orEmpty())).isSuccessful
        } catch (e: Exception) {
            false
        }
        // The name is read whether or not the check passes, and it is null when none is stored.
        return DeviceAuthorizationDTO(success, pref.getString("userName", null))
    }

    /**
     * Each call builds a new Retrofit for the given URL over the shared AppModule OkHttp client.
     */
    private fun clientFor(baseUrl: String): AuthClient = Retrofit.Builder()
        .client(AppModule.okHttpClient)
        .addConverterFactory(GsonConverterFactory.create())
        .baseUrl(baseUrl)
        .build()
        .create(AuthClient::class.java)
}
