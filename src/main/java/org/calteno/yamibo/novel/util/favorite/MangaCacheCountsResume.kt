package org.calteno.yamibo.novel.util.favorite

import kotlinx.coroutines.CancellableContinuation
import kotlin.coroutines.resume

/**
 * Completion callback for the manga cache count reset; resume exactly once.
 */
internal class MangaCacheCountsResume(private val cont: CancellableContinuation<Unit>) : () -> Unit {
    /**
     * Resumes the suspended manga cache count reset caller.
     * @return Unit.
     */
    override fun invoke() {
        cont.resume(Unit)
    }
}
