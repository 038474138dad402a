/*
 * Marks a result as loading, success or error, with optional data and, for errors, a message.
 */
package br.cdn.tv.br.stbnative.util

sealed class Resource<T>(
    val data: T? = null,
    val message: String? = null
) {
    class Loading<T>(data: T? = null) : Resource<T>(data)
    class Success<T>(data: T?) : Resource<T>(data)
    class Error<T>(message: String, data: T? = null) : Resource<T>(data, message)
}
