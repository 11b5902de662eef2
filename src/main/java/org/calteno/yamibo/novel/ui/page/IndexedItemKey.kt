package org.calteno.yamibo.novel.ui.page

class IndexedItemKey(private val key: (Int, Any?) -> Any, private val items: List<Any?>) : (Int) -> Any {
    /**
     * Throws IndexOutOfBoundsException when p1 is outside items; no check is made first.
     */
    override fun invoke(p1: Int): Any = key(p1, items[p1])
}
