/*
 * Retrofit interface for VOD categories, title metadata, watch-time updates, a purchase email,
 * search and a per-account VOD check. The first two return Response wrappers, so callers check
 * isSuccessful and a possibly null body instead of catching HttpException. The others throw
 * HttpException on a non-2xx status.
 */
package br.cdn.tv.br.stbnative.data.remote

import br.cdn.tv.br.stbnative.data.remote.responses.CategoryDTO
import br.cdn.tv.br.stbnative.data.remote.responses.SearchDTO
import br.cdn.tv.br.stbnative.data.remote.responses.UpdateWatchingTime
import br.cdn.tv.br.stbnative.data.remote.responses.VODFullInfo

import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.PUT
import retrofit2.http.Path
import retrofit2.http.Query

interface VodClient {

    @GET("/vod/categories/{email}/1")
    suspend fun all(
        @Path("email") email: String,
        @Query("t") token: String
    ): Response<List<CategoryDTO>>


    @GET("/app/metadata/{email}/1/{name}")
    suspend fun metadata(
        @Path("email") email: String,
        @Path("name") name: String,
        @Query("t") token: String
    ): Response<VODFullInfo>


    @PUT("/profile-vod/{email}/1/vod/watching/{name}")
    suspend fun updateTime(
        @Path("email") email: String,
        @Path("name") name: String,
        @Query("t") token: String,
        @Body time: UpdateWatchingTime
    )

    /**
     * The query parameters fixed in this path are sent with every call, together with the four
     * taken from the arguments.
     */
    @POST("/email/purchase?tbox=YOUR_TBOX_TOKEN&lang=pt")
    suspend fun sendEmail(
        @Query("providerUrl") providerUrl: String,
        @Query("user") userName: String,
        @Query("email") email: String,
        @Query("movie_name") vodName: String
    )

    @GET("/app/search/{search}")
    suspend fun searchVod(
        @Path("search") search: String,
        @Query("t") token: String
    ): SearchDTO

    /**
     * Without a leading slash this path resolves against the base URL's own path rather than the
     * host root.
     */
    @GET("accounts/tvod/{email}/{vodName}")
    suspend fun verifyVodInformation(
        @Path("email") email: String,
        @Path("vodName") vodName: String,
    )


}
