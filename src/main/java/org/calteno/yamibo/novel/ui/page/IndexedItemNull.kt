package org.calteno.yamibo.novel.ui.page

class IndexedItemNull(private val items: List<Any?>) : (Int) -> Any? {
    override fun invoke(index: Int): Any? {
        // The unused lookup still throws for an out-of-range index, even though null is always
        // returned.
        items[index]
        return null
    }
}
