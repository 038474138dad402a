package br.cdn.tv.br.stbnative.utils

/**
 * This is separate from util.Resource. status holds the outcome, and message is null on success.
 */
data class Resource<out T>(val status: Status, val data: T?, val message: String?) {

    companion object {

        fun <T> success(data: T): Resource<T> {
            return Resource(Status.SUCCESS, data, null)
        }

        fun <T> error(msg: String, data: T?): Resource<T> {
            return Resource(Status.ERROR, data, msg)
        }
    }
}

/**
 * The outcome of a Retrofit call: its body, or an error whose message is the HTTP status code as
 * text ("401"), or "Ocorreu um erro inesperado!" when the call throws.
 */
suspend fun <T> resourceOf(request: suspend () -> retrofit2.Response<T>): Resource<T> = try {
    val response = request()
    val body = response.body()
    if (response.isSuccessful && body != null) Resource.success(body) else Resource.error(response.code().toString(), null)
} catch (e: Exception) {
    Resource.error("Ocorreu um erro inesperado!", null)
}
