package org.calteno.yamibo.novel.ui.page

internal object PageIndexNegateAlt : (Int) -> Int {
    /**
     * Sign flip: 0 stays 0, 3 becomes -3; Int.MIN_VALUE stays unchanged.
     */
    override fun invoke(index: Int): Int = -index
}
