/*
 * Glide helpers: one returns an unstarted request for the caller to finish, and the other loads
 * into a custom target and passes the image to a callback.
 */
package br.cdn.tv.br.stbnative.util

import android.content.Context
import android.graphics.drawable.Drawable
import com.bumptech.glide.Glide
import com.bumptech.glide.RequestBuilder
import com.bumptech.glide.request.target.CustomTarget
import com.bumptech.glide.request.transition.Transition

fun getImage(url: String, context: Context): RequestBuilder<Drawable> {

    return Glide.with(context)
        .load(url)
}

fun Context.loadDrawableFromUrl(imageUrl: String, onDrawableLoaded: (Drawable?) -> Unit) {
    Glide.with(this)
        .load(imageUrl)
        .into(object : CustomTarget<Drawable>() {
            override fun onResourceReady(
                resource: Drawable,
                transition: Transition<in Drawable>?
            ) {
                onDrawableLoaded(resource)
            }

            // Runs when the target is cleared, so the callback receives null and should drop any
            // drawable it kept.
            override fun onLoadCleared(placeholder: Drawable?) {
                onDrawableLoaded(null)
            }
        })
}
