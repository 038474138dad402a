package br.cdn.tv.br.stbnative.channel

import android.content.Context

import br.cdn.tv.br.stbnative.data.di.AppModule
import br.cdn.tv.br.stbnative.utils.Resource
import br.cdn.tv.br.stbnative.utils.resourceOf
import br.cdn.tv.br.stbnative.utils.config.Config
import br.cdn.tv.br.stbnative.utils.config.PropertiesEnum

import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

/**
 * Channel calls over ChannelClient. A refused call gives an error whose message is the HTTP status
 * code as text; a call that throws gives "Ocorreu um erro inesperado!".
 */
class ChannelService(private val context: Context) {

    /**
     * Built once on first use, so the base URL is read at that moment and not again for this
     * instance.
     */
    private val client: ChannelClient by lazy {
        Retrofit.Builder()
            .client(AppModule.okHttpClient)
            .addConverterFactory(GsonConverterFactory.create())
            .baseUrl(Config(context).get(PropertiesEnum.BASE_URL))
            .build()
            .create(ChannelClient::class.java)
    }

    suspend fun all(token: String): Resource<List<ChannelData>> = resourceOf { client.all(token) }

    /**
     * The client takes the id before the token, the reverse of this method's parameters.
     */
    suspend fun find(token: String, id: Int): Resource<ChannelData> = resourceOf { client.find(id, token) }
}
