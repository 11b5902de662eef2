package org.calteno.yamibo.novel.ui.widget.manga

/**
 * 取反偏移量。
 */
internal object SlideOutToLeftOffset : (Int) -> Int {
    /**
     * Same mapping as SlideInFromLeftOffset: 0 stays 0, and -25 becomes 25.
     */
    override fun invoke(fullWidth: Int): Int = -fullWidth
}
