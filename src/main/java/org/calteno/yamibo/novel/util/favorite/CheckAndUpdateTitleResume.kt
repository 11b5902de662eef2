/*
 * Wraps a suspended caller's continuation as a no-argument callback that resumes it with Unit.
 */
package org.calteno.yamibo.novel.util.favorite

import kotlinx.coroutines.CancellableContinuation
import kotlin.coroutines.resume

internal class CheckAndUpdateTitleResume(
    private val cont: CancellableContinuation<Unit>,
) : () -> Unit {
    /**
     * Resumes the suspended checkAndUpdateTitle caller.
     * @return Unit.
     */
    override fun invoke() {
        // A continuation resumes only once, so a second call throws.
        cont.resume(Unit)
    }
}
