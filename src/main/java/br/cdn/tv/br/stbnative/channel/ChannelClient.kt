/*
 * Declares suspending HTTP calls that fetch all channels or one channel by id, each sending the
 * token as query parameter "t".
 */
package br.cdn.tv.br.stbnative.channel

import retrofit2.Response
import retrofit2.http.GET
import retrofit2.http.Path
import retrofit2.http.Query

interface ChannelClient {
    @GET("/channels")
    suspend fun all(@Query("t") token: String): Response<List<ChannelData>>

    @GET("/channels/{channelId}")
    suspend fun find(
        @Path("channelId") id: Int,
        @Query("t") token: String
    ): Response<ChannelData>

}
