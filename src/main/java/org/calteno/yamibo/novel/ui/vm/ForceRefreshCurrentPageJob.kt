package org.calteno.yamibo.novel.ui.vm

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
        } catch (e: Exception) {
            // Any failure, including one thrown by the first loadFinished call, is reported as a
            // failed load for pageToRefresh instead of propagating.
            vm.loadFinished(false, "", null, 1, targetView = pageToRefresh)
        }
    }
}
