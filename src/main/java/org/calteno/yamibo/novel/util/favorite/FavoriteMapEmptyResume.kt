package org.calteno.yamibo.novel.util.favorite

import kotlinx.coroutines.CancellableContinuation
import kotlin.coroutines.resume
import org.calteno.yamibo.novel.bean.Favorite

/**
 * Resumes with a new empty LinkedHashMap on every call, so callers may mutate it.
 */
internal class FavoriteMapEmptyResume(
    private val cont: CancellableContinuation<LinkedHashMap<String, Favorite>>,
) : () -> Unit {
    /**
     * Returns an empty favorite map through the continuation.
     * @return Unit.
     */
    override fun invoke() {
        cont.resume(linkedMapOf())
    }
}
