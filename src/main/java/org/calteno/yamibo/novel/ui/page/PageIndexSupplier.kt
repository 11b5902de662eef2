/*
 * Gives a () -> Int view of a Compose State, returning its current value on each call so callers
 * see later changes.
 */
package org.calteno.yamibo.novel.ui.page

import androidx.compose.runtime.State

private class PageIndexSupplier(
    private val currentIndex: State<Int>
) : () -> Int {
    override fun invoke(): Int = currentIndex.value
}
