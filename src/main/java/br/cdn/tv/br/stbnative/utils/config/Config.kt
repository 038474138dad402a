/*
 * Each get call opens the configuration.properties asset, parses it again and returns the value
 * under the enum's key, or an empty string if the key is absent.
 */
package br.cdn.tv.br.stbnative.utils.config

import android.content.Context
import java.io.InputStream
import java.util.Properties

data class Config (val context: Context) {
    operator fun get(key: PropertiesEnum): String {
        val assetMgr = context.assets
        val istr: InputStream = assetMgr.open("configuration.properties")
        val properties = Properties()
        properties.load(istr)
        val property: String = properties.getProperty(key.value, "")
        istr.close()
        return property
    }
}
