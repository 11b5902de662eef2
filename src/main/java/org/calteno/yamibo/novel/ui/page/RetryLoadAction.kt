/*
 * Callable action that asks the reader view model to retry loading.
 */
package org.calteno.yamibo.novel.ui.page

import org.calteno.yamibo.novel.ui.vm.ReaderVM

internal class RetryLoadAction(
    private val readerVM: ReaderVM
) : () -> Unit {
    override fun invoke() {
        readerVM.retryLoad()
    }
}
