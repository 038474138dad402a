/*
 * Declares one Retrofit search call, with the search text in the path and the token as t.
 */
package br.cdn.tv.br.stbnative.data.remote

import br.cdn.tv.br.stbnative.data.remote.responses.SearchDTO

import retrofit2.http.GET
import retrofit2.http.Path
import retrofit2.http.Query

interface VodApi {

    @GET("/app/search/{search}")
    suspend fun searchVod(
        @Path("search") search: String,
        @Query("t") token: String
    ): SearchDTO

}
