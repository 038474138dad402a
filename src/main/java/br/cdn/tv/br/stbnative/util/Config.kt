/*
 * Reads one value from the configuration.properties asset by the enum's key, reopening and
 * reparsing the file on every call. A missing key yields an empty string.
 */
package br.cdn.tv.br.stbnative.util

import android.content.Context
import br.cdn.tv.br.stbnative.utils.config.PropertiesEnum
import dagger.hilt.android.qualifiers.ApplicationContext
import java.util.Properties
import javax.inject.Inject

class Config @Inject constructor(@ApplicationContext private val context: Context) {

    fun get(key: PropertiesEnum) : String {
        val inputStream = context.assets.open("configuration.properties")
        val properties = Properties()
        properties.load(inputStream)
        val value = properties.getProperty(key.value, "")
        inputStream.close()
        return value
    }
}
