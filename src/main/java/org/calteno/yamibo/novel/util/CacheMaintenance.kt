package org.calteno.yamibo.novel.util

import android.content.Context
import coil.Coil

/** The app's caches. */
object CacheMaintenance {
    /** Clears the forum images: Coil's memory and disk caches. */
    fun clearImages(context: Context) {
        val loader = Coil.imageLoader(context)
        loader.memoryCache?.clear()
        loader.diskCache?.clear()
    }
}
