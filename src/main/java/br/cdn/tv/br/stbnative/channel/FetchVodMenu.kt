/*
 * Loads VOD categories, then hands them to vodMenuUpdate on the main thread, where menu views may
 * change.
 */
package br.cdn.tv.br.stbnative.channel

import br.cdn.tv.br.stbnative.data.repositories.VodService
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

suspend fun fetchVodMenu(vodService: VodService, fragment: PlayerFragment) {
    val vodData = vodService.all()
    withContext(Dispatchers.Main) {
        vodMenuUpdate(vodData, fragment)
    }
}
