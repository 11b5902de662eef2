package org.calteno.yamibo.novel.ui.widget.manga

/**
 * 取反偏移量。
 */
internal object NegateIndexTwo : (Int) -> Int {
    /**
     * Same mapping as NegateIndexOne: 0 stays 0, and -25 becomes 25.
     */
    override fun invoke(it: Int): Int = -it
}
