/*
 * Adapts a scroll action to an (Int) -> Unit callback that passes each index straight through.
 */
package org.calteno.yamibo.novel.ui.page

private class PageScrollIndexForwarder(
    private val executeScroll: (Int) -> Unit
) : (Int) -> Unit {
    override fun invoke(index: Int) {
        executeScroll(index)
    }
}
