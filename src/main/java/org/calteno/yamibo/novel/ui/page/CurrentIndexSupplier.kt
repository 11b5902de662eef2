/*
 * Exposes a Compose State as a () -> Int supplier that reads the current value afresh on each
 * call.
 */
package org.calteno.yamibo.novel.ui.page

import androidx.compose.runtime.State

private class CurrentIndexSupplier(
    private val currentIndex: State<Int>
) : () -> Int {
    override fun invoke(): Int = currentIndex.value
}
