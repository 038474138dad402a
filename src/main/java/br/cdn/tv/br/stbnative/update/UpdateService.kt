/*
 * Fetches the update descriptor XML from BASE_URL plus /apks/update-stb.xml with a blocking OkHttp
 * call, parses it into Update with Simple XML, and wraps the outcome in a Resource. Because
 * execute blocks, callers must run getXml off the main thread.
 */
package br.cdn.tv.br.stbnative.update

import android.content.Context
import br.cdn.tv.br.stbnative.utils.Resource
import br.cdn.tv.br.stbnative.utils.config.Config
import br.cdn.tv.br.stbnative.utils.config.PropertiesEnum
import java.io.IOException
import java.io.StringReader
import okhttp3.OkHttpClient
import okhttp3.Request
import org.simpleframework.xml.core.Persister

class UpdateService(context: Context) {

    private val config = Config(context)
    /**
     * BASE_URL is read once, when the service is constructed.
     */
    private val baseUrl = config.get(PropertiesEnum.BASE_URL)

    fun getXml(): Resource<Update?> {

        val updateUrl = "$baseUrl/apks/update-stb.xml"
        val client = OkHttpClient()

        val request = Request.Builder()
            .url(updateUrl)
            .removeHeader("user-agent")
            .addHeader("User-Agent", "cdntv-stb/1.2.21")
            .build()

        val call = client.newCall(request)
        return try {
            val response = call.execute()
            // A 2xx reply is reported as success even when the body is missing or fails to parse,
            // so data can be null. Non-2xx replies and IOExceptions become errors with null data.
            if (response.isSuccessful) {
                val responseBody = response.body?.string()
                val result = parseUpdateFromResponse(responseBody)
                Resource.success(result)
            } else {
                response.close()
                Resource.error("Erro na requisição", null)
            }
        } catch (e: IOException) {
            Resource.error("Erro na requisição: ${e.message}", null)
        }
    }

    /**
     * Returns null for a null body or any parse exception, after printing the stack trace.
     */
    private fun parseUpdateFromResponse(responseBody: String?): Update? {
        if (responseBody != null) {
            return try {
                Persister().read(Update::class.java, StringReader(responseBody))
            } catch (e: Exception) {
                e.printStackTrace()
                null
            }
        }
        return null
    }
}
