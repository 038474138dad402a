/*
 * Builds the app-wide Hilt singletons for networking: one shared OkHttp client, two Retrofit
 * service interfaces and the auth repository. Both APIs come from separate Retrofit builders that
 * share the same client, Gson converter and base URL read from Config. The repository is built
 * from the AuthApi that Hilt provides here.
 */
package br.cdn.tv.br.stbnative.data.di

import android.content.Context

import br.cdn.tv.br.stbnative.data.remote.AuthApi
import br.cdn.tv.br.stbnative.data.remote.VodApi
import br.cdn.tv.br.stbnative.data.repositories.AuthRepository
import br.cdn.tv.br.stbnative.util.Config
import br.cdn.tv.br.stbnative.utils.config.PropertiesEnum

import dagger.Module
import dagger.Provides
import dagger.hilt.InstallIn
import dagger.hilt.android.qualifiers.ApplicationContext
import dagger.hilt.components.SingletonComponent

import javax.inject.Singleton

import okhttp3.Interceptor
import okhttp3.OkHttpClient
import okhttp3.Response

import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

@Module
@InstallIn(SingletonComponent::class)
object AppModule {
    // Replaces the default OkHttp user agent with the app's own
    internal val okHttpClient: OkHttpClient = OkHttpClient.Builder()
        .addNetworkInterceptor(object : Interceptor {
            override fun intercept(chain: Interceptor.Chain): Response {
                var request = chain.request()
                // OkHttp treats header names case-insensitively, so this removes any User-Agent
                // already on the request. A network interceptor runs after OkHttp adds its default
                // one, so the replacement is what is sent.
                request = request.newBuilder()
                    .removeHeader("user-agent")
                    .addHeader("User-Agent", "cdntv-stb/1.2.21")
                    .build()
                return chain.proceed(request)
            }
        })
        .build()

    @Singleton
    @Provides
    fun provideVodApi(
        @ApplicationContext context: Context
    ): VodApi {
        // Config is created anew on each call; Retrofit rejects a base URL that does not end in a
        // slash.
        return Retrofit.Builder()
            .client(okHttpClient)
            .addConverterFactory(GsonConverterFactory.create())
            .baseUrl(Config(context).get(PropertiesEnum.BASE_URL))
            .build()
            .create(VodApi::class.java)
    }

    @Singleton
    @Provides
    fun provideAuthApi(
        @ApplicationContext context: Context
    ): AuthApi {
        return Retrofit.Builder()
            .client(okHttpClient)
            .addConverterFactory(GsonConverterFactory.create())
            .baseUrl(Config(context).get(PropertiesEnum.BASE_URL))
            .build()
            .create(AuthApi::class.java)
    }

    /**
     * Singleton scope means every injection site shares one AuthRepository wrapping the single
     * AuthApi.
     */
    @Singleton
    @Provides
    fun provideAuthRepository(
        api: AuthApi,
    ) = AuthRepository(api)
}
