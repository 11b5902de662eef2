package org.calteno.yamibo.novel.util.favorite

import kotlinx.coroutines.CancellableContinuation
import kotlin.coroutines.resume

/**
 * Completion callback that resumes the restore-url caller with Unit.
 */
internal class RestoreUrlResume(private val cont: CancellableContinuation<Unit>) : () -> Unit {
    /**
     * Resumes the suspended restore-url caller.
     * @return Unit.
     */
    override fun invoke() {
        cont.resume(Unit)
    }
}
