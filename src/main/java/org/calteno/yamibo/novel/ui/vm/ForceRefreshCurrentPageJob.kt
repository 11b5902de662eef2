package org.calteno.yamibo.novel.ui.vm

import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.delay

internal class ForceRefreshCurrentPageJob(
    private val vm: ReaderVM,
    private val pageToRefresh: Int,
    private val readerPageToRestore: Int
) {
    @Suppress("TooGenericExceptionCaught")
    suspend fun execute() {
        try {
            delay(10)
            val (html, view, serverError) = vm.loadFromApiBounded(pageToRefresh)
            vm.loadFinished(
                true,
                html,
                null,
                view,
                serverError,
                true,
                readerPageToRestore,
                pageToRefresh
            )
        } catch (e: CancellationException) {
            // A cancelled refresh stops quietly.
            throw e
        } catch (e: Exception) {
            // Any other failure, including one thrown by the first loadFinished call, is reported as
            // a failed load for pageToRefresh instead of propagating.
            vm.loadFinished(false, "", e.message, 1, targetView = pageToRefresh)
        }
    }
}
