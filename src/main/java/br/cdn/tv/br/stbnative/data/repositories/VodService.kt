package br.cdn.tv.br.stbnative.data.repositories

import android.content.Context

import androidx.preference.PreferenceManager

import br.cdn.tv.br.stbnative.auth.renew.AuthRenewResponseDTO
import br.cdn.tv.br.stbnative.data.remote.VodClient
import br.cdn.tv.br.stbnative.data.remote.responses.CategoryDTO
import br.cdn.tv.br.stbnative.data.remote.responses.MenuImagesDTO
import br.cdn.tv.br.stbnative.data.remote.responses.UpdateWatchingTime
import br.cdn.tv.br.stbnative.data.remote.responses.VODFullInfo
import br.cdn.tv.br.stbnative.data.remote.responses.VodSearchDTO
import br.cdn.tv.br.stbnative.data.di.AppModule
import br.cdn.tv.br.stbnative.utils.Resource
import br.cdn.tv.br.stbnative.utils.resourceOf
import br.cdn.tv.br.stbnative.utils.config.Config
import br.cdn.tv.br.stbnative.utils.config.PropertiesEnum

import com.google.gson.Gson

import okhttp3.HttpUrl.Companion.toHttpUrl
import okhttp3.Request

import retrofit2.HttpException
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

/**
 * VOD calls over VodClient for the signed-in user: the e-mail ("email") and the access token (the
 * token inside "userData") are read from the stored preferences at each call, so a renewed token
 * is used at once. A refused call gives an error whose message is the HTTP status code as text; a
 * call that throws gives "Ocorreu um erro inesperado!".
 */
class VodService(private val context: Context) {

    /**
     * Read once on first use. Both the client and sendEmail use this value.
     */
    private val baseUrl: String by lazy { Config(context).get(PropertiesEnum.BASE_URL) }

    private val client: VodClient by lazy {
        Retrofit.Builder()
            .client(AppModule.okHttpClient)
            .addConverterFactory(GsonConverterFactory.create())
            .baseUrl(baseUrl)
            .build()
            .create(VodClient::class.java)
    }

    /**
     * Looked up at each use, so the next call always sees a changed preference.
     */
    private val pref get() = PreferenceManager.getDefaultSharedPreferences(context)

    private val email: String get() = pref.getString("email", "").orEmpty()

    /**
     * An empty or missing "userData" gives an empty token instead of throwing.
     */
    private val token: String
        get() = Gson().fromJson(pref.getString("userData", ""), AuthRenewResponseDTO::class.java)
            ?.token.orEmpty()

    suspend fun all(): Resource<List<CategoryDTO>> = resourceOf { client.all(email, token) }

    suspend fun vodMetadata(name: String): Resource<VODFullInfo> =
        resourceOf { client.metadata(email, name, token) }

    /**
     * Only the list inside the response is returned. Errors get the same messages as the other
     * calls.
     */
    suspend fun searchVod(text: String): Resource<List<VodSearchDTO>> =
        call { client.searchVod(text, token).vods }

    /**
     * Reports the watching position, in seconds, of the named VOD.
     */
    suspend fun updateTime(name: String, seconds: Int): Resource<Unit> =
        call { client.updateTime(email, name, token, UpdateWatchingTime(seconds)) }

    /**
     * Asks the backend to e-mail the user how to buy the named VOD.
     */
    suspend fun sendEmail(name: String): Resource<Unit> =
        call { client.sendEmail(baseUrl, pref.getString("userName", "").orEmpty(), email, name) }

    /**
     * SUCCESS when the user has bought the named VOD; the backend refuses the check otherwise.
     */
    suspend fun verifyVodBought(name: String): Resource<Unit> =
        call { client.verifyVodInformation(email, name) }

    /**
     * The drawer icons for the user, or null when there are none or they cannot be fetched.
     */
    fun getMenuImages(baseUrl: String, username: String): MenuImagesDTO? {
        // execute() blocks the calling thread, so this must not run on the main thread.
        return try {
            // The user name is added as one encoded segment, so a "/" in it does not add a path
            // level. A base URL that does not parse throws here and gives null.
            val url = baseUrl.toHttpUrl().newBuilder()
                .addPathSegments("app/menu-images")
                .addPathSegment(username)
                .build()
            // use closes the response on every path, including the early return.
            AppModule.okHttpClient.newCall(Request.Builder().url(url).build()).execute().use { response ->
                if (!response.isSuccessful) return null
                val images = Gson().fromJson(response.body?.string(), MenuImagesDTO::class.java)
                // Gson leaves results null when the key is missing.
                if (images?.results != null) images else null
            }
        } catch (e: Exception) {
            null
        }
    }

    private suspend fun <T> call(request: suspend () -> T): Resource<T> {
        return try {
            Resource.success(request())
        } catch (e: HttpException) {
            // A refusal keeps its status code as the message, for example "404".
            Resource.error(e.code().toString(), null)
        } catch (e: Exception) {
            Resource.error("Ocorreu um erro inesperado!", null)
        }
    }
}
