package org.calteno.yamibo.novel.util.favorite

import kotlinx.coroutines.CancellableContinuation
import kotlin.coroutines.resume

/**
 * Completion callback for a favorites merge; a second resume throws IllegalStateException.
 */
internal class MergeFavoritesResume(private val cont: CancellableContinuation<Unit>) : () -> Unit {
    /**
     * Resumes the suspended favorite merge caller.
     * @return Unit.
     */
    override fun invoke() {
        cont.resume(Unit)
    }
}
