package org.calteno.yamibo.novel.repository

// Access-ordered LRU cache that keeps at most 500 entries
internal class ThreadFidCache :
    LinkedHashMap<String, String>(200, 0.75f, true) {
    /**
     * Checked after each insert, so the 501st entry evicts the least recently accessed one.
     */
    override fun removeEldestEntry(
        eldest: MutableMap.MutableEntry<String, String>
    ): Boolean = size > 500
}
