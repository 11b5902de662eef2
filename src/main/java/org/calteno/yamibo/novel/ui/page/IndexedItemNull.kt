package org.calteno.yamibo.novel.ui.page

class IndexedItemNull(private val items: List<Any?>) : (Int) -> Any? {
    override fun invoke(p1: Int): Any? {
        // The unused lookup still throws for an out-of-range p1, even though null is always
        // returned.
        items[p1]
        return null
    }
}
