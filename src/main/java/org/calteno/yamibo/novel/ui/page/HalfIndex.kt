/*
 * Halves an index with integer division, so 5 gives 2.
 */
package org.calteno.yamibo.novel.ui.page

internal object HalfIndex : (Int) -> Int {
    override fun invoke(index: Int): Int = index / 2
}
