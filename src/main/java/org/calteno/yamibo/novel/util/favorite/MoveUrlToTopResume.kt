package org.calteno.yamibo.novel.util.favorite

import kotlinx.coroutines.CancellableContinuation
import kotlin.coroutines.resume

/**
 * Completion callback for moving a URL to the top; invoke once.
 */
internal class MoveUrlToTopResume(private val cont: CancellableContinuation<Unit>) : () -> Unit {
    /**
     * Resumes the suspended move-to-top caller.
     * @return Unit.
     */
    override fun invoke() {
        cont.resume(Unit)
    }
}
