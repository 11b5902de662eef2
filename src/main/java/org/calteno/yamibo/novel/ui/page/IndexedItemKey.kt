package org.calteno.yamibo.novel.ui.page

class IndexedItemKey(private val key: (Int, Any?) -> Any, private val items: List<Any?>) : (Int) -> Any {
    /**
     * Throws IndexOutOfBoundsException when index is outside items; no check is made first.
     */
    override fun invoke(index: Int): Any = key(index, items[index])
}
