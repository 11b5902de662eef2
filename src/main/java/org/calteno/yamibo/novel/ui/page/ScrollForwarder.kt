/*
 * Wraps a scroll callback and passes each global index straight through.
 */
package org.calteno.yamibo.novel.ui.page

internal class ScrollForwarder(
    private val executeScroll: (Int) -> Unit
) : (Int) -> Unit {
    override fun invoke(globalIndex: Int) {
        executeScroll(globalIndex)
    }
}
