package org.calteno.yamibo.novel.util.favorite

import kotlinx.coroutines.CancellableContinuation
import kotlin.coroutines.resume
import org.calteno.yamibo.novel.bean.Favorite

internal class FavoriteMapParseResume(
    private val cont: CancellableContinuation<LinkedHashMap<String, Favorite>>,
) : (String) -> Unit {
    /**
     * Parses the stored JSON and resumes the waiting favorite-map request.
     * @param it Receives the raw favorite JSON.
     * @return Unit.
     */
    override fun invoke(it: String) {
        try {
            cont.resume(FavoriteUtil.jsonToHashMap(it))
        } catch (e: Exception) {
            // A parse failure resumes with an empty map, so the waiting caller always gets a
            // result and never sees the exception.
            e.printStackTrace()
            cont.resume(linkedMapOf())
        }
    }
}
