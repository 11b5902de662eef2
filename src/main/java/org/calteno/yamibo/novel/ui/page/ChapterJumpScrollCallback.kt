/*
 * Wraps a scroll action as an (Int) -> Unit callback that passes each index on unchanged.
 */
package org.calteno.yamibo.novel.ui.page

internal class ChapterJumpScrollCallback(
    private val executeScroll: (Int) -> Unit
) : (Int) -> Unit {
    override fun invoke(index: Int) {
        executeScroll(index)
    }
}
