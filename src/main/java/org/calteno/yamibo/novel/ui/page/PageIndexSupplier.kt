package org.calteno.yamibo.novel.ui.page

import androidx.compose.runtime.State

private class PageIndexSupplier(
    private val currentIndexDelegate: State<Int>
) : () -> Int {
    /**
     * Returns the state's current value, not one captured at construction.
     */
    override fun invoke(): Int = currentIndexDelegate.value
}
