/*
 * Shows or hides the streaming menu item based on the VOD category result.
 */
package br.cdn.tv.br.stbnative.channel

import br.cdn.tv.br.stbnative.R
import br.cdn.tv.br.stbnative.data.remote.responses.CategoryDTO
import br.cdn.tv.br.stbnative.utils.Resource
import br.cdn.tv.br.stbnative.utils.Status

fun vodMenuUpdate(vodData: Resource<List<CategoryDTO>>, fragment: PlayerFragment) {
    when (vodData.status) {
        Status.SUCCESS -> {
            // The item is visible only when the category list is non-empty and the username is not
            // "apple". Null data counts as empty.
            fragment.navView?.menu?.findItem(R.id.streaming)?.let { streaming ->
                streaming.isVisible = (vodData.data?.isNotEmpty() == true) && !fragment.username.equals("apple")
            }
        }

        // An error hides the item, and any other status leaves it as it is.
        Status.ERROR -> {
            fragment.navView?.menu?.findItem(R.id.streaming)?.let { streaming ->
                streaming.isVisible = false
            }
        }

        else -> {

        }
    }
}
