/*
 * Wraps the view model's API load for one view, returning its triple unchanged.
 */
package org.calteno.yamibo.novel.ui.vm

import kotlin.Triple

internal class LoadFromApiCall(
    private val vm: ReaderVM,
    private val view: Int
) {
    suspend fun execute(): Triple<String, Int?, String> {
        return vm.loadFromApi(view)
    }
}
