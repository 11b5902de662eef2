/*
 * Negates the given full width, so 300 becomes -300.
 */
package org.calteno.yamibo.novel.ui.widget.manga

/**
 * 取反偏移量。
 */
internal object SlideInFromLeftOffset : (Int) -> Int {
    override fun invoke(fullWidth: Int): Int = -fullWidth
}
